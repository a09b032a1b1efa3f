/*
 * Shows a ten-year reading for the TenYearInfo passed in the intent, then lets a logged-in user
 * pay to unlock the full text. initData reads the extras and calls getTenYearDetail. Its reply
 * arrives in handler, which stores the price, fills the header fields and builds the list. The
 * submit button checks login, balance and an optional VIP discount before asking the user to
 * confirm. The purchase reply arrives in handler2, which updates the stored balance and rebuilds
 * the header and list from the paid content. Both handlers write the shared ProgressDialog field
 * and the name and desctiption1 fields, and setHeaderView reads them.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.adapter.CesuanResultAdapter;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.entity.TenYearInfo;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyDialog;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：十年结果详细界面
 */
public class TenYearResultDetailActivity extends BaseActivity2 {

    /**
     * Passed in as the "TenYearInfo" extra; its getGone value keys the detail request and its
     * fields fill the header.
     */
    private TenYearInfo info;
    private String title;
    /**
     * Kept so handler2 can remove the previous header before it adds a new one.
     */
    private View header;
    private int type;
    /**
     * Shared progress dialog: created in getTenYearDetail or in the purchase confirm, and
     * dismissed by both handlers.
     */
    ProgressDialog dialog;
    private int color;
    /**
     * Set from the content entry with id "0" and shown as the header's name line.
     */
    String name;
    String desctiption;
    /**
     * Set from the content entry with id "1"; desctiption is built locally in setHeaderView
     * instead.
     */
    String desctiption1;
    /**
     * Price string from the detail reply. It stays null until handler gets a success, and the
     * submit click stops while it is blank.
     */
    private String price;
    /**
     * Built on the first affordable click and reused on later clicks.
     */
    private MyDialog myDialog;
    @ViewInject(id = R.id.act_tenYearDetail_listview)
    ListView listview;
    @ViewInject(id = R.id.act_tenYear_submit)
    Button btn_submit;
    @ViewInject(id = R.id.act_tenYear_price)
    TextView tv_price;

    @Override
    protected int getLayoutId() {
        return R.layout.act_tenyear_detail;
    }

    @Override
    protected void setListener() {
        super.setListener();
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored FTE_ID counts as not logged in, so the click opens LoginActivity
                // instead of buying.
                if (Utility.isBlank(sh.getString("FTE_ID"))) {
                    Intent i =
                            new Intent(context,
                                    LoginActivity.class);
                    startActivity(i);
                } else {
                    if (Utility.isBlank(price)) {
                        Utility.showToast(context, "没有获取到价格，请稍后再试");
                        return;
                    }
                    double user_money = 0;
                    double cartPrice = 0;
                    // Both the stored balance and the price are parsed. If either is not a number,
                    // the exception is printed and whatever values were parsed so far are
                    // compared.
                    try {
                        user_money = Double.parseDouble(sh.getString("money"));
                        cartPrice = Double.parseDouble(price);
                        if ("1".equals(sh.getString("is_vip"))) {
                            // VIP users pay price × (zhekou / 10): a price of 30 with zhekou 8
                            // gives 30 × 0.8 = 24.
                            cartPrice =
                                    Utility.doubleMultiply(
                                            cartPrice,
                                            Utility.doubleDivide(app.zhekou,
                                                    10.0));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The purchase dialog opens only when the balance covers the possibly
                    // discounted price; otherwise the recharge prompt opens.
                    if (user_money < cartPrice) {
                        notEnoughDialog();
                    } else {

                        if (myDialog == null) {
                            myDialog = new MyDialog(context);
                            myDialog.setTitleText("提示");
                            // The confirmation text captures cartPrice at the moment the dialog is
                            // first built.
                            myDialog.setText("确定购买？您将消费：" + cartPrice
                                    + "元；购买后，可在会员中心-消费记录查看。");
                            myDialog.setLeftButton("取消",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            myDialog.cancel();
                                        }
                                    });
                            myDialog.setRightButton("确定",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            myDialog.cancel();
                                            dialog = ProgressDialog.show(context, null, null);
                                            dialog.setCancelable(true);
                                            AjaxParams params = new AjaxParams();
                                            // Product id "6" identifies this purchase to the pay
                                            // endpoint, and the reply goes to handler2.
                                            params.put("product_id", "6");
                                            DataMgr.getInstance(context).getDate(
                                                    HttpHelper.OTHER_CESUAN_PAY,
                                                    params, handler2);
                                        }
                                    });
                        }
                        myDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Intent i = getIntent();
        info = (TenYearInfo) i.getSerializableExtra("TenYearInfo");
        title = i.getStringExtra("title");
        type = i.getIntExtra("type", 0);
        color = i.getIntExtra("color", 0);
        // A color extra of 0 means none was passed, so the title bar keeps its default color.
        if (color != 0) {
            tvTitleBarText.setTextColor(color);
        }
        setTitle(title, R.drawable.img_title_mgys_bg);

        // Loading starts as soon as the extras are read, because the request needs info.
        getTenYearDetail();
    }

