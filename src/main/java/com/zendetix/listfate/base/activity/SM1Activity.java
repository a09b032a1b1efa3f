/*
 * Collects birth details for the user and for a second person, sends them for a paired reading and
 * opens the result. initData fills the year, month, day, hour and leap-month spinners for both
 * people, then restores the user's saved details from sh. The button first checks for a stored
 * FTE_ID and goes through LoginActivity when it is blank; ceSuan then posts both people's details
 * through DataMgr. The reply arrives in handler, which parses the JSON and starts
 * CesuanResultActivity together with the birth summary that ceSuan kept in info_sex, info_bir and
 * info_time. Two text links open WebActivity with pages chosen by the type extra.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.CesuanRequestInfo;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.entity.RecordInfo;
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

public class SM1Activity extends BaseActivity2 implements View.OnClickListener{
	@ViewInject(id=R.id.sp_leapmonth)
	Spinner spLeapmonth;
	@ViewInject(id = R.id.edit_year)
	Spinner spYear;
	@ViewInject(id = R.id.edit_month)
	Spinner spMonth;
	@ViewInject(id = R.id.edit_day)
	Spinner spDay;
	@ViewInject(id = R.id.rg_sex)
	RadioGroup sexRadioGroup;
	@ViewInject(id = R.id.rb_male)
	RadioButton sex_man;
	@ViewInject(id = R.id.rb_female)
	RadioButton sex_woman;
	@ViewInject(id = R.id.rg_day)
	RadioGroup dayRadioGroup;
	@ViewInject(id = R.id.rb_yangli)
	RadioButton day_yangli;
	@ViewInject(id = R.id.rb_yinli)
	RadioButton day_yinli;
	@ViewInject(id = R.id.sp)
	Spinner sp;

	@ViewInject(id=R.id.sp_leapmonth1)
	Spinner spLeapmonth1;
	@ViewInject(id = R.id.edit_year1)
	Spinner spYear1;
	@ViewInject(id = R.id.edit_month1)
	Spinner spMonth1;
	@ViewInject(id = R.id.edit_day1)
	Spinner spDay1;
	@ViewInject(id = R.id.rg_sex1)
	RadioGroup sexRadioGroup1;
	@ViewInject(id = R.id.rb_male1)
	RadioButton sex_man1;
	@ViewInject(id = R.id.rb_female1)
	RadioButton sex_woman1;
	@ViewInject(id = R.id.rg_day1)
	RadioGroup dayRadioGroup1;
	@ViewInject(id = R.id.rb_yangli1)
	RadioButton day_yangli1;
	@ViewInject(id = R.id.rb_yinli1)
	RadioButton day_yinli1;
	@ViewInject(id = R.id.sp1)
	Spinner sp1;

	@ViewInject(id=R.id.iv_content)
	ImageView ivContent;
	@ViewInject(id=R.id.bt_cesuan)
	Button bt_cesuan;
	@ViewInject(id=R.id.act_sm_js)
	TextView tv_js;
	@ViewInject(id=R.id.act_sm_pj)
	TextView tv_pj;
	
	/**
	 * Created on the first request and reused after that. The handler dismisses it on every
	 * message it receives.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Set only for type 109 to 112. For any other type both stay null, and onClick then shows the
	 * "no url" toast instead of opening a page.
	 */
	private String js_url;
	private String pj_url;
	/**
	 * Used for this screen's title and also passed on to WebActivity.
	 */
	private int titleResourceId;
	/**
	 * Comes from the intent extra "type". It picks the picture and pages in initView, the request
	 * route in ceSuan, and is forwarded to the result screen.
	 */
	private int type=0;
	String title = "";
	// saved birth day, applied once the day list of the saved month is filled
	private String day;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_sm1;
	}

	/**
	 * Reads type and title from the intent and uses them to set the content picture, the two page
	 * addresses and the screen title.
	 */
	private void initView(){
		((TextView)findViewById(R.id.sexName)).setText("你的性别：");
		TextView other_sex = (TextView)findViewById(R.id.view_input_other_sex);
		other_sex.setTextColor(getResources().getColor(R.color.other_sex));
		type=getIntent().getIntExtra("type",0);
		title = getIntent().getStringExtra("title");
		int contentImg = 0;
		titleResourceId = R.drawable.img_title_lahy_bg;
		switch (type) {
		case 109:
			contentImg = R.drawable.img_content_lakygl;
			js_url = "http://content.example/m/love/lian.html";
			pj_url = "http://content.example/m/love/lian1.html";
			break;
		case 110:
			contentImg = R.drawable.img_content_bzhhpd;
			js_url = "http://content.example/m/love/ba.html";
			pj_url = "http://content.example/m/love/ba1.html";
			break;
		case 111:
			contentImg = R.drawable.img_content_jzspjx;
			js_url = "http://content.example/m/love/jing.html";
			pj_url = "http://content.example/m/love/jing1.html";
			break;
		case 112:
			contentImg = R.drawable.img_content_yzhhy;
			js_url = "http://content.example/m/love/yu.html";
			pj_url = "http://content.example/m/love/yu1.html";
			break;
		default:
			break;
		}
		// For an unlisted type contentImg is still 0 at this point.
		ivContent.setImageResource(contentImg);
		setTitle(title,titleResourceId);
	}
	
	@Override
	protected void initData() {
		super.initData();
		initView();
		// The same adapter instances back both people's hour spinners and both leap-month
		// spinners. Each spinner still keeps its own selection.
		ArrayAdapter<String> localArrayAdapter = Utility.getSpinnerTimeAdapter(context);
		sp.setAdapter(localArrayAdapter);
		ArrayAdapter<String> adapter = Utility.getSpinnerLeapmonthAdapter(context);
		spLeapmonth.setAdapter(adapter);
		setSpinner();
		sp1.setAdapter(localArrayAdapter);
		spLeapmonth1.setAdapter(adapter);
		setSpinner1();
		// Must come after setSpinner, because it selects positions in the lists that setSpinner
		// fills.
		setUserInfo();
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		tv_js.setOnClickListener(this);
		tv_pj.setOnClickListener(this);
		// The leap-month spinner is visible only while lunar is checked. ceSuan reads it only in
		// that case.
		dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == day_yinli.getId()){
					spLeapmonth.setVisibility(View.VISIBLE);
				}else{
					spLeapmonth.setVisibility(View.GONE);
				}
			}
		});
		dayRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == day_yinli1.getId()){
					spLeapmonth1.setVisibility(View.VISIBLE);
				}else{
					spLeapmonth1.setVisibility(View.GONE);
				}
			}
		});
		// the other person's sex is kept opposite to the user's
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == sex_man.getId()){
					sex_woman1.setChecked(true);
				}else{
					sex_man1.setChecked(true);
				}
			}
		});
		// Checking the user's button from here fires the first listener again, which re-checks the
		// button that is already checked, so the two groups settle with opposite sexes.
		sexRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == sex_man1.getId()){
					sex_woman.setChecked(true);
				}else{
					sex_man.setChecked(true);
				}
			}
		});
		bt_cesuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank FTE_ID sends the user to login with request code 1. onActivityResult
				// matches that code and then runs ceSuan.
				if(Utility.isBlank(sh.getString("FTE_ID"))){
					Intent intent=new Intent(context,LoginActivity.class);
					intent.putExtra("action", "cesuan");
					startActivityForResult(intent, 1);
				}else{
					ceSuan();
				}
			}
		});
	}

	private ArrayAdapter<String> adapterSpYear, adapterSpMonth, adapterSpDay;
	private void setSpinner(){
		Calendar cal = Calendar.getInstance();
		// Position 0 is the current year and position i is i years earlier, so the 80 entries
		// reach back 79 years.
		for(int i=0;i < 80;i++){
			dataYear.add(""+(cal.get(Calendar.YEAR)-i));
		}
		adapterSpYear = new ArrayAdapter<String>(this,R.layout.item_spinner, dataYear);
		spYear.setAdapter(adapterSpYear);
		for(int i=1;i <= 12;i++){
			// The months are zero-padded, "01" to "12". Positions 0 to 11 line up with
			// Calendar.MONTH, which the day listener relies on.
			dataMonth.add(""+(i<10?"0"+i:i));
		}
		adapterSpMonth = new ArrayAdapter<String>(this,R.layout.item_spinner, dataMonth);
		spMonth.setAdapter(adapterSpMonth);
		adapterSpDay = new ArrayAdapter<String>(this,R.layout.item_spinner, dataDay);
		spDay.setAdapter(adapterSpDay);
		spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The day list is rebuilt in place from the selected year and month. The adapter
				// is told about the change afterwards.
				dataDay.clear();
				Calendar cal = Calendar.getInstance();
				// Moving to day 1 first stops a roll-over. On the 31st, setting the month to
				// February would roll the date into March, and March's 31 days would be counted
				// instead.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, Integer.valueOf(spYear.getSelectedItem().toString()));
				cal.set(Calendar.MONTH,position);
				// For example, February of a leap year gives 29, so the list becomes "01" to "29".
				int dayofm = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				for(int i=1;i <= dayofm;i++){
					dataDay.add(""+(i<10?"0"+i:i));
				}
				adapterSpDay.notifyDataSetChanged();
				// The saved day is used directly as a position, so "05" selects position 5. It is
				// cleared afterwards so that later month changes keep the spinner's default.
				if(!Utility.isBlank(day)){
					int i = Integer.parseInt(day);
					spDay.setSelection(i);
					day="";
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private ArrayAdapter<String> adapterSpYear1, adapterSpMonth1, adapterSpDay1;
	/**
	 * Same filling as setSpinner, but for the second person's spinners. Nothing saved is restored
	 * here.
	 */
	private void setSpinner1(){
		Calendar cal = Calendar.getInstance();
		for(int i=0;i < 80;i++){
			dataYear1.add(""+(cal.get(Calendar.YEAR)-i));
		}
		adapterSpYear1 = new ArrayAdapter<String>(this,R.layout.item_spinner, dataYear1);
		spYear1.setAdapter(adapterSpYear1);
		for(int i=1;i <= 12;i++){
			dataMonth1.add(""+(i<10?"0"+i:i));
		}
		adapterSpMonth1 = new ArrayAdapter<String>(this,R.layout.item_spinner, dataMonth1);
		spMonth1.setAdapter(adapterSpMonth1);
		adapterSpDay1 = new ArrayAdapter<String>(this,R.layout.item_spinner, dataDay1);
		spDay1.setAdapter(adapterSpDay1);
		spMonth1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				dataDay1.clear();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, Integer.valueOf(spYear1.getSelectedItem().toString()));
				cal.set(Calendar.MONTH,position);
				int dayofm = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				for(int i=1;i <= dayofm;i++){
					dataDay1.add(""+(i<10?"0"+i:i));
				}
				adapterSpDay1.notifyDataSetChanged();
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Restores the user's saved sex, calendar, leap month, birth date and hour from sh into the
	 * first person's controls.
	 */
	private void setUserInfo(){
		try {
			String sex = sh.getString("userInfo_sex");
			// Only "1" checks male. Any other value leaves the layout's default checked.
			if(!Utility.isBlank(sex)&&"1".equals(sex)){
				sex_man.setChecked(true);
			}
			String calendar = sh.getString("userInfo_bir_calendar");
			if(!Utility.isBlank(calendar)){
				if("0".equals(calendar)){
					day_yinli.setChecked(true);
				}else{
					day_yangli.setChecked(true);
				}
			}
			String learpmonth = sh.getString("userInfo_leapmonth");
			// The leap-month choice is restored only for a saved leap month ("1") of a lunar
			// date, by selecting the second entry.
			if("1".equals(learpmonth)&&"0".equals(calendar)){
				spLeapmonth.setSelection(1);
			}
			String year = sh.getString("userInfo_bir_year");
			if(!Utility.isBlank(year)){
				// The saved string is parsed and used as a spinner position, not looked up as a
				// year value.
				int i = Integer.parseInt(year);
				spYear.setSelection(i);
			}
			// Stored before the month is selected, so the month listener can apply it once that
			// month's days are listed.
			day = sh.getString("userInfo_bir_day");
			String month = sh.getString("userInfo_bir_month");
			if(!Utility.isBlank(month)){
				int i = Integer.parseInt(month);
				spMonth.setSelection(i);
			}
			String time = sh.getString("userInfo_bir_time");
			if(!Utility.isBlank(time)){
				int i = Integer.parseInt(time);
				sp.setSelection(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Opens the js or pj page in WebActivity, passing this screen's title and title image.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context,WebActivity.class);
		intent.putExtra("title", title);
		String url = null;
		if(v.getId()==R.id.act_sm_js){
			url = js_url;
		}else if(v.getId()==R.id.act_sm_pj){
			url = pj_url;
		}
		if(Utility.isBlank(url)){
			Utility.showToast(context, "没有获取到url");
		}else{
			intent.putExtra("url", url);
			intent.putExtra("titleResourceId", titleResourceId);
			startActivity(intent);
		}
	}
	
	
	private ArrayList<String> dataYear = new ArrayList<String>();
	private ArrayList<String> dataMonth = new ArrayList<String>();
	private ArrayList<String> dataDay = new ArrayList<String>();
	
	private ArrayList<String> dataYear1 = new ArrayList<String>();
	private ArrayList<String> dataMonth1 = new ArrayList<String>();
	private ArrayList<String> dataDay1 = new ArrayList<String>();
	
	private StringBuffer info_bir = new StringBuffer();
	private String info_sex;
	private String info_time;
	/**
	 * Builds the request from both people's controls and sends it. It also fills the summary
	 * fields that handler later puts into RecordInfo.
	 */
	private void ceSuan(){
		String year = spYear.getSelectedItem().toString();
		String month = spMonth.getSelectedItem().toString();
		String day = spDay.getSelectedItem().toString();
		
		if(!Utility.isBlank(year)&&!Utility.isBlank(month)
				&&!Utility.isBlank(day)){
			CesuanRequestInfo info = new CesuanRequestInfo();
			// The summary buffer is cleared so that an earlier request's text does not carry over.
			info_bir.setLength(0);
			
			int sexCheckedId = sexRadioGroup.getCheckedRadioButtonId();
			// The sex code is "2" when female is checked; anything else, including nothing
			// checked, sends "1".
			if(sexCheckedId == sex_woman.getId()){
				info.setSex("2");
				info_sex = "女";
			}else{
				info.setSex("1");
				info_sex = "男";
			}
			
			int dayCheckedId = dayRadioGroup.getCheckedRadioButtonId();
			if(dayCheckedId == day_yinli.getId()){
				info.setCalendar("0");
				info_bir.append("阴历");
				String leapmonth = spLeapmonth.getSelectedItem().toString();
				// The leap month is sent as "1" only when the spinner's text is exactly "闰月";
				// otherwise "0" is sent.
				if("闰月".equals(leapmonth)){
					info.setIs_leapmonth("1");
					info_bir.append("-闰月    ");
				}else{
					info.setIs_leapmonth("0");
				}
			}else{
				info_bir.append("阳历    ");
				info.setCalendar("1");
				info.setIs_leapmonth("0");
			}
			
			info.setBir_year(year);
			info.setBir_month(month);
			info.setBir_day(day);
			// The summary reads as the calendar label, an optional leap-month marker, then the
			// year, month and day, each followed by 年, 月 or 日.
			info_bir.append(year).append("年").append(month).append("月").append(day).append("日");
			info_time = sp.getSelectedItem().toString();
			// With an ArrayAdapter the item id equals the position, so the selected hour's
			// position is mapped to an id by Constants.getTimeID.
			String time = Constants.getTimeID((int)sp.getSelectedItemId());
			info.setBir_time(time);
			
			AjaxParams params = new AjaxParams();
			// Fixed placeholder names are sent. Only the birth fields come from the screen.
			params.put("realname", "test");
			params.put("sex", info.getSex());
			params.put("bir_year", info.getBir_year());
			params.put("bir_month", info.getBir_month());
			params.put("bir_day", info.getBir_day());
			params.put("bir_time", info.getBir_time());
			params.put("calendar", info.getCalendar());
			params.put("is_leapmonth", info.getIs_leapmonth());
			
			
			String year1 = spYear1.getSelectedItem().toString();
			String month1 = spMonth1.getSelectedItem().toString();
			String day1 = spDay1.getSelectedItem().toString();
			
			if(!Utility.isBlank(year1)&&!Utility.isBlank(month1)
					&&!Utility.isBlank(day1)){
				CesuanRequestInfo info1 = new CesuanRequestInfo();
				
				int sexCheckedId1 = sexRadioGroup1.getCheckedRadioButtonId();
				if(sexCheckedId1 == sex_woman1.getId()){
					info1.setSex("2");
				}else{
					info1.setSex("1");
				}
				
				int dayCheckedId1 = dayRadioGroup1.getCheckedRadioButtonId();
				if(dayCheckedId1 == day_yinli1.getId()){
					info1.setCalendar("0");
					String leapmonth1 = spLeapmonth1.getSelectedItem().toString();
					if("闰月".equals(leapmonth1)){
						info1.setIs_leapmonth("1");
					}else{
						info1.setIs_leapmonth("0");
					}
				}else{
					info1.setCalendar("1");
					info1.setIs_leapmonth("0");
				}
				
				info1.setBir_year(year1);
				info1.setBir_month(month1);
				info1.setBir_day(day1);
				
				String time1 = Constants.getTimeID((int)sp1.getSelectedItemId());
				info1.setBir_time(time1);
				
				params.put("realname1", "test1");
				params.put("sex1", info1.getSex());
				params.put("bir_year1", info1.getBir_year());
				params.put("bir_month1", info1.getBir_month());
				params.put("bir_day1", info1.getBir_day());
				params.put("bir_time1", info1.getBir_time());
				params.put("calendar1", info1.getCalendar());
				params.put("is_leapmonth1", info1.getIs_leapmonth());
				// Tells the server that the second person's fields, the ones ending in 1, are
				// present.
				params.put("person", "2");
				if(dialog==null){
		        	 dialog = ProgressDialog.show(context, null, null);
		        	 dialog.setCancelable(true);
		         }else{
		        	 dialog.show();
		         }
				// Type 110 goes to the OTHER_CESUAN route with a product code. Every other type
				// needs a product number from Constants.
				if(type==110){
					params.put("product", "aqhypd");
					DataMgr.getInstance(context).getDate(HttpHelper.OTHER_CESUAN,params,handler);
				}else{
					String productSN = Constants.getProductSN(type, "sn");
					// Without a product number the request is dropped, and the dialog shown just
					// above is closed again.
					if(Utility.isBlank(productSN)){
						Utility.showToast(context, "获取产品编号失败");
						dialog.dismiss();
						return ;
					}
					DataMgr.getInstance(context).ceSuan(productSN,params,handler);
				}
			}else{
				Utility.showToast(context, "对方的生日年月日不能空");
			}
		}else{
			Utility.showToast(context, "年月日不能空");
		}
	}
	
	/**
	 * Receives every message from DataMgr. Overriding dispatchMessage means this runs in place of
	 * handleMessage.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			// The dialog is closed before any branch runs, so every outcome hides it, including
			// the early returns.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			// A reply with what 1 is reposted as CESUAN_SUCCESS, so it goes through the parsing
			// branch on the next dispatch.
			case 1:
				// pass the response on to be shown as a result
				Message m = new Message();
				m.what=DataMgr.CESUAN_SUCCESS;
				m.obj = msg.obj;
				handler.sendMessage(m);
				break;
			case DataMgr.CESUAN_SUCCESS:
				Intent intent = new Intent(context,CesuanResultActivity.class);
				// A null or blank reply shows the network toast and opens no result screen.
				if(msg.obj==null||Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, "查询失败，请检查网络！");
					return;
				}
				CesuanResultInfo info = null;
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
						// The content list is set only when the array is present and not empty.
						// Otherwise the info keeps its default content.
						JSONArray ja = jo.optJSONArray("content");
						if(ja!=null&&ja.length()!=0){
							List<LanMuInfo> content = new ArrayList<LanMuInfo>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject j = ja.getJSONObject(i);
								LanMuInfo lanmu = new LanMuInfo();
								lanmu.setId(j.optString("id"));
								lanmu.setShow(j.optString("show"));
								lanmu.setTitle(j.optString("title"));
								// Each section's content text passes through Utility.formartString
								// before it is stored.
								String con = Utility.formartString(j.optString("content"));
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
				// The summary comes from fields that ceSuan set at request time, not from the
				// reply. Only the price is taken from the parsed result.
				RecordInfo recordInfo =  new RecordInfo();
				recordInfo.setSex(info_sex);
				recordInfo.setBir(info_bir.toString());
				recordInfo.setBir_time(info_time);
				recordInfo.setPrice(info.getPrice());
				intent.putExtra("RecordInfo", recordInfo);
				intent.putExtra("title",title);
				intent.putExtra("type", type);
				startActivity(intent);
				break;
			case DataMgr.CESUAN_FAIL:
			// The server's message is shown when one is given; otherwise the generic network toast
			// is shown.
			case 3:
				if(msg.obj==null||Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, "查询失败，请检查网络！");
				}else{
					Utility.showToast(context, msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from login retries the request. A cancelled login leaves the
		// screen as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				ceSuan();
				break;
			}
		}
	}
}
