/*
 * Shows a list of ten-year periods parsed from a JSON array passed in the "TenYearInfos" extra,
 * along with a name, a title and an optional title color. The entry whose "daxian" is "1" supplies
 * the description line. Opening a period's detail screen requires a stored FTE_ID and sends the
 * user to login otherwise.
 */
package com.zendetix.listfate.base.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.adapter.TenYearResultAdapter;
import com.zendetix.listfate.base.entity.TenYearInfo;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenYearResultActivity extends BaseActivity2 {

	@ViewInject(id = R.id.act_tenYear_listview)
	ListView listview;
	/**
	 * Stays null unless some entry has daxian "1"; when several do, the last one wins.
	 */
	String desctiption;
	private String title;
	private int type;
	private int color;
	@ViewInject(id = R.id.act_tenYear_name)
	TextView tv_name;
	@ViewInject(id = R.id.act_tenYear_description)
	TextView tv_description;

	@Override
	protected int getLayoutId() {
		return R.layout.act_tenyear_result;
	}
	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		String content = intent.getStringExtra("TenYearInfos");
		title = intent.getStringExtra("title");
		type = intent.getIntExtra("type", 0);
		color = intent.getIntExtra("color", 0);
		// A color extra of 0, the default when it is absent, keeps the title bar's own color.
		if(color != 0){
			tvTitleBarText.setTextColor(color);
		}
		String name = intent.getStringExtra("name");
		tv_name.setText(name);
		setTitle(title, R.drawable.img_title_mgys_bg);
		try {
			JSONArray ja = new JSONArray(content);
			List<TenYearInfo> list = new ArrayList<TenYearInfo>();
			String mingcheng;
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				TenYearInfo info = new TenYearInfo();
				info.setId(j.optString("id"));
				mingcheng = j.optString("mingcheng");
				info.setMingcheng(mingcheng);
				info.setNianlin(j.optString("nianlin"));
				info.setRiqi(j.optString("riqi"));
				info.setGone(j.optString("gone"));
				String daxian = j.optString("daxian");
				info.setDaxian(daxian);
				list.add(info);
				if("1".equals(daxian)){
					desctiption = "您正在走"+mingcheng+",处于";
				}
			}
			// With no current period, the description view keeps its layout text.
			if(!Utility.isBlank(desctiption)){
				tv_description.setText(desctiption);
			}
			TenYearResultAdapter adapter = new TenYearResultAdapter(context, list);
			listview.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The detail screen receives the selected period plus this screen's title and color, so both
	 * screens look alike.
	 */
	public void toNewDetailActivity(TenYearInfo info) {
		if (Utility.isBlank(sh.getString("FTE_ID"))) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, TenYearResultDetailActivity.class);
			intent.putExtra("TenYearInfo", info);
			intent.putExtra("title", title);
			intent.putExtra("color", color);
			startActivity(intent);
		}
	}
}
