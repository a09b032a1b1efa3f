package com.zendetix.listfate.base.view;

import android.widget.LinearLayout;
import android.widget.TextView;

import net.z45ef.ga2c28cgff.R;

/**
 * The control of the chart's centre block (layout act_mingpan_center), the
 * counterpart of PalaceLayoutControl: set centerLayout, call findWidgets, then the caller fills
 * the text views.
 */
public class CenterLayoutControl {
	// 中宫布局
	public LinearLayout centerLayout;
	// 姓名
	public TextView textView_name;
	// 性别
	public TextView textView_sex;
	// 五行局
	public TextView textView_wu_xing;
	// 生肖
	public TextView textView_sheng_xiao;
	// 阳历生日
	public TextView textView_yangli_shengri;
	// 阴历生日
	public TextView textView_yinli_shengri;
	// 命宫
	public TextView textView_ming_gong;
	// 命主
	public TextView textView_ming_zhu;
	// 身宫
	public TextView textView_shen_gong;
	// 身主
	public TextView textView_shen_zhu;

	public void findWidgets() {
		textView_name = (TextView) centerLayout.findViewById(R.id.name);
		textView_sex = (TextView) centerLayout.findViewById(R.id.sex);
		textView_wu_xing = (TextView) centerLayout.findViewById(R.id.wu_xing);
		textView_sheng_xiao = (TextView) centerLayout.findViewById(R.id.sheng_xiao);
		textView_yangli_shengri = (TextView) centerLayout.findViewById(R.id.yangli_shengri);
		textView_yinli_shengri = (TextView) centerLayout.findViewById(R.id.yinli_shengri);
		// 命宫 and 命主 share the row minglist; 身宫 and 身主 the row shenlist.
		LinearLayout minglist = (LinearLayout) centerLayout.findViewById(R.id.minglist);
		textView_ming_gong = (TextView) minglist.findViewById(R.id.ming_gong);
		textView_ming_zhu = (TextView) minglist.findViewById(R.id.ming_zhu);
		LinearLayout shenlist = (LinearLayout) centerLayout.findViewById(R.id.shenlist);
		textView_shen_gong = (TextView) shenlist.findViewById(R.id.shen_gong);
		textView_shen_zhu = (TextView) shenlist.findViewById(R.id.shen_zhu);
	}
}
