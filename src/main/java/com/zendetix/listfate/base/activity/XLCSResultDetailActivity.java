/*
 * Shows one quiz-style result passed in by the launching Intent as a serialized XLCSResultInfo:
 * its title and question go into text views and its answer options fill the list through
 * XLCSResultDetailAdtapter. Tapping a row records it as the adapter's selection, and the submit
 * button reads that selection back to show the chosen answer's content. initData builds the list
 * and adapter that both listeners use. The result image is loaded asynchronously and its view is
 * made visible once the bitmap arrives.
 */
package com.zendetix.listfate.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zendetix.listfate.base.adapter.XLCSResultDetailAdtapter;
import com.zendetix.listfate.base.entity.AnswerInfo;
import com.zendetix.listfate.base.entity.XLCSResultInfo;
import com.zendetix.listfate.base.helper.Utility;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

public class XLCSResultDetailActivity extends BaseActivity2 {

	@ViewInject(id = R.id.act_XLCSDetail_listsView)
	ListView listView;
	@ViewInject(id = R.id.act_XLCSDetail_name)
	TextView tv_name;
	@ViewInject(id = R.id.act_XLCSDetail_question)
	TextView tv_question;
	@ViewInject(id = R.id.act_XLCSDetail_content)
	TextView tv_content;

	@ViewInject(id = R.id.act_XLCSDetail_submit)
	Button submit;

	@ViewInject(id = R.id.act_xlcs_img)
	ImageView iv_img;

	/**
	 * Answer options from the result info; the adapter gets this same list, so its selected index
	 * can be used directly with list.get.
	 */
	private List<AnswerInfo> list;
	private XLCSResultDetailAdtapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.act_xlcs_detail;
	}

	@Override
	protected void setListener() {
		super.setListener();
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A selection of -1 is treated as "nothing chosen yet", so the user gets a toast
				// asking for an answer instead of an index error.
				if (adapter.getSelected() == -1) {
					Utility.showToast(context, "请选择您的答案");
				} else {
					AnswerInfo info = list.get(adapter.getSelected());
					tv_content.setText(info.getContent());
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is only updated when the tapped row differs from the current
				// selection, so tapping the same row again does nothing.
				if (adapter.getSelected() != position) {
					adapter.setSelected(position);
				}
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();

		Intent intent = getIntent();
		String titlename = intent.getStringExtra("title");
		// 0 is the default when the caller sent no colour, so only a non-zero value such as
		// 0xFFFF0000 overrides the title bar text colour.
		int color = intent.getIntExtra("color", 0);
		if (color != 0) {
			tvTitleBarText.setTextColor(color);
		}
		setTitle(titlename, R.drawable.img_title_xlcs_bg);
		// The caller must put the result under the key "XLCSResultInfo"; its detail list becomes
		// the adapter's data below.
		XLCSResultInfo xlcsResultInfo = (XLCSResultInfo) intent
				.getSerializableExtra("XLCSResultInfo");
		tv_name.setText(xlcsResultInfo.getTitle());
		tv_question.setText(xlcsResultInfo.getQuestion());
		list = xlcsResultInfo.getDetail();
		adapter = new XLCSResultDetailAdtapter(context, list);
		listView.setAdapter(adapter);

		android.util.Log.i("iii", "图片url：" + xlcsResultInfo.getImg_url());
		// Loading is skipped for a blank URL.
		if (!Utility.isBlank(xlcsResultInfo.getImg_url())) {
			app.imageLoader.displayImage(xlcsResultInfo.getImg_url(), iv_img,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							android.util.Log.i("iii", "imageLoader加载图片失败");

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							android.util.Log.i("iii", "imageLoader加载图片完成");
							// The view is only revealed after a successful load; on failure only a
							// log line is written.
							iv_img.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		}

	}

}
