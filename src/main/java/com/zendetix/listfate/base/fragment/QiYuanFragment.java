/*
 * Builds the plain wish form and, on submit, checks the text and passes the parameters to the host
 * activity, which does the sending. onCreateView binds the three fields that submit reads, so
 * submit only runs once the view exists. The host must be a HeartActivity, or the cast in submit
 * fails.
 */
package com.zendetix.listfate.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zendetix.listfate.base.activity.HeartActivity;
import com.zendetix.listfate.base.helper.Utility;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

/**
 * The wish tab of HeartActivity: the wish text, an optional
 * place and the anonymous choice, sent through HeartActivity.qiyuan as a type "1" wish.
 */
public class QiYuanFragment extends Fragment {

	private EditText et_content;
	private EditText et_address;
	private CheckBox cb_anonymity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.view_qiyuan_left, container, false);
		et_content = (EditText) view.findViewById(R.id.qiyuan_left_content);
		et_address = (EditText) view.findViewById(R.id.qiyuan_left_address);
		cb_anonymity = (CheckBox) view.findViewById(R.id.qiyuan_left_checkbox);
		view.findViewById(R.id.qiyuan_left_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
		return view;
	}

	private void submit() {
		String content = et_content.getText().toString();
		// A blank text stops here with a toast; nothing is sent.
		if (Utility.isBlank(content)) {
			Utility.showToast(getActivity(), "祈愿内容不能为空");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("type", "1");
		params.put("context", content);
		// The place is optional, so it may be sent as an empty string.
		params.put("address", et_address.getText().toString());
		params.put("is_anonymity", cb_anonymity.isChecked() ? "1" : "0");
		((HeartActivity) getActivity()).qiyuan(params);
	}
}
