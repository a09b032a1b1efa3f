/*
 * Runs the home screen: two icon grids, a news strip and three mutually swapped panels (layout1
 * when logged out, layout2 for a non-VIP login, layout3 for a VIP with its dates). Every server
 * reply from DataMgr and the receiver's login/logout events land in the single handler, whose
 * dispatchMessage first dismisses the shared progress dialog and then updates fields, sh values
 * and panel visibility. Upgrade and renew taps set isUpgrade, go through buyOrRenew's balance
 * check and confirm dialog, then call DataMgr.buyOrRenew. The first two grid tiles go through
 * getUrl, which opens WebActivity from a URL held in app or fetches the URLs and comes back
 * through handler case 1.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zendetix.listfate.base.adapter.MyAdapter;
import com.zendetix.listfate.base.adapter.MyGridViewAdapter;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.service.MyReceiver;
import com.zendetix.listfate.base.view.MyDialog;
import com.zendetix.listfate.info.activity.LoginActivity;
import com.zendetix.listfate.info.activity.RegistActivity;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseTabActivity implements OnClickListener{

	@ViewInject(id = R.id.btn_login)
	Button btnLogin;//登陆按钮
	@ViewInject(id = R.id.btn_regist)
	Button btnRegist;//注册按钮
	@ViewInject(id = R.id.main_lanzuan_price)
	TextView lanzuan_price;
	@ViewInject(id = R.id.main_lanzuan_price1)
	TextView lanzuan_price1;
	@ViewInject(id = R.id.lanzuan_time)
	TextView lanzuan_time;
	
	@ViewInject(id = R.id.bt_upgrade_blue)
	Button bt_upgrade;
	@ViewInject(id = R.id.bt_upgrade_blue1)
	Button bt_upgrade1;

	/**
	 * layout1 shows when logged out, layout2 when is_vip is blank or "0", layout3 otherwise; each
	 * code path sets these three by hand, so a new state must set all three.
	 */
	private ViewGroup layout1, layout2,layout3;
	private ViewGroup ll_news1;
	private ViewGroup ll_news2;
	private Button bt_usercenter,bt_comecenter,bt_comecenter2;
	private GridView gv, gv2;
	/**
	 * Last tapped title of grid tiles 0 or 1; getUrl and handler case 1 both read it to pick which
	 * URL to open.
	 */
	private String title;
	public String discount;
	/**
	 * Null until GET_BLUE_PRICE_SUCCESS arrives; buyOrRenew then fails to parse it, and its catch
	 * shows the failure toast.
	 */
	private String price;
	/**
	 * Chooses the toast wording and whether a successful purchase sets is_vip to "1" and swaps
	 * layout2 for layout3.
	 */
	private boolean isUpgrade = true;//默认升级
	/**
	 * content and img_url come from the news reply and are passed to NewActivity from either news
	 * row; they are null before that reply.
	 */
	private String content;
	private String img_url;
	private TextView tv_news1;
	private TextView tv_news2;
	private MyReceiver myReceiver;
	/**
	 * Built once on the first purchase attempt and reused, so its text keeps the price from that
	 * first build.
	 */
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The receiver gets the same handler as DataMgr; it is unregistered in onDestroy.
		myReceiver = new MyReceiver(handler);
		IntentFilter intentFilter = new IntentFilter("LOGOUT_ACTION");
		intentFilter.addAction("LOGIN_ACTION");
		registerReceiver(myReceiver, intentFilter);
		
		// initView must run before setListener and initData, which both use the views it finds.
		initView();
		setListener();
		initData();
	}
	
	private void initData(){
		// The local array shadows the title field; its order must match the icon array and the
		// position switch in setListener.
		String title[] = { "星座运势", "星闻大全", "星座测试",
				"心理测试", "免费测算", "恋爱婚姻", "事业财富",
				"命运人生" };
		MyAdapter iconAdapter = new MyAdapter(
				this,
				new int[] { R.drawable.icon_main1,
						R.drawable.icon_main2, R.drawable.icon_main3,
						R.drawable.icon_main4, R.drawable.icon_main5,
						R.drawable.icon_main6, R.drawable.icon_main7,
						R.drawable.icon_main8 }, title);

		gv.setAdapter(iconAdapter);
		
		MyGridViewAdapter adapter = new MyGridViewAdapter(this);
		gv2.setAdapter(adapter);
		
		// Results reach the handler as GET_NEWS_SUCCESS and GET_BLUE_PRICE_SUCCESS.
		DataMgr.getInstance(this).getProductName();
		DataMgr.getInstance(this).getNew(handler);
		DataMgr.getInstance(this).getBluePrice(handler);//获取蓝钻价格
		
		// A non-blank FTE_ID hides the login panel, and is_vip picks between layout2 and layout3
		// at start.
		if(!Utility.isBlank(sh.getString("FTE_ID"))){
			layout1.setVisibility(View.GONE);
			String is_vip = sh.getString("is_vip");
			if(Utility.isBlank(is_vip) || "0".equals(is_vip)){
				layout2.setVisibility(View.VISIBLE);
			}else{
				layout3.setVisibility(View.VISIBLE);
				setBlueDate();
			}
		}
		
		// Silent login runs only when automatic_login is "yes" and both credentials are non-blank;
		// its outcome arrives as LONGIN_SUCCESS or LONGIN_FAIL.
		if("yes".equals(sh.getString("automatic_login"))){
			if(!Utility.isBlank(sh.getString("password")) && !Utility.isBlank(sh.getString("username"))){
				logined();
			}
			
		}
	}
	
	private void initView(){
		bt_usercenter = (Button) findViewById(R.id.user_center);
		layout2 = (ViewGroup) findViewById(R.id.main_layout2);
		layout1 = (ViewGroup) findViewById(R.id.main_layout1);
		layout3 = (ViewGroup) findViewById(R.id.main_layout3);
		bt_comecenter = (Button) findViewById(R.id.bt_comecenter);
		bt_comecenter2 = (Button) findViewById(R.id.bt_comecenter2);
		ll_news1 = (ViewGroup) findViewById(R.id.ll_news1);
		ll_news2 = (ViewGroup) findViewById(R.id.ll_news2);
		tv_news1 = (TextView) findViewById(R.id.main_gonggao1);
		tv_news2 = (TextView) findViewById(R.id.main_gonggao2);
		gv = (GridView) findViewById(R.id.act_main_gridView);
		gv2 = (GridView) findViewById(R.id.act_main_gridView2);
	}
	
	/**
	 * 静默登录
	 */
	private void logined(){
		// This local sh comes from SharedHelper.getInstance and shadows the inherited field.
		SharedHelper sh = SharedHelper.getInstance(this);
		String userName = sh.getString("username");
		String passWord = sh.getString("password");
		DataMgr.getInstance(this).login(userName,passWord, handler);
	}
	
	private void setListener(){
		btnLogin.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		bt_usercenter.setOnClickListener(this);
		bt_comecenter.setOnClickListener(this);
		bt_comecenter2.setOnClickListener(this);
		ll_news1.setOnClickListener(this);
		ll_news2.setOnClickListener(this);
		bt_upgrade.setOnClickListener(this);
		bt_upgrade1.setOnClickListener(this);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						PortalActivity.class);
				// Positions 0 and 1 return and go through getUrl; 2, 3, 5, 6 and 7 send
				// PortalActivity a type extra; 4 retargets the intent to AllCeSuanActivity; any
				// other position opens PortalActivity with no extra.
				switch (position) {
				case 0:

					title = "星座运势";
					getUrl();
					return;
				case 1:
					title = "星闻大全";
					getUrl();
					return;
				case 2:
					intent.putExtra("type", 7);
					break;
				case 3:
					intent.putExtra("type", 6);
					break;

				case 4:
					intent.setClass(MainActivity.this, AllCeSuanActivity.class);
					break;
				case 5:
					intent.putExtra("type", 1);
					break;
				case 6:
					intent.putExtra("type", 2);
					break;
				case 7:
					intent.putExtra("type", 3);
					break;
				}

				MainActivity.this.startActivity(intent);
			}
		});

		gv2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is handed over through sh as a string, not as an intent
				// extra.
				sh.setString("star_chat_index", position+"");
				Intent intent = new Intent(MainActivity.this,
						StarChatActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 返回页面的登陆
	 */
	public void login() {
		// Unlike the 9000 message, this leaves layout3 as it is.
		bt_usercenter.setVisibility(View.INVISIBLE);
		layout2.setVisibility(View.GONE);
		layout1.setVisibility(View.VISIBLE);
	}

	public void login(View view) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// Request code 1 is the one onActivityResult matches.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return shows the non-VIP panel via personalcenter without checking is_vip.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			personalcenter();

		}
	}

	@Override
	public void onClick(View v) {
		
		// Cases that break reuse this intent with a new target; cases that return skip
		// startActivity, and default opens PortalActivity with no extras.
		Intent intent = new Intent();
		intent.setClass(this, PortalActivity.class);

		switch (v.getId()) {
		// All three center buttons only send the tab broadcast.
		case R.id.user_center:
			sendTabChangedBroadcast();
			return;
		case R.id.bt_comecenter:
			sendTabChangedBroadcast();
			return;
		case R.id.bt_comecenter2:
			sendTabChangedBroadcast();
			return;
			
		 case R.id.btn_regist: 
			 intent.setClass(this, RegistActivity.class);
			 break;
		case R.id.btn_login:
			intent.setClass(this, LoginActivity.class);
			break;
		case R.id.ll_news1:
			
			intent.setClass(this, NewActivity.class);
			intent.putExtra("new", content);
			intent.putExtra("img_url", img_url);
			
			break;
		case R.id.ll_news2:
			
			intent.setClass(this, NewActivity.class);
			intent.putExtra("new", content);
			intent.putExtra("img_url", img_url);
			
			break;
		case R.id.bt_upgrade_blue:
			isUpgrade = true;
			buyOrRenew();
			return;
		case R.id.bt_upgrade_blue1:
			isUpgrade = false;
			buyOrRenew();
			return;
		default:
			break;

		}
		startActivity(intent);
	}
	
	private void sendTabChangedBroadcast() {
		Intent intent = new Intent("tab_changed");
		// Tab index 3 travels as the tab extra of the tab_changed broadcast.
		intent.putExtra("tab", 3);
		sendBroadcast(intent);
	}
	
	/**
	 * Created during construction on the main thread, so messages run there; overriding
	 * dispatchMessage means every message, including 9000 and 9001, first dismisses the progress
	 * dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			// Non-VIP logins go to personalcenter, which does not hide layout3; VIP logins hide
			// both other panels and refresh the date label.
			case DataMgr.LONGIN_SUCCESS://登录成功
				Utility.showToast(MainActivity.this, "登录成功");
				String is_vip = sh.getString("is_vip");
				if(Utility.isBlank(is_vip) || "0".equals(is_vip)){
					personalcenter();
				}else{
					bt_usercenter.setVisibility(View.VISIBLE);
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.VISIBLE);
					setBlueDate();
				}
				break;
			case DataMgr.LONGIN_FAIL://登录失败
				// A non-blank message object from the server wins over the default failure text.
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(MainActivity.this, msg.obj.toString());
				}else{
					Utility.showToast(MainActivity.this, "登录失败");
				}
				break;
			case 1:
				try {
					// The parsed fields are copied into app. Note the "qq" field becomes the
					// star-news URL. getUrl then reruns with the last tapped title so that tap
					// opens its page; a blank URL for it goes to case 3 rather than fetching again.
					JSONObject json = new JSONObject(msg.obj.toString());
					app.url_shop = json.optString("url_shop");
					app.url_xingzuo = json.optString("url_score");
					app.url_starNews = json.optString("qq");
					if (Utility.isBlank("星座运势".equals(title) ? app.url_xingzuo : app.url_starNews)) {
						handler.sendEmptyMessage(3);
						break;
					}
					getUrl();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case DataMgr.GET_BLUE_PRICE_SUCCESS://蓝钻价格
				// Unlike case 1, this cast expects obj to already be a JSONObject; an unparseable
				// discount leaves app.zhekou unchanged but the price labels are still set.
				JSONObject priceJson = (JSONObject) msg.obj;
				price = priceJson.optString("price");
				discount = priceJson.optString("discount");
				try {
					double d = Double.parseDouble(discount);
					app.zhekou = Utility.doubleDivide(d, 10.0);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				lanzuan_price.setText("蓝钻会员价格："+price);
				lanzuan_price1.setText(price+"元/年");
				break;
			case 3:
				// Case 1 sends this with an empty message, so obj is null there and the default
				// text shows.
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(MainActivity.this, msg.obj.toString());
				}else{
					Utility.showToast(MainActivity.this, "获取地址失败");
				}
				break;
			case 9000://显示请登录按钮
				Log.i("iii", "接受到推出登陆的广播");
				// Returns to the logged-out state by hiding both member panels and the user center
				// button.
				bt_usercenter.setVisibility(View.INVISIBLE);
				layout3.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
				break;
				
			case DataMgr.GET_NEWS_SUCCESS://获取新闻
				JSONObject newJson = (JSONObject) msg.obj;
				content = newJson.optString("content");
				img_url = newJson.optString("img_url");
				tv_news1.setText(content);
				tv_news2.setText(content);
				break;
			case 9001://隐藏请登录按钮
				Log.i("iii", "接受到登录成功的广播");
				// Reposting reuses the LONGIN_SUCCESS path, so a broadcast login shows the same
				// toast and panels as a silent one.
				handler.sendEmptyMessage(DataMgr.LONGIN_SUCCESS);
				
				break;
			case DataMgr.BUY_OR_RENEW_SUCCESS://购买蓝钻成功
				try {
					// Saves the new balance and dates before refreshing the label; any exception
					// here is only logged, leaving panels unchanged.
					JSONObject json = new JSONObject(msg.obj.toString());
					String start = json.optString("vip_start");
					String end = json.optString("vip_end");
					String user_money = json.optString("user_money");
					sh.setString("money", user_money);
					sh.setString("vip_start", start);
					sh.setString("vip_end", end);
					setBlueDate();
					if(isUpgrade){
						Utility.showToast(MainActivity.this, "恭喜您成为尊贵的蓝钻会员");
						layout2.setVisibility(View.GONE);
						sh.setString("is_vip", "1");
						setBlueDate();
						layout3.setVisibility(View.VISIBLE);;
					}else{
						Utility.showToast(MainActivity.this, "续费蓝钻会员成功");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DataMgr.BUY_OR_RENEW_FAIL://升级或续费蓝钻失败
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(MainActivity.this, msg.obj.toString());
				}else{
					// With no server text, isUpgrade picks the upgrade or renew failure wording.
					if(isUpgrade){
						Utility.showToast(MainActivity.this, "升级蓝钻会员失败");
					}else{
						Utility.showToast(MainActivity.this, "续费蓝钻会员失败");
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * One progress dialog shared by getUrl and the purchase confirm; created on first use,
	 * cancelable, and reused afterwards.
	 */
	private ProgressDialog dialog;

	
	/**
	 * 升级或续费蓝钻会员
	 */
	private void buyOrRenew(){
		try {
			// A price of "0" stops here; otherwise, e.g. money "50" and price "98", 50 < 98 leads
			// to notEnoughDialog.
			if("0".equals(price)){
				Utility.showToast(MainActivity.this, "没有获取到蓝钻价格");
			}else{
				String moneyText = sh.getString("money");
				double money = Double.parseDouble(moneyText);
				double priceD = Double.parseDouble(price);
				if(money < priceD){
					notEnoughDialog();
				}else{
					if(myDialog == null){
						myDialog = new MyDialog(this);
						myDialog.setTitleText("提示");
						myDialog.setText("您将消费"+price+"元！");
						myDialog.setLeftButton("取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
								myDialog.dismiss();
							}
						});
						myDialog.setRightButton("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
								// The spinner shows before the request; the handler dismisses it
								// when the reply arrives.
								if (dialog == null) {
									dialog = ProgressDialog.show(MainActivity.this,
											null, null);
									dialog.setCancelable(true);
								} else {
									dialog.show();
								}
								
								DataMgr.getInstance(MainActivity.this).buyOrRenew(handler);
							}
						});
					}
					
					myDialog.show();

				}
			}
		} catch (Exception e) {
			// Reached when money or price cannot be parsed, e.g. a blank or null string.
			e.printStackTrace();
			if(isUpgrade){
				Utility.showToast(MainActivity.this, "升级蓝钻失败");
			}else{
				Utility.showToast(MainActivity.this, "续费蓝钻失败");
			}
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	
	public void personalcenter() {
		// Shows the non-VIP panel but does not hide layout3.
		bt_usercenter.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
	}
	
	private void setBlueDate(){
		String start = sh.getString("vip_start");
		String end = sh.getString("vip_end");
		// Each date keeps only the text before its first space; if either is blank or has no
		// space, the label keeps its old text.
		if(!Utility.isBlank(start) && start.contains(" ") && !Utility.isBlank(end) && end.contains(" ")){
			start = start.substring(0, start.indexOf(" "));
			end = end.substring(0, end.indexOf(" "));
			lanzuan_time.setText("会员有效期：\r\n"+start+"\r\n"+end);
		}
	}

	public void regist(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegistActivity.class);
		startActivity(intent);
	}
	
	
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if(myReceiver != null){
			unregisterReceiver(myReceiver);
		}
	}
	
	private void notEnoughDialog(){
		// Built fresh on each call, unlike myDialog.
		final MyDialog dialog = new MyDialog(this);
		dialog.setTitleText("提示");
		dialog.setText("您的账户余额不足，请先充值!");
		dialog.setLeftButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MainActivity.this, RechargeActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}
	
	/**
	 * 跳转页面
	 */
	private void getUrl() {
		// A cached URL opens WebActivity at once; otherwise the spinner shows and GET_SHOP_URL is
		// fetched, and handler case 1 calls this again once the URLs are stored.
		if("星座运势".equals(title)){
			if (!Utility.isBlank(app.url_xingzuo)) {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", app.url_xingzuo);
				intent.putExtra("title", title);
				startActivity(intent);
				return;
			}
		}else if("星闻大全".equals(title)){
			if (!Utility.isBlank(app.url_starNews)) {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", app.url_starNews);
				intent.putExtra("title", title);
				startActivity(intent);
				return;
			}
		}
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, null);
			dialog.setCancelable(true);
		} else {
			dialog.show();
		}
		DataMgr.getInstance(this).getDate(HttpHelper.GET_SHOP_URL, null,
				handler);
	}
	
}
