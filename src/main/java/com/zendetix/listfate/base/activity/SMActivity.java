/*
 * Collects a birth date and hour, sex, calendar kind and, for chart types, a name, then requests a
 * reading and opens the screen that matches the reply. The integer "type" extra sets the title
 * image, text color, content image, intro and review URLs, and which request ceSuan sends.
 * initData runs initView, fills the spinners and restores the saved profile, and setListener wires
 * the button and the two links. A blank FTE_ID sends the user to LoginActivity first, and a
 * RESULT_OK return runs ceSuan again. Every reply comes back through handler, which dismisses the
 * progress dialog and routes by msg.what to a result activity or a toast.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.CesuanRequestInfo;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.FateInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself only for the intro and review text links; the calculate
 * button gets its own anonymous listener in setListener.
 */
public class SMActivity extends BaseActivity2 implements View.OnClickListener {

	@ViewInject(id = R.id.edit_name)
	EditText editName;
	@ViewInject(id = R.id.name_layout)
	ViewGroup name_layout;// 输入姓名的布局
	@ViewInject(id = R.id.rg_sex)
	RadioGroup sexRadioGroup;
	@ViewInject(id = R.id.rb_male)
	RadioButton sex_man;
	@ViewInject(id = R.id.rb_female)
	RadioButton sex_woman;
	@ViewInject(id = R.id.edit_year)
	Spinner spYear;
	@ViewInject(id = R.id.edit_month)
	Spinner spMonth;
	@ViewInject(id = R.id.edit_day)
	Spinner spDay;
	@ViewInject(id = R.id.rg_day)
	RadioGroup dayRadioGroup;
	@ViewInject(id = R.id.rb_yangli)
	RadioButton day_yangli;
	@ViewInject(id = R.id.rb_yinli)
	RadioButton day_yinli;
	@ViewInject(id = R.id.sp)
	Spinner sp;
	@ViewInject(id = R.id.sp_leapmonth)
	Spinner spLeapmonth;// 闰月
	@ViewInject(id = R.id.bt_cesuan)
	Button bt_cesuan;
	@ViewInject(id = R.id.act_sm_js)
	TextView tv_js;
	@ViewInject(id = R.id.act_sm_pj)
	TextView tv_pj;
	@ViewInject(id = R.id.iv_content)
	ImageView ivContent;

	private ArrayAdapter<String> adapterSpYear;
	private ArrayAdapter<String> adapterSpMonth;
	private ArrayAdapter<String> adapterSpDay;
	/**
	 * Read from the "type" extra in initView; the same value picks the branch in initView, in
	 * ceSuan and in handler, and is passed on to every result activity.
	 */
	private int type = 0;
	/**
	 * Defaults to the generic title background in initView and is handed both to setTitle and to
	 * WebActivity, so the web page shows the same header image.
	 */
	private int titleResourceId;
	/**
	 * Title text color chosen per type group; it goes to the title bar, to WebActivity as
	 * "titleColor" and to the result activities as "color".
	 */
	private int color;
	/**
	 * Stays null for types that never set it (the chart types and any unlisted type), which makes
	 * onClick show its "no url" toast instead of opening a page.
	 */
	private String js_url;// 介绍url
	private String pj_url;// 评价url
	/**
	 * Saved birth day waiting to be applied. The day spinner has no items until the month listener
	 * fills it, so setUserInfo parks the value here and the listener uses it once and then blanks
	 * it.
	 */
	private String day;

