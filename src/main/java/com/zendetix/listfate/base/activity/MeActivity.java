/*
 * Shows the signed-in member's centre screen: account name, balance, VIP validity and a push
 * toggle, all read from the `sh` store each time the screen resumes, plus a grid of rows that open
 * other screens or run actions. Clicks go through one shared listener. Its network actions (the
 * blue-diamond settings fetch and the shop-URL fetch) share a single progress dialog. Shop-URL
 * replies, along with broadcasts caught by the `MyReceiver` this screen registers, come back as
 * messages to one `Handler`, which dismisses that dialog before acting on the message code.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.service.MyReceiver;
import com.zendetix.listfate.base.view.ExitDialog;

import net.z45ef.ga2c28cgff.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BlueTitleActivity2{
	private ViewGroup ll_mainPage;
	private TextView tv_username,tv_money,tv_vip;
	/**
	 * One progress dialog, created lazily and then reused, is shared by getBlueSetting and getUrl;
	 * each reply path dismisses it.
	 */
	private ProgressDialog dialog;
	private ViewGroup user_layout,ll_messagecenter,ll_myqifudeng,ll_choujiang,ll_recharge,ll_kefu;
	private ViewGroup  ll_recordsofconsumption,ll_lanzuan,ll_exit,
		ll_changedata,ll_changepassword,ll_feedback,ll_shop,ll_grade,ll_about;
	
	private ViewGroup ll_push;
	private ImageView iv_push;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the store on every resume, so changes made by screens opened from here show
		// up when the user comes back.
		init();
	}
	protected void init() {
		setTitle(R.drawable.icon_vip, " 会员中心");
		tv_username.setText("你的账号："+sh.getString("username"));
		// Balance is rounded to two decimals here, while onActivityResult writes the raw sum; this
		// redraw runs afterwards in onResume and replaces that text.
		tv_money.setText("账户余额："+Utility.doubleRound(sh.getString("money"), 2)+"元");
		//如果VIP状态显示“蓝钻”
		if(!"0".equals(sh.getString("is_vip"))){
			ll_lanzuan.setVisibility(View.VISIBLE);
			findViewById(R.id.iv_lanzuan_line).setVisibility(View.VISIBLE);
			tv_vip.setVisibility(View.VISIBLE);
			String start = sh.getString("vip_start");
			String end = sh.getString("vip_end");
			// Only the text before the first space of each value is kept. If either value is blank
			// or has no space, tv_vip keeps whatever text it had before.
			if(!Utility.isBlank(start) && start.contains(" ") && !Utility.isBlank(end) && end.contains(" ")){
				start = start.substring(0,start.indexOf(" "));
				end = end.substring(0,end.indexOf(" "));
				tv_vip.setText("有效期："+start+"——"+end);
			}
		}else{
			ll_lanzuan.setVisibility(View.GONE);
			findViewById(R.id.iv_lanzuan_line).setVisibility(View.GONE);
			tv_vip.setVisibility(View.GONE);
		}
		String push = sh.getString("push_button");
		// A blank or "0" push_button shows the open icon; any other value shows the closed one.
		if(Utility.isBlank(push)||"0".equals(push)){
			iv_push.setImageResource(R.drawable.icon_push_open);
		}else{
			iv_push.setImageResource(R.drawable.icon_push_close);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			// Request 1 comes from the lottery screen. Its bag_price is added to the stored
			// balance, for example "2" plus "10.5" gives 12.5, saved as "12.5". A missing intent
			// or extra, or a non-numeric value, throws inside the try, so the balance is left
			// unchanged.
			if(requestCode==1){
				try{
					String bagPrice = data.getStringExtra("bag_price");
					String money = sh.getString("money");
					double sum = Utility.doubleSum(Double.parseDouble(bagPrice), Double.parseDouble(money));
					sh.setString("money", sum+"");
					tv_money.setText("账户余额："+sum+"元");
				}catch(Exception e){e.printStackTrace();}
			}else if(requestCode==2){
				// Request 2 comes from the recharge screen and only redisplays the stored balance,
				// unrounded.
				tv_money.setText("账户余额："+sh.getString("money")+"元");
			}
		}
	}
	
	/**蓝钻权限设置*/
	private void getBlueSetting() {
		// Without a connection it only shows a toast, and no dialog or request is started.
		if(!Utility.isNetworkConnected(context)){
			Utility.showToast(context, "网络连接失败");
		}else{
			if(dialog == null){
				dialog = ProgressDialog.show(context, null, null);
				dialog.setCancelable(true);
			}else{
				dialog.show();
			}
			
			HttpHelper helper = new HttpHelper(context,new BaseHttpHelper.RequestCallback() {
				
				
				@Override
				public void onSuccess(String content) {
					Log.i("iii", content);
					dialog.dismiss();
					try{
						JSONObject jo = new JSONObject(content);
						String result = jo.optString("result");
						// Only result "0" counts as success; any other result shows the server's
						// msg text.
						if("0".equals(result)){
							String str = null;
							try{
								str = jo.optString("data");
							}catch(Exception e){
								e.printStackTrace();
								Intent intent = new Intent(context, BlueSettingActivity.class);
								MeActivity.this.startActivity(intent);
							}
							//第一次填写设置的时候返回data为false，否则返回jsonObjec
							if(Utility.isBlank(str) || "false".equals(str)){
								Intent intent = new Intent(context, BlueSettingActivity.class);
								MeActivity.this.startActivity(intent);
							}else{
								JSONObject j = jo.optJSONObject("data");
								//本人信息
								String sex = j.optString("sex");
								String calendar = j.optString("calendar");
								String bir_year = j.optString("bir_year");
								String bir_month = j.optString("bir_month");
								String bir_day = j.optString("bir_day");
								String bir_time = j.optString("bir_time");
								String is_leapmonth = j.optString("is_leapmonth");
								//另一人信息
								String sex1 = j.optString("sex1");
								String calendar1 = j.optString("calendar1");
								String bir_year1 = j.optString("bir_year1");
								String bir_month1 = j.optString("bir_month1");
								String bir_day1 = j.optString("bir_day1");
								String bir_time1 = j.optString("bir_time1");
								String is_leapmonth1 = j.optString("is_leapmonth1");
								
								sh.setString("vip_userInfo_sex", sex);
								sh.setString("vip_userInfo_bir_calendar", calendar);
								sh.setString("vip_userInfo_bir_year", bir_year);
								sh.setString("vip_userInfo_bir_month", bir_month);
								sh.setString("vip_userInfo_bir_day", bir_day);
								sh.setString("vip_userInfo_bir_time", bir_time);
								sh.setString("vip_userInfo_leapmonth", is_leapmonth);
								
								// A second person is taken to exist when their birth year or month
								// is non-blank and not "0"; for example, year "0" with a blank
								// month stores "no".
								if((!Utility.isBlank(bir_year1)&&!"0".equals(bir_year1)) || (!Utility.isBlank(bir_month1)&&!"0".equals(bir_month1))){
									sh.setString("vip_is_other", "yes");
								}else{
									sh.setString("vip_is_other", "no");
								}
								
								// The second person's fields are always written, even when
								// vip_is_other is "no", so old values are overwritten with
								// whatever the server sent.
								sh.setString("vip1_userInfo_sex", sex1);
								sh.setString("vip1_userInfo_bir_calendar", calendar1);
								sh.setString("vip1_userInfo_bir_year", bir_year1);
								sh.setString("vip1_userInfo_bir_month", bir_month1);
								sh.setString("vip1_userInfo_bir_day", bir_day1);
								sh.setString("vip1_userInfo_bir_time", bir_time1);
								sh.setString("vip1_userInfo_leapmonth", is_leapmonth1);
								Intent intent = new Intent(context, BlueCeSuanActivity.class);
								MeActivity.this.startActivity(intent);
							}
						}else{
							Utility.showToast(context, jo.optString("msg"));
						}
					}catch(JSONException e){
						e.printStackTrace();
						Utility.showToast(context, "获取数据失败");
						}
					}
					
					@Override
					public void onFailure(int error) {
						dialog.dismiss();
						Utility.showToast(context, "获取数据失败");
					}
				});
			helper.post(HttpHelper.GET_BLUE_SETTING);
		
		}
	}
	@Override
	protected void setListener() {
		// Needs findView to have run first, because every row field used here is null until it is
		// looked up.
		super.setListener();
		user_layout.setOnClickListener(mClickListener);
		ll_messagecenter.setOnClickListener(mClickListener);
		ll_choujiang.setOnClickListener(mClickListener);
		ll_kefu.setOnClickListener(mClickListener);
		ll_myqifudeng.setOnClickListener(mClickListener);
		ll_mainPage.setOnClickListener(mClickListener);
		ll_recharge.setOnClickListener(mClickListener);
		ll_recordsofconsumption.setOnClickListener(mClickListener);
		ll_changedata.setOnClickListener(mClickListener);
		ll_changepassword.setOnClickListener(mClickListener);
		ll_push.setOnClickListener(mClickListener);
		ll_feedback.setOnClickListener(mClickListener);
		ll_grade.setOnClickListener(mClickListener);
		ll_about.setOnClickListener(mClickListener);
		ll_lanzuan.setOnClickListener(mClickListener);
		ll_exit.setOnClickListener(mClickListener);
		ll_shop.setOnClickListener(mClickListener);
		// The receiver feeds the same handler as the shop-URL request; it is unregistered in
		// onDestroy.
		receiver = new MyReceiver(handler);
		IntentFilter filter = new IntentFilter("LOGIN_ACTION");
		registerReceiver(receiver, filter);
	}
	
	private MyReceiver receiver;
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Cases that break fall through to the single startActivity at the end; cases that
			// return have already done their own work.
			switch (v.getId()) {
			case R.id.iv_more:
			case R.id.user_layout:
				intent.setClass(context, MeCenterMessage.class);
				break;
			case R.id.ll_messagecenter:
				intent.setClass(context, MeCenterMessage.class);
				break;
			case R.id.ll_choujiang:
				intent.setClass(context, ChoujiangActivity.class);
				// Started for a result so onActivityResult can add the won amount to the balance.
				startActivityForResult(intent, 1);
				return;
			case R.id.ll_recharge:
				intent.setClass(context, RechargeActivity.class);
				startActivityForResult(intent, 2);
				return;
			case R.id.ll_recordsofconsumption:
				intent.setClass(context, RecordsOfConsumptionActivity.class);
				break;
			case R.id.ll_myqifudeng:
				intent.setClass(context, MyQifudengActivity.class);
				break;	
			case R.id.ll_changedata:
				intent.setClass(context, ChangeDataActivity.class);
				break;	
			case R.id.ll_changepassword:
				intent.setClass(context, ChangePasswordActivity.class);
				break;
			case R.id.ll_feedback:
				intent.setClass(context, FeedbackActivity.class);
				break;
			case R.id.ll_grade:
				try{
					// Opens the store listing for this app's own package; if no app can handle the
					// market link, the exception is caught and a toast is shown.
					String mAddress = "market://details?id="+getPackageName(); 
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse(mAddress)); 
					startActivity(marketIntent);
				}catch(Exception e){
					Toast.makeText(MeActivity.this, "未找到可评分的应用平台!", Toast.LENGTH_SHORT).show();
				}
				return;
			case R.id.ll_about:
				intent.setClass(context, WebActivity.class);
				intent.putExtra("title", "关于");
				intent.putExtra("url", "http://astro.example/m/guanyu.html");
				break;
			case R.id.ll_lanzuan:
				getBlueSetting();
				return;
			case R.id.ll_kefu:
				FeedbackAgent agent = new FeedbackAgent(context);
				agent.startFeedbackActivity();
				return;
			case R.id.ll_my_mainPage:
				intent.setClass(context, PersonInfoActivity.class);
				intent.putExtra("user_id", sh.getString("userId"));
				break;
			case R.id.ll_push:
				String push = sh.getString("push_button");
				// Blank reads as "0" and flips to "1", matching init()'s display rule.
				if(Utility.isBlank(push)||"0".equals(push)){
					sh.setString("push_button", "1");
					iv_push.setImageResource(R.drawable.icon_push_close);
				}else{
					sh.setString("push_button", "0");
					iv_push.setImageResource(R.drawable.icon_push_open);
				}
				return;
			case R.id.ll_shop:
				// The shop URL is cached on `app`; when it is blank it is fetched first, and
				// handler case 1 opens the page once the reply arrives.
				String url = app.url_shop;
				if(!Utility.isBlank(url)){
					Intent it = new Intent(MeActivity.this.context,WebActivity.class);
					it.putExtra("url", url);
					it.putExtra("title", "开运物商店");
					MeActivity.this.startActivity(it);
					return;
				}else{
					getUrl();
					return;
				}
			case R.id.ll_exit:
				// Logging out clears the stored ID and signature, then broadcasts a switch to tab
				// 0 and a logout action for other listeners to act on.
				sh.setString("FTE_ID", "");
				sh.setString("userInfo_qianming", "");
				Intent tabIntent = new Intent("tab_changed");
				tabIntent.putExtra("tab", 0);
				sendBroadcast(tabIntent);
				Intent it = new Intent("LOGOUT_ACTION");
				sendBroadcast(it);
				return;
			}
			startActivity(intent);
		}

	};

	
	
	
	@Override
	protected void findView() {
		// Calls the parent first; the casts assume each row id in activity_personalcenter is a
		// LinearLayout, except user_layout and ll_push.
		super.findView();
		tv_username=(TextView) findViewById(R.id.tv_username);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_vip=(TextView) findViewById(R.id.tv_vip);
		user_layout=(ViewGroup) findViewById(R.id.user_layout);
		ll_messagecenter=(LinearLayout) findViewById(R.id.ll_messagecenter);
		ll_choujiang=(LinearLayout) findViewById(R.id.ll_choujiang);
		ll_kefu=(LinearLayout) findViewById(R.id.ll_kefu);
		ll_myqifudeng=(LinearLayout) findViewById(R.id.ll_myqifudeng);
		ll_mainPage=(LinearLayout) findViewById(R.id.ll_my_mainPage);
		ll_recharge=(LinearLayout) findViewById(R.id.ll_recharge);
		ll_recordsofconsumption=(LinearLayout) findViewById(R.id.ll_recordsofconsumption);
		ll_changedata=(LinearLayout) findViewById(R.id.ll_changedata);
		ll_changepassword=(LinearLayout) findViewById(R.id.ll_changepassword);
		ll_push = (ViewGroup) findViewById(R.id.ll_push);
		iv_push = (ImageView) findViewById(R.id.ll_push_img);
		ll_feedback=(LinearLayout) findViewById(R.id.ll_feedback);
		ll_grade=(LinearLayout) findViewById(R.id.ll_grade);
		ll_about=(LinearLayout) findViewById(R.id.ll_about);
		ll_lanzuan=(LinearLayout) findViewById(R.id.ll_lanzuan);
		ll_exit=(LinearLayout) findViewById(R.id.ll_exit);
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
	}
	
	private void getUrl() {
		// Shows the shared dialog; handler dismisses it when the data manager replies.
		if(dialog == null){
			dialog = ProgressDialog.show(context,null, null);
			dialog.setCancelable(true);
		}else{
			dialog.show();
		}
		DataMgr.getInstance(context).getDate(HttpHelper.GET_SHOP_URL, null, handler);
	}
	
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden rather than handleMessage, so the dialog is dismissed
			// for every message, including codes not matched below.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			// Code 9001 refreshes the screen through init and scrolls the page back to the top.
			case 9001:
				init();
				((ScrollView)findViewById(R.id.act_me_scroll)).fullScroll(ScrollView.FOCUS_UP);
				break;
			case 1:
				try{
					JSONObject jo = new JSONObject(msg.obj.toString());
					// Besides the shop URL, the other two values from the same reply are cached on
					// `app`. A blank shop URL opens nothing, so the next tap on the shop row
					// fetches again.
					app.url_shop = jo.optString("url_shop");
					app.url_xingzuo = jo.optString("url_score");
					app.url_starNews = jo.optString("qq");
					
					String url = app.url_shop;
					if(!Utility.isBlank(url)){
						Intent it = new Intent(MeActivity.this.context,WebActivity.class);
						it.putExtra("url", url);
						it.putExtra("title", "开运物商店");
						MeActivity.this.startActivity(it);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// Code 3 shows the message text when one is present and non-blank, and a fixed
				// failure text otherwise.
				if (msg.obj != null
						&& !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "获取开运物商店地址失败");
				}
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String exit = sh.getString("exit_isShow");
			// When exit_isShow is "1", every tracked activity that is not already finishing is
			// finished and the process is ended, so the return below is never reached on this
			// path.
			if("1".equals(exit)){
				if(app.acts!=null&&app.acts.size()!=0){
					for(Activity act : app.acts){
						if(act!=null&&!act.isFinishing())
							act.finish();
					}
				}
				System.exit(0);
			}else{
				ExitDialog dialog = new ExitDialog(MeActivity.this);
				dialog.show();
				// Returning true consumes the back press, so the activity stays open while the
				// exit dialog is shown.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_personalcenter;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check covers the case where setListener never ran, since unregistering a receiver
		// that was never registered throws.
		if(receiver!=null)unregisterReceiver(receiver);
	}

}
