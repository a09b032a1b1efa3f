/*
 * Shows one result passed in by the launching Intent as a serialized XZYSResultInfo: its title,
 * its content with HTML line-break tags removed, and its image when a URL is present.
 */
package com.zendetix.listfate.base.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Utility;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

public class XZYSResultDetailActivity extends BaseActivity2 {

	@ViewInject(id = R.id.act_XZYSDetail_name)
	TextView tv_name;
	
	@ViewInject(id = R.id.act_XZYSDetail_content)
	TextView tv_content;

	@ViewInject(id = R.id.act_xzys_img)
	ImageView iv_img;

	@Override
	protected int getLayoutId() {
		return R.layout.act_xzys_detail;
	}
	@Override
	protected void initData() {
		super.initData();

		Intent intent = getIntent();
		String titlename = intent.getStringExtra("title");
		setTitle(titlename,R.drawable.img_title_xlcs_bg);
		XZYSResultInfo xzysResultInfo = (XZYSResultInfo) intent
				.getSerializableExtra("XZYSResultInfo");
		tv_name.setText(xzysResultInfo.getTitle());
		String content=xzysResultInfo.getContent();
		// Both spellings of the break tag are deleted rather than turned into newlines, so "a<br
		// />b" shows as "ab". The patterns contain no regex metacharacters, so replaceAll matches
		// them literally.
		if(!Utility.isBlank(content)&&content.contains("<br />")){
			content=content.replaceAll("<br />", "");
		}
		if(!Utility.isBlank(content)&&content.contains("<br/>")){
			content=content.replaceAll("<br/>", "");
		}
		tv_content.setText(content);

		android.util.Log.i("iii", "图片url：" + xzysResultInfo.getImg_url());
		if (!Utility.isBlank(xzysResultInfo.getImg_url())) {
			// No loading listener is attached here, so the image is displayed however the image
			// loader handles it.
			app.imageLoader.displayImage(xzysResultInfo.getImg_url(), iv_img);
		}

	}

}
