package com.zendetix.listfate.star.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.zendetix.listfate.base.activity.BaseActivity2;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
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

/**
 * 星座运势
 * 
 */
public class StarYSActivity extends BaseActivity2 {

	@ViewInject(id = R.id.sp_star)
	Spinner spStar;
	@ViewInject(id = R.id.btn_submit)
	Button btnSubmit;
	private String title;
	public static final int TYPE_NIAN = 1;
	public static final int TYPE_XINGGE = 2;
	public static final int TYPE_YUE = 3;
	/**
	 * Read from the "type" extra in initData and left at 0 when it is absent. It selects the
	 * product serial and is passed on to the result screen.
	 */
	private int type = 0;
	
	@Override
	protected void setListener() {
		super.setListener();
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AjaxParams params = new AjaxParams();
				
				params.put("xingzuo", spStar.getSelectedItem().toString());
				// A blank serial for this type stops the request here, with only a toast, so the
				// progress dialog is never shown.
				String pro_sn = Constants.getProductSN(type, "sn");
				if (Utility.isBlank(pro_sn)) {
					Utility.showToast(context, "没有获取到产品编号");
				} else {
					// One dialog is created on first use and reused afterwards. Being cancelable
					// lets the user close it before any reply arrives.
					if (dialog == null) {
						dialog = ProgressDialog.show(context, null, null);
						dialog.setCancelable(true);
					} else {
						dialog.show();
					}
					params.put("cid", pro_sn);
					params.put("page", "1");
					params.put("page_num", "20");
					// The request parameters and URL are also kept on app alongside the call
					// itself.
					app.params = params;
					app.url = HttpHelper.GET_XZYS;
					DataMgr.getInstance(context).getDate(HttpHelper.GET_XZYS,
							params, handler);
				}
			}
		});
	}
	
	private ProgressDialog dialog;

	Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			// The dialog is dismissed first, whatever the message code, so neither a failure nor
			// an unknown code leaves it on screen.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			// Code 1 carries a JSON array string. Code 3 carries an optional error text.
			case 1: {
				if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, "获取数据失败");
					return;
				} else {

					try {
						JSONArray ja = new JSONArray(msg.obj.toString());
						List<XZYSResultInfo> list = new ArrayList<XZYSResultInfo>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							XZYSResultInfo info = new XZYSResultInfo();
							info.setCid(jo.optString("cid"));
							info.setId(jo.optString("id"));
							info.setTid(jo.optString("tid"));
							info.setTitle(jo.optString("title"));
							info.setCreate_time(jo.optString("create_time"));
							info.setImg_url(jo.optString("img_url"));
							info.setContent(jo.optString("content"));
							list.add(info);
						}
						// An empty array gets its own toast and opens no result screen.
						if (list.size() == 0) {
							Utility.showToast(context, "没有获取到数据");

							return;
						}
						// The parsed list reaches the result screen through app.list. Only type
						// and title go into the intent.
						app.list = list;
						Intent intent = new Intent(context,
								StarResultActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("title", title);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						Utility.showToast(context, "获取数据失败");

					}

				}

			}
				break;
			case 3: {
				if (msg.obj != null
						&& !Utility.isBlank(msg.obj.toString()) ) {
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "获取数据失败");
				}
			}

			}

		};

	};

	@Override
	protected void initData() {
		super.initData();
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		setTitle(title, R.drawable.img_title_xzys_bg);
		ArrayAdapter<String> localArrayAdapter = Utility
				.getSpinnerStarAdapter(context);
		spStar.setAdapter(localArrayAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_starys;
	}

}
