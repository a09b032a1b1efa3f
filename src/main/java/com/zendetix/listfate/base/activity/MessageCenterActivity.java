package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.QuestionAdapter;
import com.zendetix.listfate.base.entity.HttpResultInterface;
import com.zendetix.listfate.base.entity.QuestionInfo;
import com.zendetix.listfate.base.helper.AlertHelper;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity {
	@ViewInject(id = R.id.act_message_pull)
	PullToRefreshView				pull;
	private ListView				lv;
	private List<HttpResultInterface>	list;
	private QuestionAdapter			adapter;
	private EditText				et_content;
	private Button					bt_submit;
	private ProgressDialog			dialog;

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// Pulling is disabled in both directions, so the list is loaded once, here.
		pull.disableScroolDown();
		pull.disableScroolUp();
		setTitle("免费答疑", R.drawable.ic_head_left, R.drawable.ic_head_right);
		list = new ArrayList<HttpResultInterface>();
		adapter = new QuestionAdapter(this, list);
		lv.setAdapter(adapter);
		dialog = ProgressDialog.show(context, null, null);
		// Both callbacks only post to handler, which does every view update. Codes 1 and 3 belong
		// to this list load; SEND_MESSAGE_SUCCESS and SEND_MESSAGE_FAIL belong to question submission.
		new HttpHelper(this, new BaseHttpHelper.RequestCallback() {

			@Override
			public void onSuccess(String response) {
				Log.i("iii", response);
				try {
					JSONObject jo = new JSONObject(response);
					// getString throws if "result" is missing, which lands in the catch block and
					// is reported as code 3 with the default toast.
					if ("0".equals(jo.getString("result"))) {
						String listData = jo.optJSONObject("data").optString("list");
						// This replaces the field with a new list; the adapter sees it only when
						// case 1 calls setDataList.
						list = Utility.String2List(listData, QuestionInfo.class);
						handler.sendEmptyMessage(1);
					} else {
						Message message = new Message();
						message.what = 3;
						message.obj = jo.optString("msg");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				Log.i("iii", "error" + errorCode);
				handler.sendEmptyMessage(3);
			}
		}).getQuestion();
		Utility.closeSoftInputMethod(context);
	}

	/**
	 * 添加事件
	 */
	@Override
	protected void setListener() {
		super.setListener();
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = et_content.getText().toString();
				if (!Utility.isBlank(string)) {
					// Text is capped at 140 characters. Calling setText re-enters this watcher,
					// which then sees exactly 140 characters and stops. The cursor is moved to the
					// end.
					if (string.length() > 140) {
						Utility.showToast(context, "不能超过140字");
						et_content.setText(string.substring(0, 140));
						et_content.setSelection(140);
					}
				}
			}
		});
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				Utility.showToast(context, "上拉加载更多正在完善中");
			}
		});
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input is tested after trimming, but the untrimmed text is what gets sent.
				if (et_content.getText().toString().trim().equals("")) {
					AlertHelper.getInstance(context).showToast("请输入你的问题");
				} else if (!Utility.isNetworkConnected(context)) {
					Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
				} else {
					if (dialog != null) {
						dialog = ProgressDialog.show(context, null, null);
					} else {
						dialog.show();
					}
					HttpHelper helper = new HttpHelper(context, new BaseHttpHelper.RequestCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jo = new JSONObject(response);
								// optString yields "" when "result" is missing, so that case takes
								// the failure branch and shows the server's msg, if any.
								if ("0".equals(jo.optString("result"))) {
									handler.sendEmptyMessage(DataMgr.SEND_MESSAGE_SUCCESS);
								} else {
									Message msg = new Message();
									msg.what = DataMgr.SEND_MESSAGE_FAIL;
									msg.obj = jo.optString("msg");
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(DataMgr.SEND_MESSAGE_FAIL);
							}
						}

						@Override
						public void onFailure(int errorCode) {
							handler.sendEmptyMessage(DataMgr.SEND_MESSAGE_FAIL);
						}
					});
					AjaxParams params = new AjaxParams();
					params.put("content", et_content.getText().toString());
					helper.setQuestion(params);
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void findView() {
		super.findView();
		lv = (ListView) findViewById(R.id.lv_message);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_submit = (Button) findViewById(R.id.bt_submit);
	}

	/**
	 * 获取页面布局文件
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_messagecenter;
	}

	Handler	handler	= new Handler() {
							public void dispatchMessage(android.os.Message msg) {
								// Every code closes the progress dialog, including failures.
								if (dialog != null) {
									dialog.dismiss();
								}
								switch (msg.what) {
									case 1:
										// 获取问题列表
										adapter.setDataList(list);
										break;
									case 3:
										// 获取问题列表失败
										if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
											Utility.showToast(context, msg.obj.toString());
										} else {
											Utility.showToast(context, "获取消息失败");
										}
										break;
									case DataMgr.SEND_MESSAGE_SUCCESS:
										// 发送成功
										QuestionInfo info = new QuestionInfo();
										long time = new Date().getTime();
										info.setAdd_time((time / 1000) + "");
										info.setReply("");
										info.setContent(et_content.getText().toString());
										list.add(0, info);
										adapter.setDataList(list);
										lv.setSelection(0);
										et_content.setText("");
										break;
									case DataMgr.SEND_MESSAGE_FAIL:
										// 发送失败
										if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
											Utility.showToast(context, msg.obj.toString());
										} else {
											Utility.showToast(context, "发送失败");
										}
										break;
								}
							};
						};

	/**
	 * 时间比较器
	 */
	private class ComparatorTime implements Comparator<HttpResultInterface> {
		@Override
		public int compare(HttpResultInterface object1, HttpResultInterface object2) {
			float num = 0;
			try {
				QuestionInfo info1 = (QuestionInfo) object1;
				QuestionInfo info2 = (QuestionInfo) object2;
				long time1 = Long.parseLong(info1.getAdd_time());
				long time2 = Long.parseLong(info2.getAdd_time());
				num = time1 - time2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return num > 0 ? 1 : (num == 0 ? 0 : -1);
		}
	}
}
