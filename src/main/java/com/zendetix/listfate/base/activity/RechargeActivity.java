/*
 * Shows the stored username and balance and takes a top-up amount. A click sends the amount to the
 * server through HttpHelper.recharge. On a result of "0", the returned trade_no and money start an
 * Alipay payment through AlipayUtil, which is given this class's handler. Message 200003 adds the
 * entered amount to the stored balance and closes with RESULT_OK. Message -200003 shows an error.
 * The entered amount is kept in payMoney so the handler can read it after the payment returns.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.pay2.AlipayUtil;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

	private TextView tv_username,tv_money;
	private Button bt;
	private EditText et_money;
    private ImageView iv_recharge;
    private ProgressDialog dialog;
	/**
	 * The recharge image is loaded without memory or disk caching, falls back to a default
	 * drawable on failure, and decodes as RGB_565.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.advertising_default)
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	@Override
	protected void initData() {
		   setTitle(
	                "充  值",
	                R.drawable.ic_head_left, R.drawable.ic_head_right);
		tv_username.setText(sh.getString("username"));
		tv_money.setText(sh.getString("money"));
        ImageLoader.getInstance().displayImage("http://assets.example/img/recharge.png",iv_recharge,defaultOptions);
	}

	@Override
	protected void setListener() {
		super.setListener();
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payMoney = et_money.getText().toString();
				if (Utility.isBlank(payMoney)) {
					Utility.showToast(
							context, "请输入充值金额");
					return;
				}

				// Each click opens a new ProgressDialog into the shared field. The handler
				// dismisses whichever dialog is current.
				dialog = ProgressDialog.show(context, null, null);
				dialog.setCancelable(true);
				HttpHelper httpHelper = new HttpHelper(
						RechargeActivity.this, new BaseHttpHelper.RequestCallback() {
							@Override
							public void onSuccess(String arg0) {
								try {
									Log.i("iii", arg0);
									JSONObject jsonObject = new JSONObject(arg0);
									String result = jsonObject
											.getString("result");
									// Only a result of "0" leads to payment. Any other result
									// turns the server's msg into a -200003 message.
									if (result.equals("0")) {
										JSONObject json2 = jsonObject.getJSONObject("data");
										String trade_no = json2.getString("trade_no");
										String money = json2.getString("money");
										AlipayUtil aliPayUtil = new AlipayUtil(context, handler);
										aliPayUtil.pay(trade_no, money);
									} else {
										Message msg = new Message();
										msg.what = -200003;
										msg.obj = jsonObject.getString("msg");
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A parse error or a missing key uses the same failure path,
									// without a message text.
									handler.sendEmptyMessage(-200003);
								}
							}

							@Override
							public void onFailure(int arg0) {
							    handler.sendEmptyMessage(-200003);
							}
						});
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("money",payMoney);
				httpHelper.recharge(ajaxParams);
            }

        });
    }

	@Override
	protected void findView() {
		super.findView();
		tv_username = (TextView)findViewById(R.id.tv_username);
		tv_money = (TextView)findViewById(R.id.tv_money);
		et_money = (EditText)findViewById(R.id.et_money);
        iv_recharge = (ImageView) findViewById(R.id.act_recharge_iv);
        bt = (Button)findViewById(R.id.bt_submit);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recharge;
	}
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The progress dialog closes on every message, success or failure.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 200003:
                    // The only other party given this handler is AlipayUtil, so 200003 arrives
                    // from the payment step.
                    String tv_usreMoney = sh.getString("money");
                    double d1 = 0;
                    double usreMoney = 0;
                    try {
                        // The balance is added on locally. A stored balance of "30" and an entered
                        // "50" give 80.0, shown and stored as "80.0". If payMoney fails to parse,
                        // the balance parse is skipped too, and the sum is 0.
                        d1 = Double.parseDouble(payMoney);
                        usreMoney =  Double.parseDouble(tv_usreMoney);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    double sum = Utility.doubleSum(d1, usreMoney);
                    tv_money.setText(sum + "");
                    sh.setString("money", sum + "");
                    // RESULT_OK tells the caller that the recharge succeeded before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
				case -200003:
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Log.i("iii", msg.obj.toString());
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "充值失败");
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set on each click and read by the handler's 200003 case once the payment finishes.
     */
    String payMoney;
}