    /**
     * 方法描述：设置HeaderView
     */
    private void setHeaderView() {
        // A new header is inflated on each call, so handler2 must remove the old one first or the
        // list would show two.
        header =
                LayoutInflater.from(context).inflate(
                        R.layout.view_tenyer_detail_header, null);
        TextView tv_description =
                (TextView) header
                        .findViewById(R.id.tenYearDetail_description);
        TextView tv_description1 =
                (TextView) header
                        .findViewById(R.id.tenYearDetail_description1);
        TextView tv_name =
                (TextView) header.findViewById(R.id.tenYearDetail_name);
        TextView tv_position =
                (TextView) header.findViewById(R.id.tenYearDetail_position);
        TextView tv1 = (TextView) header.findViewById(R.id.tenYearDetail_tv1);
        TextView tv2 = (TextView) header.findViewById(R.id.tenYearDetail_tv2);
        TextView tv3 = (TextView) header.findViewById(R.id.tenYearDetail_tv3);

        tv_position.setText(info.getId());
        tv1.setText(info.getNianlin());
        tv2.setText(info.getRiqi());
        tv3.setText(info.getGone());

        // Only the lead-in is built here; the rest of the sentence comes from desctiption1 in the
        // second text view.
        desctiption = "您的" + info.getMingcheng() + ",处于";
        // name and desctiption1 must already be set from a reply, so both handlers call this after
        // their content loop.
        tv_name.setText(name);
        tv_description.setText(desctiption);
        tv_description1.setText(desctiption1);

        // Both handlers add the header before calling setAdapter, which older ListView versions
        // require.
        listview.addHeaderView(header);
    }

