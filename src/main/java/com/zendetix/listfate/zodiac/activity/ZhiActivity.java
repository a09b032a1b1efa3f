package com.zendetix.listfate.zodiac.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.zendetix.listfate.base.activity.BaseActivity;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiActivity extends BaseActivity {
	@ViewInject(id = R.id.sp_face)
	Spinner spFace;
	@ViewInject(id = R.id.sp_body)
	Spinner spBody;
	@ViewInject(id = R.id.sp_hand)
	Spinner spHand;
	@ViewInject(id = R.id.sp_foot)
	Spinner spFoot;
	@ViewInject(id = R.id.btn_submit_face)
	Button btnSubmitFace;
	@ViewInject(id = R.id.btn_submit_body)
	Button btnSubmitBody;
	@ViewInject(id = R.id.btn_submit_hand)
	Button btnSubmitHand;
	@ViewInject(id = R.id.btn_submit_foot)
	Button btnSubmitFoot;
	private String title;
	private int type;
	/**
	 * One listener serves all four buttons. The pressed button decides which spinner's selection
	 * is sent as "mole". Any other view id still sends a request, without "mole".
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			AjaxParams params = new AjaxParams();
			switch (v.getId()) {
			case R.id.btn_submit_face:
				params.put("mole", spFace.getSelectedItem().toString());
				break;
			case R.id.btn_submit_body:
				params.put("mole", spBody.getSelectedItem().toString());
				break;
			case R.id.btn_submit_hand:
				params.put("mole", spHand.getSelectedItem().toString());
				break;
			case R.id.btn_submit_foot:
				params.put("mole", spFoot.getSelectedItem().toString());
				break;
			}
			
			params.put("product_type", "2");
			// The serial is looked up with the fixed key 509, not the type extra, and the request
			// is always sent with product_type "2".
			String pro_sn = Constants.getProductSN(509, "sn");
			if (Utility.isBlank(pro_sn)) {
				Utility.showToast(context, "没有获取到产品编号");
			} else {
				if (dialog == null) {
					dialog = ProgressDialog.show(context, null, null);
					dialog.setCancelable(true);
				} else {
					dialog.show();
				}
				DataMgr.getInstance(context)
						.ceSuan(pro_sn, params, handler);
			}
		}
	};

	private ProgressDialog dialog;

	Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			// Dismissed on every reply before the code is checked, so the dialog never outlives
			// the request.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			// CESUAN_SUCCESS means success, with a JSON object string. CESUAN_FAIL means failure,
			// with an optional message that is shown when non-blank.
			case DataMgr.CESUAN_SUCCESS: {
				if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, "测算失败");
					return;
				} else {
					Intent intent = new Intent(context,
							CesuanResultActivity.class);
					CesuanResultInfo info = null;
					// A JSONException shows the failure toast and opens no result screen.
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						info = new CesuanResultInfo();
						info.setRealname(jo.optString("realname"));
						info.setSex(jo.optString("sex"));
						info.setBirthday(jo.optString("birthday"));
						info.setCalendar(jo.optString("calendar"));
						info.setIs_leapmonth(jo.optString("is_leapmonth"));
						info.setNeed_pay(jo.optString("need_pay"));
						info.setPrice(jo.optString("price"));
						JSONArray ja = jo.optJSONArray("content");
						// A missing or empty "content" array leaves the info's content unset
						// rather than set to an empty list.
						if (ja != null && ja.length() != 0) {
							List<LanMuInfo> content = new ArrayList<LanMuInfo>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject j = ja.getJSONObject(i);
								LanMuInfo lanmu = new LanMuInfo();
								lanmu.setId(j.optString("id"));
								lanmu.setShow(j.optString("show"));
								lanmu.setTitle(j.optString("title"));
								String con = j.optString("content");
								// Each section's text passes through formartString before it is
								// stored.
								con = Utility.formartString(con);
								lanmu.setContent(con);
								
								content.add(lanmu);
							}
							info.setContent(content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utility.showToast(context, "测算失败");
						return;
					}
					intent.putExtra("CesuanResultInfo", info);
					intent.putExtra("type", type);
					intent.putExtra("title", title);
					startActivity(intent);
				}

			}
				break;
			case DataMgr.CESUAN_FAIL: {
				if (msg.obj != null
						&& !Utility.isBlank(msg.obj.toString()) ) {
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "测算失败");
				}
			}

			}

		};

	};

	@Override
	protected void setListener() {
		super.setListener();
		btnSubmitBody.setOnClickListener(clickListener);
		btnSubmitFace.setOnClickListener(clickListener);
		btnSubmitHand.setOnClickListener(clickListener);
		btnSubmitFoot.setOnClickListener(clickListener);
	}

	@Override
	protected void initData() {
		super.initData();
		title = getIntent().getStringExtra("title");
		// Defaults to 0. Here it is only forwarded to the result screen and takes no part in the
		// serial lookup.
		type = getIntent().getIntExtra("type", 0);
		setTitle(title, R.drawable.ic_zhixiangzhanpu);

		ArrayAdapter<String> faceAdapter = Utility
				.getSpinnerFaceAdapter(context);
		ArrayAdapter<String> bodyAdapter = Utility
				.getSpinnerBodyAdapter(context);
		ArrayAdapter<String> handAdapter = Utility
				.getSpinnerHandAdapter(context);
		ArrayAdapter<String> footAdapter = Utility
				.getSpinnerFootAdapter(context);

		spFace.setAdapter(faceAdapter);
		spBody.setAdapter(bodyAdapter);
		spHand.setAdapter(handAdapter);
		spFoot.setAdapter(footAdapter);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_zhi;
	}
}
