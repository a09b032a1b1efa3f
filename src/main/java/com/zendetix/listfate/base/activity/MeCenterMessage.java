package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import net.z45ef.ga2c28cgff.R;

import org.json.JSONObject;

/**
 * 个人中心 消息界面
 * 
 */
public class MeCenterMessage extends BlueTitleActivity implements View.OnClickListener {
	/**
	 * The seven rows each open a screen; six have a label for a count, but the handler below fills
	 * only five of them, so tv_dayi keeps its layout text.
	 */
	private ViewGroup vg_sixin, vg_jiaowang, vg_zan, vg_zhufu, vg_pinglun, vg_dayi, vg_gonggao;
	private ProgressDialog						dialog;			// 进度条
	private TextView tv_sixin, tv_jiaowang, tv_zan, tv_zhufu, tv_pinglun, tv_dayi;

	/**
	 * 获取页面标题
	 */
	@Override
	protected String getWinTitle() {
		return "消息中心";
	}

	/**
	 * 获取布局的ID
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.act_me_center;
	}

	@Override
	protected void findView() {
		super.findView();
		vg_sixin = (ViewGroup) findViewById(R.id.act_center_sixin);
		vg_jiaowang = (ViewGroup) findViewById(R.id.act_center_jiaowang);
		vg_zan = (ViewGroup) findViewById(R.id.act_center_zan);
		vg_zhufu = (ViewGroup) findViewById(R.id.act_center_zhufu);
		vg_pinglun = (ViewGroup) findViewById(R.id.act_center_pinglun);
		vg_dayi = (ViewGroup) findViewById(R.id.act_center_dayi);
		vg_gonggao = (ViewGroup) findViewById(R.id.act_center_gonggao);
		vg_sixin.setOnClickListener(this);
		vg_jiaowang.setOnClickListener(this);
		vg_zan.setOnClickListener(this);
		vg_zhufu.setOnClickListener(this);
		vg_pinglun.setOnClickListener(this);
		vg_dayi.setOnClickListener(this);
		vg_gonggao.setOnClickListener(this);

		tv_sixin = (TextView) findViewById(R.id.act_me_sixin);
		tv_jiaowang = (TextView) findViewById(R.id.act_me_jiaowang);
		tv_zan = (TextView) findViewById(R.id.act_me_zan);
		tv_zhufu = (TextView) findViewById(R.id.act_me_zhufu);
		tv_pinglun = (TextView) findViewById(R.id.act_me_pinglun);
		tv_dayi = (TextView) findViewById(R.id.act_me_dayi);
		// 初始化
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);
		getMessageNum();
	}

	/**
	 * The reply arrives here. The dialog is dismissed on every message, but only what == 1 is
	 * parsed, and msg.obj must be JSON text holding the *_count fields.
	 */
	Handler	handler	= new Handler() {
								public void dispatchMessage(android.os.Message msg) {
									if (dialog != null && dialog.isShowing())
										dialog.dismiss();
									if (msg.what == 1) {
										try {
											JSONObject jo = new JSONObject(msg.obj.toString());
											String letter_count = jo.optString("letter_count");
											String relations_count = jo.optString("relations_count");
											String support_count = jo.optString("support_count");
											String reply_count = jo.optString("reply_count");
											String benediction_count = jo.optString("benediction_count");
											// A label is rewritten only for a count that is
											// non-blank and not exactly "0", so those labels keep
											// their layout text. For example, letter_count "3"
											// gives "私信  (3)", while "00" would still be shown.
											if (!Utility.isBlank(letter_count) && !"0".equals(letter_count)) {
												tv_sixin.setText("私信  (" + letter_count + ")");
											}
											if (!Utility.isBlank(relations_count) && !"0".equals(relations_count)) {
												tv_jiaowang.setText("求交往  (" + relations_count + ")");
											}
											if (!Utility.isBlank(support_count) && !"0".equals(support_count)) {
												tv_zan.setText("收到的赞  (" + support_count + ")");
											}
											if (!Utility.isBlank(reply_count) && !"0".equals(reply_count)) {
												tv_pinglun.setText("收到的评论  (" + reply_count + ")");
											}
											if (!Utility.isBlank(benediction_count) && !"0".equals(benediction_count)) {
												tv_zhufu.setText("收到的祝福  (" + benediction_count + ")");
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
							};

	@Override
	public void onClick(View v) {
		// Only the seven rows registered in findView use this listener, so every case sets a
		// target class.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.act_center_sixin:
				intent.setClass(context, DirectMessageActivity.class);
				break;
			case R.id.act_center_jiaowang:
				intent.setClass(context, CommunicationActivity.class);
				break;
			case R.id.act_center_zan:
				intent.setClass(context, ZanActivity.class);
				intent.putExtra("type", "zan");
				break;
			case R.id.act_center_zhufu:
				intent.setClass(context, ZanActivity.class);
				intent.putExtra("type", "zhufu");
				break;
			case R.id.act_center_pinglun:
				intent.setClass(context, ZanActivity.class);
				intent.putExtra("type", "pinglun");
				break;
			case R.id.act_center_dayi:
				intent.setClass(context, MessageCenterActivity.class);
				break;
			case R.id.act_center_gonggao:
				intent.setClass(context, NewActivity.class);
				break;
		}
		startActivity(intent);
	}

	/**
	 * 获取用户消息数量
	 */
	private void getMessageNum() {
		// No request parameters are sent; the handler above is the one that receives the result.
		DataMgr.getInstance(context).getDate(HttpHelper.USER_MESSAGE_COUNT, null, handler);
	}
}
