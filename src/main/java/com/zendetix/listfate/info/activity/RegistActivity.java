/*
 * Lets a user register as a member by collecting a form, checking it, and posting it through
 * HttpHelper.register. The click handler checks the nickname, email and both passwords, and stops
 * at the first failure with a toast. It then fills AjaxParams with the birthday, sex, calendar,
 * leap-month and hour values, and copies the same choices into the fields. When the server replies
 * with result "0", the callback writes those fields into sh, broadcasts "LOGIN_ACTION" and closes
 * with RESULT_OK. setSpinner, called from initData, fills the year and month spinners; the day
 * spinner is filled only when a month is selected.
 */
package com.zendetix.listfate.info.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.base.activity.BaseActivity;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员注册
 */
public class RegistActivity  extends BaseActivity{
	 //把用户输入的用户名和密码定义到全局
	 private EditText et_username;
	 private EditText et_nickName;
	 private EditText et_password;
	 private EditText et_password2;
	 private Button bt;
	 ProgressDialog dialog;
	 
	 @ViewInject(id = R.id.sp)  Spinner spTime;
	 @ViewInject(id = R.id.sp_leapmonth)  Spinner spLeapmonth;
	@ViewInject(id = R.id.edit_year)Spinner spYear; //Spinner 对象
	@ViewInject(id = R.id.edit_month)Spinner spMonth; //Spinner 对象
	@ViewInject(id = R.id.edit_day)  Spinner spDay; //Spinner 对象
	@ViewInject(id = R.id.rg_sex)  RadioGroup sexRadioGroup;
	@ViewInject(id = R.id.rb_male) RadioButton sex_man;
	@ViewInject(id = R.id.rb_female)RadioButton sex_woman;
	
	 @ViewInject(id=R.id.rg_day)RadioGroup dayRadioGroup;
	 @ViewInject(id=R.id.rb_yinli)RadioButton day_yinli;
	 @ViewInject(id=R.id.rb_yangli)RadioButton day_yangli;
	 private ArrayAdapter<String> adapterSpYear;
	 private ArrayAdapter<String> adapterSpMonth;
	 private ArrayAdapter<String> adapterSpDay;
	 /**
	  * Starts empty and is refilled only by the month spinner's selection listener, so the day
	  * spinner has no items until a month selection fires.
	  */
	 private ArrayList<String> dataYear = new ArrayList<String>();
	 private ArrayList<String> dataMonth = new ArrayList<String>();
	 private ArrayList<String> dataDay = new ArrayList<String>();
	 
	/**
	 * These fields are set in the click handler and read later in the asynchronous success
	 * callback, which writes them into sh; year, month and day keep their earlier values when the
	 * birthday check fails.
	 */
	private String userName;
	private String nickName;
	private String time;
	private String sex;
	private String calendar;
	private String day;
	private String month;
	private String year;
	private String learpmonth;
	
	
	 
	 
	 @Override
	 protected int getLayoutId() {
		 
		 return R.layout.activity_regist;
	 }
	 @Override
	 protected void initData() {
		 setTitle("会员注册", R.drawable.ic_head_left, R.drawable.ic_head_right);
		 ArrayAdapter<String> timeAdapter = Utility.getSpinnerTimeAdapter(context);
		 spTime.setAdapter(timeAdapter);
	 	//spinner 的数组适配器 
		 ArrayAdapter<String> adapter = Utility.getSpinnerLeapmonthAdapter(context);
		 spLeapmonth.setAdapter(adapter);
		 
		 // Must run after the spinners are injected, because it attaches adapters and the month
		 // listener to them.
		 setSpinner();
		 int color = getResources().getColor(R.color.register_text);
		 TextView sexName = (TextView) findViewById(R.id.sexName);
		 TextView dateName = (TextView) findViewById(R.id.dateName);
		 
		 sexName.setTextColor(color);
		 dateName.setTextColor(color);
	 }
	 
	 @Override
	 protected void findView() {
		 super.findView();
		 et_username= (EditText) findViewById(R.id.et_username);
		 et_nickName= (EditText) findViewById(R.id.et_nickName);
		 et_password=(EditText) findViewById(R.id.et_password);
		 et_password2=(EditText) findViewById(R.id.et_password2);
		 bt=(Button) findViewById(R.id.bt_submit);
	 }
	 