	/**
	 * Created on the first request and reused afterwards; handler dismisses it on every message it
	 * receives, success or failure.
	 */
	private ProgressDialog dialog;// 进度条
	String title = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sm;
	}

	private void initView() {
		// Defaults to 0, which matches the empty case 0 branch, so the screen keeps the default
		// title, red color and no URLs.
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		color = this.getResources().getColor(R.color.zonghong); // 红
		// contentImg stays 0 for type 0 or any unlisted type, so no content image is set.
		int contentImg = 0;
		titleResourceId = R.drawable.img_title_lahy_bg; // 默认
		// Types group by hundreds: 101, 201 and 301 are chart types that show the name input and
		// change the button; 102 to 112 only set a content image and URLs and keep the red color
		// and default title; 2xx use the sycf color and title; 3xx use the mgys color and title.
		// 307 has no case and gets the defaults.
		switch (type) {
		case 101:
			contentImg = R.drawable.img_content_mingpan;
			titleResourceId = R.drawable.img_title_mingpan;
			color = this.getResources().getColor(R.color.mingpan);
			bt_cesuan.setText("查看我的命盘");
			bt_cesuan.setTextColor(getResources().getColor(R.color.white));
			// Chart types show the name input.
			name_layout.setVisibility(View.VISIBLE); // 显示填写姓名
			break;
		case 102:
			contentImg = R.drawable.img_content_aqmy;
			js_url = "http://fortune.example/site/m/love/aimp.html";
			pj_url = "http://fortune.example/site/m/love/aimp1.html";
			break;
		case 103:
			contentImg = R.drawable.img_content_sslyb;
			js_url = "http://fortune.example/site/m/love/suan.html";
			pj_url = "http://fortune.example/site/m/love/suan1.html";
			break;
		case 104:
			contentImg = R.drawable.img_content_jnthy;
			js_url = "http://fortune.example/site/m/love/tao.html";
			pj_url = "http://fortune.example/site/m/love/tao1.html";
			break;
		case 105:
			contentImg = R.drawable.img_content_mzjhy;
			js_url = "http://fortune.example/site/m/love/ming.html";
			pj_url = "http://fortune.example/site/m/love/ming1.html";
			break;
		case 106:
			contentImg = R.drawable.img_content_hxgry;
			js_url = "http://fortune.example/site/m/love/hong.html";
			pj_url = "http://fortune.example/site/m/love/hong1.html";
			break;
		case 107:
			contentImg = R.drawable.img_content_txndlr;
			js_url = "http://fortune.example/site/m/love/tou.html";
			pj_url = "http://fortune.example/site/m/love/tou1.html";
			break;
		case 108:
			contentImg = R.drawable.img_content_aqqly;
			js_url = "http://fortune.example/site/m/love/ai.html";
			pj_url = "http://fortune.example/site/m/love/ai1.html";
			break;
		case 109:
			contentImg = R.drawable.img_content_lakygl;
			js_url = "http://fortune.example/site/m/love/lian.html";
			pj_url = "http://fortune.example/site/m/love/lian1.html";
			break;
		case 110:
			contentImg = R.drawable.img_content_bzhhpd;
			js_url = "http://fortune.example/site/m/love/ba.html";
			pj_url = "http://fortune.example/site/m/love/ba1.html";
			break;
		case 111:
			contentImg = R.drawable.img_content_jzspjx;
			js_url = "http://fortune.example/site/m/love/jing.html";
			pj_url = "http://fortune.example/site/m/love/jing1.html";
			break;
		case 112:
			contentImg = R.drawable.img_content_yzhhy;
			js_url = "http://fortune.example/site/m/love/yu.html";
			pj_url = "http://fortune.example/site/m/love/yu1.html";
			break;
		case 201:
			contentImg = R.drawable.img_content_mingpan;
			titleResourceId = R.drawable.img_title_mingpan;
			color = this.getResources().getColor(R.color.mingpan);
			bt_cesuan.setText("查看我的命盘");
			bt_cesuan.setTextColor(getResources().getColor(R.color.white));
			name_layout.setVisibility(View.VISIBLE); // 显示填写姓名
			break;
		case 202:
			contentImg = R.drawable.img_content_symp;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/mp.html";
			pj_url = "http://fortune.example/site/m/shiye/mp1.html";
			break;
		case 203:
			contentImg = R.drawable.img_content_zcjzfx;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/zc.html";
			pj_url = "http://fortune.example/site/m/shiye/zc1.html";
			break;
		case 204:
			contentImg = R.drawable.img_content_jncfy;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/cf.html";
			pj_url = "http://fortune.example/site/m/shiye/cf1.html";
			break;
		case 205:
			contentImg = R.drawable.img_content_cymgjx;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/cy.html";
			pj_url = "http://fortune.example/site/m/shiye/cy1.html";
			break;
		case 206:
			contentImg = R.drawable.img_content_cfmm;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/cai.html";
			pj_url = "http://fortune.example/site/m/shiye/cai1.html";
			break;
		case 207:
			contentImg = R.drawable.img_content_jnsyy;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/sy.html";
			pj_url = "http://fortune.example/site/m/shiye/sy1.html";
			break;
		case 208:
			contentImg = R.drawable.img_content_zyjyxj;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/zhi.html";
			pj_url = "http://fortune.example/site/m/shiye/zhi1.html";
			break;
		case 209:
			contentImg = R.drawable.img_content_gzqljm;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/gong.html";
			pj_url = "http://fortune.example/site/m/shiye/gong1.html";
			break;
		case 210:
			contentImg = R.drawable.img_content_ryqly;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/ren.html";
			pj_url = "http://fortune.example/site/m/shiye/ren1.html";
			break;
		case 211:
			contentImg = R.drawable.img_content_xyqcxp;
			color = this.getResources().getColor(R.color.sycf_text);
			titleResourceId = R.drawable.img_title_sycf_bg;
			js_url = "http://fortune.example/site/m/shiye/xue.html";
			pj_url = "http://fortune.example/site/m/shiye/xue1.html";
			break;
		case 301:
			contentImg = R.drawable.img_content_mingpan;
			titleResourceId = R.drawable.img_title_mingpan;
			color = this.getResources().getColor(R.color.mingpan);
			bt_cesuan.setText("查看我的命盘");
			bt_cesuan.setTextColor(getResources().getColor(R.color.white));
			name_layout.setVisibility(View.VISIBLE); // 显示填写姓名
			break;
		case 302:
			contentImg = R.drawable.img_content_jnlnys;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/ln.html";
			pj_url = "http://fortune.example/site/m/ming/ln1.html";
			break;
		case 303:
			contentImg = R.drawable.img_content_sndy;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/dy.html";
			pj_url = "http://fortune.example/site/m/ming/dy1.html";
			break;
		case 304:
			contentImg = R.drawable.img_content_zwmp;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/mp.html";
			pj_url = "http://fortune.example/site/m/ming/mp1.html";
			break;
		case 305:
			contentImg = R.drawable.img_content_lyys;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/ly.html";
			pj_url = "http://fortune.example/site/m/ming/ly1.html";
			break;
		case 306:
			contentImg = R.drawable.img_content_ndjyzz;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/jy.html";
			pj_url = "http://fortune.example/site/m/ming/jy1.html";
			break;
		case 308:
			contentImg = R.drawable.img_content_txwxxg;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/tx.html";
			pj_url = "http://fortune.example/site/m/ming/tx1.html";
			break;
		case 309:
			contentImg = R.drawable.img_content_wxys;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/wx.html";
			pj_url = "http://fortune.example/site/m/ming/wx1.html";
			break;
		case 310:
			contentImg = R.drawable.img_content_znmp;
			color = this.getResources().getColor(R.color.mgys_text);
			titleResourceId = R.drawable.img_title_mgys_bg;
			js_url = "http://fortune.example/site/m/ming/zn.html";
			pj_url = "http://fortune.example/site/m/ming/zn1.html";
			break;
		case 0:
			break;
		}
		ivContent.setImageResource(contentImg);
		// Applied after the switch so the color chosen for the type, not the default red, reaches
		// the title bar text.
		this.tvTitleBarText.setTextColor(color);// title字体颜色
		setTitle(title, titleResourceId);
		// The chart types set no URLs, so their intro and review row is hidden rather than left to
		// show the toast.
		if (type == 101 || type == 301 || type == 201){
			findViewById(R.id.act_sm_layout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// initView must run first because type, title and color are read by everything that
		// follows.
		initView();
		ArrayAdapter<String> localArrayAdapter = Utility.getSpinnerTimeAdapter(context);
		// The spinner adapters are all set before setUserInfo, since setSelection on a spinner
		// with no adapter items cannot restore a position.
		sp.setAdapter(localArrayAdapter);
		ArrayAdapter<String> adapter = Utility.getSpinnerLeapmonthAdapter(context);
		spLeapmonth.setAdapter(adapter);
		// setSpinner runs before setUserInfo so the month listener is already attached when the
		// saved month is selected and can apply the parked day.
		setSpinner();
		setUserInfo();
	}

	@Override
	protected void setListener() {
		super.setListener();
		dayRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only a lunar date can have a leap month, so the leap spinner is shown
						// for lunar and hidden for solar.
						if (checkedId == day_yinli.getId()) {
							spLeapmonth.setVisibility(View.VISIBLE);
						} else {
							spLeapmonth.setVisibility(View.GONE);
						}
					}
				});
		bt_cesuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utility.isBlank(sh.getString("FTE_ID"))) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("action", "cesuan");
					// Request code 1 is the one onActivityResult checks to run ceSuan again after
					// a successful login.
					startActivityForResult(intent, 1);
				} else {
					ceSuan();
				}
			}
		});
		tv_js.setOnClickListener(this);
		tv_pj.setOnClickListener(this);
	}

	/**
	 * These lists back the three spinner adapters directly; the month listener clears and refills
	 * dataDay in place and then calls notifyDataSetChanged so the day spinner sees the new items.
	 */
	private ArrayList<String> dataYear = new ArrayList<String>();
	private ArrayList<String> dataMonth = new ArrayList<String>();
	private ArrayList<String> dataDay = new ArrayList<String>();

	/**
	 * Builds the year list newest first: for a current year Y the items are Y, Y-1 … Y-79, 80
	 * entries, with index 0 being the current year. Months are "01" to "12", so position p is
	 * month p+1.
	 */
	private void setSpinner() {
		int i;
		Calendar cal = Calendar.getInstance();
		for (i = 0; i < 80; i++) {
			dataYear.add(String.valueOf(cal.get(Calendar.YEAR) - i));
		}
		adapterSpYear = new ArrayAdapter<String>(this, R.layout.item_spinner,
				dataYear);
		adapterSpYear.setDropDownViewResource(R.layout.layout_spinner_item2);
		spYear.setAdapter(adapterSpYear);
		for (i = 1; i <= 12; i++) {
			dataMonth.add(i < 10 ? "0" + i : i + "");
		}
		adapterSpMonth = new ArrayAdapter<String>(this, R.layout.item_spinner,
				dataMonth);
		adapterSpMonth.setDropDownViewResource(R.layout.layout_spinner_item2);
		spMonth.setAdapter(adapterSpMonth);
		// The day adapter starts empty and gets its items only when a month is selected.
		adapterSpDay = new ArrayAdapter<String>(this, R.layout.item_spinner,
				dataDay);
		adapterSpDay.setDropDownViewResource(R.layout.layout_spinner_item2);
		spDay.setAdapter(adapterSpDay);

		spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Rebuilds the day list each time a month is picked, using the selected year, so a
				// 31-day month gives "01" to "31" and February gives 28 or 29 items.
				dataDay.clear();
				Calendar cal = Calendar.getInstance();
				// Day 1 first, so that today's 29th to 31st cannot roll a shorter month into the next.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR,
						Integer.valueOf(spYear.getSelectedItem().toString()));
				// Spinner position matches Calendar.MONTH directly because both count January as
				// 0.
				cal.set(Calendar.MONTH, position);
				// 获取指定月份的最后一天
				int dayofm = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int i = 1; i <= dayofm; i++) {
					dataDay.add(i < 10 ? "0" + i : i + "");
				}
				adapterSpDay.notifyDataSetChanged();
				// The parked saved day is applied only on the first rebuild after setUserInfo and
				// then cleared, so later month changes do not jump back to it.
				if (!Utility.isBlank(day)) {
					int i = Integer.parseInt(day);
					// The parsed day number is used as an item position in the day list.
					spDay.setSelection(i);
					day = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setUserInfo() {
		// Any parse failure in the saved values is caught and logged, and the fields after it keep
		// their layout defaults.
		try {
			String realName = sh.getString("userInfo_realName");
			editName.setText(realName);// 设置姓名
			String sex = sh.getString("userInfo_sex");
			// Only "1" checks male; any other saved value leaves the layout's default sex
			// selection untouched.
			if (!Utility.isBlank(sex) && "1".equals(sex)) {
				sex_man.setChecked(true); // 设置默认是男
			}
			String calendar = sh.getString("userInfo_bir_calendar");
			if (!Utility.isBlank(calendar)) {
				// "0" means lunar and checks the lunar button, which also makes the leap spinner
				// visible through the listener; any other non-blank value selects solar.
				if ("0".equals(calendar)) {
					day_yinli.setChecked(true);
				} else {
					day_yangli.setChecked(true);
				}
			}
			String learpmonth = sh.getString("userInfo_leapmonth");
			// The leap month is restored only for a saved leap month ("1") of a lunar date.
			if ("1".equals(learpmonth) && "0".equals(calendar)) {
				spLeapmonth.setSelection(1); // 自动切换时，上面必须是已选中阴历
			}
			String year = sh.getString("userInfo_bir_year");
			if (!Utility.isBlank(year)) {
				int i = Integer.parseInt(year);
				// The saved year is used directly as a position in the newest-first year list.
				spYear.setSelection(i);
			}
			this.day = sh.getString("userInfo_bir_day");
			String month = sh.getString("userInfo_bir_month");
			if (!Utility.isBlank(month)) {
				int i = Integer.parseInt(month);
				// Selecting the saved month sets off the month listener, which builds the day list
				// and then applies the parked day.
				spMonth.setSelection(i);
			}
			String time = sh.getString("userInfo_bir_time");
			if (!Utility.isBlank(time)) {
				int i = Integer.parseInt(time);
				// The hour is used as a position in the time spinner, matching the item id that
				// ceSuan later turns into a time id.
				sp.setSelection(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The title is added before the URL is known, but the intent is only started when a URL
		// exists.
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", title);
		String url = null;
		// Links without a matching id leave url null and fall into the toast branch.
		if (v.getId() == R.id.act_sm_js) {
			url = js_url;
		} else if (v.getId() == R.id.act_sm_pj) {
			url = pj_url;
		}
		if (Utility.isBlank(url)) {
			Utility.showToast(context, "没有获取到url");
		} else {
			intent.putExtra("url", url);
			intent.putExtra("titleResourceId", titleResourceId);
			intent.putExtra("titleColor", color);
			startActivity(intent);
		}
	}

	/**
	 * Filled by ceSuan with a readable birth description; with a lunar leap month and Y, M, D
	 * selected it reads "阴历-闰月    Y年M月D日", and with solar "阳历    Y年M月D日".
	 */
	private StringBuffer info_bir = new StringBuffer();
	private String info_sex;
	private String info_time;

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so messages
	 * sent from request callbacks are handled on that thread. Overriding dispatchMessage means
	 * every message, including the one it re-posts to itself, passes through the dialog dismissal
	 * first.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			// What 1 carries the raw reply from DataMgr.getDate, which ceSuan uses for types 303,
			// 104, 204 and 302.
			case 1: // 测算
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					// Types 104, 204 and 302 are re-posted as CESUAN_SUCCESS, so they share the
					// result-page parsing below. Any other type is read here as a ten-year result.
					if(type == 104 || type == 204 || type == 302){
						Message m = new Message();
						m.what = DataMgr.CESUAN_SUCCESS;
						m.obj = msg.obj;
						handler.sendMessage(m);
					}else{
						try {
							JSONObject jo = new JSONObject(msg.obj.toString());
							// The content string is passed to TenYearResultActivity unparsed; an
							// empty one shows the network toast instead.
							String content = jo.optString("content");
							// A reply without cur_dayun shows the periods without the current one's name.
							JSONObject cur_dayun = jo.optJSONObject("cur_dayun");
							String description = cur_dayun == null ? "" : cur_dayun.optString("name");
							String price = jo.optString("price");
							if (!Utility.isBlank(content)) {
								Intent intent = new Intent(context,
										TenYearResultActivity.class);
								intent.putExtra("TenYearInfos", content);
								intent.putExtra("title", title);
								intent.putExtra("type", type);
								intent.putExtra("color", color);
								intent.putExtra("name", description);
								intent.putExtra("price", price);
								startActivity(intent);
							}else{
								Utility.showToast(context, "查询失败，请检查网络！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Reached from the HttpHelper callback in ceSuan and from the re-post in case 1. Keys
			// missing from the reply become empty strings through optString.
			case DataMgr.CESUAN_SUCCESS: // 测算
				Intent intent = new Intent(context, CesuanResultActivity.class);
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					JSONObject jo;
					CesuanResultInfo info = null;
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
						// A missing or empty content array leaves the info's content unset; each
						// element otherwise becomes a LanMuInfo whose text goes through
						// Utility.formartString.
						if (!(ja == null || ja.length() == 0)) {
							List<LanMuInfo> content = new ArrayList<LanMuInfo>();
							for (int i = 0; i < ja.length(); i++) {
								// getJSONObject throws when an element is not an object, which
								// lands in the catch below and ends the handling.
								JSONObject j = ja.getJSONObject(i);
								LanMuInfo lanmu = new LanMuInfo();
								lanmu.setId(j.optString("id"));
								lanmu.setShow(j.optString("show"));
								lanmu.setTitle(j.optString("title"));
								String con = Utility.formartString(j
										.optString("content"));
								lanmu.setContent(con);
								content.add(lanmu);
							}
							info.setContent(content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that does not parse opens no result screen.
						Utility.showToast(context, "查询失败，请检查网络！");
						return;
					}
					intent.putExtra("CesuanResultInfo", info);
					intent.putExtra("title", title);
					intent.putExtra("type", type);
					intent.putExtra("color", color);
					// The result screen always gets the mgys title image, whatever the type group.
					intent.putExtra("titleImg", R.drawable.img_title_mgys_bg);
					startActivity(intent);
				} else {
					Utility.showToast(context, "查询失败，请检查网络！");
				}
				break;
			case DataMgr.SEARCH_MINGPAN_SUCCESS: // 命盘查询成功
				// The object is cast without a check, so DataMgr.searchMingPan must send a
				// FateInfo with this code.
				FateInfo fateInfo = (FateInfo) msg.obj;
				Intent in = new Intent(context, MingPanResultActivity.class);
				in.putExtra("type", type);
				in.putExtra("title", title);
				in.putExtra("FateInfo", fateInfo);
				startActivity(in);
				break;
			// The fail cases all show the server's text when there is any and the generic network
			// toast otherwise.
			case DataMgr.SEARCH_MINGPAN_FAIL:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "查询失败，请检查网络！");
				}
				break;
			case DataMgr.CESUAN_FAIL:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "查询失败，请检查网络！");
				}
				break;
			case 3:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "查询失败，请检查网络！");
				}
				break;
			}
		};
	};

	/**
	 * Reads the three date spinners as shown strings, builds a CesuanRequestInfo and sends one of
	 * three requests: the chart search, DataMgr.getDate or HttpHelper.productCesuan.
	 */
	private void ceSuan() {
		String year = spYear.getSelectedItem().toString();
		String month = spMonth.getSelectedItem().toString();
		String day = spDay.getSelectedItem().toString();
		if (Utility.isBlank(year) || Utility.isBlank(month)
				|| Utility.isBlank(day)) {
			Utility.showToast(context, "年月日不能空");
			return;
		}
		CesuanRequestInfo info = new CesuanRequestInfo();

		int sexCheckedId = sexRadioGroup.getCheckedRadioButtonId();
		// Any choice other than female, including no choice, is sent as "1" (male).
		if (sexCheckedId == sex_woman.getId()) {
			info.setSex("2");
			info_sex = "女";
		} else {
			info.setSex("1");
			info_sex = "男";
		}

		int dayCheckedId = dayRadioGroup.getCheckedRadioButtonId();
		// Lunar sends calendar "0" with is_leapmonth "1" only when the leap spinner shows "闰月";
		// solar sends calendar "1" and always is_leapmonth "0".
		if (dayCheckedId == day_yinli.getId()) {
			info.setCalendar("0");
			info_bir.append("阴历");
			String leapmonth = spLeapmonth.getSelectedItem().toString();
			if ("闰月".equals(leapmonth)) {
				info.setIs_leapmonth("1");
				info_bir.append("-闰月    ");
			} else {
				info.setIs_leapmonth("0");
			}
		} else {
			info_bir.append("阳历    ");
			info.setCalendar("1");
			info.setIs_leapmonth("0");
		}
		info_bir.append(year).append("年").append(month).append("月")
				.append(day).append("日");

		info.setBir_year(year);
		info.setBir_month(month);
		info.setBir_day(day);
		info_time = sp.getSelectedItem().toString();
		// ArrayAdapter item ids equal positions, so the selected hour position is what
		// Constants.getTimeID turns into the sent time value.
		String time = Constants.getTimeID((int) sp.getSelectedItemId());
		info.setBir_time(time);

		// Chart types need a non-blank name and are answered through SEARCH_MINGPAN_SUCCESS or
		// SEARCH_MINGPAN_FAIL.
		if (type == 101 || type == 301|| type == 201) { // 命盘
			String name = editName.getText().toString();
			if (Utility.isBlank(name)) {
				Utility.showToast(context, "请输入您的大名吧！");
				return;
			}
			info.setName(name);
			if (dialog == null) {
				dialog = ProgressDialog.show(context, null, null);// 创建且显示进度条
				dialog.setCancelable(true);
			} else {
				dialog.show();
			}
			DataMgr.getInstance(context).searchMingPan(info, handler);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("realname", "test");
			params.put("sex", info.getSex());
			params.put("bir_year", info.getBir_year());
			params.put("bir_month", info.getBir_month());
			params.put("bir_day", info.getBir_day());
			params.put("bir_time", info.getBir_time());
			params.put("calendar", info.getCalendar());
			params.put("is_leapmonth", info.getIs_leapmonth());
			if (dialog == null) {
				dialog = ProgressDialog.show(context, null, null);// 创建且显示进度条
			} else {
				dialog.show();
			}

			// 303 goes to GET_TEN_YEAR and is read in handler case 1 as a ten-year result; 104,
			// 204 and 302 go to OTHER_CESUAN with their own product code and case 1 passes them on
			// to CESUAN_SUCCESS.
			if (type == 303) { // 十年大运
				params.put("product", "sndy");
				params.put("person", "1");
				DataMgr.getInstance(context).getDate(HttpHelper.GET_TEN_YEAR,
						params, handler);
			} else if (type == 104){ // 桃花运
				params.put("product", "thy");
				params.put("person", "1");
				DataMgr.getInstance(context).getDate(HttpHelper.OTHER_CESUAN,
						params, handler);
			} else if (type == 204){
				params.put("product", "cfy");
				params.put("person", "1");
				DataMgr.getInstance(context).getDate(HttpHelper.OTHER_CESUAN,
						params, handler);
			} else if (type == 302){ // 流年运势
				params.put("product", "lnys");
				params.put("person", "1");
				DataMgr.getInstance(context).getDate(HttpHelper.OTHER_CESUAN,
						params, handler);
			} else {
				// Every other type needs a product number from Constants; without one the dialog
				// just shown is dismissed and nothing is sent.
				String productSN = Constants.getProductSN(type, "sn");
				if (Utility.isBlank(productSN)) {
					Utility.showToast(context, "获取产品编号失败");
					dialog.dismiss();
					return;
				}
				// The callback turns the HTTP reply into CESUAN_SUCCESS or CESUAN_FAIL messages,
				// so all display work happens in handler.
				HttpHelper h = new HttpHelper(context,
						new BaseHttpHelper.RequestCallback() {
							@Override
							public void onSuccess(String response) {
								Log.i("iii", response);
								try {
									if (!Utility.isBlank(response)) {
										JSONObject jo = new JSONObject(response);
										String result = jo.optString("result");
										// A result of "0" means success, and the "data" string
										// goes on to the CESUAN_SUCCESS parsing. Any other result shows
										// the server's "msg" through CESUAN_FAIL.
										if ("0".equals(result)) {
											Message msg = new Message();
											msg.what = DataMgr.CESUAN_SUCCESS;
											msg.obj = jo.optString("data");
											handler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = DataMgr.CESUAN_FAIL;
											msg.obj = jo.optString("msg");
											handler.sendMessage(msg);
										}
									} else {
										// An empty response, a JSON error or a request failure all
										// send CESUAN_FAIL with no object. That case falls back to the
										// generic network toast.
										handler.sendEmptyMessage(DataMgr.CESUAN_FAIL);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(DataMgr.CESUAN_FAIL);
								}
							}

							@Override
							public void onFailure(int errorCode) {
								handler.sendEmptyMessage(DataMgr.CESUAN_FAIL);
							}
						});
				h.productCesuan(productSN, params);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login that returns anything but RESULT_OK does nothing, so the user must press the
		// button again.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				ceSuan(); // 登录返回
			}
		}
	}

}
