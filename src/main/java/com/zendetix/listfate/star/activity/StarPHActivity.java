/*
 * Requests a list of items for one chosen star sign and hands them to StarResultActivity. The
 * title and type arrive in the starting intent, are read in initData, and are passed on unchanged
 * to the result screen. On submit, the sign code, the serial number of product 406 as cid and
 * fixed paging values go to DataMgr.getDate for HttpHelper.GET_XZYS. The handler parses the JSON
 * array reply into XZYSResultInfo objects, stores the list on the shared app object and opens the
 * result screen, or shows a toast.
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
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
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
 * Title: 星座排行
 * </p>
 */
public class StarPHActivity extends BaseActivity {
    @ViewInject(id = R.id.sp_star)
    Spinner spStar;
    @ViewInject(id = R.id.btn_submit)
    Button btnSubmit;
    @ViewInject(id = R.id.act_starph_star)
    Button btn_star;

    private ProgressDialog dialog;
    /**
     * Both title and type are copied from the starting intent in initData and forwarded as extras
     * when the result screen opens.
     */
    private String title;
    private int type;


    @Override
    protected void setListener() {
        super.setListener();
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AjaxParams params = new AjaxParams();
                // The chosen sign's code is sent as xingzuo, as 星座配对 sends its signs.
                params.put("xingzuo", Constants.getStarCode(spStar.getSelectedItem().toString()));
                // Product 406's serial number is required before anything is sent, and it also
                // becomes the cid parameter below.
                String sn = Constants.getProductSN(406, "sn");
                if (Utility.isBlank(sn)) {
                    Utility.showToast(context, "没有获取到产品编号");
                } else {
                    if (dialog == null) {
                        dialog = ProgressDialog.show(context, null, null);
                        dialog.setCancelable(true);
                    } else {
                        dialog.show();
                    }
                    // Only the first page of 20 items is ever requested, since page and page_num
                    // are fixed.
                    params.put("cid", sn);
                    params.put("page", "1");
                    params.put("page_num", "20");
                    // The parameters and URL are kept on the shared app object as well as sent, so
                    // the request that produced the list stays available after this screen.
                    app.params = params;
                    app.url = HttpHelper.GET_XZYS;

                    DataMgr.getInstance(context).getDate(HttpHelper.GET_XZYS, params, handler);
                }
            }
        });

        // This button only shows a toast; no screen is opened.
        btn_star.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.showToast(context, "进入星座之最");
            }
        });
    }

    /**
     * Code 1 is handled as success and code 3 as failure; any other code only dismisses the
     * dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }

            switch (msg.what) {
                case 1:

                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        // 解析返回结果
                        try {
                            // The body must be a JSON array of objects; a top-level object or a
                            // non-object element throws and ends in the failure toast.
                            JSONArray ja = new JSONArray(msg.obj.toString());
                            List<XZYSResultInfo> list = new ArrayList<XZYSResultInfo>();
                            JSONObject jo;
                            for (int i = 0; i < ja.length(); i++) {
                                jo = ja.getJSONObject(i);
                                XZYSResultInfo info = new XZYSResultInfo();
                                info.setCid(jo.optString("cid"));
                                info.setId(jo.optString("id"));
                                info.setTid(jo.optString("tid"));
                                info.setTitle(jo.optString("title"));
                                info.setCreate_time(jo.optString("create_time"));
                                info.setImg_url(jo.optString("img_url"));
                                info.setContent(jo.optString("content"));
                                list.add(info);
                            }
                            // An empty array such as [] yields an empty list, so a toast appears
                            // instead of the result screen.
                            if (list.size() == 0) {
                                Utility.showToast(context, "没有获取到数据");
                                return;
                            }

                            // The list travels through app rather than the intent;
                            // StarResultActivity gets only type and title as extras.
                            app.list = list;
                            Intent intent = new Intent(context, StarResultActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.showToast(context, "获取数据失败");
                        }
                    } else {
                        Utility.showToast(context, "获取数据失败");
                    }
                    break;

                case 3:

                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "获取数据失败");
                    }
                    break;
            }

        }
    };



    @Override
    protected void initData() {
        super.initData();
        title = getIntent().getStringExtra("title");
        // The type falls back to 0 and the title to null when the starting intent lacks them.
        type = getIntent().getIntExtra("type", 0);
        setTitle(title, R.drawable.ic_paihang);

        ArrayAdapter<String> adapter = Utility.getSpinnerStarAdapter(context);
        spStar.setAdapter(adapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_starph;
    }
}
