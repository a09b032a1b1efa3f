package com.zendetix.listfate.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zendetix.listfate.base.activity.HeartActivity;
import com.zendetix.listfate.base.adapter.ViewPagerAdapter;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.light.activity.LightActivity;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

/**
 * The lamp tab of HeartActivity: the user picks one of the 15
 * lamps (LightActivity.imgs, four a page through ViewPagerAdapter), writes the wish and sends it
 * through HeartActivity.qiyuan as a type "2" wish with the lamp's light id.
 */
public class DianDengFragment extends Fragment {

	/** The light id of each lamp, in the order of LightActivity.imgs. */
	private static final String[] lightIds = { "18", "17", "16", "15", "14", "13",
			"12", "11", "10", "9", "8", "22", "21", "20", "19" };

	private EditText et_content;
	private CheckBox cb_anonymity;
	private ViewPagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_qiyuan_right, container, false);
		et_content = (EditText) view.findViewById(R.id.qiyuan_right_content);
		cb_anonymity = (CheckBox) view.findViewById(R.id.qiyuan_right_checkbox);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_viewPager);
		adapter = new ViewPagerAdapter(getActivity(), LightActivity.imgs);
		viewPager.setAdapter(adapter);
		view.findViewById(R.id.view_qiyuan_rightSubmit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
		return view;
	}

	private void submit() {
		int index = adapter.getSelectedPosition();
		if (index < 0) {
			Utility.showToast(getActivity(), "请选择一盏灯");
			return;
		}
		String content = et_content.getText().toString();
		if (Utility.isBlank(content)) {
			Utility.showToast(getActivity(), "祈愿内容不能为空");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("type", "2");
		params.put("context", content);
		params.put("light_id", lightIds[index]);
		params.put("is_anonymity", cb_anonymity.isChecked() ? "1" : "0");
		((HeartActivity) getActivity()).qiyuan(params);
	}
}
