/*
 * Shows a paged, pull-to-refresh wall of wish posts and lets the user send a blessing to one of
 * them. Every network reply lands in the single handler: it parses a page of results into
 * datalist, or applies or reports the outcome of a blessing request. The page counter, the isMore
 * flag and zhufu_position are shared between the refresh listeners, the request methods and the
 * handler. The list, adapter and banner are built in onCreate, which then requests page 1. A
 * broadcast receiver built on the same handler is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.SupplicationWallAdapter;
import com.zendetix.listfate.base.entity.GuanggaoInfo;
import com.zendetix.listfate.base.entity.SupplicationWallInfo;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.service.MyReceiver;
import com.zendetix.listfate.base.view.ExitDialog;
import com.zendetix.listfate.base.view.MyViewPager;
import com.zendetix.listfate.base.view.PullToRefreshView;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 许愿墙
 *
 */
public class SupplicationWallActivity extends Activity {

    private Activity context;
    private View title_right;
    private ListView listview;
    private PullToRefreshView pull;
    private SupplicationWallAdapter adapter;
    private ArrayList<SupplicationWallInfo> datalist;
    private SharedHelper sh;
    private BaseApplication app;
    private MyReceiver myReceiver;
    /**
     * Next 1-based page to request; reset to 1 for a full reload and advanced only after a page
     * parses.
     */
    private int page = 1;
    private int page_size = 10;
    /**
     * True while the last page returned a full page_size of items, so the footer pull asks for
     * more only in that case.
     */
    private boolean isMore = true;

