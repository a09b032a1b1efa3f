/*
 * Lets the user pick a sign for each of ten planets, sends the choices as one calculation request,
 * and opens the shared result screen with the parsed reply. The submit listener maps each
 * spinner's selected label to a code through Constants.getStarCode and passes the parameters to
 * DataMgr.ceSuan together with the handler field. That handler receives the reply, hides the
 * progress dialog, and either fills a CesuanResultInfo for CesuanResultActivity or shows a toast.
 * A second button sends the user to the message center or to login, depending on the stored
 * FTE_ID.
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
import com.zendetix.listfate.base.activity.MessageCenterActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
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
 * <p>
 * Title: 个人星盘解析
 * </p>
 * <p>
 * Description: 占卜页面
 */
public class StarJXActivity extends BaseActivity {
    @ViewInject(id = R.id.sp_taiyang)
    Spinner spTaiyang;
    @ViewInject(id = R.id.sp_yueliang)
    Spinner spYueliang;
    @ViewInject(id = R.id.sp_shuixing)
    Spinner spShuixing;
    @ViewInject(id = R.id.sp_jinxing)
    Spinner spJinxing;
    @ViewInject(id = R.id.sp_huoxing)
    Spinner spHuoxing;
    @ViewInject(id = R.id.sp_muxing)
    Spinner spMuxing;
    @ViewInject(id = R.id.sp_tuxing)
    Spinner spTuxing;
    @ViewInject(id = R.id.sp_tianwangxing)
    Spinner spTianwangxing;
    @ViewInject(id = R.id.sp_haiwangxing)
    Spinner spHaiwangxing;
    @ViewInject(id = R.id.sp_mingwangxing)
    Spinner spMingwangxing;
    @ViewInject(id = R.id.btn_submit)
    Button btnSubmit;
    @ViewInject(id = R.id.act_starjx_asking)
    Button asking;

    /**
     * Stays null until the first submit and is then kept and re-shown on later clicks, which is
     * why the handler checks it for null before dismissing.
     */
    private ProgressDialog dialog;

