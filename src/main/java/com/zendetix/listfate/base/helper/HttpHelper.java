/*
 * Builds the request addresses for the app's backend and sends them through the request methods
 * inherited from BaseHttpHelper. Most addresses are a shared base plus a script path and an act
 * value. Public static strings give callers ready-made addresses. The instance methods rebuild
 * their address inline and pass it to get for reads without parameters, or to post with or without
 * AjaxParams. Nothing here handles the response; the RequestCallback given to the constructor is
 * passed straight to the superclass.
 */
package com.zendetix.listfate.base.helper;

import android.content.Context;

import net.tsz.afinal.http.AjaxParams;

public class HttpHelper extends BaseHttpHelper{
	/**
	 * Shared message text that callers can show when a request cannot reach the network; nothing
	 * in this class uses it.
	 */
	public static final String HTTP_STR="哎呀！您的网络可能有问题，检查一下网络连接吧！";
	
	/**
	 * Holds the same Context that the constructor also hands to the superclass.
	 */
	private Context context;
	
	/**
	 * Must stay declared above every field that concatenates it. Static initializers run in
	 * textual order, so a field placed above it would read null and become "null/user.php?act=…".
	 */
	private static String url="http://api.service.example/app/appclient";		//底层接口地址
	/**
	 * These fields are public and non-final and are computed once at class load. Changing url
	 * later does not update them, and any caller can overwrite one for the whole process.
	 */
	public static String CHANGE_PWD=url+"/user.php?act=password";			//修改密码
	public static String CHANGE_DATA=url+"/user.php?act=profile";			//修改个人资料
	public static String CHANGE_OTHER_DATA=url+"/information.php?act=edit";			//修改个人资料(除头像外)
	
	/**
	 * Ends with "act=", so the caller must append the action name before use, as buyProductCesuan
	 * does with a product number.
	 */
	public static String PAY_SEE_ESSAY=url+"/telling_pay.php?act=";			//付费测算
	
	public static String PRODUCT_ALL=url+"/product.php?act=product_list";		//产品列表
	
	public static String PRODUCT_BLUE_ALL=url+"/product.php?act=vip_product_list";		//获取蓝衣产品列表
	
	public static String PRODUCT_INFO=url+"/product.php?act=product_info";			//产品详细
	
	public static String BUY_LIGHT=url+"/light.php?act=buy";			//购买流明
	
	public static String BLUE_SETTING=url+"/vip.php?act=setting";		//设置信息
	
	public static String GET_BLUE_SETTING=url+"/vip.php?act=get_user_setting";	//获取蓝衣设置的信息
	
	/**
	 * Also ends with "act=" and needs the action appended by the caller.
	 */
	public static String BLUE_CESUAN=url+"/telling_vip.php?act=";	//蓝衣测算
	
	public static String GET_XLCS=url+"/psycho.php?act=get";		//测心理
	
	public static String GET_XZYS=url+"/constellation.php?act=get";	//星座运势
		
	public static String GET_SXXX=url+"/zodiac.php?act=get";	//生肖信息
	
	public static String OTHER_CESUAN=url+"/product_free.php?act=free_telling";				//其他产品测算(免费)
	
	public static String OTHER_CESUAN_PAY=url+"/product_pay.php?act=pay_telling";						//其他产品测算(支付)
	
	public static String GET_TEN_YEAR=url+"/product_free.php?act=free_sndy";						//获取十年大运
	
	public static String GET_TEN_YEAR_DETAIL=url+"/product_free.php?act=free_telling_sndy";			//获取十年大运详情
	
	public static String QIN_SUAN=url+"/product_pay.php?act=pro_telling";			//亲缘
	
	/**
	 * Holds exactly the same script and action as PRODUCT_INFO.
	 */
	public static String QIN_SUAN_DETAIL=url+"/product.php?act=product_info";		//亲缘评分详情
	
