package com.zendetix.listfate.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SharedHelper {
	
	
	private static Context mContext;
	private static SharedHelper mStorageHelper;
	private static SharedPreferences sp;
	
	/** 当前登陆用户名 **/
	public static final String USERNAME = "username";
	/** 当前登陆用户ID **/
	public static final String USERID = "userId";
	/**用户余额*/
	public static final String MONEY="money";
	public static final String IS_FIRST="is_First";
	/**vip开始时间*/
	public static final String VIP_START="vip_start";
	/**vip结束时间*/
	public static final String VIP_END="vip_end";
	/**vip标志*/
	public static final String IS_VIP="is_vip";
	/**vip是否为别人创建的标志*/
	public static final String VIP_IS_OTHER="vip_is_other";
	/**记住密码*/
	public static final String REMEMBER_PASSWORD="remember_password";
	/**密码*/
	public static final String PASSWORD="password";
	/**自动登录*/
	public static final String AUTO_LOGIN="automatic_login";
	/**是否弹出提示 框*/
	public static final String EXIT_ISSHOW="exit_isShow";
	/**用户信息 昵称*/
	public static final String USERINFO_NICHENG="userInfo_nicheng";
	/**用户信息 真实姓名*/
	public static final String USERINFO_REALNAME="userInfo_realName";
	/**用户信息 省份*/
	public static final String USERINFO_PROVINCE="userInfo_province";
	/**用户信息 城市*/
	public static final String USERINFO_CITY="userInfo_city";
	/**用户信息 性别*/
	public static final String USERINFO_SEX="userInfo_sex";
	/**用户信息 职业*/
	public static final String USERINFO_JOB="userInfo_job";
	/**用户信息 签名*/
	public static final String USERINFO_QIANMING="userInfo_qianming";
	/**用户信息 背景图地址*/
	public static final String USERINFO_BG_URL="userInfo_bg_url";
	/**用户信息 头像图片地址*/
	public static final String USERINFO_HEADER_URL="userInfo_header_url";
	/**用户信息 阳历 or 阴历*/
	public static final String USERINFO_BIR_CALENDAR="userInfo_bir_calendar";
	/**用户信息 阴历闰月*/
	public static final String USERINFO_LEAPMONTH="userInfo_leapmonth";
	/**用户信息 出生 年*/
	public static final String USERINFO_BIR_YEAR="userInfo_bir_year";
	/**用户信息 出生 月*/
	public static final String USERINFO_BIR_MONTH="userInfo_bir_month";
	/**用户信息 出生 日*/
	public static final String USERINFO_BIR_DAY="userInfo_bir_day";
	/**用户信息 出生 时辰*/
	public static final String USERINFO_BIR_TIME="userInfo_bir_time";
	
	/**蓝衣排盘 用户信息 阳历 or 阴历*/
	public static final String VIP1_USERINFO_BIR_CALENDAR="vip1_userInfo_bir_calendar";
	/**蓝衣排盘 阴历闰月*/
	public static final String VIP1_USERINFO_LEAPMONTH="vip1_userInfo_leapmonth";
	/**蓝衣排盘 用户信息 出生 年*/
	public static final String VIP1_USERINFO_BIR_YEAR="vip1_userInfo_bir_year";
	/**蓝衣排盘 用户信息 出生 月*/
	public static final String VIP1_USERINFO_BIR_MONTH="vip1_userInfo_bir_month";
	/**蓝衣排盘 用户信息 出生 日*/
	public static final String VIP1_USERINFO_BIR_DAY="vip1_userInfo_bir_day";
	/**蓝衣排盘 用户信息 出生 时辰*/
	public static final String VIP1_USERINFO_BIR_TIME="vip1_userInfo_bir_time";
	/**蓝衣排盘 性别*/
	public static final String VIP1_USERINFO_SEX="vip1_userInfo_sex";
	
	/**蓝衣设置统一信息 性别*/
	public static final String VIP_USERINFO_SEX="vip_userInfo_sex";
	/**蓝衣设置统一信息 阳历 or 阴历*/
	public static final String VIP_USERINFO_BIR_CALENDAR="vip_userInfo_bir_calendar";
	/**蓝衣统一信息 阴历闰月*/
	public static final String VIP_USERINFO_LEAPMONTH="vip_userInfo_leapmonth";
	/**蓝衣统一信息 用户信息 出生 年*/
	public static final String VIP_USERINFO_BIR_YEAR="vip_userInfo_bir_year";
	/**蓝衣统一信息 用户信息 出生 月*/
	public static final String VIP_USERINFO_BIR_MONTH="vip_userInfo_bir_month";
	/**蓝衣统一信息 用户信息 出生 日*/
	public static final String VIP_USERINFO_BIR_DAY="vip_userInfo_bir_day";
	/**蓝衣统一信息 用户信息 出生 时辰*/
	public static final String VIP_USERINFO_BIR_TIME="vip_userInfo_bir_time";
	
	public static final String FTE_ID="FTE_ID";
	
	/**推送是否绑定标志*/
	public static final String PUSH_BIND_FLAG="bind_flag";
		
	/**推送按钮状态*/
	public static final String PUSH_BUTTON = "push_button";
	
	/**明星夜聊上次读取的数据*/
	public static final String STAR_CHAT_INDEX="star_chat_index";
	/**主页面tab的位置*/
	public static final String TAB_INDEX_NAME="tabIndex";

	public static SharedHelper getInstance(Context context) {
		if (context == null) {
			return null;
		}
		mContext = context;
		if (mStorageHelper == null) {
			mStorageHelper = new SharedHelper();
		}
		if (sp == null) {
			sp = mContext.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
		}
		return mStorageHelper;
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}
	
	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
	
	public List<String> getPhotoImagePath(){
		int size=getPhotoImagePathSize();
		List<String> list=new ArrayList<String>();
		if(size==0)
			return list;
		for (int i = 0; i < size; i++) {
			String imagePath=sp.getString("PhotoImagePath"+i, "");
			list.add(imagePath);
		}
		return list;
	}
	
	public void setPhotoImagePath(List<String> imageList){
		if(imageList!=null){
			setPhotoImagePathSize(imageList.size());
			for (int i = 0; i < imageList.size(); i++) {
				String path=imageList.get(i);
				sp.edit().putString("PhotoImagePath"+i, path).commit();
			}
		}
	}
	
	/**本地图片保存个数*/
	public int getPhotoImagePathSize(){
		return sp.getInt("PhotoImagePathSize",0);
	}
	
	/**本地图片的数量*/
	public void setPhotoImagePathSize(int num){
		sp.edit().putInt("PhotoImagePathSize", num).commit();
	}
	
	
	
}
