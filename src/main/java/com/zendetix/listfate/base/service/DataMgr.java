/*
 * Wraps the app's HTTP calls and turns their JSON replies into Android Handler messages for
 * screens. Each request method builds an HttpHelper with an anonymous callback, starts the
 * request, and later posts a success or failure code whose obj carries the payload or the server's
 * message. Login also writes the returned account and profile into SharedHelper and starts
 * background downloads of the avatar and background image. A single instance shares the static
 * Activity and SharedHelper set by getInstance, so getInstance must run before any request method.
 * getProductName and getAdvertisingImg fill static collections read elsewhere, instead of
 * messaging a handler.
 */
package com.zendetix.listfate.base.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendetix.listfate.base.activity.PortalActivity;
import com.zendetix.listfate.base.entity.CesuanRequestInfo;
import com.zendetix.listfate.base.entity.FateInfo;
import com.zendetix.listfate.base.entity.GuanggaoInfo;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holder; callers get it through getInstance, and every method reads the static context
 * and sh fields rather than instance state.
 */
public class DataMgr {

	/**
	 * Each operation has a positive success code 200000+n and a failure code that is its negation,
	 * for example LONGIN_SUCCESS 200000 and LONGIN_FAIL -200000, so one handler can switch on
	 * message.what across several requests without clashes.
	 */
	public final static int LONGIN_SUCCESS = 200000;
	public final static int LONGIN_FAIL = -200000;
	
	public final static int GET_BLUE_PRICE_SUCCESS = 200001;
	public final static int GET_BLUE_PRICE_FAIL = -200001;
	
	public final static int GET_NEWS_SUCCESS = 200002;
	public final static int GET_NEWS_FAIL = -200002;

	public static final int PAY_SUCCESS = 200003;
	public final static int PAY_FAIL = -200003;
	
	public static final int BUY_OR_RENEW_SUCCESS = 200004;
	public final static int BUY_OR_RENEW_FAIL = -200004;

	public static final int CESUAN_SUCCESS = 200005;
	public static final int CESUAN_FAIL = -200005;
	
	public static final int SEND_MESSAGE_SUCCESS = 200006;
	public static final int SEND_MESSAGE_FAIL = -200006;

	public static final int GET_RECORD_SUCCESS = 200007;
	public static final int GET_RECORD_FAIL = -200007;
	
	public static final int GET_LIGHT_SUCCESS = 200008;
	public static final int GET_LIGHT_FAIL = -200008;
	
	public static final int SEARCH_MINGPAN_SUCCESS = 200009;
	public static final int SEARCH_MINGPAN_FAIL = -200009;
	
	public static final int GET_PRODUCT_SUCCESS = 200010;
	public static final int GET_PRODUCT_FAIL = -200010;
	
	/**
	 * Toast text shown only by login when no network is detected.
	 */
	public static final String HTTP_STR = "哎呀！您的网络可能有问题，检查一下网络连接吧！";

	/**
	 * Static, so every caller of getInstance shares the same object and the same context and
	 * SharedHelper.
	 */
	private static DataMgr mgr;
	private static Activity context;
	private static SharedHelper sh;
	
	private DataMgr(Activity context) {
		DataMgr.context = context;
	}

	/**
	 * Not synchronized; it is expected to be called from the main thread, where the first call
	 * creates the instance and every call rebinds context and sh.
	 */
	public static DataMgr getInstance(Activity context) {

		if (mgr == null) {
			mgr = new DataMgr(context);
		}
		// Overwritten on every call, so later requests run against the Activity passed most
		// recently, not the one that created the instance.
		DataMgr.context = context;
		sh = SharedHelper.getInstance(context);
		return mgr;
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 * @param passWord
	 * @param hanlder
	 */
	public void login(String userName, String passWord, final Handler hanlder) {

		// Without a connection this shows a toast, sends LONGIN_FAIL with obj null so a waiting
		// login screen closes its progress dialog, and sends no request.
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, HTTP_STR);
			hanlder.sendEmptyMessage(LONGIN_FAIL);
			return;
		}