	/**
	 * Uses a separate host rather than url. It ends with "?" so callers append their own key=value
	 * pairs.
	 */
	public static String SEARCH_MINGPAN="http://search.service.example/SMAPI.ashx?";			//四柱排盘
		
	public static String FEED_BACK=url+"/user.php?act=feedback";				//反馈信息
	
	public static String GET_SHOP_URL=url+"/product.php?act=config";						//商城链接
	
	public static String GET_RECORD_LIST=url+"/user.php?act=order_list";						//获取消费记录列表
	
	/**
	 * Same address that getRecordInfo builds inline, spelling of the act value included.
	 */
	public static String GET_RECORD_info=url+"/user.php?act=orde_info";							//消费记录详情
	
	public static String FRIEND_CIRCLE_SEND=url+"/thread.php?act=add";							//朋友圈发送
	
	public static String FRIEND_CIRCLE_LIST=url+"/thread.php?act=list";							//朋友圈列表
	
	public static String FRIEND_CIRCLE_DETAIL=url+"/thread.php?act=details";					//朋友圈详情
	
	public static String FRIEND_CIRCLE_ADD=url+"/reply.php?act=add";							//朋友圈评论
	
	public static String FRIEND_CIRCLE_REPLY=url+"/reply.php?act=list";							//朋友圈评论列表
	
	public static String FRIEND_CIRCLE_ZAN=url+"/reply.php?act=support";						//朋友圈赞
	
	public static String FRIEND_CIRCLE_DELETE=url+"/thread.php?act=del";							//朋友圈删除
	
	public static String STAR_CHAT_LIST=url+"/chat.php?act=list";							//明星夜聊列表
	
	public static String STAR_CHAT_ADD=url+"/chat.php?act=add";							//明星夜聊发送
	
	public static String SUPPLICATION_WALL=url+"/supplication.php?act=list";							//祷告墙列表
	
	public static String SUPPLICATION_ADD=url+"/supplication.php?act=add";									//祷告
		
	public static String SUPPLICATION_LUCKY=url+"/supplication.php?act=zhufu";							//祈福
	
	public static String SUPPLICATION_DELETE=url+"/supplication.php?act=del";									//删除祷告记录
	
	public static String USER_MESSAGE_COUNT=url+"/notice_center.php?act=count";							//获取用户消息个数
	
	public static String PRIVATE_MESSAGE_LIST=url+"/letter.php?act=list";							//获取私信列表
	
	public static String PRIVATE_MESSAGE_DETAIL=url+"/letter.php?act=context";							//私信详情
	
	public static String PRIVATE_MESSAGE_ADD=url+"/letter.php?act=add";							//发送私信
	
	public static String COMMUNICATION_LIST=url+"/relations.php?act=list";							//获取缘分列表
	
	public static String COMMUNICATION_ADD=url+"/relations.php?act=add";							//发送缘分
	
	public static String USER_INFO=url+"/information.php?act=info";							//用户信息(个人中心)
	
	public static String USER_ZAN=url+"/notice_center.php?act=support";						//消息点赞
	
	public static String USER_ZHU_FU=url+"/notice_center.php?act=zhufu";					//祝福信息	
	
	public static String USER_PING_LUN=url+"/notice_center.php?act=reply";					//评论信息
	
	public static String GUANGGAO_IMG=url+"/notice_center.php?act=banner";					//广告的图片地址
	
	
	public HttpHelper(Context context, RequestCallback callback) {
		super(context, callback);
		this.context=context;
	}
	
	/**
	 * 充值
	 * @param mAjaxParams
	 */
	public void recharge(AjaxParams mAjaxParams){
		// Each method rebuilds its address from url instead of reading a field. Editing a public
		// field therefore does not change what these methods call.
		String http_url=url+"/user.php?act=recharge";
		post(http_url, mAjaxParams);
	}
	
	/** 
	 * 抽奖
	 * 
	 */
	public void getChoujiang(){
		// Sent through get with no parameters, so only the fixed query in the address reaches the
		// server.
		String http_url=url+"/user.php?act=lottery";
		get(http_url);
	}
	
