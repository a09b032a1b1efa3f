/*
 * Collects birth details (sex, solar or lunar calendar, year, month, day, hour and a leap-month
 * flag) and a question of up to 500 characters, then submits them as a paid request. On start,
 * initData fills the spinners and asks DataMgr for the price of product "999". The handler stores
 * that price and shows it. A click validates the input, the loaded price, the login id and the
 * stored balance before a confirmation dialog sends the request. The handler then updates the
 * stored balance and shows success or failure. The price field and the ProgressDialog field are
 * shared between the click path and the handler.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.CesuanRequestInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyDialog;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields sh and context and the view tvTitleBarText are not declared here. They are inherited
 * from BaseActivity2, as are the lifecycle calls to getLayoutId, initData and setListener.
 */
public class QinsuanActivity extends BaseActivity2 {

	@ViewInject(id = R.id.edit_year)
	Spinner spYear;
	@ViewInject(id = R.id.edit_month)
	Spinner spMonth;
	@ViewInject(id = R.id.edit_day)
	Spinner spDay;
	@ViewInject(id = R.id.sp)
	Spinner sp;
	@ViewInject(id = R.id.rg_day)
	RadioGroup dayRadioGroup;
	@ViewInject(id = R.id.rb_yinli)
	RadioButton day_yinli;
	@Override
	protected int getLayoutId() {
		return R.layout.act_qinsuan;
	}
	@Override
	protected void setListener() {
		super.setListener();
		// The leap-month spinner is visible only while the lunar button is checked. The submit
		// click reads the spinner only in that same case.
		dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == day_yinli.getId()){
					spLeapmonth.setVisibility(View.VISIBLE);
				} else {
					spLeapmonth.setVisibility(View.GONE);
				}
			}
		});
		et_content.addTextChangedListener(
				new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// A blank field shows the limit hint, and up to 500 characters shows a
						// counter such as "120/500". Longer text is cut to its first 500
						// characters. That setText runs this watcher again, and the second pass
						// takes the counter branch.
						String content = et_content.getText().toString();
						if(Utility.isBlank(content)){
							tv_text.setText("500字以内");
						} else if(content.length() <= 500){
							tv_text.setText(content.length() + "/500");
						} else {
							//截取
							et_content.setText(content.substring(0, 500));
							Utility.showToast(context, "不能超过500字");
						}
						
					}
				});
		bt_cesuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every spinner must have a selected item here. Day items exist only after the
				// month listener below has filled dataDay.
				String year = spYear.getSelectedItem().toString();
				String month = spMonth.getSelectedItem().toString();
				String day =  spDay.getSelectedItem().toString();
				
				if (Utility.isBlank(year) || Utility.isBlank(month)
						|| Utility.isBlank(day)) {
					Utility.showToast(context, "年月日不能空");
					return;
				}
				
				CesuanRequestInfo cesuanRequestInfo = new CesuanRequestInfo();
				
				// Sex is "2" only when the female button is checked. Any other state, including
				// nothing checked, sends "1".
				int id = sexRadioGroup.getCheckedRadioButtonId();
				if(id == sex_woman.getId()){
					cesuanRequestInfo.setSex("2");
				} else {
					cesuanRequestInfo.setSex("1");
				}
				// Lunar sends calendar "0", with the leap flag "1" only when the spinner shows
				// "闰月". Solar sends calendar "1" and always sends a leap flag of "0".
				int dayId = dayRadioGroup.getCheckedRadioButtonId();
				if(dayId == day_yinli.getId()){
					cesuanRequestInfo.setCalendar("0");
					String selectedItem = spLeapmonth.getSelectedItem().toString();
					if("闰月".equals(selectedItem)){
						cesuanRequestInfo.setIs_leapmonth("1");
					}else{
						cesuanRequestInfo.setIs_leapmonth("0");
					}
					
				} else {
					cesuanRequestInfo.setCalendar("1");
					cesuanRequestInfo.setIs_leapmonth("0");
				}
				cesuanRequestInfo.setBir_year(year);
				
				cesuanRequestInfo.setBir_month(month);
				cesuanRequestInfo.setBir_day(day);

				// The selected item id is passed to Constants.getTimeID. For an ArrayAdapter the
				// item id equals the position, so the first hour entry passes 0.
				String time = Constants.getTimeID((int)sp.getSelectedItemId());
				cesuanRequestInfo.setBir_time(time);
				
				AjaxParams params = new AjaxParams();
				params.put("sex", cesuanRequestInfo.getSex());
				params.put("bir_year", cesuanRequestInfo.getBir_year());
				params.put("bir_month", cesuanRequestInfo.getBir_month());
				params.put("bir_day", cesuanRequestInfo.getBir_day());
				params.put("bir_time", cesuanRequestInfo.getBir_time());
				params.put("calendar", cesuanRequestInfo.getCalendar());
				params.put("is_leapmonth", cesuanRequestInfo.getIs_leapmonth());
				String question = et_content.getText().toString();
				// A blank question only shows a toast. The params built above are dropped and
				// nothing is sent.
				if(Utility.isBlank(question)){
					Utility.showToast(context, "请输入亲算问题");
				} else {
					params.put("question", question);
			// The stored balance string is parsed here. A NumberFormatException leaves money at 0,
			// which fails the balance check below for any positive price.
			double money = 0;
			try {
				money = Double.parseDouble(sh.getString("money"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Price stays 0 until the product-info reply (200010) has been handled. A click before
			// that reply arrives stops here.
			if(price ==  0){
				Utility.showToast(context, "对不起，没有获取产品价格！");
				return;
			}
			// An empty stored FTE_ID means no login, so the user is sent to LoginActivity instead
			// of being charged.
			if(Utility.isBlank(sh.getString("FTE_ID"))){
				Intent i = new Intent(context, LoginActivity.class);
				startActivity(i);
				return;
			}
			// For example, a balance of 30 against a price of 38 opens the recharge prompt and
			// sends nothing.
			if (money < price) {
				notEnoughDialog();
				return;
			}
					final MyDialog dialog = new MyDialog(context);
					dialog.setTitleText("提示");
					dialog.setText("您将消费" + price + "元");
					dialog.setLeftButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setRightButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

					// The ProgressDialog is created once and reused on later submits. The handler
					// dismisses it on every message.
					if (QinsuanActivity.this.dialog == null) {
							QinsuanActivity.this.dialog = ProgressDialog.show(context, null, null);
							QinsuanActivity.this.dialog.setCancelable(true);
					} else {
							QinsuanActivity.this.dialog.show();
					}

					// The reply reaches the handler below. Message 1 means success and message 3
					// means failure.
					DataMgr.getInstance(context).getDate(HttpHelper.QIN_SUAN, params, handler);
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**
	 * This is set only by the handler's 200010 case. A value of 0 means the price has not loaded.
	 */
	private double price;
	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		
		
		tvTitleBarText.setTextColor(getResources().getColor(R.color.mingpan));
		setTitle(title, R.drawable.img_title_mingpan);
		
		ArrayAdapter<String> spinnerTimeAdapter = Utility.getSpinnerTimeAdapter(context);
		sp.setAdapter(spinnerTimeAdapter);
		
		ArrayAdapter<String> spinnerLeapmonthAdapter = Utility.getSpinnerLeapmonthAdapter(context);
		spLeapmonth.setAdapter(spinnerLeapmonthAdapter);
		
		setSpinner();

		// The price reply for product "999" arrives in the handler as message 200010. It fills
		// tv_price and price.
		DataMgr.getInstance(context).getProductInfo("999", handler);
		
		// The layout root is watched so the scroll view jumps to the bottom whenever the soft
		// keyboard opens.
		controlKeyboardLayout(findViewById(R.id.act_qinsuan_layout), et_content);
		
		
	}
	
	private void setSpinner() {
		
		Calendar cal = Calendar.getInstance();
		
		// There are 80 years, newest first: the current year Y down to Y-79.
		for (int i = 0; i < 80; i++) {
			dataYear.add((cal.get(Calendar.YEAR) - i) + "");
		}
		adapterSpYear = new ArrayAdapter<String>(this, R.layout.item_spinner, dataYear);
		spYear.setAdapter(adapterSpYear);

		for (int i = 1; i <= 12; i++) {
			// Months are two-digit strings "01" to "12". These strings are sent as bir_month.
			dataMonth.add(i < 10 ? ("0" + i) : i+"");
		}
		adapterSpMonth = new ArrayAdapter<String>(this, R.layout.item_spinner, dataMonth);
		spMonth.setAdapter(adapterSpMonth);

		// dataDay starts empty. Only the month listener below fills it, and it reuses this
		// adapter.
		adapterSpDay = new ArrayAdapter<String>(this, R.layout.item_spinner, dataDay);
		spDay.setAdapter(adapterSpDay);
		spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The day list is rebuilt from the actual length of the selected year and month.
				// February (position 1) gives 29 entries in a leap year and 28 otherwise, each
				// padded like "01".
				dataDay.clear();
				
				Calendar cal = Calendar.getInstance();
				// Day 1 first, so that today's 29th to 31st cannot roll a shorter month into the next.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, Integer.valueOf(spYear.getSelectedItem().toString()));
				// The spinner position is 0-based, which matches Calendar.MONTH, where 0 is
				// January.
				cal.set(Calendar.MONTH, position);

				int dayofm = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int i = 1; i <= dayofm; i++) {
					dataDay.add(i < 10 ? ("0" + i) : i+"");
				}
				adapterSpDay.notifyDataSetChanged();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	
	@ViewInject(id = R.id.act_qinsuan_scroll)
	ScrollView scrollView;
	@ViewInject(id = R.id.act_qinsuan_content)
	EditText et_content;
	@ViewInject(id = R.id.act_qinsuan_text)
	TextView tv_text;
	@ViewInject(id = R.id.act_qinsuan_price)
	TextView tv_price;
	@ViewInject(id = R.id.bt_cesuan)
	Button bt_cesuan;

	private void scrollToBottom() {
		scrollView.fullScroll(View.FOCUS_DOWN);
	}


	
	private void controlKeyboardLayout(final View root,final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// A gap of more than 100 pixels between the root view's height and this
						// layout's height is taken as the keyboard being shown.
						int rootInvisibleHeight = root.getRootView()
								.getHeight() - root.getHeight();
						if (rootInvisibleHeight > 100) {
							// 进入编辑状态
							scrollToBottom();
						}
					}
				});
	}

	private String title;
	private int type;
	
	private ArrayAdapter<String> adapterSpYear;
	private ArrayAdapter<String> adapterSpMonth;
	private ArrayAdapter<String> adapterSpDay;
	private ArrayList<String> dataYear = new ArrayList<String>();
	private ArrayList<String> dataMonth = new ArrayList<String>();
	private ArrayList<String> dataDay = new ArrayList<String>();
	@ViewInject(id = R.id.rg_sex)
	RadioGroup sexRadioGroup;
	
	@ViewInject(id = R.id.rb_male)
	RadioButton sex_man;
	@ViewInject(id = R.id.rb_female)
	RadioButton sex_woman;
	@ViewInject(id = R.id.sp_leapmonth)
	Spinner spLeapmonth;

	@ViewInject(id = R.id.rb_yangli)
	RadioButton day_yangli;
	/**
	 * This dialog is shared by the submit click, which creates or reshows it, and the handler,
	 * which dismisses it.
	 */
	ProgressDialog dialog;
	
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Any message ends the waiting state first, whichever case follows.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
           // Product info is read from "product"."price". If the product object is missing, the
           // resulting exception is caught, and the price and its label stay unchanged.
           case 200010:
                if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                    break;
                } else {
                    try {
                        String json = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject productObject = jsonObject
                                .optJSONObject("product");
                        String priceString = productObject
                                .optString("price");
                        if (!Utility.isBlank(priceString)) {
                            tv_price.setText("幸福开运价："
                                    + priceString);
                            // The shown text and the numeric price come from the same string. For
                            // example, "38" displays "38" and sets price to 38.0.
                            price = Double.parseDouble(priceString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                // On success, a returned user_money replaces the stored balance that the next
                // click checks. Confirming the dialog opens RecordsOfConsumptionActivity.
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                    try {
                        JSONObject result = new JSONObject(msg.obj.toString());
                        String money = result.optString("user_money");
                        if (!Utility.isBlank(money)) {
                            sh.setString("money", money);
                        }
                        Utility.getStringDate("yyyy-MM-dd HH:mm");
                        final MyDialog myDialog = new MyDialog(context);
                        myDialog.setTitleText( "提示");
                        myDialog.setText("提交成功！5个工作日内回复哦！\r\n请到会员中心的消费记录查看老师回复！");
                        myDialog.setButtomButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();
                                Intent i = new Intent(context, RecordsOfConsumptionActivity.class);
                                startActivity(i);
                            }
                        });
                        myDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
			// On failure, the toast shows the server's message, or the default text when none came
			// back.
			case 3:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "亲算付款失败");
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Cancel only closes the dialog. Confirm closes it and opens RechargeActivity to top up the
	 * balance.
	 */
	private void notEnoughDialog() {
		final MyDialog dialog = new MyDialog(context);
		dialog.setTitleText("提示");
		dialog.setText("您的账户余额不足，需先充值才可以测算!");
		dialog.setLeftButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent(context, RechargeActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}
}
