package com.zendetix.listfate.base.entity;

import java.io.Serializable;

/**
 * The 命盘 chart DataMgr.toFateInfo fills
 * and MingPanResultActivity draws. Public fields, named as the SMData keys.
 */
public class FateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String XingMing;
	public String XingBie;
	public String IsYan;
	public String WuXing;
	public String ShengXiao;
	public String YangShengRi;
	public String YinShengRi;
	public String ShiCheng;
	public String MingGong;
	public String MingZhu;
	public String ShengGong;
	public String ShengZhu;

	public GongInfo[] GongArray;

	/** One palace (GongData entry). */
	public class GongInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String ID;
		public String TianGan;
		public String DiZhi;
		public String GongName;
		public String IsDaXian;
		public String IsXiaoXian;
		public String IsLiuNian;
		public String IsLiuYue;
		public String ShiNianLin;
		public String SF11;
		public String SF12;
		public String NianLinData;

		public XingxiuInfo[] XingxiuArray;

		/** One star of a palace (XingXiuData entry). */
		public class XingxiuInfo implements Serializable {

			private static final long serialVersionUID = 1L;

			public String MingZi;
			public String HouZhui;
			public String XXType;
		}
	}
}
