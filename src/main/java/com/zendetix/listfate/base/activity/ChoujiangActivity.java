/*
 * Runs a one-tap prize draw. Tapping the button reveals the result text, shows a cancelable
 * progress dialog and requests the draw through HttpHelper. The JSON reply decides what is shown.
 * Result "1005" puts only msg in the name view. Otherwise, msg "success" reads data.bag_price and
 * data.name, shows the prize amount and hands bag_price back to the caller as RESULT_OK, and any
 * other msg shows data.name and msg. Malformed JSON ends in a failure toast.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;

import net.z45ef.ga2c28cgff.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoujiangActivity extends BaseActivity {

	private Button bt_submit;
	private ProgressDialog dialog;
	private String bag_price;
	private TextView tv_content;
	private TextView tv_name;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choujiang;
	}

	@Override
	protected void initData() {
		super.initData();
		setTitle("抽奖专区", R.drawable.ic_head_left, R.drawable.ic_head_right);
	}

	@Override
	protected void setListener() {
		super.setListener();
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_content.setVisibility(View.VISIBLE);
				getDate();
			}
		});

	}

	private void getDate() {

		// Created on the first draw and reused afterwards; being cancelable lets the user dismiss
		// it while waiting.
		if (dialog == null) {
			dialog = ProgressDialog.show(context, null, null);
			dialog.setCancelable(true);
		} else {
			dialog.show();
		}

		new HttpHelper(this, new BaseHttpHelper.RequestCallback() {

			@Override
			public void onSuccess(String returnString) {
				Log.i("iii", returnString);
				dialog.dismiss();
				try {
					JSONObject jo = new JSONObject(returnString);
					String reult = jo.optString("result");
					// getString throws when msg is missing, which lands in the catch and shows the
					// failure toast.
					String msg = jo.getString("msg");
					if ("1005".equals(reult)) {
						tv_name.setText(msg);
					} else {

						if ("success".equals(msg)) {
							JSONObject j = jo.getJSONObject("data");
							bag_price = j.getString("bag_price");
							String name = j.optString("name");
							tv_name.setText(name);
							// With an empty bag_price, setResult is skipped, so no prize is handed
							// back for this draw.
							if (!Utility.isBlank(bag_price)) {
								Intent intent = new Intent();
								intent.putExtra("bag_price", bag_price);
								setResult(RESULT_OK,intent);
								tv_content.setText("恭喜你获得" + bag_price + "元红包");
							}
						} else {
							JSONObject j = jo.getJSONObject("data");
							String name = j.optString("name");
							tv_name.setText(name);
							tv_content.setText(msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, "抽奖失败");
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// Only the dialog is hidden; the content view made visible by the click keeps its
				// previous text.
				dialog.dismiss();
			}
		}).getChoujiang();

	}

	@Override
	protected void findView() {
		super.findView();
		// bt_submit must be bound here before setListener attaches the click handler.
		bt_submit = (Button) findViewById(R.id.bt_submit);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_name=(TextView) findViewById(R.id.tv_name);
	}
}