    ProgressDialog dialog;
    /**
     * Every message first dismisses the progress dialog and ends both pull indicators, so no reply
     * or error leaves a spinner running; what 1 is handled as a page of results and what 3 as an
     * error text.
     */
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            pull.onFooterRefreshComplete();
            pull.onHeaderRefreshComplete();
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        // If "list" is absent, ja is null and the loop throws, which the catch
                        // below reports as a failed load.
                        JSONArray ja = jo.optJSONArray("list");
                        ArrayList<SupplicationWallInfo> infos = new ArrayList<SupplicationWallInfo>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j = ja.getJSONObject(i);
                            String id = j.optString("id");
                            String address = j.optString("address");
                            String type = j.optString("type");
                            String context = j.optString("context");
                            String light_id = j.optString("light_id");
                            String is_delete = j.optString("is_delete");
                            String dateline = j.optString("dateline");
                            String authorid = j.optString("authorid");
                            String is_anonymity = j.optString("is_anonymity");
                            JSONObject user_info = j.optJSONObject("user_info");
                            String nick_name = "";
                            String user_name = "";
                            // Posts without user_info keep empty names and sex "1".
                            String sex = "1";
                            if (user_info != null) {
                                nick_name = user_info.optString("nick_name");
                                user_name = user_info.optString("user_name");
                                sex = user_info.optString("sex");
                            }
                            JSONArray image_urls = j.optJSONArray("image_urls");
                            ArrayList<String> urls = new ArrayList<String>();
                            if (image_urls != null && image_urls.length() != 0) {
                                for (int x = 0; x < image_urls.length(); x++) {
                                    String url = image_urls.optString(x);
                                    urls.add(url);
                                }
                            }
                            String is_benediction = j.optString("is_benediction");
                            ArrayList<String> benediction = new ArrayList<String>();
                            JSONArray array = j.optJSONArray("benediction");
                            // The null check sits in the loop condition, so a post without a
                            // "benediction" array gets an empty avatar list.
                            for (int y = 0; array != null && y < array.length(); y++) {
                                JSONObject joo = array.optJSONObject(y);
                                String from_id = joo.optString("from_id");
                                // Each blesser is shown as an avatar URL built from their from_id.
                                benediction.add("http://files.example/upload/avatar/avatar_" + from_id + ".jpg");
                            }
                            String benediction_count = j.optString("benediction_count");
                            SupplicationWallInfo info = new SupplicationWallInfo();
                            info.setId(id);
                            info.setAddress(address);
                            info.setType(type);
                            info.setSex(sex);
                            info.setNick_name(nick_name);
                            info.setUserName(user_name);
                            info.setContext(context);
                            info.setLight_id(light_id);
                            info.setIs_delete(is_delete);
                            info.setDateline(dateline);
                            info.setAuthorid(authorid);
                            info.setIs_anonymity(is_anonymity);
                            info.setUrls(urls);
                            info.setIs_benediction(is_benediction);
                            info.setBenediction_count(benediction_count);
                            info.setBenediction(benediction);
                            infos.add(info);
                        }
                        // A full page means more may follow: with page_size 10, 10 items keep
                        // isMore true and 7 set it false.
                        if (page_size == infos.size()) {
                            isMore = true;
                        } else {
                            isMore = false;
                        }
                        // Page 1 replaces the list, so a header pull or reload does not append
                        // duplicates.
                        if (page == 1) {
                            datalist.clear();
                        }
                        datalist.addAll(infos);
                        adapter.notifyDataSetChanged();
                        // Incremented only after a successful parse, so a failed page is requested
                        // again on the next footer pull.
                        page++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.showToast(context, "获取数据失败！");
                    }
                    break;
                case 3:
                    if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, "获取数据失败！");
                    } else {
                        Utility.showToast(context, msg.obj.toString());
                    }
                    break;

                case 101:
                    Utility.showToast(context, "置顶" + msg.arg1);
                    break;
                // The adapter sends the tapped row index in arg1; it is kept in zhufu_position so
                // the success reply can find the same item.
                case 102:
                    dialog.show();
                    zhufu_position = msg.arg1;
                    SupplicationWallInfo info = datalist.get(zhufu_position);
                    zhufu(info);
                    break;
                // 9000 and 9001 both reset to page 1 and reload the whole wall.
                case 9000:
                    datalist.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getSupplicationWall();
                    break;
                case 9001:
                    datalist.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getSupplicationWall();
                    break;
                // Blessing succeeded: the item is updated locally instead of reloading the page.
                case 1021:
                    SupplicationWallInfo zhufu_info = datalist.get(zhufu_position);
                    zhufu_info.setIs_benediction("1");
                    String benediction_count = zhufu_info.getBenediction_count();
                    int count = 0;
                    try {
                        // A missing or non-numeric count falls back to 0, so it becomes 1; a count
                        // of "5" becomes "6".
                        count = Integer.parseInt(benediction_count);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    count = count + 1;
                    ArrayList<String> benediction = zhufu_info.getBenediction();
                    // The current user's avatar is appended so it shows among the blessers at
                    // once.
                    String url = "http://files.example/upload/avatar/avatar_" + SharedHelper.getInstance(context).getString("userId") + ".jpg";
                    benediction.add(url);
                    zhufu_info.setBenediction_count(count + "");
                    zhufu_info.setBenediction(benediction);

                    adapter.setDataList(datalist);
                    break;

                case 1022:
                    if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, "祝福失败");
                    } else {
                        Utility.showToast(context, msg.obj.toString());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private MyViewPager viewpager;
    /**
     * Row index of the post being blessed, set on message 102 and read when 1021 arrives.
     */
    private int zhufu_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_supplication_wall);
        context = this;
        sh = SharedHelper.getInstance(context);
        app = (BaseApplication) getApplication();
        // The receiver is built on the same handler, so anything it forwards is handled with the
        // network replies.
        myReceiver = new MyReceiver(handler);
        IntentFilter filter = new IntentFilter("LOGOUT_ACTION");
        filter.addAction("LOGIN_ACTION");
        registerReceiver(myReceiver, filter);
        findViews();
        setViews();
        initDate();
    }

    /**
     * Adds the optional banner header, then creates the list and adapter and loads page 1.
     */
    private void initDate() {
        // The banner is added only when DataMgr.list2 holds items; each page's tag is expected to
        // be a GuanggaoInfo.
        if (DataMgr.list2 != null && DataMgr.list2.size() != 0) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.view_my_viewpager, null, false);
            viewpager = (MyViewPager) inflate.findViewById(R.id.act_friend_viewPager);
            viewpager.setUrls(DataMgr.list2);
            viewpager.setPageClickListener(new MyViewPager.MyViewPageClickLintener() {
                @Override
                public void pageClickListener(View v) {
                    GuanggaoInfo tag = (GuanggaoInfo) v.getTag();
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", tag.getUrl());
                    intent.putExtra("title", tag.getTitle());
                    startActivity(intent);
                }
            });
            // The header is added before setAdapter, which older ListView versions require.
            listview.addHeaderView(inflate);
        }

        datalist = new ArrayList<SupplicationWallInfo>();
        // The adapter shares datalist and the handler, so its row actions come back as messages
        // 101 and 102.
        adapter = new SupplicationWallAdapter(context, datalist, handler);
        listview.setAdapter(adapter);
        getSupplicationWall();
    }

    private void findViews() {
        title_right = findViewById(R.id.act_supplication_rightImg);
        pull = (PullToRefreshView) findViewById(R.id.act_supplication_pull);
        listview = (ListView) findViewById(R.id.act_supplication_listview);
    }

    private void setViews() {
        // A blank FTE_ID sends the user to login; otherwise HeartActivity opens with request code
        // 1, handled in onActivityResult.
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fte_id = SharedHelper.getInstance(context).getString("FTE_ID");
                if (!Utility.isBlank(fte_id)) {
                    Intent intent = new Intent(context, HeartActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if(isMore){
                    getSupplicationWall();
                }else {
                    Utility.showToast(context, "已加载全部数据");
                    // The indicator must be closed here because no request is made, so the handler
                    // never runs.
                    pull.onFooterRefreshComplete();
                }
            }
        });
        pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // isMore is not reset here; it is recomputed when the page-1 reply arrives.
                page = 1;
                getSupplicationWall();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from HeartActivity reloads the wall from page 1.
        if (resultCode == RESULT_OK && requestCode == 1) {
            page = 1;
            isMore = true;
            getSupplicationWall();
        }
    }

    /**
     * Shows the progress dialog, created on first use, and requests the current page; the reply
     * goes to the handler.
     */
    private void getSupplicationWall() {
        if (dialog == null) {
            dialog = ProgressDialog.show(context, null, null);
        } else {
            dialog.show();
        }
        AjaxParams params = new AjaxParams();
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        DataMgr.getInstance(context).getDate(HttpHelper.SUPPLICATION_WALL, params, handler);
    }

    /**
     * Passes 1021 and 1022 as the handler codes for success and failure of the blessing request.
     */
    private void zhufu(SupplicationWallInfo info){

        AjaxParams params = new AjaxParams();
        params.put("sid",info.getId());
        params.put("to_id",info.getAuthorid());
        DataMgr.getInstance(context).getDate(HttpHelper.SUPPLICATION_LUCKY, params, handler, 1021, 1022);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unless exit_isShow is "1", Back shows ExitDialog and is consumed; otherwise every
        // tracked unfinished activity is finished and the process exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String exit_isShow = sh.getString("exit_isShow");
            if (!"1".equals(exit_isShow)) {
                ExitDialog dialog = new ExitDialog(this);
                dialog.show();
                return true;
            }
            if (app.acts != null && app.acts.size() != 0) {
                for (Activity act : app.acts) {
                    if (act != null && !act.isFinishing()) {
                        act.finish();
                    }
                }
            }
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }
}
