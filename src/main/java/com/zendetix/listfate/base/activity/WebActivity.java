package com.zendetix.listfate.base.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

/**
 * The app's web page screen. Opens the page given in the extras: "url", "title", and optionally "titleResourceId" (the title
 * background drawable) and "titleColor" (the title text colour).
 */
public class WebActivity extends BaseActivity2 {

	@ViewInject(id = R.id.act_webView)
	WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.act_web;
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		int color = intent.getIntExtra("titleColor", 0);
		if (color != 0) {
			tvTitleBarText.setTextColor(color);
		}
		setTitle(intent.getStringExtra("title"), intent.getIntExtra("titleResourceId", 0));

		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
