/*
 * Shows three grids of paid reading topics: love, career and wealth, and life fortune. A tap
 * becomes a numeric type code, which is turned into a product code; the screen then either reopens
 * a stored result from the local database or requests a new one from the server. A request carries
 * the user's stored birth data, plus a second person's when the vip_is_other preference is "yes";
 * that preference also widens the love grid from 7 topics to 11. The reply arrives on the handler,
 * which parses the JSON into a CesuanResultInfo, saves it when it has content sections, and opens
 * CesuanResultActivity.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zendetix.listfate.base.adapter.LanzuanAdapter;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DBMgr;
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
 * 蓝钻测算专区
 */
public class BlueCeSuanActivity extends BaseActivity {
	/**
	 * Icons for the love grid, matched to list1 by index; initData picks either the 11-entry set
	 * or the 7-entry set.
	 */
	private int[] resourcesID1s;
	@ViewInject(id = R.id.act_lanzuan_lahy_listView)
	GridView lahy_listView;
	private List<String> list1;
	/**
	 * Topic code set by the last grid tap and read by ceSuan and the handler. Love codes are in
	 * the 100s, career and wealth in the 200s, and fortune in the 300s.
	 */
	private int type;
	@ViewInject(id = R.id.act_lanzuan_mgys_listView)
	GridView mgys_listView;
	@ViewInject(id = R.id.act_lanzuan_sycf_listView)
	GridView sycf_listView;
	/**
	 * Title of the last tapped item, passed on to the result screen.
	 */
	private String title;
	private AjaxParams params;
	private String proSn;//产品编码
	/**
	 * Created on the first request and reused afterwards; the handler dismisses it on any reply.
	 */
	ProgressDialog dialog;
	@Override
	protected int getLayoutId() {
		return R.layout.act_lanzuancesuan;
	}

