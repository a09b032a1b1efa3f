/*
 * Sends two chosen star signs as a pairing request and shows the parsed reply on the shared result
 * screen. The submit listener turns each spinner's label into a code with Constants.getStarCode
 * and passes both, with product_type 2 and the serial number of product 405, to DataMgr.ceSuan.
 * The handler field receives the reply on the main thread, hides the progress dialog, and either
 * builds a CesuanResultInfo, with line-break tags stripped from each section's text, or shows a
 * toast.
 */
package com.zendetix.listfate.star.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.zendetix.listfate.base.activity.BaseActivity;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: 星座配对
 * </p>
 */
public class StarPDActivity extends BaseActivity {
    /**
     * Both spinners use the same adapter from initData; their selections go out as xingzuo and
     * xingzuo1 in that order.
     */
    @ViewInject(id = R.id.sp_nanstar)
    Spinner spNanStar;
    @ViewInject(id = R.id.sp_nvstar)
    Spinner spNvStar;
    @ViewInject(id = R.id.btn_submit)
    Button btnSubmit;

    /**
     * Built on the first submit and reused afterwards; the handler dismisses it on every reply.
     */
    private ProgressDialog dialog;

    @Override
    protected void setListener() {
        super.setListener();
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AjaxParams params = new AjaxParams();
                String xingzuo = Constants.getStarCode(spNanStar.getSelectedItem().toString());
                String xingzuo1 = Constants.getStarCode(spNvStar.getSelectedItem().toString());
                params.put("xingzuo", xingzuo);
                params.put("xingzuo1", xingzuo1);
                params.put("product_type", "2");

                // Without a serial number for product 405, nothing is sent and no dialog is shown.
                String pro_sn = Constants.getProductSN(405, "sn");
                if (Utility.isBlank(pro_sn)) {
                    Utility.showToast(context, "没有获取到产品编号");
                } else {
                    // The first click creates and shows the dialog in one call; later clicks
                    // re-show the kept instance.
                    if (dialog == null) {
                        dialog = ProgressDialog.show(context, null, null);
                        dialog.setCancelable(true);
                    } else {
                        dialog.show();
                    }

                    DataMgr.getInstance(context).ceSuan(pro_sn, params,
                            handler);
                }
            }
        });
    }

    /**
     * Bound to the main thread's looper because it is created with the activity. Codes other than
     * CESUAN_SUCCESS and CESUAN_FAIL only dismiss the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }

            switch (msg.what) {
                case DataMgr.CESUAN_SUCCESS:
                    // A success code with a null or blank body counts as a failure.
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Intent intent = new Intent(context, CesuanResultActivity.class);
                        // If the body is not a JSON object, the failure toast shows instead of
                        // the result screen.
                        CesuanResultInfo info = null;
                        // 解析返回结果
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
                            JSONArray ja = jo.optJSONArray("content");
                            if (ja != null && ja.length() != 0) {
                                List<LanMuInfo> content = new ArrayList<LanMuInfo>();
                                for (int i = 0; i < ja.length(); i++) {
                                    // A non-object element throws, as a body that is not an object.
                                    JSONObject j = ja.getJSONObject(i);
                                    LanMuInfo lanmu = new LanMuInfo();
                                    lanmu.setId(j.optString("id"));
                                    lanmu.setShow(j.optString("show"));
                                    lanmu.setTitle(j.optString("title"));
                                    // For example "a<br />b<br/>c" becomes "abc": both spellings
                                    // of the tag are removed, and the contains checks skip
                                    // replaceAll when neither appears. Other forms such as "<br>"
                                    // are left in the text.
                                    String con = j.optString("content");
                                    // 去掉内容中的换行标签
                                    if (!Utility.isBlank(con) && con.contains("<br />"))
                                        con = con.replaceAll("<br />", "");
                                    if (!Utility.isBlank(con) && con.contains("<br/>"))
                                        con = con.replaceAll("<br/>", "");

                                    lanmu.setContent(con);
                                    content.add(lanmu);
                                }
                                info.setContent(content);
                            }

                        } catch (JSONException e) {
                            // Returning here skips building the intent, so the result screen never
                            // opens with partly parsed info; the dialog was already dismissed at
                            // the top.
                            e.printStackTrace();
                            Utility.showToast(context, "测算失败");
                            return;
                        }
                        // The type 405 matches the product whose serial number was requested in
                        // the submit listener.
                        intent.putExtra("CesuanResultInfo", info);
                        intent.putExtra("type", 405);
                        intent.putExtra("title", "星座配对");
                        startActivity(intent);
                    } else {
                        Utility.showToast(context, "测算失败");
                    }
                    break;
                case DataMgr.CESUAN_FAIL:
                    // The reply's own text is shown when present, otherwise a generic failure
                    // message.
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "测算失败");
                    }
                    break;
            }

        }
    };


    @Override
    protected void initData() {
        super.initData();
        // Fixed title and icon; both spinners then share one adapter instance, so they list the
        // same signs.
        setTitle("星座配对", R.drawable.ic_peidui);
        ArrayAdapter<String> adapter = Utility.getSpinnerStarAdapter(context);
        spNanStar.setAdapter(adapter);
        spNvStar.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_starpd;
    }
}