    /**
     * 方法描述：余额不足弹框
     */
    private void notEnoughDialog() {
        // A new dialog is built on each call; inside the listeners, this local variable hides the
        // progress dialog field.
        MyDialog dialog = new MyDialog(context);
        dialog.setTitleText("提示");
        dialog.setText("您的账户余额不足，需先充值才可以测算!");
        dialog.setLeftButton("取消", new View.OnClickListener() {// 取消
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setRightButton("确定", new View.OnClickListener() {// 确定充值
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 进入充值界面
                        Intent i =
                                new Intent(context, RechargeActivity.class);
                        startActivity(i);
                    }
                });
        dialog.show();
    }

    public void getTenYearDetail() {
        // The first call creates the progress dialog, and later calls show the same one again.
        if (dialog == null) {
            dialog = ProgressDialog.show(context, null, null);
            dialog.setCancelable(true);
        } else {
            dialog.show();
        }
        AjaxParams params = new AjaxParams();
        // The request is keyed by the value getGone returns, which the header's third text view
        // also shows.
        params.put("gong_name", info.getGone());
        DataMgr.getInstance(context).getDate(HttpHelper.GET_TEN_YEAR_DETAIL,
                params, handler);
    }

    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            // Dismissed before any branch, so the spinner closes on failure, on success and on any
            // other what code.
            dialog.dismiss();

            switch (msg.what) {
            // what 3 is the failure code: the server's message is shown if there is one, otherwise
            // a generic toast.
            case 3:
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                    Utility.showToast(context, msg.obj.toString());
                } else {
                    Utility.showToast(context, "查看失败");
                }
                break;

            // what 1 carries the JSON reply with the price and a content array.
            case 1:
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        // Stored for the submit click; a missing key gives an empty string, which
                        // keeps purchases blocked.
                        price = jo.optString("price");
                        String text = "幸福开运价：" + price + "元";
                        if ("1".equals(sh.getString("is_vip"))) {
                            text += "，蓝钻会员可享" + app.zhekou + "折优惠";
                        }
                        tv_price.setText(text);
                        JSONArray ja = jo.optJSONArray("content");
                        // With no content, the price text is still shown but no header or list is
                        // built.
                        if (ja == null || ja.length() == 0) {
                            return;
                        }

                        List<LanMuInfo> list = new ArrayList<LanMuInfo>();

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j = ja.getJSONObject(i);
                            String id = j.optString("id");
                            String con = Utility.formartString(j.optString("content"));
                            // Entries with ids "0" and "1" go to the header and every other entry
                            // becomes a list row, so a reply with three entries gives one row.
                            if ("0".equals(id)) {
                                name = con;
                            } else if ("1".equals(id)) {
                                desctiption1 = con;
                            } else {
                                LanMuInfo lanmu = new LanMuInfo();
                                lanmu.setId(id);
                                lanmu.setShow(j.optString("show"));
                                lanmu.setTitle(j.optString("title"));
                                lanmu.setContent(con);
                                list.add(lanmu);
                            }
                        }
                        // The third argument is true here and false in handler2 after purchase.
                        CesuanResultAdapter adapter =
                                new CesuanResultAdapter(context, list, true);
                        setHeaderView();
                        listview.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.showToast(context, "测算失败");
                }

                break;

            default:
                break;
            }

        }

    };

    Handler handler2 = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            switch (msg.what) {
            case 3:
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                    Utility.showToast(context, msg.obj.toString());
                } else {
                    Utility.showToast(context, "付费失败");
                }
                break;

            case 1:
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                    try {

                        JSONObject jo = new JSONObject(msg.obj.toString());
                        // The balance from the reply replaces the stored one, so the next balance
                        // check uses it.
                        String money = jo.optString("user_money");
                        sh.setString("money", money);

                        JSONArray ja = jo.optJSONArray("content");

                        List<LanMuInfo> list = new ArrayList<LanMuInfo>();

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j = ja.getJSONObject(i);
                            String id = j.optString("id");
                            String con = Utility.formartString(j.optString("content"));
                            if ("0".equals(id)) {
                                name = con;
                            } else if ("1".equals(id)) {
                                desctiption1 = con;
                            } else {
                                LanMuInfo lanmu = new LanMuInfo();
                                lanmu.setId(id);
                                lanmu.setShow(j.optString("show"));
                                lanmu.setTitle(j.optString("title"));
                                lanmu.setContent(con);
                                list.add(lanmu);
                            }
                        }
                        // Removes the header added earlier before setHeaderView inflates a new
                        // one.
                        listview.removeHeaderView(header);
                        CesuanResultAdapter adapter =
                                new CesuanResultAdapter(context, list, false);
                        setHeaderView();
                        listview.setAdapter(adapter);
                        // Hides the layout with this id once the paid content is shown.
                        findViewById(R.id.act_cesuanResult_layout)
                                .setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.showToast(context, "付费失败");
                }
                break;

            default:
                break;
            }

        }

    };
}
