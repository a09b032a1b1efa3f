/*
 * Holds the text views of one palace cell of a chart and fills them from a FateInfo.GongInfo.
 * Callers must call setPalaceLayout, then findWidgets, which finds twelve star slots and the other
 * labels through nested rows, and only then setData. setData writes names, colors and marker
 * labels. It also uses the layout's view id as an index into two fixed twelve-name tables, so each
 * palace layout's id must lie between 0 and 11.
 */
package com.zendetix.listfate.base.view;

import android.graphics.Color;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.FateInfo;

import net.z45ef.ga2c28cgff.R;

public class PalaceLayoutControl {
	// 宫位布局
	public LinearLayout palaceLayout;
	// 12个单词
	public TextView[] textView_WordArray;
	// 年份列表
	public TextView textView_NianLin;
	/**
	 * Filled from the GongInfo field of the same name and drawn in light orange, as is
	 * textView_SF11.
	 */
	public TextView textView_SF12;
	public TextView textView_SF11;
	// 固定1
	public TextView textView_GuDing1;
	// 固定2
	public TextView textView_GuDing2;
	// 大限
	public TextView textView_DaXian;
	// 小限
	public TextView textView_XiaoXian;
	// 十年
	public TextView textView_ShiNianLin;
	// 干支
	public TextView textView_GanZhi;
	// 宫名
	public TextView textView_GongMing;
	// 流年
	public TextView textView_LiuNian;
	// 流月
	public TextView textView_LiuYue;

	public void setPalaceLayout(LinearLayout palaceLayout) {
		this.palaceLayout = palaceLayout;
	}

	public void findWidgets() {
		LinearLayout word_list1 = (LinearLayout) palaceLayout.findViewById(R.id.word_list1);
		LinearLayout word_list1_row1 = (LinearLayout) word_list1.findViewById(R.id.word_list1_row1);
		LinearLayout word_list1_row2 = (LinearLayout) word_list1.findViewById(R.id.word_list1_row2);
		LinearLayout word_list1_row3 = (LinearLayout) word_list1.findViewById(R.id.word_list1_row3);
		// Twelve slots: nine from the three rows of word_list1, then three from word_list3, which
		// sits inside word_list2.
		textView_WordArray = new TextView[12];
		textView_WordArray[0] = (TextView) word_list1_row1.findViewById(R.id.word_list1_row1_text1);
		textView_WordArray[1] = (TextView) word_list1_row1.findViewById(R.id.word_list1_row1_text2);
		textView_WordArray[2] = (TextView) word_list1_row1.findViewById(R.id.word_list1_row1_text3);
		textView_WordArray[3] = (TextView) word_list1_row2.findViewById(R.id.word_list1_row2_text1);
		textView_WordArray[4] = (TextView) word_list1_row2.findViewById(R.id.word_list1_row2_text2);
		textView_WordArray[5] = (TextView) word_list1_row2.findViewById(R.id.word_list1_row2_text3);
		textView_WordArray[6] = (TextView) word_list1_row3.findViewById(R.id.word_list1_row3_text1);
		textView_WordArray[7] = (TextView) word_list1_row3.findViewById(R.id.word_list1_row3_text2);
		textView_WordArray[8] = (TextView) word_list1_row3.findViewById(R.id.word_list1_row3_text3);

		LinearLayout word_list2 = (LinearLayout) palaceLayout.findViewById(R.id.word_list2);
		textView_NianLin = (TextView) word_list2.findViewById(R.id.year_list);
		LinearLayout word_list3 = (LinearLayout) word_list2.findViewById(R.id.word_list3);
		textView_WordArray[9] = (TextView) word_list3.findViewById(R.id.word_list3_text1);
		textView_WordArray[10] = (TextView) word_list3.findViewById(R.id.word_list3_text2);
		textView_WordArray[11] = (TextView) word_list3.findViewById(R.id.word_list3_text3);

		LinearLayout word_list4 = (LinearLayout) palaceLayout.findViewById(R.id.word_list4);
		LinearLayout word_list4_row1 = (LinearLayout) word_list4.findViewById(R.id.word_list4_row1);
		LinearLayout word_list4_row2 = (LinearLayout) word_list4.findViewById(R.id.word_list4_row2);
		LinearLayout word_list4_row3 = (LinearLayout) word_list4.findViewById(R.id.word_list4_row3);
		textView_SF12 = (TextView) word_list4_row1.findViewById(R.id.word_list4_row1_text1);
		textView_SF11 = (TextView) word_list4_row1.findViewById(R.id.word_list4_row1_text2);
		textView_GuDing1 = (TextView) word_list4_row2.findViewById(R.id.word_list4_row2_text1);
		textView_GuDing2 = (TextView) word_list4_row2.findViewById(R.id.word_list4_row2_text2);
		textView_DaXian = (TextView) word_list4_row3.findViewById(R.id.word_list4_row3_text1);
		textView_XiaoXian = (TextView) word_list4_row3.findViewById(R.id.word_list4_row3_text2);

		LinearLayout word_list5 = (LinearLayout) palaceLayout.findViewById(R.id.word_list5);
		textView_ShiNianLin = (TextView) word_list5.findViewById(R.id.ten_years);
		textView_GanZhi = (TextView) word_list5.findViewById(R.id.tiangan_dizhi);

		LinearLayout palace_title_list = (LinearLayout) palaceLayout.findViewById(R.id.palace_title_list);
		textView_GongMing = (TextView) palace_title_list.findViewById(R.id.gong_ming);
		LinearLayout palace_title_list2 = (LinearLayout) palace_title_list.findViewById(R.id.palace_title_list2);
		textView_LiuNian = (TextView) palace_title_list2.findViewById(R.id.liunian);
		textView_LiuYue = (TextView) palace_title_list2.findViewById(R.id.liuyue);
	}

