/*
 * Sends user feedback: a button click checks a contact (email or mobile number) and a non-blank
 * text. It then shows a progress dialog and posts both fields through DataMgr to the feedback
 * endpoint. The handler dismisses the dialog and closes the screen on code 1, or shows the
 * server's message or a default error on code 3.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

/**
 * 信息反馈
 *
 */
public class FeedbackActivity extends BaseActivity{

	@ViewInject(id=R.id.act_feedback_contact)
	EditText et_contact;
	@ViewInject(id=R.id.act_feedback_content)
	EditText et_content;
	@ViewInject(id=R.id.act_feedback_submit)
	Button submit;
	
	private ProgressDialog dialog;
	@Override
	protected void setListener() {
		super.setListener();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contact = et_contact.getText().toString();
				// Because && binds tighter than ||, this rejects a blank contact, or one that is
				// neither an email nor a mobile number; "abc" fails both checks and gets the
				// toast.
				if(Utility.isBlank(contact) || (!Utility.isEmail(contact)) && (!Utility.isMobileNo(contact))){
					Utility.showToast(context, "请输入正确的邮箱或手机号码");
					return;
				}
				String content = et_content.getText().toString();
				if(Utility.isBlank(content)){
					Utility.showToast(context, "请输入您要反馈的内容");
					return;
				}

				// Created on the first submit and shown again on later ones.
				if(dialog == null){
					dialog = ProgressDialog.show(context, null, null);
					dialog.setCancelable(true);
				}else{
					dialog.show();
				}

				AjaxParams params = new AjaxParams();
				params.put("contact", contact);
				params.put("content", content);
				DataMgr.getInstance(context).getDate(HttpHelper.FEED_BACK, params, handler);
			}
		});
		
	}
	
	Handler handler = new Handler(){

		// Overriding dispatchMessage means every message runs this switch instead of the default
		// dispatch to handleMessage.
		@Override
		public void dispatchMessage(Message msg) {
			// Null if a message arrives before any submit has created the dialog.
			if(dialog != null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:// 成功
				Utility.showToast(context, "感谢您的反馈，我们会努力完善，谢谢！");
				// On success the toast is shown and the screen closes.
				finish();
				break;
				
			case 3:// 失败
				if(msg.obj == null || Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, "反馈失败，请稍后再试！");
				}else{
					Utility.showToast(context, msg.obj.toString());
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void initData() {
		super.initData();
		// Sets the title with the left and right header icons.
		setTitle("意见反馈", R.drawable.ic_head_left,
				R.drawable.ic_head_right);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

}
