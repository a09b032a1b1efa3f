/*
 * Shows a single dream-interpretation entry received as a serializable JieMengInfo extra, under
 * the title passed alongside it. The content has its "<br />" markers removed before display, and
 * the image is loaded through app.imageLoader only when its URL is not blank.
 */
package com.zendetix.listfate.base.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.JieMengInfo;
import com.zendetix.listfate.base.helper.Utility;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

public class JieMengDetailActivity extends BaseActivity {

	@ViewInject( id = R.id.act_jiemeng_iv)
	ImageView iv;
	@ViewInject( id = R.id.act_jiemengDetail_name)
	TextView tv_name;
	@ViewInject( id = R.id.act_jiemengDetail_content)
	TextView tv_content;

	@Override
	protected int getLayoutId() {
		return R.layout.act_jiemeng_detail;
	}

	@Override
	protected void initData() {
		super.initData();
		setTitle("周公解梦", R.drawable.ic_jiemeng);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// The activity expects this extra to be present; info is read below without a null check.
		JieMengInfo info = (JieMengInfo) intent.getSerializableExtra("JieMengInfo");

		tv_name.setText(title);

		String content = info.getContent();
		// "<br />" contains no regex metacharacters, so replaceAll removes it literally; the
		// markers are deleted, not turned into line breaks.
		if (!Utility.isBlank(content) && content.contains("<br />"))
			content = content.replaceAll("<br />", "");
		tv_content.setText(content);

		String imgUrl = info.getImg_url();
		Log.i("iii", "图片url：" + info.getImg_url());
		// With a blank URL the ImageView keeps whatever the layout gives it.
		if (!Utility.isBlank(imgUrl))
			app.imageLoader.displayImage(imgUrl, iv);
	}
}