		// The callback decides the outcome: a transport error, a non-"0" result or a JSON error
		// each end in LONGIN_FAIL, and only a full parse of the required fields yields
		// LONGIN_SUCCESS.
		HttpHelper hh = new HttpHelper(context,
				new BaseHttpHelper.RequestCallback() {

					@Override
					public void onFailure(int errorCode) {
						// A transport failure sends LONGIN_FAIL with obj null.
						Log.i("iii", "error" + errorCode);
						hanlder.sendEmptyMessage(LONGIN_FAIL);
					}

					@Override
					public void onSuccess(String json) {

						Log.i("iii", "登录返回");

						try {
							JSONObject jo = new JSONObject(json);
							// getString throws when "result" is missing, which lands in the outer
							// catch as a failure with a null obj.
							if ("0".equals(jo.getString("result"))) {

								// All five required values are read before anything is stored, so
								// a missing FTE_ID, data, is_vip, vip_start or vip_end stores
								// nothing and fails the login.
								String id = jo.getString("FTE_ID");

								JSONObject jso = jo.getJSONObject("data");
								String qbb = jso.optString("money");// 钱包币数量
								String is_vip = jso.getString("is_vip"); // 是否vip

								String vip_start = jso.getString("vip_start");
								String vip_end = jso.getString("vip_end");

								// 配置文件保存服务端的钱包币数量和会员状态
								sh.setString("FTE_ID", id);
								sh.setString("money", qbb);
								sh.setString("is_vip", is_vip);
								sh.setString("vip_start", vip_start);
								sh.setString("vip_end", vip_end);

								// Profile parsing sits in its own try so a bad profile field is
								// logged and the login still succeeds; only the required fields
								// above can fail it.
								try {
									/* 包含user_id信息 */
									String user_id = jso.optString("user_id");
									// optString yields "" for absent keys, so missing profile
									// fields are stored as empty strings rather than aborting.
									String username = jso.optString("username");
									String sex = jso.optString("sex");
									String nick_name = jso.optString("nick_name");
									String real_name = jso.optString("real_name");
									String bir_year = jso.optString("bir_year");
									String bir_month = jso.optString("bir_month");
									String bir_day = jso.optString("bir_day");
									String bir_time = jso.optString("bir_time");
									String calendar = jso.optString("calendar");// 历法
									String is_leapmonth = jso.optString("is_leapmonth");// 是否为闰月
									String province = jso.optString("province");
									String city = jso.optString("city");
									String job = jso.optString("job");
									String description = jso.optString("description");
									String bg_img = jso.optString("bg_img");
									String avatar = jso.optString("avatar");

									// These plain strings are written before any number
									// conversion, so they survive even if a parse below throws and
									// skips the remaining writes and downloads.
									sh.setString("userInfo_qianming", description);
									sh.setString("userInfo_header_url", avatar);
									sh.setString("userInfo_bg_url", bg_img);

									sh.setString("userId", user_id);
									sh.setString("username", username);
									sh.setString("userInfo_nicheng", nick_name);
									sh.setString("userInfo_realName", real_name);
									sh.setString("userInfo_sex", sex);
									sh.setString("userInfo_bir_calendar", calendar);
									sh.setString("userInfo_leapmonth", is_leapmonth);

									// 拿到的服务器上的数据转成本地的选择值
									int bir_year_selected = Constants
											.getYearDate().indexOf(bir_year);
									// Server months and days are 1-based while the picker stores
									// 0-based indexes: bir_month "3" is stored as "2". An empty or
									// non-numeric value throws NumberFormatException and ends the
									// profile block here.
									int bir_month_selected = Integer
											.parseInt(bir_month) - 1;// 注意减1才能对应页面数据
									int bir_day_selected = Integer
											.parseInt(bir_day) - 1;// 注意减1才能对应页面数据
									int time_selected = Constants
											.getTimeSelected(bir_time);

									// Stored as picker indexes, not raw values; a birth year
									// absent from Constants.getYearDate() is stored as "-1" by
									// indexOf.
									sh.setString("userInfo_bir_year",
											bir_year_selected + "");
									sh.setString("userInfo_bir_month",
											bir_month_selected + "");
									sh.setString("userInfo_bir_day",
											bir_day_selected + "");
									sh.setString("userInfo_bir_time", time_selected
											+ "");

									// Province and city are likewise turned into list positions
									// through Constants helpers, using the raw names from the
									// server.
									int province_selected = Constants
											.getProSelected(context, province);
									int city_selected = Constants
											.getCitySelected(context, province,
													city);
									sh.setString("userInfo_province",
											province_selected + "");
									sh.setString("userInfo_city", city_selected
											+ "");

									// The job index is the position of the server's job text in
									// the R.array.jobs resource; text not in that array is stored
									// as "-1".
									sh.setString("userInfo_job", Arrays.asList(context.getResources()
											.getStringArray(R.array.jobs)).indexOf(job) + "");

									//下载服务端返回的用户头像和背景图片
									downloadUserBitmap(0, avatar, user_id, null);
									downloadUserBitmap(1, bg_img, user_id, null);
									
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Posted right after the two downloads are started, without
								// waiting for them, so image files may not exist yet when the
								// login screen reacts.
								hanlder.sendEmptyMessage(LONGIN_SUCCESS);
							} else {
								// obj carries the server's "msg", or "" when that key is absent.
								Message m = new Message();
								m.what = LONGIN_FAIL;
								m.obj = jo.optString("msg");

								hanlder.sendMessage(m);
							}

						} catch (Exception e) {
							// Any other parse error reaches here and sends the failure code with a
							// null obj.
							e.printStackTrace();
							hanlder.sendEmptyMessage(LONGIN_FAIL);
						}

					}
				});

		// The request is only issued at hh.login, after the callback is in place.
		AjaxParams params = new AjaxParams();
		params.put("username", userName);
		params.put("password", passWord);

		hh.login(params);
	}
	
