/*
 * Shows the reading results carried in a CesuanResultInfo intent extra as a list and decides
 * whether the buy bar with its price is visible. Pressing buy checks login, then compares the
 * stored balance with the price, reduced for VIP users. It then either offers a recharge or
 * confirms and sends a pay request through DataMgr, whose replies reach the handler. A success
 * reply stores the new balance, replaces the list with the returned items and hides the buy bar. A
 * failure reply shows a toast.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.adapter.CesuanResultAdapter;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyDialog;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * 
  * 类名： CesuanResultActivity
  * 
  * 功能： 测算
  *
 */
public class CesuanResultActivity extends BaseActivity2{
    /**
     * Filled from the layout through afinal's ViewInject annotation.
     */
    @ViewInject(id = R.id.act_cesuanResult_layout)
    ViewGroup buy_layout;
    
    @ViewInject(id = R.id.act_cesuanResult_submit)
    Button btn_submit;
    
    @ViewInject(id = R.id.act_cesuanResult_listview)
    ListView lv_result;
    
    @ViewInject(id = R.id.act_cesuan_price)
    TextView tv_price;
    
    /**
     * Created only when a purchase is confirmed. Both handler cases dismiss it.
     */
    ProgressDialog dialog;
    
    
    CesuanResultInfo cesuan ;
    

    private CesuanResultAdapter adapter;
    private MyDialog myDialog;
    private String title;
    private int type;
    
    /**
     * Case 1 carries a JSON reply as msg.obj. Case 3 carries an optional error text. Other codes
     * are ignored.
     */
    Handler handler = new Handler(){
        public void dispatchMessage(android.os.Message msg) {
            switch(msg.what){
            case 1:
                dialog.dismiss();
                
                try {
                    JSONObject jo = new JSONObject(msg.obj.toString());
                   
                    // Updates the stored balance, so the next balance check uses the value the
                    // server reports.
                    String money = jo.optString("user_money");
                    if(!Utility.isBlank(money)){
                        sh.setString("money", money);
                    }
                    jo.optString("content");
                    Utility.getStringDate("yyyy-MM-dd HH:mm");
                    
                    // A missing or empty content array leaves the list and the buy bar as they
                    // were.
                    JSONArray ja = jo.optJSONArray("content");
                    if(null != ja && ja.length() != 0){
                        List<LanMuInfo> content = new ArrayList<LanMuInfo>();
                        for(int i=0;i<ja.length();i++){
                            JSONObject j =  ja.getJSONObject(i);
                            LanMuInfo lanmu = new LanMuInfo();
                            lanmu.setId(j.optString("id"));
                            lanmu.setShow(j.optString("show"));   
                            lanmu.setTitle(j.optString("title"));
                            String c = j.optString("content");
                            // Each item's text passes through Utility.formartString before it is
                            // stored for display.
                            c = Utility.formartString(c);
                            lanmu.setContent(c);
                            content.add(lanmu);
                        }
                        adapter.setList(content, false);
                        adapter.notifyDataSetChanged();
                        // After paid content arrives, the buy bar is hidden so it cannot be bought
                        // again from this screen.
                        buy_layout.setVisibility(View.GONE);
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                dialog.dismiss();
                // Shows the reply text when there is any, otherwise a generic failure message.
                if(null != msg.obj && !Utility.isBlank(msg.obj.toString())){
                    Utility.showToast(context, msg.obj.toString());
                }else{
                    Utility.showToast(context, "付费查看失败");
                }
                break;
            }
        };
    };
    
    
    @Override
    protected int getLayoutId() {
        return R.layout.act_cesuan_result;
    }
    
    @Override
    protected void setListener() {
        super.setListener();
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank stored FTE_ID is treated as logged out and opens LoginActivity instead
                // of buying.
                if(Utility.isBlank(sh.getString("FTE_ID"))){
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }else {
                    //判断用户余额
                    double money = 0;
                    double price = 0;
                    try {
                        money = Double.parseDouble(sh.getString("money"));
                        price = Double.parseDouble(cesuan.getPrice());
                        if("1".equals(sh.getString("is_vip"))){
                            // zhekou is a discount out of 10. Price 10 with zhekou 8 gives 10 × (8
                            // / 10) = 8.0.
                            price = Utility.doubleMultiply(price, Utility.doubleDivide(app.zhekou,10));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The balance is compared with the price paid, after any VIP discount.
                    if(money < price){
                        notEnoughDialog();
                    } else {
                        // The same discounted amount is computed again for the confirmation text.
                        double xiaofei = 0;
                        try {
                            xiaofei = Double.parseDouble(cesuan.getPrice());
                            if("1".equals(sh.getString("is_vip"))){
                                xiaofei = Utility.doubleMultiply(xiaofei, Utility.doubleDivide(app.zhekou,10));
                            }
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                      //弹出确认对话框
                        myDialog=new MyDialog(context);
                        myDialog.setTitleText("提示");
                        myDialog.setText("确定购买？您将消费："+xiaofei+"元；购买后，可在会员中心-消费记录查看。");
                        myDialog.setLeftButton("取消",new
                                View.OnClickListener(){
                                    
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.cancel();
                                    }
                            
                                });
                        myDialog.setRightButton("确定",new
                                View.OnClickListener(){
                                    
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.cancel();
                                        //加载对话框
                                        dialog = ProgressDialog.show(context, null, null);
                                        // Cancelable, so the back key can dismiss the spinner
                                        // while the request is pending.
                                        dialog.setCancelable(true);  
                                        // These four types pay through OTHER_CESUAN_PAY with no
                                        // suffix. Every other type appends the product sn that
                                        // Constants.getProductSN returns for the type.
                                        if(type == 104 || type == 110 || type == 204 || type == 302){
                                            DataMgr.getInstance(context).getDate(HttpHelper.OTHER_CESUAN_PAY,null, handler);  
                                        }else {
                                            DataMgr.getInstance(context).getDate(HttpHelper.PAY_SEE_ESSAY+Constants.getProductSN(type,"sn"),null, handler); 
                                        }
                                    }
                            
                                });
                        myDialog.show();
                    }
                }
                
            }
        });
    }
    
    
    