    @Override
    protected void setListener() {
        super.setListener();
        // A user with a non-blank FTE_ID in the shared store sh goes to the message center and
        // anyone else to the login screen; the intent field is reassigned on each click.
        asking.setOnClickListener(new View.OnClickListener() {
            Intent intent;

            @Override
            public void onClick(View v) {
                if (!Utility.isBlank(sh.getString("FTE_ID"))) {
                    intent = new Intent(context, MessageCenterActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AjaxParams params = new AjaxParams();
                // Relies on initData having given every spinner a non-empty adapter, since
                // getSelectedItem returns null for an empty spinner and toString would then throw.
                params.put("taiyang", Constants.getStarCode(spTaiyang.getSelectedItem().toString()));
                params.put("yueliang", Constants.getStarCode(spYueliang.getSelectedItem().toString()));
                params.put("shuixing", Constants.getStarCode(spShuixing.getSelectedItem().toString()));
                params.put("jinxing", Constants.getStarCode(spJinxing.getSelectedItem().toString()));
                params.put("huoxing", Constants.getStarCode(spHuoxing.getSelectedItem().toString()));
                params.put("muxing", Constants.getStarCode(spMuxing.getSelectedItem().toString()));
                params.put("tuxing", Constants.getStarCode(spTuxing.getSelectedItem().toString()));
                params.put("tianwangxing", Constants.getStarCode(spTianwangxing.getSelectedItem().toString()));
                params.put("haiwangxing", Constants.getStarCode(spHaiwangxing.getSelectedItem().toString()));
                params.put("minwangxing", Constants.getStarCode(spMingwangxing.getSelectedItem().toString()));
                params.put("product_type", "2");

                // The serial number of product 401 is looked up first; if it is blank, nothing is
                // sent and no dialog appears, so the user only sees the toast.
                String pro_sn = Constants.getProductSN(401, "sn");
                if (Utility.isBlank(pro_sn)) {
                    Utility.showToast(context, "没有获取到产品编号");
                } else {
                    // ProgressDialog.show both builds and displays the dialog, so only later
                    // clicks need show on the kept instance. Because it is cancelable, the user
                    // can close it with back while the request keeps running, and its reply is
                    // still handled.
                    if (dialog == null) {
                        dialog = ProgressDialog.show(context, null, null);
                        dialog.setCancelable(true);
                    } else {
                        dialog.show();
                    }

                    // The handler treats CESUAN_SUCCESS as success with a JSON body and CESUAN_FAIL as
                    // failure with an optional text.
                    DataMgr.getInstance(context).ceSuan(pro_sn, params, handler);
                }

            }
        });
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread, and its code may touch views and start activities. Overriding
     * dispatchMessage rather than handleMessage sends every message straight into this switch.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Dismissed for every message, success or failure, before the reply is examined.
            if (dialog != null) {
                dialog.dismiss();
            }

            switch (msg.what) {
                case DataMgr.CESUAN_SUCCESS:
                    // A success code with a null or blank body is reported as a failure.
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Intent intent = new Intent(context, CesuanResultActivity.class);
                        CesuanResultInfo info = null;
                        // 解析返回结果

                        try {
                            JSONObject jo = new JSONObject(msg.obj.toString());
                            info = new CesuanResultInfo();
                            // optString returns an empty string for a missing key, so absent
                            // fields arrive as empty strings rather than null.
                            info.setRealname(jo.optString("realname"));
                            info.setSex(jo.optString("sex"));
                            info.setBirthday(jo.optString("birthday"));
                            info.setCalendar(jo.optString("calendar"));
                            info.setIs_leapmonth(jo.optString("is_leapmonth"));
                            info.setNeed_pay(jo.optString("need_pay"));
                            info.setPrice(jo.optString("price"));
                            // optJSONArray gives null when content is missing or not an array;
                            // then, as when the array is empty, setContent is skipped.
                            JSONArray ja = jo.optJSONArray("content");
                            if (ja != null && ja.length() != 0) {
                                List<LanMuInfo> content = new ArrayList<LanMuInfo>();
                                for (int i = 0; i < ja.length(); i++) {
                                    // getJSONObject throws when an element is not an object, which
                                    // ends the parsing at that element.
                                    JSONObject j = ja.getJSONObject(i);
                                    LanMuInfo lanmu = new LanMuInfo();
                                    lanmu.setId(j.optString("id"));
                                    lanmu.setShow(j.optString("show"));
                                    lanmu.setTitle(j.optString("title"));
                                    lanmu.setContent(j.optString("content"));
                                    content.add(lanmu);
                                }
                                info.setContent(content);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The result screen gets the parsed info, the product number 401 that
                        // matches the serial lookup, and the fixed title.
                        intent.putExtra("CesuanResultInfo", info);
                        intent.putExtra("type", 401);
                        intent.putExtra("title", "个人星盘解析");
                        startActivity(intent);
                    } else {
                        Utility.showToast(context, "测算失败");
                    }


                    break;
                // A failure reply may carry its own text, which is shown as is; otherwise a
                // generic failure toast appears.
                case DataMgr.CESUAN_FAIL:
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
        setTitleImgResource(R.drawable.ic_starjx_title);
        // One adapter instance backs all ten spinners, so they offer the same labels that
        // Constants.getStarCode later turns into codes.
        ArrayAdapter<String> adapter = Utility.getSpinnerStarAdapter(context);
        spTaiyang.setAdapter(adapter);
        spYueliang.setAdapter(adapter);
        spShuixing.setAdapter(adapter);
        spJinxing.setAdapter(adapter);
        spHuoxing.setAdapter(adapter);
        spMuxing.setAdapter(adapter);
        spTuxing.setAdapter(adapter);
        spTianwangxing.setAdapter(adapter);
        spHaiwangxing.setAdapter(adapter);
        spMingwangxing.setAdapter(adapter);
    }


    /**
     * Layout that holds the ids named in the ViewInject fields above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_starjx;
    }
}