	@Override
	protected void setListener() {
		super.setListener();
		lahy_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Love codes are chosen by title, not by position, because the grid's order
				// differs between the 7-item and 11-item lists. For example, 今年桃花运 is at position
				// 3 with a second person and at position 2 without one, yet maps to 104 either
				// way.
				title = (String) parent.getItemAtPosition(position);
				if ("详解一生爱情".equals(title)) {
					type = 102;
				} else if ("算算另一半".equals(title)) {
					type = 103;
				} else if ("如何追到TA".equals(title)) {
					type = 111;
				} else if ("今年桃花运".equals(title)) {
					type = 104;
				} else if ("幸福爱情秘籍".equals(title)) {
					type = 109;
				} else if ("命中结婚运".equals(title)) {
					type = 105;
				} else if ("八字合婚配对".equals(title)) {
					type = 110;
				} else if ("TA是否真爱你".equals(title)) {
					type = 108;
				} else if ("透析您的恋人".equals(title)) {
					type = 107;
				} else if ("你的月老在哪".equals(title)) {
					type = 106;
				} else if ("婚后是否出轨".equals(title)) {
					type = 112;
				}
				ceSuan();
			}
		});

		sycf_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Matched by title as well; this grid always holds the same 9 titles, each with
				// its own code.
				title = (String) parent.getItemAtPosition(position);
				if ("一生事业命运".equals(title)) {
					type = 202;
				} else if ("今年财富运".equals(title)) {
					type = 204;
				} else if ("你的职场杀锏".equals(title)) {
					type = 203;
				} else if ("今年事业运".equals(title)) {
					type = 207;
				} else if ("是否有老板命".equals(title)) {
					type = 205;
				} else if ("你的财富命运".equals(title)) {
					type = 206;
				} else if ("预知职场成就".equals(title)) {
					type = 208;
				} else if ("评测人际关系".equals(title)) {
					type = 210;
				} else if ("化解工作不顺".equals(title)) {
					type = 209;
				}
				ceSuan();
			}
		});

		mgys_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				title = (String) parent.getItemAtPosition(position);
				// This grid always holds the same 7 items, so position alone picks the code. For
				// example, position 3 (身体健康预测) gives 309.
				switch (position) {
				case 0:
					type = 302;
					break;
				case 1:
					type = 303;
					break;
				case 2:
					type = 304;
					break;
				case 3:
					type = 309;
					break;
				case 4:
					type = 305;
					break;
				case 5:
					type = 308;
					break;
				case 6:
					type = 306;
					break;
				}
				ceSuan();
			}
		});
	}

	/**
	 * Receives the reply from DataMgr. msg.what 1 is treated as a JSON result body, and 3 as
	 * message text to toast; any other value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {	
			// Dismissed first, so every outcome, failure included, clears the spinner.
			if (dialog!=null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(context, CesuanResultActivity.class);
				if (msg.obj==null||Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, "测算失败");
				} else {
					CesuanResultInfo resultInfo = null;
					JSONObject jo;
					try {
						jo = new JSONObject(msg.obj.toString());
						resultInfo = new CesuanResultInfo();
						resultInfo.setRealname(jo.optString("realname"));
						resultInfo.setSex(jo.optString("sex"));
						resultInfo.setBirthday(jo.optString("birthday"));
						resultInfo.setCalendar(jo.optString("calendar"));
						resultInfo.setIs_leapmonth(jo.optString("is_leapmonth"));
						// need_pay is read as an int and stored as text, so a missing field
						// becomes "0".
						resultInfo.setNeed_pay(jo.optInt("need_pay")+"");
						resultInfo.setPrice(jo.optString("price"));
						resultInfo.setProduct_sn(jo.optString("product_sn"));
						// The raw content text is kept alongside the sections parsed below.
						resultInfo.setSqlContent(jo.optString("content"));
						JSONArray ja = jo.optJSONArray("content");
						// With no content array, the result is still shown but is not saved to
						// finalDB.
						if (ja==null||ja.length()==0) {
							
						}else{							
							List<LanMuInfo> content = new ArrayList<LanMuInfo>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject j = ja.getJSONObject(i);
								LanMuInfo lanMuInfo = new LanMuInfo();
								lanMuInfo.setId(j.optString("id"));
								lanMuInfo.setShow(j.optString("show"));
								lanMuInfo.setTitle(j.optString("title"));
								String con = j.optString("content");
								con = Utility.formartString(con);
								lanMuInfo.setContent(con);
								content.add(lanMuInfo);
							}
							resultInfo.setContent(content);
							// Saved after the sections are attached, so the stored record includes
							// them; ceSuan looks up stored results by product code before it sends
							// any request.
							app.finalDB.save(resultInfo);
						}					
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that does not parse opens no result screen.
						Utility.showToast(context, "测算失败");
						return;
					}
					// These extras use the same keys that ceSuan sends for a stored result, so the
					// result screen reads the same data either way.
					intent.putExtra("CesuanResultInfo", resultInfo);
					intent.putExtra("title", title);
					intent.putExtra("type", type);
					intent.putExtra("isBlue", true);
					startActivity(intent);
				}				
				break;
			case 3:
				// Message text from the reply is shown as is; an empty one falls back to the
				// generic failure toast.
				if (msg.obj==null||Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, "测算失败");
				} else {
					Utility.showToast(context, msg.obj.toString());
				}
				
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void initData() {
		super.initData();
		setTitle("蓝钻测算专区", R.drawable.ic_head_left,
				R.drawable.ic_head_right);
		//判断 是否开通三个人的vip
		String is_other = sh.getString("vip_is_other");
		if ("yes".equals(is_other)) {
			// Eleven icons, matched by index to the eleven titles below.
			resourcesID1s = new int[] { R.drawable.icon_aqmpxp,R.drawable.icon_sslyb,R.drawable.icon_jzspjx,
					R.drawable.icon_jnthy,R.drawable.icon_lakygl, R.drawable.icon_mzjhy ,
					R.drawable.icon_bzhhpd,R.drawable.icon_aqqly,R.drawable.icon_txndlr,
					R.drawable.icon_hxgry,R.drawable.icon_yzhhy  };
			list1 = new ArrayList<String>();
			list1.add("详解一生爱情");list1.add("算算另一半");list1.add("如何追到TA");
			list1.add("今年桃花运");list1.add("幸福爱情秘籍");list1.add("命中结婚运");
			list1.add("八字合婚配对");list1.add("TA是否真爱你");list1.add("透析您的恋人");
			list1.add("你的月老在哪");list1.add("婚后是否出轨");
		} else {
			// Seven icons for the seven titles shown without a second person.
			resourcesID1s = new int[] { R.drawable.icon_aqmpxp,R.drawable.icon_sslyb,
					R.drawable.icon_jnthy,R.drawable.icon_mzjhy, R.drawable.icon_aqqly ,
					R.drawable.icon_txndlr,R.drawable.icon_hxgry   };
			list1 = new ArrayList<String>();
			list1.add("详解一生爱情");list1.add("算算另一半");
			list1.add("今年桃花运");list1.add("命中结婚运");
			list1.add("TA是否真爱你");list1.add("透析您的恋人");
			list1.add("你的月老在哪");
		}
		
		LanzuanAdapter adapter1 = new LanzuanAdapter(context, 0, resourcesID1s,
				list1);
		lahy_listView.setAdapter(adapter1);

		int[] resourcesID2 = new int[] { R.drawable.icon_sympxp,R.drawable.icon_jncfy,
				R.drawable.icon_zcjzfx,R.drawable.icon_jnsyy,R.drawable.icon_cymgfx, R.drawable.icon_cfmm ,
				R.drawable.icon_zyjyxj,R.drawable.icon_ryqly,R.drawable.icon_gzqljm    };

		List<String> list2 = new ArrayList<String>();
		list2.add("一生事业命运");list2.add("今年财富运");list2.add("你的职场杀锏");
		list2.add("今年事业运");list2.add("是否有老板命");list2.add("你的财富命运");
		list2.add("预知职场成就");list2.add("评测人际关系");list2.add("化解工作不顺");

		LanzuanAdapter adapter2 = new LanzuanAdapter(context, 1, resourcesID2,
				list2);
		sycf_listView.setAdapter(adapter2);

		int[] resourcesID3 = new int[] { R.drawable.icon_jnlnys ,R.drawable.icon_sndy,
				R.drawable.icon_zwmpjx,R.drawable.icon_wxys,R.drawable.icon_lyysxp,R.drawable.icon_txwxxg, 
				R.drawable.icon_ndjyzz};
		List<String> list3 = new ArrayList<String>();
		list3.add("今年流年运势");list3.add("预测黄金大运");list3.add("详解终生命运");
		list3.add("身体健康预测");list3.add("本月将发生什么");list3.add("透析你的性格");
		list3.add("何时迎来转机");

		LanzuanAdapter adapter3 = new LanzuanAdapter(context, 2, resourcesID3,
				list3);
		mgys_listView.setAdapter(adapter3);
	}

	/**
	 * 蓝钻测算
	 */
	private void ceSuan() {
		// The product code comes from Constants by type; a blank one stops here with a toast and
		// no request.
		String productSN = Constants.getProductSN(type, "sn");
		if (Utility.isBlank(productSN)) {
			Utility.showToast(context, "没有获取到产品编号");
		} else {
			//查看这个测算是否被测算过
			CesuanResultInfo info = DBMgr.getInstance(context).getCesuanResult(productSN);
			// A stored result opens at once, with no network call and no spinner.
			if (info!=null) {
				Intent intent = new Intent(context, CesuanResultActivity.class);
				intent.putExtra("CesuanResultInfo", info);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				intent.putExtra("isBlue", true);
				startActivity(intent);
			} else {
				// ProgressDialog.show both creates and displays the dialog; later requests only
				// show it again. Being cancelable, it can be dismissed while a request is still
				// running.
				if (dialog==null) {
					dialog = ProgressDialog.show(context, null, null);
					dialog.setCancelable(true);
				} else {
					dialog.show();
				}
				// A new AjaxParams for each request means the second person's fields never carry
				// over into a later request without them.
				params = new AjaxParams();
				params.put("realname",  "test");
				params.put("sex",  sh.getString("vip_userInfo_sex"));
				params.put("calendar",   sh.getString("vip_userInfo_bir_calendar"));
				params.put("bir_year",  sh.getString("vip_userInfo_bir_year"));
				params.put("bir_month",  sh.getString("vip_userInfo_bir_month"));
				params.put("bir_day",  sh.getString("vip_userInfo_bir_day"));
				params.put("bir_time",  sh.getString("vip_userInfo_bir_time"));
				params.put("is_leapmonth",  sh.getString("vip_userInfo_leapmonth"));
				//如果有多个用户
				if ("yes".equals( sh.getString("vip_is_other"))) {
					// The second person's fields use the same keys with a 1 suffix, read from the
					// vip1_ preferences.
					params.put("sex1",sh.getString("vip1_userInfo_sex"));
					params.put("calendar1", sh.getString("vip1_userInfo_bir_calendar"));
					params.put("bir_year1", sh.getString("vip1_userInfo_bir_year"));
					params.put("bir_month1", sh.getString("vip1_userInfo_bir_month"));
					params.put("bir_day1", sh.getString("vip1_userInfo_bir_day"));
					params.put("bir_time1", sh.getString("vip1_userInfo_bir_time"));
					params.put("is_leapmonth1", sh.getString("vip1_userInfo_leapmonth"));
				}
				// The URL is the BLUE_CESUAN base followed by the product code, and the reply
				// comes back through handler.
				DataMgr.getInstance(context).getDate(HttpHelper.BLUE_CESUAN+productSN, params, handler);
			}
		}
		
	}

}