    /**
     * Passed to the adapter. It starts true and becomes false when opened from consumption history
     * or when the content is marked free.
     */
    private boolean isShow = true;
    
    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // A color of 0 keeps the layout's title color. A missing titleImg falls back to
        // img_title_lahy_bg.
        int color = intent.getIntExtra("color", 0);
        int titleImg = intent.getIntExtra("titleImg", R.drawable.img_title_lahy_bg);
        if(color != 0 ){
            tvTitleBarText.setTextColor(color);
        }
        String from = intent.getStringExtra("from");
        cesuan =  (CesuanResultInfo)intent.getSerializableExtra("CesuanResultInfo");
        // When opened from the consumption record, the buy bar is hidden and a header with sex,
        // birthday, birth time and price is added. It is added before setAdapter, which older
        // ListView versions require.
        if("xiaofei".equals(from)){
            buy_layout.setVisibility(View.GONE);
            isShow = false;
            View headerView = LayoutInflater.from(context).inflate(R.layout.view_cesuan_info, null);
            TextView tv_sex = (TextView) headerView.findViewById(R.id.view_cesuan_sex);
            TextView tv_bir = (TextView) headerView.findViewById(R.id.view_cesuan_bir);
            TextView tv_time = (TextView) headerView.findViewById(R.id.view_cesuan_time);
            TextView tv_price = (TextView) headerView.findViewById(R.id.view_cesuan_price);
            tv_sex.setText("性别："+cesuan.getSex());
            tv_bir.setText("生日："+cesuan.getBirthday());
            tv_time.setText("生时："+cesuan.getBirthdayTime());
            tv_price.setText("消费价格："+cesuan.getPrice());
            lv_result.addHeaderView(headerView);
        }
        title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 0);
        setTitle(title,titleImg);
        try {
            List<LanMuInfo> dataList = cesuan.getContent();
            String text = "幸福开运价："+cesuan.getPrice()+"元";
            if("1".equals(sh.getString("is_vip"))){
                text = text + "，蓝钻会员可享"+app.zhekou+"折优惠";
            }
            // With the four special types, the buy bar is hidden when isBlue is true and shows the
            // price otherwise. Other types show the price only when need_pay is "1". An empty or
            // null list hides the bar and sets no adapter.
            if(null != dataList && dataList.size()>0){
                if(type == 104 || type == 110  || type == 204 || type == 302){
                    if(intent.getBooleanExtra("isBlue", false)){
                        isShow = false;
                        buy_layout.setVisibility(View.GONE);
                    } else {
                        isShow = true;
                        tv_price.setText(text);
                    }
                } else {
                    if("1".equals(cesuan.getNeed_pay())){
                        isShow = true;
                        tv_price.setText(text);
                    } else {
                        isShow = false;
                        buy_layout.setVisibility(View.GONE);
                    }
                }
                adapter = new CesuanResultAdapter(context, dataList,isShow);
                // Types above 400 make the adapter show stars, for example 401 but not 400.
                if(type > 400){
                    adapter.setShowStar(true);
                }
                lv_result.setAdapter(adapter);
            } else {
                buy_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 
     * Description: 余额不足
     */
    private void notEnoughDialog(){
        // Confirming dismisses the dialog and opens RechargeActivity. The purchase is not resumed
        // afterwards, so the user must press buy again after recharging.
        final MyDialog dialog = new MyDialog(context);
        dialog.setTitleText("提示");
        dialog.setText("您的账户余额不足，需先充值才可以测算!");
        dialog.setLeftButton("取消", new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton("确定", new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, RechargeActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }
    
    
    
}