	/**
	 * 
	 * @param type 0 头像 1 背景图
	 * @param url 图片下载地址
	 * @param user_id
	 * @param callBack
	 */
	public void downloadUserBitmap(int type, String url, String user_id, AjaxCallBack<File> callBack){
		
		// Builds the target path from external storage; for type 0 and user_id "42" the file is
		// <external>/listfate/touxiang/user_42.jpg.
		StringBuffer file = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
		String typeName = "";
		// Only 0 selects the avatar folder; every other type value goes to the background folder.
		if(type == 0){
			file.append("/listfate/touxiang/user_");//头像文件夹
			typeName = "头像";
		}else{
			file.append("/listfate/bg/user_");//背景图片文件夹
			typeName = "背景图片";
		}
		
		// A blank URL returns early, before any directory is touched or a download starts.
		if(Utility.isBlank(url)){
			Log.i("DataMgr", new StringBuilder(typeName).append("url为空").toString());
			return;
		}
		
		//文件夹不存在就创建
		File f = new File(file.toString());
		if(!f.exists()){
			f.mkdirs();
		}
		
		file.append(user_id).append(".jpg");
		
		// A new FinalHttp per call, so concurrent downloads do not share a client.
		FinalHttp fh = new FinalHttp();
		
		// Without a caller-supplied callback, the fallback only logs the result; nothing is stored
		// in preferences or reported to a handler.
		if(callBack == null){
			final String finalTypeName = typeName;
			callBack = new AjaxCallBack<File>(){

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
					Log.i("DataMgr", new StringBuilder(finalTypeName).append("下载成功：").append(t.getAbsolutePath()).toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.i("DataMgr", new StringBuilder(finalTypeName).append("下载失败：").append(strMsg).append("   ").append(errorNo).toString());
				}
				
			};
		}
		
		// The saved file name depends only on type and user_id, so each later download for the
		// same user targets the same path.
		fh.download(url, file.toString(), callBack);
		
	}