	 @Override
		protected void setListener() {
			super.setListener();
		bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userName = et_username.getText().toString();
					nickName = et_nickName.getText().toString();
					if (Utility.isBlank(nickName)) {
						Utility.showToast(context, "昵称不能为空");
						return;
					}
					if (Utility.isBlank(userName)) {
						Utility.showToast(context, "邮箱不能为空");
						return;
					}
					// Once the email is known to be non-blank, it must also pass Utility.isEmail
					// before the passwords are checked.
					if (!Utility.isBlank(userName)&&!Utility.isEmail(userName)) {
						Utility.showToast(context, "请输入正确的邮箱");
						return;
					}
					
					final String pwd = et_password.getText().toString();
					String pwd1 = et_password2.getText().toString();
					if (Utility.isBlank(pwd) || Utility.isBlank(pwd1)) {
						Utility.showToast(context, "密码不能为空");
						return;
					}
					
					// Both password boxes must be non-blank and hold identical text; only then is
					// the request built.
					if (!pwd.equals(pwd1)) {
						Utility.showToast(context, "请确认两次密码输入相同");
						return;
					}
					
					AjaxParams params = new AjaxParams();
					params.put("username", userName);
					params.put("nick_name", nickName);
					params.put("password", et_password.getText().toString());
					// The request gets the visible spinner text, such as "01" for January, but the
					// fields get positions: for the year, position 0 is the current year.
					String yearStr = spYear.getSelectedItem().toString();
					String monthStr = spMonth.getSelectedItem().toString();
					String dayStr = spDay.getSelectedItem().toString();
					if ( Utility.isBlank(yearStr) || Utility.isBlank(monthStr) || Utility.isBlank(dayStr)) {
						
					}else{
						//生日不为空
						params.put("bir_year", yearStr);
						params.put("bir_month", monthStr);
						params.put("bir_day", dayStr);
						
						// Example: picking the second year and "03" in the month spinner stores
						// year "1" and month "2", not the displayed text.
						RegistActivity.this.year = spYear.getSelectedItemId()+"";
						RegistActivity.this.month = spMonth.getSelectedItemId()+"";
						RegistActivity.this.day = spDay.getSelectedItemId()+"";
						
					}
					
					// Any state other than the female button being checked, including nothing
					// checked, is sent as sex "1".
					int checkedId = sexRadioGroup.getCheckedRadioButtonId();
					if (checkedId == sex_woman.getId()) {
						params.put("sex", "2");
						sex="2";
					}else {
						params.put("sex", "1");
						sex="1";
					}
					
					//阴历与阳历	  
					int dayCheckedId = dayRadioGroup.getCheckedRadioButtonId();
					// Lunar ("yinli") sends calendar "0" and reads the leap-month spinner; every
					// other choice sends calendar "1" with is_leapmonth forced to "0".
					if (dayCheckedId == day_yinli.getId()) {
						params.put("calendar", "0");
						calendar="0";
						
						String leapmonth = spLeapmonth.getSelectedItem().toString();
						// Leap month is "1" only when the spinner text equals "闰月" exactly.
						if ("闰月".equals(leapmonth)) {
							params.put("is_leapmonth", "1");
							learpmonth="1";
						}else {
							params.put("is_leapmonth", "0");
							learpmonth="0";
						}
					}else {
						calendar="1";
						learpmonth="0";
						params.put("calendar", "1");
						params.put("is_leapmonth", "0");
					}
					 
					 
					//生日的时辰
					String timeID = Constants.getTimeID((int)spTime.getSelectedItemId());
					params.put("bir_time", "0"+timeID);
					time=spTime.getSelectedItemId()+"";
					
					HttpHelper httpHelper = new HttpHelper(RegistActivity.this, new BaseHttpHelper.RequestCallback() {
						
						@Override
						public void onSuccess(String response) {
							try {
								Log.i("iii", response);
								dialog.dismiss();
								JSONObject jo = new JSONObject(response);
								String result = jo.optString("result");
								// Only result "0" counts as success; any other value shows the
								// server's msg.
								if ("0".equals(result)) 
								{
									
									String FTE_ID=jo.optString("FTE_ID");
									JSONObject data = jo.optJSONObject("data");
									String userId = data.optString("user_id");
									// These keys carry the new account and default settings for
									// later screens: auto-login and remembered password on, not
									// VIP, zero money.
									sh.setString("userId", userId);
									sh.setString("FTE_ID", FTE_ID);
									sh.setString("username",userName);
									sh.setString("userInfo_nicheng",nickName);
									sh.setString("userInfo_realName","");
									sh.setString("automatic_login","yes");
									sh.setString("blue_setting","no");
									sh.setString("is_vip","0");
									sh.setString("money","0");
									sh.setString("remember_password","yes");
									sh.setString("userInfo_sex",sex);
									sh.setString("userInfo_bir_calendar",calendar);
									sh.setString("userInfo_leapmonth",learpmonth);
									sh.setString("userInfo_bir_year",year);
									sh.setString("userInfo_bir_month",month);
									sh.setString("userInfo_bir_day",day);
									sh.setString("userInfo_bir_time",time);
								
									String msg = jo.optString("msg");
									if (!Utility.isBlank(msg)) {
										Utility.showToast(context, msg);
									}else {
										Utility.showToast(context, "注册成功，会员中心可抽红包哦！");
									}

									//发送广播
									Intent intent = new Intent("LOGIN_ACTION");
									sendBroadcast(intent);
									setResult(Activity.RESULT_OK);
									finish();
								}else 
								{
									// If msg is absent, getString throws JSONException, and the
									// catch block shows the generic "注册失败" toast instead.
									Utility.showToast(context, jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();
								Utility.showToast(context, "注册失败");
							}
						}
						
						
						@Override
						public void onFailure(int errorCode) {
							Log.i("iii", "error"+errorCode);
							dialog.dismiss();
						}
					});
					
					 // The dialog is created before register is called, because both callbacks
					 // call dialog.dismiss().
					 dialog = ProgressDialog.show(context, null, null);
					 dialog.setCancelable(true);
					 httpHelper.register(params);
				}
			});
		