	/** 
	 * 获取公告
	 * 
	 */
	public void getNews(){
		String http_url=url+"/notice.php?act=new";
		get(http_url);
	}
	
	/** 
	 * 购买流明
	 * 
	 */
	public void buyLight(AjaxParams mParams){
		// Produces the same address as BUY_LIGHT, posted with the caller's parameters.
		String http_url=url+"/light.php?act=buy";
		post(http_url, mParams);
	}
	
	/** 
	 * 用户购买流明列表
	 * 
	 */
	public void getUserLight(){
		String http_url=url+"/light.php?act=get_user_light_list";
		get(http_url);
	}
	
	/** 
	 * 设置问题
	 * 
	 */
	public void setQuestion(AjaxParams mParams){
		String http_url=url+"/user.php?act=qa";
		post(http_url, mParams);
	}
	
	/** 
	 * 获取问题
	 * 
	 */
	public void getQuestion(){
		String http_url=url+"/user.php?act=qa_list";
		get(http_url);
	}
	
	/**
	 * 登录
	 * 
	 * @param mAjaxParams
	 */
	public void login(AjaxParams mAjaxParams) {
		String http_url=url+"/user.php?act=login";
		
		post(http_url, mAjaxParams);
	}

	/**
	 * 注册
	 * 
	 * @param mAjaxParams
	 */
	public void register(AjaxParams mAjaxParams) {
		String http_url=url+"/user.php?act=register";
		post(http_url, mAjaxParams);
	}
	
	
	/**
	 * 免费测算
	 */
	public void tellingFree(AjaxParams mAjaxParams,String actStr){
		// actStr is appended without encoding. A null value yields "act=null", and a value holding
		// "&" adds extra query keys.
		String http_url=url+"/telling_free.php?act="+actStr;
		post(http_url, mAjaxParams);
	}
	
	
	/**
	 * 按产品编号测算
	 */
	public void productCesuan(String product_sn,AjaxParams mAjaxParams){
		// Reaches the same script as tellingFree, with the arguments in the opposite order. For
		// example, product_sn "abc" gives "…/telling_free.php?act=abc".
		String http_url=url+"/telling_free.php?act="+product_sn;
		post(http_url, mAjaxParams);
	}
	
	/**
	 * 获取消费记录详情
	 */
	public void getRecordInfo(String order_id){
		// Unlike most methods here, this one builds its own AjaxParams, so callers pass only the
		// id. For example, "42" is posted as order_id=42.
		AjaxParams params=new AjaxParams();
		params.put("order_id", order_id);
		post(url+"/user.php?act=orde_info", params);
	}
	
	
	/**
	 * 按产品编号购买测算
	 */
	public void buyProductCesuan(String product_sn){
		// Posted with no body. The product number reaches the server only as the act value in the
		// query.
		String http_url=url+"/telling_pay.php?act="+product_sn;
		post(http_url);
	}
	
	/**
	 * 获取周公解梦种类
	 */
	public void getZhouGongJieMeng(){
		String http_url=url+"/zhougong.php?act=get_cats";
		// Uses post although no parameters are sent, unlike getNews and the other parameterless
		// reads, which use get.
		post(http_url);
	}
	
	/**
	 * 获取周公解梦分类的内容
	 */
	public void getZhouGongJieMengClassify(AjaxParams mAjaxParams){
		String http_url=url+"/zhougong.php?act=get";
		post(http_url,mAjaxParams);
	}
	
	/**
	 * 获取蓝衣价格
	 */
	public void getBluePrice(){
		String http_url=url+"/vip.php?act=info";
		post(http_url);
	}
	
	/**
	 * 购买蓝衣或续费
	 */
	public void buyOrRenew(){
		String http_url=url+"/vip.php?act=buy";
		post(http_url);
	}
	
	
}
