/*
 * Shows one fortune-telling form whose inputs and request depend on the integer "type" extra from
 * the launching Intent. initData reads type and title, fills the spinners and shows or hides the
 * input rows. The submit listener builds request parameters for that type and sends them through
 * DataMgr, passing the handler below. The handler dismisses the shared progress dialog, parses the
 * JSON reply and opens StarResultActivity or CesuanResultActivity. type, title and dialog are
 * shared by all three parts, so initData must run before any submit click.
 */
package com.zendetix.listfate.zodiac.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.base.activity.BaseActivity;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.star.activity.StarResultActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZodiacActivity extends BaseActivity {

	@ViewInject(id = R.id.btn_submit)
	Button btnSubmit;
	@ViewInject(id = R.id.btn_submit2)
	Button btnSubmit2;
	@ViewInject(id = R.id.ll_sx)
	LinearLayout llSx;
	@ViewInject(id = R.id.ll_number)
	LinearLayout llNumber;
	@ViewInject(id = R.id.sp_sx)
	Spinner spSx;
	@ViewInject(id = R.id.ll_sx2)
	LinearLayout llSx2;
	@ViewInject(id = R.id.tv_sx)
	TextView tvSx;
	@ViewInject(id = R.id.tv_sx2)
	TextView tvSx2;
	@ViewInject(id = R.id.car_layout)
	ViewGroup carLayout;
	@ViewInject(id = R.id.sp_sx2)
	Spinner spSx2;
	@ViewInject(id = R.id.tv_number)
	TextView tvNumber;
	@ViewInject(id = R.id.et_number)
	EditText etNumber;

	@ViewInject(id = R.id.ll_xxpd)
	LinearLayout llXxpd;
	@ViewInject(id = R.id.sp_xx_f)
	Spinner spXxf;
	@ViewInject(id = R.id.sp_xx_m)
	Spinner spXxm;

	/**
	 * Read from the Intent in initData and defaults to 0 when absent. A value outside 501–508
	 * leaves the default layout and takes the default branch in the submit switch.
	 */
	private int type;
	/**
	 * Passed on to setTitle and to whichever result activity the handler starts.
	 */
	private String title;
	/**
	 * Created on the first submit and reused on later ones. The handler dismisses it on every
	 * message it receives.
	 */
	private ProgressDialog dialog;

	@Override
	protected int getLayoutId() {
		return R.layout.act_zodiac;
	}

	@Override
	protected void setListener() {
		super.setListener();
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the type has no product serial, only a toast appears: no dialog is shown
				// and no request is sent.
				String pro_sn = Constants.getProductSN(type, "sn");
				if (Utility.isBlank(pro_sn)) {
					Utility.showToast(context, "没有获取到产品编号");
				} else {
					if (dialog == null) {
						// setCancelable(true) lets the user back out of the spinner without
						// waiting for the reply.
						dialog = ProgressDialog.show(context, null, null);
						dialog.setCancelable(true);
					} else {
						dialog.show();
					}
					AjaxParams params = new AjaxParams();
					// Types 501 and 502 return early through getDate with GET_SXXX, and case 1
					// handles the reply. Every other type, including unknown ones, falls through
					// to ceSuan with product_type "2", and case CESUAN_SUCCESS handles that reply.
					switch (type) {
					case 501:
						// getSXCode turns the displayed zodiac name into the value sent to the
						// server. This relies on initData having given spSx the zodiac adapter for
						// this type.
						params.put("shengxiao", Constants.getSXCode(spSx.getSelectedItem().toString()));
						params.put("cid",pro_sn);
						// Asks for the first page of at most 20 entries.
						params.put("page", "1");
						params.put("page_num", "20");
						app.params = params;
						app.url = HttpHelper.GET_SXXX;
						DataMgr.getInstance(context).getDate(HttpHelper.GET_SXXX, params,
								handler);
						return;
					case 502:
						params.put("shengxiao", Constants.getSXCode(spSx.getSelectedItem().toString()));
						params.put("cid",pro_sn);
						params.put("page", "1");
						params.put("page_num", "20");
						app.params = params;
						app.url = HttpHelper.GET_SXXX;
						DataMgr.getInstance(context).getDate(HttpHelper.GET_SXXX, params,
								handler);
						return;
					case 503:
						// spSx2 has an adapter only for 503, 505 and 506, which are exactly the
						// types that read it here.
						params.put("shengxiao", Constants.getSXCode(spSx.getSelectedItem().toString()));
						params.put("shengxiao1", Constants.getSXCode(spSx2.getSelectedItem().toString()));
						break;
					case 504:
						// Blood types are sent as the displayed text, without the code conversion
						// applied to zodiac signs.
						params.put("xuexing", spSx.getSelectedItem().toString());
						break;
					case 505:
						params.put("xuexing", spSx.getSelectedItem().toString());
						params.put("xuexing1", spSx2.getSelectedItem().toString());
						break;
					case 506:
						params.put("shengxiao", Constants.getSXCode(spSx.getSelectedItem().toString()));
						params.put("xuexing", spSx2.getSelectedItem().toString());
						break;
					case 507:
						// The dialog was already shown above, so an empty or invalid number must
						// dismiss it before returning without a request.
						if (!Utility.isBlank(etNumber.getText().toString())
								&& Utility.isMobileNo(etNumber.getText().toString())) {
							params.put("mobile", etNumber.getText().toString());
						} else {
							Utility.showToast(context, "请输入正确的手机号");
							dialog.dismiss();
							return;
						}
						break;
					case 508:
						// The plate text is sent as typed, with no blank or format check, so an
						// empty string can be sent.
						params.put("carnum", etNumber.getText().toString());
						break;
					default:
						break;
					}
					// Added after the switch so every request that reaches ceSuan carries it,
					// whatever the type.
					params.put("product_type", "2");
					DataMgr.getInstance(context).ceSuan(pro_sn,
							params, handler);
				}
			}
		});
		// This button shows a toast only and sends nothing.
		btnSubmit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.showToast(context, "还在完善中");
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// Both adapters are built on every launch, and each type uses one or both of them.
		ArrayAdapter<String> adapter = Utility.getSpinnerSXAdapter(context);
		ArrayAdapter<String> xxAdapter = Utility.getSpinnerBloodAdapter(context);
		// Must be read before the switch below and before any submit click, since both branch on
		// it.
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		switch (type) {
		case 501:
			spSx.setAdapter(adapter);
			setTitle(title, R.drawable.ic_shengxiaoyunshi);
			break;
		case 502:
			spSx.setAdapter(adapter);
			setTitle(title, R.drawable.ic_shengxiaoxingge);
			break;
		case 503:
			setTitle(title, R.drawable.ic_shengxiaopeidui);
			// The second row is shown only for the two-input types 503, 505 and 506, and the
			// submit switch reads spSx2 only for those same types.
			llSx2.setVisibility(View.VISIBLE);
			tvSx.setText("女士生肖：");
			tvSx2.setText("男士生肖：");
			spSx.setAdapter(adapter);
			spSx2.setAdapter(adapter);
			break;
		case 504:
			spSx.setAdapter(xxAdapter);
			setTitle(title, R.drawable.ic_xuexingxingge);
			tvSx.setText("选择血型：");
			break;
		case 505:
			setTitle(title, R.drawable.ic_haizixuexing);
			llSx2.setVisibility(View.VISIBLE);
			llXxpd.setVisibility(View.VISIBLE);
			tvSx.setText("母亲血型：");
			tvSx2.setText("父亲血型：");
			spSx.setAdapter(xxAdapter);
			spSx2.setAdapter(xxAdapter);
			spXxf.setAdapter(xxAdapter);
			spXxm.setAdapter(xxAdapter);
			break;
		case 506:
			setTitle(title, R.drawable.ic_sxjxx);
			llSx2.setVisibility(View.VISIBLE);
			tvSx.setText("选择生肖：");
			tvSx2.setText("选择血型：");
			spSx.setAdapter(adapter);
			spSx2.setAdapter(xxAdapter);
			break;
		case 507:
			setTitle(title, R.drawable.ic_sjhcjx);
			// Phone and plate types swap the spinner row for the text-entry row. The submit
			// listener then reads etNumber instead of spSx.
			llSx.setVisibility(View.GONE);
			llNumber.setVisibility(View.VISIBLE);
			tvNumber.setText("手机号：");
			break;
		case 508:
			setTitle(title, R.drawable.ic_cphcjx);
			llSx.setVisibility(View.GONE);
			llNumber.setVisibility(View.VISIBLE);
			tvNumber.setText("车牌号：");
			carLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * dispatchMessage is overridden directly, so the dialog is dismissed before any branch. Every
	 * reply, success or failure, therefore closes the progress indicator.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			// A non-blank failure text from msg.obj is shown as is; otherwise a generic message is
			// used.
			case DataMgr.CESUAN_FAIL:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "测算失败");
				}
				break;
			case 3:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "查看结果失败");
				}
				break;
				
			// Handles the paged list reply from GET_SXXX sent by types 501 and 502, which is
			// expected as a JSON array of objects. optString turns missing fields into "" instead
			// of throwing.
			case 1:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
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
						// An array that parses but holds no items, such as "[]", shows a toast and
						// opens no screen.
						if(list.size()==0){
							Utility.showToast(context, "没有获取到数据");
							return;
						}
						// The list travels through app.list, not the Intent; only type and title
						// go as extras.
						app.list = list;
						Intent intent = new Intent(context,
								StarResultActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("title", title);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						Utility.showToast(context, "查看结果失败");
					}
				} else {
					Utility.showToast(context, "查看结果失败");
				}
				break;
			// Handles the ceSuan reply for types other than 501 and 502. The reply is a single
			// JSON object whose optional "content" array becomes LanMuInfo entries.
			case DataMgr.CESUAN_SUCCESS:
				Intent intent = new Intent(context,
						CesuanResultActivity.class);
				CesuanResultInfo info = null;
				// A JSONException shows the failure toast and opens no result screen.
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					JSONObject jo;
					try {
						jo = new JSONObject(msg.obj.toString());
						info = new CesuanResultInfo();
						info.setRealname(jo.optString("realname"));
						info.setSex(jo.optString("sex"));
						info.setBirthday(jo.optString("birthday"));
						info.setCalendar(jo.optString("calendar"));
						info.setIs_leapmonth(jo.optString("is_leapmonth"));
						info.setNeed_pay(jo.optString("need_pay"));
						info.setPrice(jo.optString("price"));
						JSONArray ja = jo.optJSONArray("content");
						// When "content" is missing or empty, info is still sent but its content
						// is never set.
						if (ja != null && ja.length()!=0) {
							List<LanMuInfo> content = new ArrayList<LanMuInfo>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject j = ja.getJSONObject(i);
								LanMuInfo lanmu = new LanMuInfo();
								lanmu.setId(j.optString("id"));
								lanmu.setShow(j.optString("show"));
								lanmu.setTitle(j.optString("title"));
								String con = j.optString("content");
								// Both spellings of the line-break tag are stripped without
								// putting anything in their place, so "a<br />b" becomes "ab".
								// replaceAll takes a regex, but these tag characters have no
								// special meaning in one.
								if (!Utility.isBlank(con)
										&& con.contains("<br />")) {
									con = con.replaceAll("<br />", "");
								}
								if (!Utility.isBlank(con)
										&& con.contains("<br/>")) {
									con = con.replaceAll("<br/>", "");
								}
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
					// Reached only after parsing succeeds; a JSONException has already returned
					// above.
					intent.putExtra("CesuanResultInfo", info);
					intent.putExtra("title", title);
					intent.putExtra("type", type);
					startActivity(intent);
				} else {
					Utility.showToast(context, "测算失败");
				}
				break;
			default:
				break;
			}
		};
	};
}