		// Keeps the leap-month spinner visible only while the lunar button is checked.
		dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == day_yinli.getId()) {
					spLeapmonth.setVisibility(View.VISIBLE);
				}else {
					spLeapmonth.setVisibility(View.GONE);
				}
			}
		});
	}
	 
	 
	 /**
	  * Builds the birthday spinners. The year list is fixed when the screen is built. The day
	  * adapter wraps dataDay, so later changes to that list appear after notifyDataSetChanged.
	  */
	 private void setSpinner() {
			 /*** 年 ***/
			 //获得当前日期
			 Calendar cal=Calendar.getInstance();
			 
			 //循环加入年数据
			 for (int i = 0; i < 80; i++) {
			 // Eighty years, newest first: with current year Y, entries run Y, Y-1, down to Y-79.
			 dataYear.add((cal.get(Calendar.YEAR)-i)+"");
			 }
			 
			 //数组适配器将上述数据放入其中
			 adapterSpYear=new ArrayAdapter<String>(this,R.layout.item_spinner,dataYear);
			//定义下拉的样式
			 adapterSpYear.setDropDownViewResource(R.layout.layout_spinner_item2);
			 //将适配器加入spinner中
			 spYear.setAdapter(adapterSpYear);
			 
			/*** 月 ***/
			 //循环加入月份数据
			 for (int i = 1; i <= 12; i++) 
			 {
			 // Months are zero-padded to two digits, for example 1 becomes "01" and 12 stays "12";
			 // position pos maps to month pos+1.
			 dataMonth.add((i<10?("0"+i):i)+"");
			 }
			 
			 //数组适配器将上述数据放入其中
			 adapterSpMonth=new ArrayAdapter<String>(this,R.layout.item_spinner,dataMonth);
			 adapterSpMonth.setDropDownViewResource(R.layout.layout_spinner_item2);
			 spMonth.setAdapter(adapterSpMonth);

            /*** 日 ***/
			 
			 //数组适配器将上述数据放入其中
			 adapterSpDay=new ArrayAdapter<String>(this,R.layout.item_spinner,dataDay);
			 adapterSpDay.setDropDownViewResource(R.layout.layout_spinner_item2);
			 spDay.setAdapter(adapterSpDay);
			 
			 
			 //联动，月份联动天数
				 spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				 @Override
				 public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				 dataDay.clear();
				 Calendar cal_;
				 cal_=Calendar.getInstance();
				 // Only a month selection rebuilds the day list; it uses the year selected at that
				 // moment.
				 cal_.set(Calendar.YEAR, Integer.valueOf(spYear.getSelectedItem().toString()));
				 // 先置为1号，避免当前日期大于所选月份天数时月份溢出
				 cal_.set(Calendar.DAY_OF_MONTH, 1);
				 cal_.set(Calendar.MONTH, pos);
				 //获取某月最大天数
				 int dayofm = cal_.getActualMaximum(Calendar.DATE);
				 // The days are zero-padded the same way as months, giving "01" through "28",
				 // "29", "30" or "31".
				 for (int i = 1; i <= dayofm; i++)
				 {
				 dataDay.add((i<10?("0"+i):i)+"");
				 }
				 adapterSpDay.notifyDataSetChanged();
				 }
				 @Override
				 public void onNothingSelected(AdapterView<?> parent) {
				 }
				 });
				
		}
}
