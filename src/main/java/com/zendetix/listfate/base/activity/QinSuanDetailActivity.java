/*
 * Shows the details of one past consultation order. The activity title comes from the "title"
 * extra, and the order is read from the Serializable "CesuanResultInfo" extra. Each value is
 * written into a view with a fixed label, and an empty answer shows a waiting notice instead.
 */
package com.zendetix.listfate.base.activity;

import android.widget.TextView;

import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.helper.Utility;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

/**
 * 亲算详情
 */
public class QinSuanDetailActivity extends BaseActivity2 {

	
	/**
	 * These views are bound to the layout ids through the afinal ViewInject annotation rather than
	 * through findViewById.
	 */
	@ViewInject(id=R.id.act_qinsuan_detail_name)
	TextView tv_name;
	@ViewInject(id=R.id.act_qinsuan_detail_sex)
	TextView tv_sex;
	@ViewInject(id=R.id.act_qinsuan_detail_bir)
	TextView tv_bir;
	@ViewInject(id=R.id.act_qinsuan_detail_time)
	TextView tv_time;
	@ViewInject(id=R.id.act_qinsuan_detail_proName)
	TextView tv_proName;
	@ViewInject(id=R.id.act_qinsuan_detail_price)
	TextView tv_price;
	@ViewInject(id=R.id.act_qinsuan_detail_date)
	TextView tv_date;
	@ViewInject(id=R.id.act_qinsuan_detail_question)
	TextView tv_question;
	@ViewInject(id=R.id.act_qinsuan_detail_answer)
	TextView tv_answer;
	@Override
	protected int getLayoutId() {
		return R.layout.act_qinsuan_detail;
	}

	@Override
	protected void initData() {
		super.initData();
		String title = getIntent().getStringExtra("title");
		setTitle(title, R.drawable.img_title_mingpan);
		
		CesuanResultInfo info = (CesuanResultInfo) getIntent().getSerializableExtra("CesuanResultInfo");
		tv_question.setText("问题："+info.getQuestion());
		tv_sex.setText("性别："+info.getSex());
		tv_bir.setText("生日："+info.getBirthday());
		tv_time.setText("生时："+info.getBirthdayTime());
		tv_proName.setText("消费产品："+info.getProductName());
		// The price is followed by the currency unit yuan.
		tv_price.setText("消费金额："+info.getPrice()+" 元");
		tv_date.setText("消费时间："+info.getOrder_time());
		// A blank answer means it has not been replied to yet, so a waiting notice is shown
		// instead.
		if(Utility.isBlank(info.getAnswer())){
			tv_answer.setText("老师还未回复呢，请耐心等候！");
		}else{
			tv_answer.setText(info.getAnswer());
		}
	}
	
}