	/**
	 * 获取蓝钻的所有价格
	 */
	public void getBluePrice(final Handler handler) {
		// On success obj is the "data" JSONObject itself; on a non-"0" result obj is the "msg"
		// text. A missing "result" or "data" key makes getString or getJSONObject throw, giving a
		// failure with null obj.
		HttpHelper h = new HttpHelper(context,
				new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {

				try {
					Log.i("iii", "蓝钻价格返回：" + json);

					JSONObject jo = new JSONObject(json);

					if ("0".equals(jo.getString("result"))) {

						JSONObject j = jo.getJSONObject("data");

						Message m = new Message();
						m.what = GET_BLUE_PRICE_SUCCESS;
						m.obj = j;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = GET_BLUE_PRICE_FAIL;
						m.obj = jo.optString("msg");
						handler.sendMessage(m);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_BLUE_PRICE_FAIL);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(GET_BLUE_PRICE_FAIL);
			}
		});

		h.getBluePrice();
	}
	
	/**
	 * 请求购买或续费产品
	 */
	public void buyOrRenew(final Handler handler) {
		
		// Success needs both result "0" and a non-blank "data" string, which is passed on as obj;
		// a blank data sends the failure code with obj null.
		HttpHelper h = new HttpHelper(context, new BaseHttpHelper.RequestCallback(){

			@Override
			public void onSuccess(String json) {
				try {
					
					JSONObject jo = new JSONObject(json);

					if ("0".equals(jo.getString("result"))) {
						String pay_string = jo.optString("data");
						if(!Utility.isBlank(pay_string)){
							Message m = new Message();
							m.what = BUY_OR_RENEW_SUCCESS;
							m.obj = pay_string;
							handler.sendMessage(m);
						}else{
							handler.sendEmptyMessage(BUY_OR_RENEW_FAIL);
						}
					} else {
						Message m = new Message();
						m.what = BUY_OR_RENEW_FAIL;
						m.obj = jo.optString("msg");
						handler.sendMessage(m);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BUY_OR_RENEW_FAIL);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(BUY_OR_RENEW_FAIL);
				
			}
			
		});
		h.buyOrRenew();
	}

	/**
	 * 获取最新消息
	 */
	public void getNew(final Handler handler) {
		// Same envelope handling as getBluePrice: obj is the "data" JSONObject on success, the
		// "msg" text on a server-side failure, and null on transport or parse errors.
		HttpHelper h = new HttpHelper(context,
				new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {

				try {

					JSONObject jo = new JSONObject(json);

					if ("0".equals(jo.getString("result"))) {

						JSONObject j = jo.getJSONObject("data");

						Message m = new Message();
						m.what = GET_NEWS_SUCCESS;
						m.obj = j;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = GET_NEWS_FAIL;
						m.obj = jo.optString("msg");
						handler.sendMessage(m);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_NEWS_FAIL);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(GET_NEWS_FAIL);
			}
		});

		h.getNews();

	}

	
	/**
	 * 成功发送消息1，失败发送消息3；handler可为空
	 * @param url
	 * @param params
	 * @param handler
	 */
	public void getDate(String url,AjaxParams params,final Handler handler) {
		// Generic POST: a reply with result "0" sends what 1 with the data text, and anything else
		// sends what 3. A null handler turns the request into fire-and-forget.
		HttpHelper help = new HttpHelper(context, new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {

				Log.i("dataMgr", json);
				if (handler != null) {

					try {

						JSONObject jo = new JSONObject(json);

						// optString treats a missing "result" as "", which takes the failure
						// branch with "msg" instead of throwing.
						if ("0".equals(jo.optString("result"))) {

							// optString returns nested objects or arrays as their JSON text, so
							// obj is always a String that the receiver must parse itself.
							String data = jo.optString("data");

							Message m = new Message();
							m.what = 1;
							m.obj = data;
							handler.sendMessage(m);

						} else {
							Message m = new Message();
							m.what = 3;
							m.obj = jo.optString("msg");

							handler.sendMessage(m);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}

			}

			@Override
			public void onFailure(int errorCode) {
				Log.i("dataMgr", "获取数据失败");
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			}
		});

		help.post(url, params);
	}
	
	/**
	 * 链接和成功或失败消息可传
	 * @param url
	 * @param params
	 * @param handler
	 * @param success
	 * @param fail
	 */
	public void getDate(String url,AjaxParams params,final Handler handler,
			final int success,final int fail) {
		// Like the variant above but with caller-chosen codes. The handler is used without a null
		// check, so it must be non-null.
		HttpHelper help = new HttpHelper(context, new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {

				try {
					
					Log.i("dataMgr", json);
					
					JSONObject jo = new JSONObject(json);

					if ("0".equals(jo.optString("result"))) {

						String data = jo.optString("data");

						Message m = new Message();
						m.what = success;
						m.obj = data;
						handler.sendMessage(m);

					} else {
						Message m = new Message();
						m.what = fail;
						m.obj = jo.optString("msg");

						handler.sendMessage(m);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(fail);
				}

			}

			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(fail);
				Log.i("dataMgr", "获取数据失败");
			}
		});

		help.post(url, params);
	}

	/**
	 * 获取蓝钻产品的详细信息
	 * @param product_id
	 * @param handler 
	 */
	public void getProductInfo(String product_id, final Handler handler) {
		// POSTs the product_id to PRODUCT_INFO; on result "0" the "data" value goes to the handler
		// as a String under GET_PRODUCT_SUCCESS.
		HttpHelper help = new HttpHelper(context, new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {

				try {
					Log.i("dataMgr", json);
					JSONObject jo = new JSONObject(json);

					if ("0".equals(jo.optString("result"))) {

						String data = jo.optString("data");

						Message m = new Message();
						m.what = GET_PRODUCT_SUCCESS;
						m.obj = data;
						handler.sendMessage(m);

					} else {
						Message m = new Message();
						m.what = GET_PRODUCT_FAIL;
						m.obj = jo.optString("msg");

						handler.sendMessage(m);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_PRODUCT_FAIL);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(GET_PRODUCT_FAIL);
				Log.i("dataMgr", "获取数据失败");
			}
		});

		AjaxParams params = new AjaxParams();
		params.put("product_id", product_id);

		help.post(HttpHelper.PRODUCT_INFO, params);
	}
	
	/**
	 * 产品测算
	 * @param product_sn
	 * @param params
	 * @param handler
	 */
	public void ceSuan(String product_sn,AjaxParams params,final Handler handler) {
		// Passes the product_sn and the caller's params straight to HttpHelper.productCesuan;
		// replies follow the same "result"/"data"/"msg" envelope as getProductInfo, under the
		// CESUAN codes.
		HttpHelper help = new HttpHelper(context, new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {

				try {
					Log.i("dataMgr", json);
					JSONObject jo = new JSONObject(json);

					if ("0".equals(jo.optString("result"))) {

						String data = jo.optString("data");

						Message m = new Message();
						m.what = CESUAN_SUCCESS;
						m.obj = data;
						handler.sendMessage(m);

					} else {
						Message m = new Message();
						m.what = CESUAN_FAIL;
						m.obj = jo.optString("msg");

						handler.sendMessage(m);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CESUAN_FAIL);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(CESUAN_FAIL);
				Log.i("dataMgr", "获取数据失败");
			}
		});

		help.productCesuan(product_sn,params);
	}

	/**
	 * 查询建立的命盘
	 * @param request_info 请求信息(出生日期、性别和姓名)
	 * @param handler
	 */
	public void searchMingPan(CesuanRequestInfo request_info,final Handler handler){
		// This endpoint uses a different envelope: success is "Success" equal to "00", the payload
		// is "SMData" and the error text is "Msg".
		HttpHelper help = new HttpHelper(context, new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {
				try {
					Log.i("dataMgr", json);
					
					JSONObject jo = new JSONObject(json);

					if ("00".equals(jo.optString("Success"))) {

						String data = jo.optString("SMData");
						FateInfo fateInfo = toFateInfo(data);
						
						// A blank SMData or any missing key makes toFateInfo return null, which is
						// reported as a failure with null obj.
						if(fateInfo == null){
							handler.sendEmptyMessage(SEARCH_MINGPAN_FAIL);
							return;
						}
						
						Message m = new Message();
						m.what = SEARCH_MINGPAN_SUCCESS;
						m.obj = fateInfo;
						handler.sendMessage(m);

					} else {
						Message m = new Message();
						m.what = SEARCH_MINGPAN_FAIL;
						m.obj = jo.optString("Msg");

						handler.sendMessage(m);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEARCH_MINGPAN_FAIL);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(SEARCH_MINGPAN_FAIL);
				Log.i("dataMgr", "获取数据失败");
			}
		});
		
		// A GET whose query is appended directly to SEARCH_MINGPAN, so that constant must already
		// end where the first parameter may follow.
		StringBuffer url = new StringBuffer(HttpHelper.SEARCH_MINGPAN);

		// With a null request_info the bare URL is requested. Otherwise "sr" joins year, month,
		// day, time, calendar and leap flag with no separators, and only the name goes through
		// Uri.encode.
		if (request_info != null) {
			// 有出生信息
			url.append("sr=").append(request_info.getBir_year())
					.append(request_info.getBir_month())
					.append(request_info.getBir_day())
					.append(request_info.getBir_time())
					.append(request_info.getCalendar())
					.append(request_info.getIs_leapmonth()).append("&xb=")
					.append(request_info.getSex()).append("&xm=")
					.append(Uri.encode(request_info.getName()));
		}

		help.get(url.toString());
	}
	
	/**
	 * 将查询到的命盘转成FateInfo
	 * @param json
	 * @return
	 */
	private FateInfo toFateInfo(String json){
		// Builds the whole chart or nothing: a blank input or any missing field returns null,
		// never a partly filled object.
		if(Utility.isBlank(json)){
			return null;
		}
		
		FateInfo fateData = new FateInfo();
		
		try {
			// getString and getJSONArray throw on absent keys, so every listed field is mandatory.
			JSONObject jo = new JSONObject(json);
			/*
			 * 基本信息
			 */
			fateData.XingMing = jo.getString("XingMing");
			fateData.XingBie = jo.getString("XingBie");
			fateData.IsYan = jo.getString("IsYan");
			fateData.WuXing = jo.getString("WuXing");
			fateData.ShengXiao = jo.getString("ShengXiao");
			fateData.YangShengRi = jo.getString("YangShengRi");
			fateData.YinShengRi = jo.getString("YinShengRi");
			fateData.ShiCheng = jo.getString("ShiCheng");
			fateData.MingGong = jo.getString("MingGong");
			fateData.MingZhu = jo.getString("MingZhu");
			fateData.ShengGong = jo.getString("ShengGong");
			fateData.ShengZhu = jo.getString("ShengZhu");
			
			/*
			 * 宫位信息
			 */
			JSONArray palaceArray = jo.getJSONArray("GongData");
			// Sized from the server array; an empty GongData yields a zero-length array, not null.
			fateData.GongArray = new FateInfo.GongInfo[palaceArray.length()];
			
			for (int i = 0; i < palaceArray.length(); i++) {
				// GongInfo and XingxiuInfo are inner classes, so each instance is created through
				// its enclosing object with the qualified new syntax.
				fateData.GongArray[i] = fateData.new GongInfo();
				JSONObject item = palaceArray.getJSONObject(i);
				
				fateData.GongArray[i].ID = item.getString("ID");
				fateData.GongArray[i].TianGan = item.getString("TianGan");
				fateData.GongArray[i].DiZhi = item.getString("DiZhi");
				fateData.GongArray[i].GongName = item.getString("GongName");
				fateData.GongArray[i].IsDaXian = item.getString("IsDaXian");
				fateData.GongArray[i].IsXiaoXian = item.getString("IsXiaoXian");
				fateData.GongArray[i].IsLiuNian = item.getString("IsLiuNian");
				fateData.GongArray[i].IsLiuYue = item.getString("IsLiuYue");
				fateData.GongArray[i].ShiNianLin = item.getString("ShiNianLin");
				fateData.GongArray[i].SF11 = item.getString("SF11");
				fateData.GongArray[i].SF12 = item.getString("SF12");
				fateData.GongArray[i].NianLinData = item.getString("NianLinData");
				
				/*
				 * 星宿信息
				 */
				JSONArray xingxiuArray = item.getJSONArray("XingXiuData");
				fateData.GongArray[i].XingxiuArray = new FateInfo.GongInfo.XingxiuInfo[xingxiuArray.length()];
				// Bounded by the Java array, which was sized from xingxiuArray, so both lengths
				// match.
				for (int j = 0; j < fateData.GongArray[i].XingxiuArray.length; j++) {
					
					fateData.GongArray[i].XingxiuArray[j] = fateData.GongArray[i].new XingxiuInfo();
					JSONObject xingxiuItem = xingxiuArray.getJSONObject(j);
					
					fateData.GongArray[i].XingxiuArray[j].MingZi = xingxiuItem.getString("MingZi");
					fateData.GongArray[i].XingxiuArray[j].HouZhui = xingxiuItem.getString("HouZhui");
					fateData.GongArray[i].XingxiuArray[j].XXType = xingxiuItem.getString("XXType");
					
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A single bad palace or star entry discards the whole object.
			fateData = null;
		}
		
		return fateData;
	}

	public void getProductName() {
		// Fetches the product list and overwrites display names in PortalActivity's static string
		// arrays; no handler is told, and failures leave the existing names in place.
		HttpHelper h = new HttpHelper(context,
				new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String json) {

				try {
					JSONObject jo = new JSONObject(json);

					if ("0".equals(jo.optString("result"))) {
						JSONObject jo2 = jo.optJSONObject("data");

						JSONArray ja = jo2.optJSONArray("list");

						for (int i = 0; i < ja.length(); i++) {
							JSONObject js = ja.getJSONObject(i);

							String product_sn = js.optString("product_sn");
							String product_name = js.optString("product_name");

							// Blank names are skipped so the built-in label at that slot stays.
							if (Utility.isBlank(product_name)) {
								continue;
							}

							// Only these four product_sn values are used, each written to one
							// fixed slot; any other product is ignored.
							if ("LuckYear".equals(product_sn)) {
								PortalActivity.mgys_strs[1] = product_name;
							} else if ("Flower".equals(product_sn)) {
								PortalActivity.lahy_strs[3] = product_name;
							} else if ("Rich".equals(product_sn)) {
								PortalActivity.sycf_strs[3] = product_name;
							} else if ("CareerLuck".equals(product_sn)) {
								PortalActivity.sycf_strs[6] = product_name;
							}
						}

					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Left empty, so a network failure is silent.
			@Override
			public void onFailure(int errorCode) {

			}
		});

		h.get(HttpHelper.PRODUCT_BLUE_ALL);

	}

	/**
	 * Sends the two ids through the generic getDate with result codes 1 and 3.
	 */
	public void zan(String tid,String to_id){
		AjaxParams ap = new AjaxParams();
		ap.put("tid", tid);
		ap.put("to_id", to_id);
		// A bare Handler has no handleMessage override, so the reply messages are dropped.
		// Creating it needs a Looper on the calling thread, so this must run on the main thread or
		// another looper thread.
		getDate(HttpHelper.FRIEND_CIRCLE_ZAN, ap, new Handler());
	}
	
	/**
	 * Static and shared across all callers. Every call to getAdvertisingImg clears both lists and
	 * adds the fixed entries again, so each holds four items.
	 */
	public static ArrayList<GuanggaoInfo> list = new ArrayList<GuanggaoInfo>();
	public static ArrayList<GuanggaoInfo> list2 = new ArrayList<GuanggaoInfo>();
	/**
	 * Rebuilds both static ad lists from fixed entries; the context parameter shadows the static
	 * field and is used only for the helper.
	 */
	public void getAdvertisingImg(Context context){
		
		// 只创建请求对象，不发起请求；广告使用下面的固定数据
		HttpHelper h = new HttpHelper(context, new BaseHttpHelper.RequestCallback(){

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					String code = jo.optString("result");
					if("0".equals(code)){
						JSONObject j = jo.optJSONObject("data");
						JSONArray ja = j.optJSONArray("list");
						JSONArray ja2 = j.optJSONArray("list2");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject joo = ja.optJSONObject(i);
							String title = joo.optString("title");
							String url = joo.optString("url");
							String img = joo.optString("img");
							
							GuanggaoInfo info = new GuanggaoInfo();
							info.setImg(img);
							info.setTitle(title);
							info.setUrl(url);
							
							list.add(info);
						}
						
						for (int i = 0; i < ja2.length(); i++) {
							JSONObject joo = ja2.optJSONObject(i);
							String title = joo.optString("title");
							String url = joo.optString("url");
							String img = joo.optString("img");
							
							GuanggaoInfo info = new GuanggaoInfo();
							info.setImg(img);
							info.setTitle(title);
							info.setUrl(url);
							
							list2.add(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				Log.i("iii", "获取广告图片失败");
			}
			
		});
		
		// Each entry is built with an empty first argument plus an image address and a page
		// address.
		GuanggaoInfo info1 = new GuanggaoInfo("","http://ads.example/m/top/1.jpg",
				"http://ads.example/m/top/1.html");
		
		GuanggaoInfo info2 = new GuanggaoInfo("","http://ads.example/m/top/2.jpg",
				"http://ads.example/m/top/2.html");
		
		GuanggaoInfo info3 = new GuanggaoInfo("","http://ads.example/m/top/3.jpg",
				"http://ads.example/m/top/3.html");
		
		GuanggaoInfo info4 = new GuanggaoInfo("","http://ads.example/m/top/4.jpg",
				"http://ads.example/m/top/4.html");
		
		// A later start (the process kept) would otherwise show every ad again. Display order is
		// insertion order: 1 to 4 here and 5 to 8 in list2.
		list.clear();
		list2.clear();
		// Adds run after both clear calls, so when this method returns each list holds exactly
		// these four entries.
		list.add(info1);
		list.add(info2);
		list.add(info3);
		list.add(info4);
		
		GuanggaoInfo info11 = new GuanggaoInfo("","http://ads.example/m/top/5.jpg",
				"http://ads.example/m/top/5.html");
		
		GuanggaoInfo info22 = new GuanggaoInfo("","http://ads.example/m/top/6.jpg",
				"http://ads.example/m/top/6.html");
		
		GuanggaoInfo info33 = new GuanggaoInfo("","http://ads.example/m/top/7.jpg",
				"http://ads.example/m/top/7.html");
		
		GuanggaoInfo info44 = new GuanggaoInfo("","http://ads.example/m/top/8.jpg",
				"http://ads.example/m/top/8.html");
		
		list2.add(info11);
		list2.add(info22);
		list2.add(info33);
		list2.add(info44);
		
	}
}