	/**
	 * Both tables have twelve entries, and setData indexes them by the palace layout's view id.
	 */
	static final String gudingArray1[] = { "龙德", "白虎", "天德", "吊客", "病符", "岁建", "晦气", "丧门", "贯索", "官符", "小耗", "大耗" };
	static final String gudingArray2[] = { "息神", "华盖", "劫煞", "灾煞", "天煞", "指背", "咸池", "月煞", "亡神", "将星", "攀鞍", "岁驿" };

	public void setData(FateInfo.GongInfo gongData) {
		// The loop stops at whichever count is smaller, so extra star entries are dropped and
		// unused slots keep their earlier text.
		for (int i = 0; i < gongData.XingxiuArray.length && i < textView_WordArray.length; i++) {
			textView_WordArray[i].setText(gongData.XingxiuArray[i].MingZi + gongData.XingxiuArray[i].HouZhui);
			Log.i("PalaceLayoutControl", "setData : " + gongData.XingxiuArray[i].MingZi + gongData.XingxiuArray[i].HouZhui);
			// XXType must be a numeric string, or parseInt throws NumberFormatException. Types 0
			// and 1 are drawn pink, type 2 black and any other number light blue.
			switch (Integer.parseInt(gongData.XingxiuArray[i].XXType)) {
			case 0:
			case 1:
				textView_WordArray[i].setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.pink));
				break;
			case 2:
				textView_WordArray[i].setTextColor(Color.BLACK);
				break;
			default:
				textView_WordArray[i].setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.lightblue));
				break;
			}
		}
		// The space-separated year list is rejoined with a line break after the fourth item. For
		// example, "1 13 25 37 49 61" becomes "1 13 25 37\n49 61 ", with a trailing space.
		String nianlin = "";
		String nianlinArray[] = gongData.NianLinData.split(" ");
		for (int i = 0; i < nianlinArray.length; i++) {
			nianlin = nianlin + nianlinArray[i];
			if (i == 3)
				nianlin = nianlin + "\n";
			else
				nianlin = nianlin + " ";
		}
		textView_NianLin.setText(nianlin);
		textView_NianLin.setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.lightgreen));
		textView_SF11.setText(gongData.SF11);
		textView_SF11.setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.lightorange));
		textView_SF12.setText(gongData.SF12);
		textView_SF12.setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.lightorange));
		// The view id must be between 0 and 11, or the array access throws.
		textView_GuDing1.setText(gudingArray1[palaceLayout.getId()]);
		textView_GuDing1.setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.lightorange));
		textView_GuDing2.setText(gudingArray2[palaceLayout.getId()]);
		textView_GuDing2.setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.lightorange));
		// These flags are numeric strings. Only the value 1 sets the label, and any other value
		// leaves whatever text the view already had.
		if (Integer.parseInt(gongData.IsDaXian) == 1) {
			textView_DaXian.setText("大限");
		}
		textView_DaXian.setTextColor(Color.BLACK);

		if (Integer.parseInt(gongData.IsXiaoXian) == 1)
			textView_XiaoXian.setText("小限");
		textView_XiaoXian.setTextColor(Color.BLACK);
		// The ten-year value is shown inside 【 】 brackets.
		textView_ShiNianLin.setText("【" + gongData.ShiNianLin + "】");
		textView_ShiNianLin.setTextColor(Color.BLACK);
		// The stem and branch are joined with no separator.
		textView_GanZhi.setText(gongData.TianGan + gongData.DiZhi);
		textView_GanZhi.setTextColor(palaceLayout.getContext().getResources().getColor(R.drawable.lightgreen));
		textView_GongMing.setText(gongData.GongName);
		textView_GongMing.setTextColor(Color.WHITE);
		if (Integer.parseInt(gongData.IsLiuNian) == 1)
			textView_LiuNian.setText("流年");
		textView_LiuNian.setTextColor(Color.BLACK);
		if (Integer.parseInt(gongData.IsLiuYue) == 1)
			textView_LiuYue.setText("流月");
		textView_LiuYue.setTextColor(Color.BLACK);
	}
}
