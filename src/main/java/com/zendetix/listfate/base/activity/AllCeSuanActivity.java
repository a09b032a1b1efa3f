/*
 * Shows a grid of 37 fortune-telling tools and routes each tap by its position. The icon array,
 * the label array and the click switch all share one index, so their order must stay aligned. Most
 * positions open WebActivity with a page address, three open native screens, and positions 20 and
 * 21 fetch an article list through DataMgr. That list comes back as a message to the handler,
 * which dismisses the progress dialog, parses the JSON into XZYSResultInfo items and opens
 * StarResultActivity. The answer icon opens the message center when a stored FTE_ID exists,
 * otherwise the login screen.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendetix.listfate.base.adapter.MyAdapter;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.info.activity.LoginActivity;
import com.zendetix.listfate.star.activity.StarResultActivity;
import com.zendetix.listfate.zodiac.activity.ZhiActivity;
import com.zendetix.listfate.zodiac.activity.ZodiacActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCeSuanActivity extends BaseActivity {

    @ViewInject(id = R.id.act_all_gv)
    GridView gv;
    @ViewInject(id = R.id.act_all_answer)
    ImageView iv_answer;
    /**
     * Page address chosen by the latest grid tap; it is set and read within the same click, after
     * the switch.
     */
    String url;
    /**
     * Article type (501 or 502) of the latest article request; the handler reads it only when the
     * reply arrives, so it must be set before the request is sent.
     */
    private int tType;
    /**
     * Created on the first article request and reused for later ones; the handler dismisses it on
     * every message it receives.
     */
    private ProgressDialog dialog;
    /**
     * Labels filled in initData; a grid position indexes straight into it, so it needs one entry
     * for each case of the click switch.
     */
    private String[] arrayOfStrings;
    /**
     * Label of the latest tapped item, sent as the "title" extra to whichever screen opens.
     */
    String title;

    @Override
    protected int getLayoutId() {
        return R.layout.act_all_cesuan;
    }
    @Override
    protected void setListener() {
        super.setListener();
        iv_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-blank stored FTE_ID counts as logged in; otherwise the login screen is
                // opened with action "message" as an extra.
                if (!Utility.isBlank((sh.getString("FTE_ID")))) {
                    Intent intent = new Intent(context, MessageCenterActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent=new Intent(context,LoginActivity.class);
                    intent.putExtra("action","message");
                    startActivity(intent);
                }
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before the switch so that every branch, including those that return early,
                // passes the tapped label on.
                title = arrayOfStrings[position];
                // Positions 3, 24 and 25 open native screens with type codes 509, 510 and 504;
                // positions 20 and 21 request articles; each other position sets url and breaks to
                // the WebActivity launch below. Example: position 4 sets the calendar page and
                // opens WebActivity titled "万年历".
                switch (position) {
                    case 0:
                        url = "http://cesuan.example/site/m/xingmingceshi.html";
                        break;
                    case 1:
                        url = "http://cesuan.example/site/m/xingmingwuge.html";
                        break;
                    case 2:
                        url = "http://cesuan.example/site/m/xingmingpeidui.html";
                        break;
                    case 3:
                        Intent intent=new Intent(AllCeSuanActivity.this,ZhiActivity.class);
                        intent.putExtra("type",509);
                        intent.putExtra("title",title);
                        startActivity(intent);
                        return;
                    case 4:
                        url = "http://cesuan.example/site/m/wannianli.html";
                        break;
                    case 5:
                        url = "http://cesuan.example/site/m/huangdaojiri.html";
                        break;
                    case 6:
                        url = "http://cesuan.example/site/m/minsuyuncheng.html";
                        break;
                    case 7:
                        url = "http://cesuan.example/site/m/zaixianqiming.html";
                        break;
                    case 8:
                        url = "http://cesuan.example/site/m/shengxiaowenzhang.html";
                        break;
                    case 9:
                        url = "http://cesuan.example/site/m/zhugecezi.html";
                        break;
                    case 10:
                        url = "http://cesuan.example/site/m/shengrimima.html";
                        break;
                    case 11:
                        url = "http://cesuan.example/site/m/shengrihuayuyu.html";
                        break;
                    case 12:
                        url = "http://cesuan.example/site/m/zhiwensuanming.html";
                        break;
                    case 13:
                        url = "http://cesuan.example/site/m/yantiaojixiong.html";
                        break;
                    case 14:
                        url = "http://cesuan.example/site/m/taluoceshi.html";
                        break;
                    case 15:
                        url = "http://cesuan.example/site/m/cezisuanming.html";
                        break;
                    case 16:
                        url = "http://cesuan.example/site/m/jiajufengshui.html";
                        break;
                    case 17:
                        url = "http://cesuan.example/site/m/xuexingwenzhang.html";
                        break;
                    case 18:
                        url = "http://cesuan.example/site/m/chouqianzhanbu.html";
                        break;
                    case 19:
                        url = "http://cesuan.example/site/m/QQ.html";
                        break;
                    case 20:
                        // tType is stored before the request because the handler passes it to
                        // StarResultActivity once the reply arrives; 501 goes with label index 20
                        // and 502 with index 21.
                        tType = 501;
                        getArticle(tType,HttpHelper.GET_SXXX);
                        return;
                    case 21:
                        tType = 502;
                        getArticle(tType,HttpHelper.GET_SXXX);
                        return;
                    case 22:
                        url = "http://cesuan.example/site/m/shengxiaopeidui.html";
                        break;
                    case 23:
                        url = "http://cesuan.example/site/m/shengxiaoxuexing.html";
                        break;
                    case 24:
                        Intent intent1=new Intent(context,ZhouGonJieMengActivity.class);
                        intent1.putExtra("type",510);
                        intent1.putExtra("title",title);
                        startActivity(intent1);
                        return;
                    case 25:
                        Intent intent2=new Intent(AllCeSuanActivity.this,ZodiacActivity.class);
                        intent2.putExtra("type",504);
                        intent2.putExtra("title",title);
                        startActivity(intent2);
                        return;
                    case 26:
                        url = "http://cesuan.example/site/m/xuexingpeidui.html";
                        break;
                    case 27:
                        url = "http://cesuan.example/site/m/shoujihao.html";
                        break;
                    case 28:
                        url = "http://cesuan.example/site/m/chepaihao.html";
                        break;
                    case 29:
                        url = "http://cesuan.example/site/m/wuxingxiangke.html";
                        break;
                    case 30:
                        url = "http://cesuan.example/site/m/wuxingquesha.html";
                        break;
                    case 31:
                        url = "http://cesuan.example/site/m/shengnanshengnv.html";
                        break;
                    case 32:
                        url = "http://cesuan.example/site/m/shenglijixiong.html";
                        break;
                    case 33:
                        url = "http://cesuan.example/site/m/jintian.html";
                        break;
                    case 34:
                        url = "http://cesuan.example/site/m/jishi.html";
                        break;
                    case 35:
                        url = "http://cesuan.example/site/m/jeiqi.html";
                        break;
                    case 36:
                        url = "http://cesuan.example/site/m/shouxiang.html";
                        break;
                }
                // Only cases that break reach this launch; the native-screen and article cases
                // have already returned.
                Intent it = new Intent(context, WebActivity.class);
                it.putExtra("url", url);
                it.putExtra("title",title);
                startActivity(it);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // 37 icons; the icon at index i is shown with label i by MyAdapter and handled by case i
        // of the click switch.
        int[] icon={R.drawable.ic_csdq1,R.drawable.ic_csdq2,R.drawable.ic_csdq3,R.drawable.ic_csdq4,R.drawable.ic_csdq5,
                R.drawable.ic_csdq6,R.drawable.ic_csdq7,R.drawable.ic_csdq8,R.drawable.ic_csdq9,R.drawable.ic_csdq10,
                R.drawable.ic_csdq11,R.drawable.ic_csdq12,R.drawable.ic_csdq13,R.drawable.ic_csdq14,R.drawable.ic_csdq15,
                R.drawable.ic_csdq16,R.drawable.ic_csdq17,R.drawable.ic_csdq18,R.drawable.ic_csdq19,R.drawable.ic_csdq20,
                R.drawable.ic_csdq21,R.drawable.ic_csdq22,R.drawable.ic_csdq23,R.drawable.ic_csdq24,R.drawable.ic_csdq25,
                R.drawable.ic_csdq26,R.drawable.ic_csdq27,R.drawable.ic_csdq28,R.drawable.ic_csdq29,R.drawable.ic_csdq30,
                R.drawable.ic_csdq31,R.drawable.ic_csdq32,R.drawable.ic_csdq33,R.drawable.ic_csdq34,R.drawable.ic_csdq35,
                R.drawable.ic_csdq36, R.drawable.ic_csdq37};
        // Label order matches the switch cases, e.g. index 24 "周公解梦" opens ZhouGonJieMengActivity
        // with type 510.
        arrayOfStrings=new String[]{"姓名测试","姓名五格","姓名配对","痣相占卜","万年历",
                "黄道吉日","民俗运程","在线起名","生肖文章","诸葛测字",
                "生日密码","生日花语","指纹算命","眼跳吉凶","塔罗测试",
                "测字算命","家居风水","血型文章","抽签占卜","QQ号测试",
                "生肖运势","生肖性格","生肖配对","生肖血型","周公解梦",
                "血型性格","血型配对","手机测吉凶","车牌测吉凶","五行相克",
                "五行缺啥","生男生女","生理吉凶","历史今天","吉时查询",
                "节气查询","手相算命"};
        // The title bar shows only this image; text and right icon are hidden.
        setTitleImgResource(R.drawable.ic_title_cesuan);
        MyAdapter ma=new MyAdapter(context, icon,arrayOfStrings);
        gv.setAdapter(ma);
    }
    /**
     * Receives DataMgr replies: what 1 means success with a JSON body in obj, what 3 means failure
     * with an optional message in obj, and any other code only closes the dialog.
     */
    Handler handler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // Dismissed first so the dialog closes on every outcome, including the early returns
            // below.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 3:
                    // Shows the server's message when obj has non-blank text, otherwise a generic
                    // failure toast.
                    if(msg.obj!=null &&!Utility.isBlank(msg.obj.toString()))
                        Utility.showToast(context, msg.obj.toString());
                    else
                        Utility.showToast(context, "获取数据失败");
                    break;
                case 1://成功

                    // A null or blank body is treated as a failure, with no navigation.
                    if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, "获取数据失败");
                        return;
                    }
                    try {

                        // The body must be a JSON array of objects; optString gives an empty
                        // string for any missing key, so absent fields do not throw.
                        JSONArray ja=new JSONArray(msg.obj.toString());
                        List<XZYSResultInfo> list=new ArrayList<XZYSResultInfo>();
                        for(int i=0;i<ja.length();i++){
                            JSONObject jo=ja.getJSONObject(i);
                            XZYSResultInfo xi=new XZYSResultInfo();
                            xi.setCid(jo.optString("cid"));
                            xi.setId(jo.optString("id"));
                            xi.setTid(jo.optString("tid"));
                            xi.setTitle(jo.optString("title"));
                            xi.setCreate_time(jo.optString("create_time"));
                            xi.setImg_url(jo.optString("img_url"));
                            String content=jo.optString("content");
                            // Strips every literal "<br />" from the content; blank content is
                            // stored as it is.
                            if(!Utility.isBlank(content)){
                                if(content.contains("<br />"))
                                    content=content.replaceAll("<br />","");
                            }
                            xi.setContent(content);
                            list.add(xi);
                        }
                        // An empty array shows a "no data" toast and stays on this screen.
                        if(list.size()==0){
                            Utility.showToast(context,"没有获取到数据");
                            return;
                        }
                        // The parsed list is stored on the shared application object before
                        // StarResultActivity starts; the intent itself carries only type and
                        // title.
                        app.list=list;
                        Intent it=new Intent(context,StarResultActivity.class);
                        it.putExtra("type", tType);
                        it.putExtra("title",title);
                        startActivity(it);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.showToast(context, "获取数据失败");
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows the progress dialog, builds the request params (cid from Constants.getProductSN for
     * the type, page 1, 20 items per page), stores params and url on the application object, then
     * hands the handler to DataMgr so the reply arrives as a message.
     */
    private void getArticle(int type,String url) {
        // The dialog is created once and is cancelable, so back can close it; later requests just
        // show it again.
        if (dialog == null) {
            dialog = ProgressDialog.show(context, null, null);
            dialog.setCancelable(true);
        } else {
            dialog.show();
        }
        AjaxParams params=new AjaxParams();
        params.put("cid", Constants.getProductSN(type,"sn"));
        params.put("page","1");
        params.put("page_num", "20");
        app.params=params;
        app.url=url;
        DataMgr.getInstance(context).getDate(url, params,handler);
    }
}
