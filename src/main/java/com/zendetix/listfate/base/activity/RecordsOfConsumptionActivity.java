/*
 * Shows the user's purchase records as a paged list and opens the detail of a single record.
 * initData sets up an empty list and adapter and asks for page 1, and each footer pull asks for
 * the next page until a short page marks the end. getData sends the user id and page number to the
 * list endpoint, and handler parses the reply, appends the entries and moves page_num forward.
 * getRecordDetailInfo fetches one order by id, and detailHandler builds a CesuanResultInfo from it
 * and starts one of two result screens. Both handlers dismiss the one progress dialog that getData
 * creates.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.RecordAdapter;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.entity.RecordInfo;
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

/** 消费记录*/
public class RecordsOfConsumptionActivity extends BaseActivity{
    @ViewInject(id=R.id.act_record_listView)
    ListView listViwe;
    @ViewInject(id=R.id.act_record_pull)
    PullToRefreshView pull;
    
    private RecordAdapter adapter;
    private List<RecordInfo> dataList;
    private ProgressDialog dialog;
    
    /**
     * Next page to request. It starts at 1 and only handler moves it forward, after a full page.
     */
    private int page_num = 1;
    /**
     * Never sent to the server. It is only compared with the number of entries a reply holds, to
     * decide whether more pages may exist.
     */
    private int page_size = 10;

