package com.zendetix.listfate.base.helper;

import android.content.Context;

import com.zendetix.listfate.base.service.DBMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

/**
 * Product codes, constellation and zodiac
 * codes, the birth-hour codes and the selection indexes of the profile spinners.
 */
public class Constants {

	/** Constellations in code order: "21" is 白羊 ... "32" is 双鱼. */
	private static final String[] STARS = { "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤",
			"天蝎", "射手", "摩羯", "水瓶", "双鱼" };

	/** Zodiac animals in code order: "1" is 鼠 ... "12" is 猪. */
	private static final String[] SX = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡",
			"狗", "猪" };

	/** Product sn of each screen type; the sn is the type's number except four named ones. */
	private static final HashMap<Integer, String> PRODUCT_SN = new HashMap<Integer, String>();

	static {
		int[][] ranges = { { 102, 112 }, { 202, 211 }, { 302, 306 }, { 308, 310 }, { 401, 406 },
				{ 501, 509 }, { 601, 608 } };
		for (int[] r : ranges) {
			for (int t = r[0]; t <= r[1]; t++) {
				PRODUCT_SN.put(t, String.valueOf(t));
			}
		}
		PRODUCT_SN.put(104, "Flower");
		PRODUCT_SN.put(204, "Rich");
		PRODUCT_SN.put(207, "CareerLuck");
		PRODUCT_SN.put(302, "LuckYear");
	}

	/** The product sn (key "sn") of a screen type, or "" when the type has none. */
	public static String getProductSN(int type, String key) {
		if ("sn".equals(key) && PRODUCT_SN.containsKey(type)) {
			return PRODUCT_SN.get(type);
		}
		return "";
	}

	/** Constellation name (白羊, 白羊座 ...) to its code "21".."32"; "" when unknown. */
	public static String getStarCode(String starName) {
		for (int i = 0; i < STARS.length; i++) {
			if (starName.startsWith(STARS[i])) {
				return String.valueOf(21 + i);
			}
		}
		return "";
	}

	/** Zodiac animal name (鼠, 鼠年 ...) to its code "1".."12"; "" when unknown. */
	public static String getSXCode(String sxName) {
		for (int i = 0; i < SX.length; i++) {
			if (sxName.startsWith(SX[i])) {
				return String.valueOf(i + 1);
			}
		}
		return "";
	}

	/** The years of the year spinners: 80 years down from this year. */
	public static ArrayList<String> getYearDate() {
		ArrayList<String> years = new ArrayList<String>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 80; i++) {
			years.add(String.valueOf(year - i));
		}
		return years;
	}

	/** The code sent as bir_time for the birth-hour spinner position (R.array.times, 子 first). */
	public static String getTimeID(int index) {
		return String.valueOf(index);
	}

	/** The birth-hour spinner position of a bir_time code ("3", "03" ...); 0 when not a code. */
	public static int getTimeSelected(String bir_time) {
		try {
			return Integer.parseInt(bir_time.trim()) % 12;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The birth-hour name of a bir_time code. */
	public static String getTimeName(Context context, String bir_time) {
		return context.getResources().getStringArray(R.array.times)[getTimeSelected(bir_time)];
	}

	/** The position of the province in the province spinner; 0 when not found. */
	public static int getProSelected(Context context, String province) {
		List<String> pros = DBMgr.getInstance(context).getAllProInfoStrs();
		return Math.max(pros.indexOf(province), 0);
	}

	/** The position of the city among the province's cities; 0 when not found. */
	public static int getCitySelected(Context context, String province, String city) {
		List<String> citys = DBMgr.getInstance(context).getCityInfo(province);
		return Math.max(citys.indexOf(city), 0);
	}
}
