/*
 * Collects the birth details of one or two people from spinners and radio buttons, sends them to
 * the server, and on success saves them locally and opens BlueCeSuanActivity. initData fills the
 * spinners and then restores the first person's saved profile. The submit click builds the request
 * parameters, fills the vip_* fields and passes the handler to DataMgr. When the reply arrives,
 * the handler reads those same fields back and writes them to sh. A checkbox decides whether the
 * second person is sent at all, and the two sex radio groups are linked so that the two people get
 * opposite sexes.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zendetix.listfate.base.entity.CesuanRequestInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

public class BlueSettingActivity extends BaseActivity{
	
	/**
	 * Created on the first submit and reused after that; the handler dismisses it when any reply
	 * arrives.
	 */
	ProgressDialog dialog;
	
	//第一人
	@ViewInject(id=R.id.sp)
	Spinner sp;  //时辰下拉列表
	@ViewInject(id=R.id.sp_leapmonth)
	Spinner spLeapmonth;  //闰月下拉列表
	/**
	 * Each adapter wraps one of the dataYear/dataMonth/dataDay lists further down. The day list is
	 * rewritten in place by the month listener, which is why that listener calls
	 * notifyDataSetChanged.
	 */
	private ArrayAdapter<String> adapterSpYear;  //年份下拉数据适配器
	private ArrayAdapter<String> adapterSpMonth; //月份下拉数据适配器
	private ArrayAdapter<String> adapterSpDay; //日期下拉数据适配器

	@ViewInject(id=R.id.edit_name)
	EditText editName;
	@ViewInject(id=R.id.rg_sex)
	RadioGroup sexRadioGroup;
	
	@ViewInject(id=R.id.rb_male)
  	RadioButton sex_man;
  	@ViewInject(id=R.id.rb_female)
  	RadioButton sex_woman;
  	@ViewInject(id=R.id.rg_day)
  	RadioGroup dayRadioGroup;
  	@ViewInject(id=R.id.rb_yangli)
  	RadioButton day_yangli;
  	@ViewInject(id=R.id.rb_yinli)
  	RadioButton day_yinli;
  	
  	@ViewInject(id=R.id.edit_year)
  	Spinner spYear;
  	@ViewInject(id=R.id.edit_day)
  	Spinner spDay;// 日期
  	@ViewInject(id=R.id.edit_month)
  	Spinner spMonth;// 月份
  	
  	@ViewInject(id=R.id.bt_submit)
  	Button submit;
  	
  	//第二人
	@ViewInject(id=R.id.sp1)
	Spinner sp1;  //时辰下拉列表
	@ViewInject(id=R.id.sp_leapmonth1)
	Spinner spLeapmonth1;  //闰月下拉列表
	private ArrayAdapter<String> adapterSpYear1;  //年份下拉数据适配器
	private ArrayAdapter<String> adapterSpMonth1; //月份下拉数据适配器
	private ArrayAdapter<String> adapterSpDay1; //日期下拉数据适配器

	@ViewInject(id=R.id.edit_name1)
	EditText editName1;
	@ViewInject(id=R.id.rg_sex1)
	RadioGroup sexRadioGroup1;
	
	@ViewInject(id=R.id.rb_male1)
  	RadioButton sex_man1;
  	@ViewInject(id=R.id.rb_female1)
  	RadioButton sex_woman1;
  	@ViewInject(id=R.id.rg_day1)
  	RadioGroup dayRadioGroup1;
  	@ViewInject(id=R.id.rb_yangli1)
  	RadioButton day_yangli1;
  	@ViewInject(id=R.id.rb_yinli1)
  	RadioButton day_yinli1;
  	
  	@ViewInject(id=R.id.edit_year1)
  	Spinner spYear1;
  	@ViewInject(id=R.id.edit_day1)
  	Spinner spDay1;// 日期
  	@ViewInject(id=R.id.edit_month1)
  	Spinner spMonth1;// 月份
  	
  	@ViewInject(id=R.id.act_lanzuan_set_other)
  	CheckBox other;
	
	/**
	 * The submit click fills these and the success branch of the handler reads them, so they
	 * always hold the values of the latest submit. The fields ending in 1 are filled only when the
	 * checkbox is unchecked.
	 */
	private String vip_sex,vip_sex1;
	private String vip_year,vip_year1;
  	private String vip_month,vip_month1;
  	private String vip_day,vip_day1;
  	private String vip_time,vip_time1;
  	private String vip_calendar,vip_calendar1;
  	private String vip_learpmonth,vip_learpmonth1;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_lanzuan_set;
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		
		// The leap-month spinner is shown only for a lunar date. Submit reads that spinner only in
		// the lunar case, so a selection left on a hidden spinner has no effect.
		dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==day_yinli.getId()) {
					spLeapmonth.setVisibility(View.VISIBLE);
				}else {
					spLeapmonth.setVisibility(View.GONE);
				}
			}
		});
		dayRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==day_yinli1.getId()) {
					spLeapmonth1.setVisibility(View.VISIBLE);
				}else {
					spLeapmonth1.setVisibility(View.GONE);
				}
			}
		});
		
		// Choosing a sex here checks the opposite button in the second group. That group's own
		// listener then checks, in this group, the button that is already chosen, so the two
		// groups settle on opposite sexes.
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==sex_man.getId()) {
					sex_woman1.setChecked(true);
				}else {
					sex_man1.setChecked(true);
				}
			}
		});
		
		sexRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==sex_man1.getId()) {
					sex_woman.setChecked(true);
				}else {
					sex_man.setChecked(true);
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CesuanRequestInfo info;
				// The day spinner has items only after the month listener has filled dataDay for
				// the selected month.
				vip_year = spYear.getSelectedItem().toString();
				vip_month = spMonth.getSelectedItem().toString();
				vip_day = spDay.getSelectedItem().toString();
				
				info = new CesuanRequestInfo();
				
				// Any id other than the woman button gives "1", including -1 when no button is
				// checked.
				int nid = sexRadioGroup.getCheckedRadioButtonId();
				if (nid == sex_woman.getId()) {
					vip_sex = "2";
					info.setSex("2");
				}else {
					vip_sex = "1";
					info.setSex("1");
				}
				
				// For a lunar date, calendar is "0" and the leap flag is "1" only when the spinner
				// text is 闰月. For a solar date, calendar is "1" and the leap flag is always "0".
				int calendarid = dayRadioGroup.getCheckedRadioButtonId();
				if (calendarid == day_yinli.getId()) {
					info.setCalendar("0");
					vip_calendar = "0";
					String leapmonth = spLeapmonth.getSelectedItem().toString();
					if ("闰月".equals(leapmonth)) {
						info.setIs_leapmonth("1");
						vip_learpmonth = "1";
					}else {
						info.setIs_leapmonth("0");
						vip_learpmonth = "0";
					}
				}else{
					vip_calendar = "1";
					vip_learpmonth = "0";
					info.setCalendar("1");
					info.setIs_leapmonth("0");
				}
				
				info.setBir_year(vip_year);
				info.setBir_month(vip_month);
				info.setBir_day(vip_day);
				// For an ArrayAdapter the selected item id equals its position, so
				// Constants.getTimeID receives the index of the chosen hour row.
				vip_time = Constants.getTimeID((int)sp.getSelectedItemId());
				info.setBir_time(vip_time);
				
				// The first person's keys have no suffix; the second person's keys below repeat
				// them with a trailing 1.
				AjaxParams params = new AjaxParams();
				params.put("sex", info.getSex());
				params.put("bir_year", info.getBir_year());
				params.put("bir_month", info.getBir_month());
				params.put("bir_day", info.getBir_day());
				params.put("bir_time", info.getBir_time());
				params.put("calendar", info.getCalendar());
				params.put("is_leapmonth", info.getIs_leapmonth());
				
				// When the checkbox is checked, only the first person's keys are sent and no
				// "person" key is added. When it is unchecked, the suffixed keys and person=2 are
				// added.
				if (!other.isChecked()) {
					vip_year1 = spYear1.getSelectedItem().toString();
					vip_month1 = spMonth1.getSelectedItem().toString();
					vip_day1 = spDay1.getSelectedItem().toString();
					
					CesuanRequestInfo info1 = new CesuanRequestInfo();
					
					int nid1 = sexRadioGroup1.getCheckedRadioButtonId();
					if (nid1 == sex_woman1.getId()) {
						info1.setSex("2");
						vip_sex1 = "2";
					}else {
						info1.setSex("1");
						vip_sex1 = "1";
					}
					
					int calendarid1 = dayRadioGroup1.getCheckedRadioButtonId();
					if (calendarid1 == day_yinli1.getId()) {
						info1.setCalendar("0");
						vip_calendar1 = "0";
						String leapmonth1 = spLeapmonth1.getSelectedItem().toString();
						if ("闰月".equals(leapmonth1)) {
							info1.setIs_leapmonth("1");
							vip_learpmonth1 = "1";
						}else {
							info1.setIs_leapmonth("0");
							vip_learpmonth1 = "0";
						}
					}else{
						vip_calendar1 = "1";
						vip_learpmonth1 = "0";
						info1.setCalendar("1");
						info1.setIs_leapmonth("0");
					}
					
					info1.setBir_year(vip_year1);
					info1.setBir_month(vip_month1);
					info1.setBir_day(vip_day1);
					vip_time1 = Constants.getTimeID((int)sp1.getSelectedItemId());
					info1.setBir_time(vip_time1);
					
					params.put("sex1", info1.getSex());
					params.put("bir_year1", info1.getBir_year());
					params.put("bir_month1", info1.getBir_month());
					params.put("bir_day1", info1.getBir_day());
					params.put("bir_time1", info1.getBir_time());
					params.put("calendar1", info1.getCalendar());
					params.put("is_leapmonth1", info1.getIs_leapmonth());
					params.put("person", "2");
				}
				
				// The dialog is cancelable, so it can be closed while the request is still
				// pending; the handler still processes the reply later.
				if (dialog == null) {
					dialog = ProgressDialog.show(context, null, null);
					dialog.setCancelable(true);
				}else {
					dialog.show();
				}
				// The handler is passed along so the result comes back to it as a Message. Only
				// what codes 1 (success) and 3 (failure) are handled.
				DataMgr.getInstance(context).getDate(HttpHelper.BLUE_SETTING, params, handler);
			}
		});
	}
	
	/**
	 * Overriding dispatchMessage means every message, whatever its what code, first dismisses the
	 * progress dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(dialog!=null){
				dialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					
					// On success the first person's values from the last submit are saved under
					// the vip_userInfo_* keys.
					Utility.showToast(context, "蓝钻设置完成");
					
					// 标示蓝钻设置了
					sh.setString("blue_setting", "yes");
					
					// 第一個人 
					// 把蓝钻设置保存在本地
					sh.setString("vip_userInfo_sex", vip_sex);
					sh.setString("vip_userInfo_bir_calendar", vip_calendar);
					sh.setString("vip_userInfo_bir_year", vip_year);
					sh.setString("vip_userInfo_bir_month", vip_month);
					sh.setString("vip_userInfo_bir_day", vip_day);
					sh.setString("vip_userInfo_bir_time", vip_time);
					sh.setString("vip_userInfo_leapmonth", vip_learpmonth);
					// 第二人
					if (!other.isChecked()) {
						// The checkbox is read again here, at reply time. When it is checked,
						// every vip1_* key is overwritten with "0", so values saved for a second
						// person by an earlier setting do not remain.
						sh.setString("vip_is_other", "yes");
						sh.setString("vip1_userInfo_sex", vip_sex1);
						sh.setString("vip1_userInfo_bir_calendar", vip_calendar1);
						sh.setString("vip1_userInfo_bir_year", vip_year1);
						sh.setString("vip1_userInfo_bir_month", vip_month1);
						sh.setString("vip1_userInfo_bir_day", vip_day1);
						sh.setString("vip1_userInfo_bir_time", vip_time1);
						sh.setString("vip1_userInfo_leapmonth", vip_learpmonth1);
					}else {
						sh.setString("vip_is_other", "no");
						sh.setString("vip1_userInfo_sex", "0");
						sh.setString("vip1_userInfo_bir_calendar", "0");
						sh.setString("vip1_userInfo_bir_year", "0");
						sh.setString("vip1_userInfo_bir_month", "0");
						sh.setString("vip1_userInfo_bir_day", "0");
						sh.setString("vip1_userInfo_bir_time", "0");
						sh.setString("vip1_userInfo_leapmonth", "0");
					}
					
					//然后跳转到算命页面
					Intent intent = new Intent(context,BlueCeSuanActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so going back from the next screen does not
					// return here.
					BlueSettingActivity.this.finish();
					break;
				case 3:
					
					// A non-blank text in msg.obj is shown as the failure message; otherwise a
					// fixed failure text is shown.
					if(msg.obj!=null&&!Utility.isBlank(msg.obj.toString())){
						Utility.showToast(context, msg.obj.toString());
					}else{
						Utility.showToast(context, "蓝钻设置失败");
					}
					break;
			}
		};
	};

	@Override
	protected void initData() {
		super.initData();
		setTitle("蓝钻设置", R.drawable.ic_head_left, R.drawable.ic_head_right);
		
		// Both people's hour spinners share one adapter instance, and both leap-month spinners
		// share another. Each spinner still keeps its own selection.
		ArrayAdapter<String> spinnerTimeAdapter = Utility.getSpinnerTimeAdapter(context);
		sp.setAdapter(spinnerTimeAdapter);
		ArrayAdapter<String> spinnerLeapmonthAdapter = Utility.getSpinnerLeapmonthAdapter(context);
		spLeapmonth.setAdapter(spinnerLeapmonthAdapter);
		setSpinner();
		
		sp1.setAdapter(spinnerTimeAdapter);
		spLeapmonth1.setAdapter(spinnerLeapmonthAdapter);
		setSpinner1();
		
		// This must run after setSpinner: setSelection on the year and month spinners needs their
		// adapters already in place. Only the first person is restored.
		setUserInfo();
	}
	
	/**
	 * These are the backing lists of the adapters. They are filled once by setSpinner and
	 * setSpinner1; only the day lists change afterwards.
	 */
	private ArrayList<String> dataYear = new ArrayList<String>();
	private ArrayList<String> dataMonth = new ArrayList<String>();
	private ArrayList<String> dataDay = new ArrayList<String>();
	private ArrayList<String> dataYear1 = new ArrayList<String>();
	private ArrayList<String> dataMonth1 = new ArrayList<String>();
	private ArrayList<String> dataDay1 = new ArrayList<String>();

	/**
	 * 设置下拉列表的选项
	 */
	private void setSpinner() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int i = 0;
		// Years run newest first, from the current year back 79 years, which is 80 entries: the
		// profile's years (Constants.getYearDate), whose stored position setUserInfo restores.
		for (i = 0; i < 80; i++) {
			dataYear.add((year - i) + "");
		}
		// 数据适配器1
		adapterSpYear = new ArrayAdapter<String>(this,
				R.layout.item_spinner, dataYear);
		spYear.setAdapter(adapterSpYear);

		// Months are "01" to "12", so position 0 is January, which matches the zero-based
		// Calendar.MONTH that the listener sets from the position.
		for (i = 1; i <= 12; i++) {
			dataMonth.add(i < 10 ? "0" + i : i + "");
		}
		// 数据适配器2
		adapterSpMonth = new ArrayAdapter<String>(this,
				R.layout.item_spinner, dataMonth);
		spMonth.setAdapter(adapterSpMonth);

		adapterSpDay = new ArrayAdapter<String>(this,
				R.layout.item_spinner, dataDay);
		spDay.setAdapter(adapterSpDay);

		// The day list is rebuilt whenever a month is chosen, using the currently selected year.
		// For example, year 2024 with position 1 (February) gives getActualMaximum 29, so the list
		// holds "01" to "29".
		spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				dataDay.clear();
				Calendar cal = Calendar.getInstance();
				// Day 1 first, so that today's 29th to 31st cannot roll a shorter month into the next.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR,
						Integer.valueOf(spYear.getSelectedItem().toString()));
				cal.set(Calendar.MONTH, position);
				int dayofm = cal.getActualMaximum(Calendar.DAY_OF_MONTH); // 获取这个月有多少天
				for (int i = 1; i <= dayofm; i++) {
					dataDay.add(i < 10 ? "0" + i : i + "");
				}
				adapterSpDay.notifyDataSetChanged();
				// The pending day from setUserInfo is applied once, with its parsed number used
				// directly as a spinner position. Clearing it afterwards stops later month changes
				// from moving the day again.
				if(!Utility.isBlank(day)){
					int index = Integer.parseInt(day);
					spDay.setSelection(index);
					day = "";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setSpinner1() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int i = 0;
		// The second person's years run from the current year back 59 years, which is 60 entries,
		// fewer than the first person's 80.
		for (i = 0; i < 60; i++) {
			dataYear1.add((year - i) + "");
		}
		// 数据适配器1
		adapterSpYear1 = new ArrayAdapter<String>(this,
				R.layout.item_spinner, dataYear1);
		spYear1.setAdapter(adapterSpYear1);

		for (i = 1; i <= 12; i++) {
			dataMonth1.add(i < 10 ? "0" + i : i + "");
		}
		// 数据适配器2
		adapterSpMonth1 = new ArrayAdapter<String>(this,
				R.layout.item_spinner, dataMonth1);
		spMonth1.setAdapter(adapterSpMonth1);

		adapterSpDay1 = new ArrayAdapter<String>(this,
				R.layout.item_spinner, dataDay1);
		spDay1.setAdapter(adapterSpDay1);

		spMonth1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// This works the same way as the first person's month listener but has no pending
				// day to restore.
				dataDay1.clear();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR,
						Integer.valueOf(spYear1.getSelectedItem().toString()));
				cal.set(Calendar.MONTH, position);
				int dayofm = cal.getActualMaximum(Calendar.DAY_OF_MONTH); // 获取这个月有多少天
				for (int i = 1; i <= dayofm; i++) {
					dataDay1.add(i < 10 ? "0" + i : i + "");
				}
				adapterSpDay1.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Restores the first person's form from the userInfo_* keys in sh. Stored year, month and hour
	 * values are parsed and used directly as spinner positions. Any exception, such as a
	 * non-numeric value, is printed and stops the restore, leaving the remaining fields at their
	 * defaults.
	 */
	private void setUserInfo(){
		try{
			String realName = sh.getString("userInfo_realName");
			editName.setText(realName);
			
			String sex = sh.getString("userInfo_sex");
			if(!Utility.isBlank(sex)){
				// Only "1" checks the male button; any other value leaves the group as the layout
				// set it.
				if("1".equals(sex))
					sex_man.setChecked(true);
			}
			String calendar = sh.getString("userInfo_bir_calendar");
			if(!Utility.isBlank(calendar)){
				if("0".equals(calendar)){
					day_yinli.setChecked(true);
				}
			}
			String learpmonth = sh.getString("userInfo_leapmonth");
			// 闰月 is selected for a stored leap month ("1") of a lunar date.
			if("1".equals(learpmonth)){
				if("0".equals(calendar))
					spLeapmonth.setSelection(1);
			}
			String year = sh.getString("userInfo_bir_year");
			if(!Utility.isBlank(year)){
				int i = Integer.parseInt(year);
				spYear.setSelection(i);
			}
			// The day cannot be selected yet because the day list stays empty until the month
			// listener runs. It is kept in the field, and that listener applies it after the month
			// selection below.
			day = sh.getString("userInfo_bir_day");
			String month = sh.getString("userInfo_bir_month");
			if(!Utility.isBlank(month)){
				int i = Integer.parseInt(month);
				spMonth.setSelection(i);
			}
			
			String time = sh.getString("userInfo_bir_time");
			if(!Utility.isBlank(time)){
				int  i = Integer.parseInt(time);
				// The stored hour is used as a position in the shared hour adapter.
				sp.setSelection(i);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Holds a pending day position for the first person's month listener; it is blank once that
	 * listener has used it.
	 */
	private String day;
}