    /**
     * Once set, footer pulls no longer send requests; a new full page would clear it again.
     */
    private boolean not_more = false;
    /**
     * Marks that the pending request came from a footer pull, so handler must close the footer;
     * the first load leaves it false.
     */
    private boolean isRefresh = false;
    @Override
	protected void setListener() {
		super.setListener();
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// After a short page the footer is closed at once and a toast is shown, with no
				// request made.
				if(not_more){
					Utility.showToast(context, "已加载全部数据");
					pull.onFooterRefreshComplete();
				}else{
					isRefresh = true;
					getData();
				}
			}
		});
	}
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_recordsofconsumption;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("消费记录", R.drawable.ic_head_left,R.drawable.ic_head_right);
        pull.disableScroolDown();
        dataList = new ArrayList<RecordInfo>();
        adapter = new RecordAdapter(context, dataList);
        listViwe.setAdapter(adapter);
        // The first page is loaded right after the adapter is attached; isRefresh is still false,
        // so handler leaves the footer alone.
        getData();
    }
    
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
           // This relies on getData having created dialog, which it always does before sending a
           // request.
           dialog.dismiss();
           if(isRefresh){
        	   pull.onFooterRefreshComplete();
        	   isRefresh = false;
           }
            // 1 is success and 3 is failure; any other code only closes the dialog and the footer.
            switch (msg.what) {
            case 1:
                try {
                    JSONObject jo = new JSONObject(msg.obj.toString());
                    JSONArray ja = jo.optJSONArray("list");
                    List<RecordInfo> array = new ArrayList<RecordInfo>();
                    for(int i = 0 ;i<ja.length();i++){
                        JSONObject j = ja.getJSONObject(i);
                        String price = j.optString("price");
                        String product_id = j.optString("product_id");
                        String order_time = j.optString("order_time");
                        String status = j.optString("status");
                        String real_name = j.optString("real_name");
                        String product_name = j.optString("product_name");
                        String order_sn = j.optString("order_sn");
                        String order_id = j.optString("order_id");
                        String order_type = j.optString("order_type");
                        
                        RecordInfo info = new RecordInfo();
                        info.setPrice(price);
                        info.setProduct_id(product_id);
                        info.setOrder_time(order_time);
                        info.setStatus(status);
                        info.setReal_name(real_name);
                        info.setProduct_name(product_name);
                        info.setOrder_sn(order_sn);
                        info.setOrder_id(order_id);
                        info.setOrder_type(order_type);
                        
                        array.add(info);
                    }
                    
                    // Any count other than 10, including 0, ends paging. Example: page 1 returns
                    // 10 entries, so page_num becomes 2; page 2 returns 4, so not_more is set and
                    // page_num stays 2.
                    if(array.size() != page_size){
                    	not_more = true;
                    }else{
                    	page_num ++;
                    	not_more = false;
                    }
                    
                    // New entries are appended to the same list the adapter was built with, so
                    // earlier pages remain above them.
                    dataList.addAll(array);
                    adapter.setDataList(dataList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // A non-blank server message is shown as it is; otherwise a fixed failure text is
                // shown.
                if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
                    Utility.showToast(context, msg.obj.toString());
                }else{
                    Utility.showToast(context, "获取消费记录失败");
                }
                break;
            }
        }
    };
    
    Handler detailHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
        	dialog.dismiss();
        	switch (msg.what) {
        	case 1:
        		try {
        			JSONObject jo = new JSONObject(msg.obj.toString());
        			JSONObject orderJson = jo.optJSONObject("order");

        			CesuanResultInfo info = new CesuanResultInfo();
        			String sex = orderJson.optString("sex");
        			String calendar = orderJson.optString("calendar");
        			String bir_year = orderJson.optString("bir_year");
        			String bir_month = orderJson.optString("bir_month");
        			String bir_day = orderJson.optString("bir_day");
        			String bir_time = orderJson.optString("bir_time");
        			String is_leapmonth = orderJson.optString("is_leapmonth");
        			String price = orderJson.optString("price");
        			String product_name = orderJson.optString("product_name");

        			String order_time = orderJson.optString("order_time");


        			JSONArray arry = jo.optJSONArray("content");
        			// The content list is only set when the reply has a non-empty "content" array.
        			if(arry != null && arry.length() != 0){
        				List<LanMuInfo> content = new ArrayList<LanMuInfo>();
        				for(int i = 0 ;i<arry.length();i++){
        					JSONObject j = arry.getJSONObject(i);
        					LanMuInfo lanmu = new LanMuInfo();
        					lanmu.setId(j.optString("id"));
        					lanmu.setShow(j.optString("show"));
        					lanmu.setTitle(j.optString("title"));
        					// Each section's text passes through Utility.formartString before it
        					// is stored.
        					String con = Utility.formartString(j.optString("content"));
        					lanmu.setContent(con);
        					content.add(lanmu);
        				}
        				info.setContent(content);
        			}

        			// "1" maps to 男; any other value, a missing one included, maps to 女.
        			if("1".equals(sex)){
        				info.setSex("男");
        			}else{
        				info.setSex("女");
        			}

        			StringBuffer bir = new StringBuffer();
        			// Example: calendar "0", is_leapmonth "1", year 1990, month 5, day 3 gives
        			// "阴历-闰月  1990年5月3日"; any calendar other than "0" gives "阳历  1990年5月3日".
        			if("0".equals(calendar)){
        				bir.append("阴历");
        				if("1".equals(is_leapmonth)){
        					bir.append("-闰月  ");
        				}
        			}else{
        				bir.append("阳历  ");
        			}
        			bir.append(bir_year).append("年").append(bir_month).append("月").append(bir_day).append("日");

        			info.setBirthday(bir.toString());

        			// The birth-hour code is turned into its display name through
        			// Constants.getTimeName.
        			info.setBirthdayTime(Constants.getTimeName(context, bir_time));
        			info.setPrice(price);
        			info.setProductName(product_name);
        			info.setOrder_time(order_time);
        			
        			String product_id = orderJson.optString("product_id");
        			// Product id "999" also carries a question and an answer and opens
        			// QinSuanDetailActivity; every other id opens CesuanResultActivity with "from"
        			// set to "xiaofei".
        			if("999".equals(product_id)){
        				String question = orderJson.optString("question");
        				String answer = orderJson.optString("answer");
        				
        				info.setQuestion(question);
        				info.setAnswer(answer);
        				
        				Intent intent = new Intent(context,QinSuanDetailActivity.class);
    					intent.putExtra("title", product_name);
    					intent.putExtra("CesuanResultInfo", info);
    					startActivity(intent);
        				
        			}else{
        				Intent intent = new Intent(context,CesuanResultActivity.class);
    					intent.putExtra("title", product_name);
    					intent.putExtra("from", "xiaofei");
    					intent.putExtra("CesuanResultInfo", info);
    					startActivity(intent);
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		break;
        	case 3:
        		if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
        			Utility.showToast(context, msg.obj.toString());
        		}else{
        			Utility.showToast(context, "查看失败");
        		}
        		break;
        	}
        }
    };
    
    /**
     * One dialog is created on the first call and shown again on later calls; it is cancelable, so
     * the user can close it before the reply arrives.
     */
    private void getData(){
        if(dialog == null ){
            dialog = ProgressDialog.show(context, null, null);
            dialog.setCancelable(true);
        }else{
            dialog.show();
        }
        
        AjaxParams params = new AjaxParams();
        // The page number is sent as text; the reply always goes to handler.
        params.put("user_id", sh.getString("userId"));
        params.put("page", page_num+"");
        DataMgr.getInstance(context).getDate(HttpHelper.GET_RECORD_LIST, 
                params, handler);
    }
    
    /**
     * The response goes to detailHandler, so paging state and the list stay untouched. The dialog is
     * only shown if getData has already created it.
     */
    public void getRecordDetailInfo(RecordInfo info){
    	if(dialog != null ){
    		dialog.show();
    	}
    	AjaxParams params = new AjaxParams();
        params.put("order_id", info.getOrder_id());
        DataMgr.getInstance(context).getDate(HttpHelper.GET_RECORD_info, params, detailHandler);
    }
}
