/*
 * Lets the user edit their profile and replace their avatar or background picture, starting from
 * values saved in sh. initData fills the spinners and calls setUserInfo. The submit button posts
 * the form through the shared handler, and a reply with what 1 copies the submitted values into sh
 * and finishes. A picture from the album or camera reaches onActivityResult, whose loading thread
 * decodes paths into the static Bimp lists and posts 11. The handler then shows, uploads and saves
 * the first bitmap as the background or avatar, as isBG says.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DBMgr;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyCenterDialog;
import com.zendetix.listfate.photo.AlbumActivity;
import com.zendetix.listfate.photo.Bimp;
import com.zendetix.listfate.photo.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

public class ChangeDataActivity extends BaseActivity {

	/**
	 * Submit fills these before the request, and case 1 of the handler persists them once the
	 * reply arrives. During restore, day and city also hold pending spinner positions that the
	 * month and province listeners apply and then clear.
	 */
	private String niCheng,qianming,sex,calendar,year,month,day,time,province,city,learpmonth,realName,job;
	
	@ViewInject(id=R.id.act_changeDate_HeaderBTN)
	Button btn_header;
	
	@ViewInject(id=R.id.act_changeData_bgBTN)
	Button btn_bg;
	
	@ViewInject(id=R.id.act_changeData_HeaderIV)
	ImageView iv_header;
	
	@ViewInject(id=R.id.act_changeData_bgIV)
	ImageView iv_bg;
	
	@ViewInject(id=R.id.act_changeData_nicheng)
	EditText et_nicheng;
	
	@ViewInject(id=R.id.act_changeData_realName)
	EditText et_realName;
	
	@ViewInject(id=R.id.act_changeData_qianM)
	EditText et_qianming;
	
	@ViewInject(id=R.id.rg_sex)
	RadioGroup sexRadioGroup;
	
	@ViewInject(id=R.id.rg_day)
	RadioGroup dayRadioGroup;
	
	@ViewInject(id=R.id.rb_male)
	RadioButton sex_man;
	
	@ViewInject(id=R.id.rb_female)
	RadioButton sex_woman;
	
	@ViewInject(id=R.id.rb_yangli)
	RadioButton day_yangli;
	
	@ViewInject(id=R.id.rb_yinli)
	RadioButton day_yinli;
	
	@ViewInject(id=R.id.edit_day)
	Spinner spDay;

	@ViewInject(id=R.id.sp_leapmonth) //闰月选择控件
	Spinner spLeapmonth;
	
	@ViewInject(id=R.id.edit_month)
	Spinner spMonth;
	
	@ViewInject(id=R.id.edit_year)
	Spinner spYear;
	
	 @ViewInject(id = R.id.sp)  //下拉列表控件
     Spinner  spTime;       // 出生时间
 
	 
     @ViewInject(id = R.id.sp_province)  //下拉列表控件
     Spinner  spPro;       // 省份
     
     @ViewInject(id = R.id.sp_city)  //下拉列表控件
     Spinner  spCity;       // 城市
     
     @ViewInject(id = R.id.sp_job)  //下拉列表控件
     Spinner  spJob;       // 职位

	
	@ViewInject(id=R.id.bt_submit)
	Button submit;
	
	private ProgressDialog dialog;
	
	/**
	 * The day and city adapters are kept as fields because listeners refill their backing lists in
	 * place and then call notifyDataSetChanged on them.
	 */
	private ArrayAdapter<String> adapterSpYear, adapterSpMonth, adapterSpDay,cityAdapter;

	private  MyCenterDialog centerDialog;
	
	private TextView tv_username;
	
	/**
	 * Set by whichever image button was pressed last, and read when message 11 arrives to choose
	 * between background and avatar.
	 */
	private boolean isBG = false;
	
	@Override
	protected void findView() {

		super.findView();
		tv_username = (TextView) findViewById(R.id.tv_username);
	}

	@Override
	protected void setListener() {
		super.setListener();
		
		// isBG must be set before the dialog opens, because the decode result comes back much
		// later through the handler and only this flag tells it which image to replace.
		btn_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				isBG = true;
				changeBimap();
			}
		});
		
		btn_header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				isBG = false;
				changeBimap();
				
			}
		});
		
		// The leap-month spinner only matters for lunar dates, so choosing the solar calendar
		// hides it again.
		dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (checkedId==day_yinli.getId()) {   //如果是阴历则显示闰月选择
					
					spLeapmonth.setVisibility(View.VISIBLE);
				} else {
					
					spLeapmonth.setVisibility(View.GONE);
				}

			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() { //提交
			
			@Override
			public void onClick(View v) {
				
				AjaxParams params = new AjaxParams();
					
				niCheng = et_nicheng.getText().toString();//昵称判断
				// A blank nickname shows a toast and returns before any request is built or sent.
				if (!Utility.isBlank(niCheng)) {
					
					params.put("nick_name", niCheng);
				}else {
					Utility.showToast(context, "昵称不能为空");
					return;
				}
				
				realName = et_realName.getText().toString();//真名判断
				// The real name is optional; when blank it is simply left out of the request.
				if (!Utility.isBlank(realName)) {
					
					params.put("real_name", realName);
				}
					
				String y = spYear.getSelectedItem().toString();//出生年月日判断
				String m = spMonth.getSelectedItem().toString();
				String d = spDay.getSelectedItem().toString();
				// The server receives the displayed texts, while the fields keep the selected item
				// ids. For an ArrayAdapter the id equals the position, so setUserInfo can feed
				// them back to setSelection.
				if (!Utility.isBlank(y)&&!Utility.isBlank(m)&&!Utility.isBlank(d)) {

					params.put("bir_year", y);
					params.put("bir_month",m);
					params.put("bir_day", d);
					year = spYear.getSelectedItemId()+"";
					month = spMonth.getSelectedItemId()+"";
					day = spDay.getSelectedItemId()+"";
				}
				
				int radioButtonId = sexRadioGroup.getCheckedRadioButtonId();//性别判断
				// Any state other than the female button checked, including no selection, is sent
				// as "1".
				if (radioButtonId==sex_woman.getId()) {
					
					params.put("sex", "2");
					sex = "2";
				} else {
					params.put("sex", "1");
					sex = "1";
				}
				
				radioButtonId = dayRadioGroup.getCheckedRadioButtonId();//公历阴历判断
				// Lunar dates send calendar "0" plus a leap flag read from the leap spinner's
				// text. Solar dates always send "1" and a leap flag of "0".
				if (radioButtonId==day_yinli.getId()) {
					
					params.put("calendar", "0");
					calendar = "0";
					
					String lm = spLeapmonth.getSelectedItem().toString();//闰月判断

					if ("闰月".equals(lm)) {
						
						params.put("is_leapmonth", "1");
						learpmonth = "1";
					} else
						{params.put("is_leapmonth", "0");learpmonth = "0";}
				} else {
					
					calendar = "1";
					learpmonth = "0";
					params.put("calendar", "1");
					params.put("is_leapmonth", "0");
				}
				
				// The server gets "0" followed by the time id for the chosen position, while only
				// the raw position is kept in time for restoring the spinner.
				String timeID = Constants.getTimeID((int)spTime.getSelectedItemId());
				
				params.put("bir_time", "0"+timeID);
				time = spTime.getSelectedItemId()+"";
				
				// As with the date, the names go to the server and the positions are kept for
				// restoring the spinners later.
				province = spPro.getSelectedItemId()+"";
				city = spCity.getSelectedItemId()+"";
				job = spJob.getSelectedItemId()+"";
				
				
				params.put("province", spPro.getSelectedItem().toString());

				params.put("city", spCity.getSelectedItem().toString());
				
				params.put("job",spJob.getSelectedItem().toString());
				
				// One progress dialog is created on first submit and reused afterwards. The
				// handler dismisses it when any message arrives.
				if (dialog == null) {
					
					dialog = ProgressDialog.show(context, null, null);
					dialog.setCancelable(true);
				}else {
					
					dialog.show();
				}
					// The request runs asynchronously; its outcome arrives at the handler as what
					// 1 on success or 3 on failure.
					DataMgr.getInstance(context).getDate( HttpHelper.CHANGE_DATA, params, handler);
					
					String qianm = et_qianming.getText().toString();
					// The signature goes in a separate request with no reply handling, and sh is
					// updated right away rather than on success.
					if (!Utility.isBlank(qianm)) {
						
						upLoad(0,qianm);
						sh.setString("userInfo_qianming",qianm);
					}
				
			}
		});
	}

	Handler handler = new Handler() {
		// Overriding dispatchMessage means every message, including the image messages 11 and 12,
		// dismisses the progress dialog first.
		@Override
		public void dispatchMessage(Message msg) {
			
			if (dialog!=null) {
				dialog.dismiss();
			}
			
			switch (msg.what) {
			
			case 11://图片解析完成
				
				// Only the first decoded bitmap is used, even if several paths were decoded.
				if (Bimp.bmp.size()>=1) {
					
					Bitmap bitmap = Bimp.bmp.get(0);
					
					if (isBG) {
						
						iv_bg.setImageBitmap(bitmap);
						upLoad(2, Utility.bitmapToString(bitmap));
					}else {
						
						upLoad(1, Utility.bitmapToString(bitmap));
						iv_header.setImageBitmap(bitmap);
					}
					

					// Resetting the Bimp lists and counter lets the next pick start decoding from
					// index 0 with empty lists.
					Bimp.bmp.clear();
					Bimp.max = 0;
					Bimp.drr.clear();
					
					// A local copy is written under the external storage root, in listfate/bg or
					// listfate/touxiang, as user_ followed by the userId from sh and ".jpg".
					StringBuffer buffer = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
					
					if (!isBG) {
						
						buffer.append("/listfate/touxiang/user_");
					}else {
						buffer.append("/listfate/bg/user_");
					}
					
					buffer.append(sh.getString("userId")).append(".jpg");
					Utility.saveImg(buffer.toString(), bitmap);
				}
				
				break;
				
			case 12:
				Utility.showToast(context, "图片解析失败..");
				break;
			// Copies the values captured at submit into sh, so the next visit restores the form
			// from them.
			case 1 :
				
				Utility.showToast(context, "资料修改成功");
				
				sh.setString("userInfo_nicheng",niCheng);
				sh.setString("userInfo_realName",realName);
				sh.setString("userInfo_sex",sex);
				sh.setString("userInfo_bir_calendar",calendar);
				sh.setString("userInfo_leapmonth",learpmonth);
				sh.setString("userInfo_bir_year",year);
				sh.setString("userInfo_bir_month", month);
				sh.setString("userInfo_bir_day",day);
				sh.setString("userInfo_bir_time",time);
				sh.setString("userInfo_province",province);
				sh.setString("userInfo_city",city);
				sh.setString("userInfo_job",job);
				
				finish();
				
				break;
			// Shows the server's message when one came with the reply, otherwise a generic failure
			// text.
			case 3:
				
				if (msg.obj!=null&&!Utility.isBlank(msg.obj.toString())) {
					
					Utility.showToast(context, msg.obj.toString());
				}else
					Utility.showToast(context, "资料修改失败");
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected int getLayoutId() {
		
		return R.layout.activity_changedata;
	}

	@Override
	protected void initData() {

		setTitle("修改资料", R.drawable.ic_head_left,R.drawable.ic_head_right);
		
		tv_username.setText(sh.getString("username"));
		
		ArrayAdapter<String> timeAdapter = Utility.getSpinnerTimeAdapter(context);
		
		ArrayAdapter<String> jobAdapter = Utility.getSpinnerJobAdapter(context);
		
		spTime.setAdapter(timeAdapter);
		spJob.setAdapter(jobAdapter);
		
		ArrayAdapter<String> adapter = Utility.getSpinnerLeapmonthAdapter(context);
		spLeapmonth.setAdapter(adapter);
		
		setSpinner();//初始化日期加载
		
		setUserInfo(); //用户资料初始化
	}
	/**
	 * Key 0 sends the signature as description, 1 the avatar and 2 the background image. Because
	 * the handler is null, the reply is never examined.
	 */
	private void upLoad(int key,String str) {
		
		AjaxParams p = new AjaxParams();
		
		switch (key) {
		case 0:
			p.put("description", str);
			break;

		case 1:
			p.put("avatar", str);
			break;
		case 2:
			p.put("bg_img", str);
		default:
			break;
		}
		
		DataMgr.getInstance(context).getDate(HttpHelper.CHANGE_OTHER_DATA, p, null);
	}
	
	/**
	 * Restores the form from sh. A stored position that isn't a number makes parseInt throw, and
	 * the single catch then skips every restore after it.
	 */
	private void setUserInfo() {
		
		try {
			
			niCheng = sh.getString("userInfo_nicheng");
			
			et_nicheng.setText(niCheng);
			
			realName = sh.getString("userInfo_realName");
			
			et_realName.setText(realName);
			
			qianming = sh.getString("userInfo_qianming");
			
			et_qianming.setText(qianming);
			
			String userId = sh.getString("userId");
			
			// The second argument picks the picture: 0 is shown as the avatar and 1 as the
			// background.
			Bitmap bitmapHeader = Utility.getUserBitmap(context, 0, userId);
			
			Bitmap bitmapBG = Utility.getUserBitmap(context, 1, userId);
			
			if (bitmapHeader!=null) {
				iv_header.setImageBitmap(bitmapHeader);
			}
			
			if (bitmapBG!=null) {
				iv_bg.setImageBitmap(bitmapBG);
			}
			
			
			sex = sh.getString("userInfo_sex");
			
			// Only "1" is acted on; otherwise the sex buttons keep their layout state.
			if (!Utility.isBlank(sex) && "1".equals(sex)) {
				sex_man.setChecked(true);
			}

			// 出生日历
			calendar = sh.getString("userInfo_bir_calendar");
			
			if (!Utility.isBlank(calendar) && "0".equals(calendar)) {
				day_yinli.setChecked(true);
			}
			
			learpmonth = sh.getString("userInfo_leapmonth");
			
			// The second leap-month entry (闰月) is selected for a stored leap month of a lunar date.
			if ("1".equals(learpmonth) && "0".equals(calendar)) {
				spLeapmonth.setSelection(1);
			}
			
			// 生日年
			year = sh.getString("userInfo_bir_year");
			
			if (!Utility.isBlank(year)) {

				// The stored year is a spinner position, not a year, so it goes straight to
				// setSelection.
				int yid = Integer.parseInt(year);
				
				spYear.setSelection(yid);
			}
			
			// 生日天
			day = sh.getString("userInfo_bir_day");
			
			month = sh.getString("userInfo_bir_month");
				// 生日月
			if (!Utility.isBlank(month)) {

				int mid = Integer.parseInt(month);
				
				spMonth.setSelection(mid);
			}
			
			time = sh.getString("userInfo_bir_time");
			
			if (!Utility.isBlank(time)) {
				
				int timeid = Integer.parseInt(time);
				
				spTime.setSelection(timeid);
			}
			
			// Kept aside for the province listener, since the city list is only loaded after a
			// province is selected.
			city = sh.getString("userInfo_city");
			
			province = sh.getString("userInfo_province");
			
			if (!Utility.isBlank(province)) {
				
				int proid = Integer.parseInt(province);
				
				spPro.setSelection(proid);
			}
			
			job = sh.getString("userInfo_job");
			
			if (!Utility.isBlank(job)) {
				
				int jobid = Integer.parseInt(job);
				
				spJob.setSelection(jobid);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

//////////////////////////////////////以下是日历初始化代码

	private ArrayList<String> dataYear = new ArrayList<String>();
	private ArrayList<String> dataMonth = new ArrayList<String>();
	private ArrayList<String> dataDay = new ArrayList<String>();

	/**
	 * Fills year and month spinners, and wires the month and province spinners to rebuild the day
	 * and city lists they depend on.
	 */
	private void setSpinner() {
		
		dataYear = Constants.getYearDate();
		adapterSpYear = new ArrayAdapter<String>(this, R.layout.item_spinner, dataYear);
		spYear.setAdapter(adapterSpYear);

		// Months are zero-padded, so i = 7 gives "07" and i = 12 gives "12".
		for (int i=1;i<=12;i++) {
			
			dataMonth.add(((i<10?"0"+i:i)+""));
		}
		adapterSpMonth = new ArrayAdapter<String>(this, R.layout.item_spinner, dataMonth);
		spMonth.setAdapter(adapterSpMonth);
		adapterSpDay = new ArrayAdapter<String>(this, R.layout.item_spinner, dataDay);
		spDay.setAdapter(adapterSpDay);
		
		spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The day list is rebuilt only when a month is selected; changing the year alone
				// does not refresh it.
				dataDay.clear();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR,Integer.valueOf(spYear.getSelectedItem().toString()));
				// 先置为1号，避免当前日期大于所选月份天数时月份溢出
				cal.set(Calendar.DAY_OF_MONTH, 1);
				// The spinner position is the 0-based month index that Calendar.MONTH expects:
				// position 1 is February.
				cal.set(Calendar.MONTH, position);
				// For February of a leap year this gives 29, so the list holds "01" to "29".
				int dayofm = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				int i;
				for (i=1;i<=dayofm;i++) {
					dataDay.add(((i<10?"0"+i:i)+""));
				}
				adapterSpDay.notifyDataSetChanged();
				
				// The pending day from setUserInfo is applied once and then cleared, so later
				// month changes don't jump back to it.
				if (!Utility.isBlank(day)) {
					
					int did = Integer.parseInt(day);
					spDay.setSelection(did);
					day = "";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		

		List<String> pros;
		try {
			
			// If the province query fails, an empty list is used so the spinner still gets an
			// adapter.
			pros = DBMgr.getInstance(context).getAllProInfoStrs();
			
		} catch (Exception e) {

			e.printStackTrace();
			
			pros = new ArrayList<String>();
			
		}
		
		final ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(ChangeDataActivity.this, R.layout.item_spinner, pros);
		spPro.setAdapter(proAdapter);
		

		// The city adapter wraps the citys list itself, so the province listener can refill that
		// list and notify the adapter.
		cityAdapter = new ArrayAdapter<String>(ChangeDataActivity.this, R.layout.item_spinner, citys);
		spCity.setAdapter(cityAdapter);
		
		spPro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
					
					// On each province selection, the old cities are cleared, then the province
					// name is looked up in DBMgr.
					citys.clear();
					
					String proName = (String) parent.getItemAtPosition(position);
					
					List<String> cityInfo = DBMgr.getInstance(context).getCityInfo(proName);
					
					citys.addAll(cityInfo);
					
					cityAdapter.notifyDataSetChanged();
					
					// Like the day, the saved city position is applied only on the first load and
					// then cleared.
					if (!Utility.isBlank(city)) {
						
						int cityid = Integer.parseInt(city);
						spCity.setSelection(cityid);
						city ="";
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	/**
	 * Initialized with the instance, before setSpinner builds an adapter on it.
	 */
	List<String> citys = new ArrayList<String>();
	
	/**
	 * Builds the two-option picker on first use and reuses it; the click handler reads isBG only
	 * later, through the handler.
	 */
	private void changeBimap() {

			if (centerDialog==null) {
				
                	String[] items = {"从手机相册选择","拍  照"};
                	
					centerDialog = new MyCenterDialog(context, "", -1, items, new MyCenterDialog.MyCenterDialogItemClick() {
	
						@Override
						public void ontItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// Both options are refused while Utility.isInstanceSD reports no
							// usable card, since album and camera paths live on external storage.
							if(!Utility.isInstanceSD()){
								
								Utility.showToast(context, "您未安装sd卡或sd已损坏！");
								
							}else {
								
								if (position==0) {
								

									Intent intent= new Intent(context,AlbumActivity.class);
									// Request code 1 tells onActivityResult this came from the
									// album picker.
									startActivityForResult(intent, 1);
								}else{
									photo();
								}
							}
						}
					});
					

			}
			centerDialog.show();
		
	}


		
	
	/**
	 * Starts the camera with a file named by the current time in milliseconds under myimage on
	 * external storage, for example 1712345678901.jpg.
	 */
	public  void photo(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//图片保存目录
		String photoName = "/myimage/";
		//判断存储路径文件夹是否存在，不存在则新创建一个
		File dirFile = new File(Environment.getExternalStorageDirectory().getPath()+photoName);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		//以时间作为即将保存图片的名称
		File file = new File(dirFile, String.valueOf(System.currentTimeMillis()) + ".jpg");
		String path = file.getPath();
		//将筛选与拍照的图片路径放到同一集合
		List<String> set = new ArrayList<String>();
		// The new path is appended to the existing Bimp.drr entries and the combined list saved
		// with setPhotoImagePath; onActivityResult reads it back into Bimp.drr so the capture gets
		// decoded.
		set.addAll(Bimp.drr);
		set.add(path);
		//将拍照图片路径集合保存到Sharedpreferences存储起来
		sh.setPhotoImagePath(set);
		Log.i("iii", "图片路径："+set.toString());
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 3);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 is the camera and 1 the album picker; other results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode==3){
				// A camera result is processed only while fewer than 9 paths are held; otherwise
				// it is dropped without decoding.
				if (Bimp.drr.size() < 9) {
					//判断拍照完毕后持久化路径是否还存在
					List<String> photoImagePath = sh.getPhotoImagePath();
					//持久化路径存在
					if(photoImagePath!=null){
						//赋值给Bimp.drr
						Bimp.drr = photoImagePath;
					}
					Log.i("iii", "图片所有的路径："+Bimp.drr.toString());
					loading();
				}
			} else if (requestCode==1) {
				loading();
			}
		}
	}

		
	/**
	 * Runs on a new background thread each call and talks to the UI only through handler messages.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					// Decoding resumes from Bimp.max, so paths already handled in an earlier run
					// are skipped.
					if (Bimp.max == Bimp.drr.size()) {
						Message message = new Message();
						message.what = 11;
						handler.sendMessage(message);
						break;
					} else {
						try {
							// Each decoded bitmap is appended to Bimp.bmp. A failed decode adds none
							// and posts 12 with arg1 holding the count processed so far. 11 is posted
							// only once every path is done, since its handler resets Bimp.
							String path = Bimp.drr.get(Bimp.max);
							Log.i("iii", "图片存放地址："+Bimp.drr.toString());
							Bitmap bm = Bimp.revitionImageSize(context, path);
							if (bm!=null) {
								Bimp.bmp.add(bm);
							}
							if (!Utility.isBlank(path)&&bm!=null) {


								// The saved name is the path's last segment without its extension:
								// ".../myimage/123.jpg" gives "123".
								String fileName = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
                              
								FileUtils.saveBitmap(bm, fileName);
							}
							Bimp.max += 1;
							if (bm==null) {
								
								Message message = new Message();
								message.what = 12;
								message.arg1 = Bimp.max;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Advancing the counter on an exception keeps the loop from retrying
							// the same path forever.
							Bimp.max += 1;
						}
					}
				}
			}
		}).start();
	}
		
	
}
