/*
 * Shows a paged list of results for the product chosen by the "type" extra, loaded 20 at a time.
 * initData creates an empty list and adapter and fetches page 1, and a pull at the footer sets
 * isRefresh and fetches the next page. handler parses each reply into XLCSResultInfo items with
 * nested answers and appends them to the shared list. It then either advances page or turns off
 * further footer pulls. Tapping a row opens XLCSResultDetailActivity with that item, the title and
 * the title color.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.XLCSResultAdapter;
import com.zendetix.listfate.base.entity.AnswerInfo;
import com.zendetix.listfate.base.entity.XLCSResultInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：测算结果列表界面
 */
public class XLCSResultActivity extends BaseActivity2 {

    private String title;
    private int type;
    private int color;
    @ViewInject(id = R.id.act_xlcs_result_pull)
    PullToRefreshView pull;
    @ViewInject(id = R.id.act_xlcsResult_listView)
    ListView listView;

    /**
     * Page size sent to the server, and also the count that decides whether another page may
     * exist.
     */
    private int page_num = 20;
    /**
     * Next page to request, starting at 1; only a full page advances it.
     */
    private int page = 1;
    /**
     * True only while a footer pull is pending, so handler ends the footer animation for those
     * loads alone.
     */
    private boolean isRefresh = false;

    private List<XLCSResultInfo> list;
    private XLCSResultAdapter adapter;

    private ProgressDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_xlcs_result;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent i = getIntent();
        title = i.getStringExtra("title");
        type = i.getIntExtra("type", 0);
        // A fixed color from resources rather than from the extras, used for the title bar and
        // passed on to the detail screen.
        color = getResources().getColor(R.color.xlcs_text);
        tvTitleBarText.setTextColor(color);
        setTitle(title, R.drawable.img_title_xlcs_bg);
        // Only footer pulls are used for paging here.
        pull.disableScroolDown();

        // The adapter gets this list once here, and is given the same list again each time items
        // are appended.
        list = new ArrayList<XLCSResultInfo>();
        adapter = new XLCSResultAdapter(context, list);
        listView.setAdapter(adapter);
        getDate(type);
    }

    private void getDate(int type) {
        if (dialog == null) {
            dialog = ProgressDialog.show(context, null, null);
            dialog.setCancelable(true);
        } else {
            dialog.show();
        }
        AjaxParams params = new AjaxParams();
        // cid comes from Constants.getProductSN for the type extra; page and page_num are sent as
        // strings.
        params.put("cid", Constants.getProductSN(type, "sn"));
        params.put("page", page + "");
        params.put("page_num", page_num + "");
        DataMgr.getInstance(context).getDate(HttpHelper.GET_XLCS, params,
                handler);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItemAtPosition reads from the parent's adapter, so the cast relies on the
                // list holding XLCSResultInfo items.
                XLCSResultInfo info = (XLCSResultInfo) parent.getItemAtPosition(position);
                Intent i = new Intent(context, XLCSResultDetailActivity.class);
                i.putExtra("title", title);
                i.putExtra("color", color);
                i.putExtra("XLCSResultInfo", info);
                startActivity(i);
            }
        });

        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                isRefresh = true;
                getDate(type);
            }
        });
    }

    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Dismissed before the switch so that every reply closes the spinner.
            dialog.dismiss();
            if (isRefresh) {
                pull.onFooterRefreshComplete();
                isRefresh = false;
            }

            switch (msg.what) {
            case 3:
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                    Utility.showToast(context, msg.obj.toString());
                } else {
                    Utility.showToast(context, "获取数据失败");
                }
                break;

            case 1:
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                    try {
                        // A success reply is a JSON array of results.
                        JSONArray array = new JSONArray(msg.obj.toString());
                        if (array == null || array.length() == 0) {
                            // An empty page is the last one too.
                            pull.disableScroolUp();
                            return;
                        }

                        List<XLCSResultInfo> infos =
                                new ArrayList<XLCSResultInfo>();

                        for (int i = 0; i < array.length(); i++) {
                            XLCSResultInfo info = new XLCSResultInfo();
                            JSONObject jo = array.getJSONObject(i);
                            info.setId(jo.optString("id"));
                            info.setCid(jo.optString("cid"));
                            info.setTitle(jo.optString("title"));
                            info.setQuestion(jo.optString("question"));
                            info.setImg_url(jo.optString("img_url"));
                            info.setCreate_time(jo.optString("create_time"));

                            String detail = jo.optString("detail");
                            // Each item's "detail" is a string holding a JSON array of answers.
                            // For an empty array setDetail is not called, and a string that does
                            // not parse throws and ends parsing for the whole page.
                            JSONArray ja = new JSONArray(detail);
                            if (ja != null && ja.length() != 0) {
                                List<AnswerInfo> answers = new ArrayList<AnswerInfo>();
                                for (int ii = 0; ii < ja.length(); ii++) {
                                    JSONObject j = ja.getJSONObject(ii);
                                    AnswerInfo an = new AnswerInfo();
                                    an.setPid(j.optString("pid"));
                                    an.setGid(j.optString("gid"));
                                    an.setGval(j.optString("gval"));
                                    an.setContent(j.optString("content"));
                                    answers.add(an);
                                }

                                info.setDetail(answers);
                            }
                            infos.add(info);
                        }

                        // A short page marks the end. With 45 results, pages 1 and 2 bring 20 each
                        // and advance page to 3, then page 3 brings 5 and turns off further pulls.
                        if (infos.size() < page_num) {
                            pull.disableScroolUp();
                        } else {
                            page++;
                        }
                        
                        // New items are added to the shared list rather than replacing it, so
                        // earlier pages stay visible.
                        if(infos.size() != 0){
                            list.addAll(infos);
                            adapter.setDataList(list);
                        }
                        

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.showToast(context, "获取数据失败");
                }
                break;

            default:
                break;
            }

        }

    };

}
