/*
 * Hosts four child activities in a TabHost and switches between them from a bottom RadioGroup,
 * recoloring the labels so only the selected button uses the highlight color. The fourth tab needs
 * a non-blank "FTE_ID" in shared storage; without it the login screen opens and selection falls
 * back to the first tab. A receiver registered for "tab_changed" passes messages to a Handler that
 * can check the first or fourth button from outside, and it is unregistered on destroy.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.MyReceiver;
import com.zendetix.listfate.info.activity.LoginActivity;

import net.z45ef.ga2c28cgff.R;

/**
 * 主Activity，通过底部RadioGroup切换四个Tab的内容
 */
public class MainTabActivity extends TabActivity {

	private RadioButton rb1, rb2, rb3, rb4;
	private int color, color_checked;
	private TabHost tabHost;
	private Activity context;
	private SharedHelper sh;
	private MyReceiver receiver;
	/**
	 * Only arg1 values 0 and 3 act; anything else is ignored. Checking a button fires the group
	 * listener, so a message for tab 4 still goes through the login check.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			if (msg.arg1 == 0)// tab1
				rb1.setChecked(true);
			else if (msg.arg1 == 3)// tab4
				rb4.setChecked(true);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabhost);
		context = this;
		sh = SharedHelper.getInstance(this);
		rb1 = (RadioButton) findViewById(R.id.tab_radio1);
		rb2 = (RadioButton) findViewById(R.id.tab_radio2);
		rb3 = (RadioButton) findViewById(R.id.tab_radio3);
		rb4 = (RadioButton) findViewById(R.id.tab_radio4);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setFocusable(true);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("1");
		Intent intent = new Intent(this, MainActivity.class);
		tabSpec.setIndicator("星测试").setContent(intent);
		// The tab contents are Intents run as embedded activities, so the host must be set up with
		// the local activity manager before the first addTab call.
		tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("2");
		intent = new Intent(this, FriendCircleActivity.class);
		tabSpec.setIndicator("星广场").setContent(intent);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("3");
		intent = new Intent(this, SupplicationWallActivity.class);
		tabSpec.setIndicator("祈愿墙").setContent(intent);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("4");
		intent = new Intent(this, MeActivity.class);
		tabSpec.setIndicator("我").setContent(intent);
		tabHost.addTab(tabSpec);
		
		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.tab_radioGroup);

		// The tab indices used here, 0 to 3, follow the order in which the tabs were added above.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_radio1:
					tabHost.setCurrentTab(0);
					rb1.setTextColor(color_checked);
					rb2.setTextColor(color);
					rb3.setTextColor(color);
					rb4.setTextColor(color);					
					break;
				case R.id.tab_radio2:
					tabHost.setCurrentTab(1);
					rb1.setTextColor(color);
					rb2.setTextColor(color_checked);
					rb3.setTextColor(color);
					rb4.setTextColor(color);
					break;
				case R.id.tab_radio3:
					tabHost.setCurrentTab(2);
					rb1.setTextColor(color);
					rb2.setTextColor(color);
					rb3.setTextColor(color_checked);
					rb4.setTextColor(color);									
					break;
				case R.id.tab_radio4:
					// 未登录时跳转登录页并回到第一页
					String fte_id = sh.getString("FTE_ID");
					// Checking rb1 re-enters this listener with tab_radio1, which shows tab 0 and
					// highlights rb1, so tab 3 is never made current while logged out.
					if (Utility.isBlank(fte_id)) {
						Intent intent = new Intent(context, LoginActivity.class);						
						startActivity(intent);
						rb1.setChecked(true);
					} else {
						tabHost.setCurrentTab(3);
						rb1.setTextColor(color);
						rb2.setTextColor(color);
						rb3.setTextColor(color);
						rb4.setTextColor(color_checked);						
					}					

					break;
				}
			}
		});


		// The listener reads these fields only when a button changes, so they must be loaded
		// before the first change; until then the labels keep their layout colors.
		color = getResources().getColor(R.color.text2);
		color_checked = getResources().getColor(R.color.title_blue);
		
		// 默认设置为第一页
		tabHost.setCurrentTab(0);
		
		receiver = new MyReceiver(handler);
		IntentFilter filter=new IntentFilter("tab_changed");
		registerReceiver(receiver, filter);
		
		// 检测更新
		UmengUpdateAgent.update(this);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// The null check covers an activity destroyed before onCreate reached the registration.
		if(receiver!=null)
			unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

}
