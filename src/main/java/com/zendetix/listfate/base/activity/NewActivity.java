/*
 * Shows an announcement text with an optional image. If the launching intent carries a non-blank
 * "new" extra, the text is shown at once and the "img_url" extra, if any, is loaded into the image
 * view. Otherwise a cancelable progress dialog appears and DataMgr.getNew is asked to reply
 * through the handler, which fills the same two views from the returned JSON. initData writes to
 * tv and iv, so it relies on findView having looked them up first.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import net.z45ef.ga2c28cgff.R;

import org.json.JSONObject;

/**
 * 公告栏
 */
public class NewActivity extends BaseActivity{

	/**
	 * Created only on the fetch path; the handler dismisses it when the reply arrives.
	 */
	private ProgressDialog dialog;
	private TextView tv;
	private ImageView iv;
	/**
	 * Filled either from the intent extras or from the server reply, whichever path initData
	 * takes.
	 */
	private String content,img_url;
	protected void initData() {
		setTitle("公告栏", R.drawable.img_new);
		content = getIntent().getStringExtra("new");
		img_url = getIntent().getStringExtra("img_url");
		// A blank "new" extra means nothing was passed in, so the announcement is fetched from the
		// server instead.
		if(!Utility.isBlank(content)){
			tv.setText(content);
			if(!Utility.isBlank(img_url)){
				// Failure hides the image view and completion shows it; the started and cancelled
				// callbacks leave its visibility as the layout set it.
				app.imageLoader.displayImage(img_url, iv, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						iv.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						iv.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
			}
		}else{
			// Cancelable, so the user can dismiss the spinner with back while the request is still
			// pending.
			dialog = ProgressDialog.show(context, null, null);
			dialog.setCancelable(true);
			DataMgr.getInstance(this).getNew(handler);
		}
	}
	
	@Override
	protected void findView() {
		super.findView();
		tv = (TextView) findViewById(R.id.tv_new);
		iv = (ImageView) findViewById(R.id.iv_new);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new;
	}
	
	/**
	 * dispatchMessage is overridden, so every message sent here runs this body instead of
	 * handleMessage, and the spinner is dismissed before any case is handled.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			// request succeeded
			case DataMgr.GET_NEWS_SUCCESS:
				JSONObject jo1 = (JSONObject) msg.obj;
				// optString gives an empty string for a missing key, so a missing "content" or
				// "img_url" counts as blank below.
				content = jo1.optString("content");
				img_url = jo1.optString("img_url");
				// A reply with blank content leaves the text view untouched and loads no image.
				if(!Utility.isBlank(content)){
					tv.setText(content);
					
					if(!Utility.isBlank(img_url)){
						app.imageLoader.displayImage(img_url, iv, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								iv.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								iv.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
					}
				}
				break;
			// request failed
			case DataMgr.GET_NEWS_FAIL:
				// A non-blank server message in msg.obj is shown; otherwise the fixed fallback
				// text is used.
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "获取数据失败");
				}
				break;
			default:
				break;
			}
		};
	};
}
