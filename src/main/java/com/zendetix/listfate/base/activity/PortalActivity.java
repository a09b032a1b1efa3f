/*
 * Shows one of seven grids of fortune features, picked by the "type" int extra, and turns each tap
 * into either a started activity or a network fetch. initData reads the extra, fills the grid
 * through initView and registers a MyReceiver built around the shared handler. The grid listener
 * maps the tapped position, under the current type, to a target class plus a "type" or "url"
 * extra. Fetched items go through getArticle, which records tType and shows a progress dialog; the
 * handler then parses the JSON reply, stores the list in app.list and opens StarResultActivity
 * with tType and tTitle. The receiver is unregistered in onDestroy.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendetix.listfate.base.adapter.MyAdapter;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.service.MyReceiver;
import com.zendetix.listfate.info.activity.LoginActivity;
import com.zendetix.listfate.info.activity.RegistActivity;
import com.zendetix.listfate.star.activity.StarResultActivity;
import com.zendetix.listfate.zodiac.activity.ZhiActivity;
import com.zendetix.listfate.zodiac.activity.ZodiacActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网格Activity
 * 
 * @ClassName: PortalActivity
 */
public class PortalActivity extends BaseActivity {

	@ViewInject(id=R.id.gv_login)
	Button login;
	@ViewInject(id=R.id.gv_regist)
	Button regist;
	@ViewInject(id=R.id.gv_one)
	GridView gvOne;

	/**
	 * Built in initData around the handler; the null check in onDestroy covers the case where
	 * initData never ran.
	 */
	private MyReceiver receiver;
	@ViewInject(id=R.id.gv_login_layout)
	ViewGroup login_layout;
	@ViewInject(id=R.id.gv_answer)
	ImageView gv_answer;

	/**
	 * Grid category from 1 to 7, set in initView and read by the click listener to pick its inner
	 * switch; any other value leaves the title at 0 and both arrays null.
	 */
	private int type;
	/**
	 * Labels of the current grid, indexed by the tapped position to set tTitle, so each array must
	 * stay as long as its matching icon array handed to the adapter.
	 */
	private String[] arrayOfStrings;
	/**
	 * Created on the first getArticle call and reused after that; every message the handler
	 * dispatches dismisses it first.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Thirteen labels; in the click listener, positions 0 to 12 map to types 101 to 113.
	 */
	public static String[] lahy_strs = new String[] { "爱情命盘查询", "详解一生爱情",
		"算算另一半", "今年桃花运", "命中结婚运", "你的月老在哪", "透析你的恋人", "TA是否真爱你", "幸福爱情秘籍",
		"八字合婚配对", "如何追到TA", "婚后是否出轨", "爱情大师解惑"};

	/**
	 * Twelve labels; in the click listener, positions 0 to 11 map to types 201 to 212.
	 */
	public static String[] sycf_strs = new String[] { "事业命盘查询", "一生事业命运",
		"你的职场杀锏", "今年财富运", "是否有老板命", "你的财富命运", "今年事业运", "预知职场成就",
		"化解工作不顺", "评测人际关系", "学业前程详批", "大师事业解惑"};

	/**
	 * Ten labels; in the click listener, positions 0 to 9 map to types 301 to 306 and 308 to 311.
	 */
	public static String[] mgys_strs = new String[] { "终生命盘查询", "今年整体运势",
		"预测黄金大运", "详解终生命运", "本月将发生什么", "何时迎来转机", "透析你的性格", "身体健康预测",
		"孩子一生命运", "大师人生解惑"};
	
	/**
	 * Type of the pending article fetch, kept so the handler can pass it to StarResultActivity
	 * once the reply arrives.
	 */
	private int tType;

	/**
	 * Label of the last tapped cell; it is set before the switch, so both a direct launch and a
	 * later handler launch use it.
	 */
	private String tTitle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_grid;
	}

	/**
	 * Picks the title drawable, the icon ids and the labels for the given type, stores type and
	 * labels in fields, then builds the adapter. For example, type 4 gives nine icons and nine
	 * labels, and type 7 reuses the same icon series extended to twelve.
	 */
	private void initView(int type) {
		this.type = type;
		arrayOfStrings = null;
		int[] arrayOfPics = null;
		int title = 0;
		switch (type) {
		case 1:
			title = R.drawable.img_title_lahy;
			arrayOfPics = new int[] { R.drawable.ic_lahy1, R.drawable.ic_lahy2,
					R.drawable.ic_lahy3, R.drawable.ic_lahy4, R.drawable.ic_lahy5,
					R.drawable.ic_lahy6, R.drawable.ic_lahy7, R.drawable.ic_lahy8,
					R.drawable.ic_lahy9, R.drawable.ic_lahy10, R.drawable.ic_lahy11,
					R.drawable.ic_lahy12, R.drawable.ic_lahy13};
			arrayOfStrings = lahy_strs;
			break;
		case 2:
			title = R.drawable.img_title_sycf;
			arrayOfPics = new int[] { R.drawable.ic_sycf1, R.drawable.ic_sycf2,
					R.drawable.ic_sycf3, R.drawable.ic_sycf4, R.drawable.ic_sycf5,
					R.drawable.ic_sycf6, R.drawable.ic_sycf7, R.drawable.ic_sycf8,
					R.drawable.ic_sycf9, R.drawable.ic_sycf10, R.drawable.ic_sycf11,
					R.drawable.ic_sycf12 };
			arrayOfStrings = sycf_strs;
			break;
		case 3:
			title = R.drawable.img_title_mgys;
			arrayOfPics = new int[] { R.drawable.ic_mgys1, R.drawable.ic_mgys2,
					R.drawable.ic_mgys3, R.drawable.ic_mgys4, R.drawable.ic_mgys5,
					R.drawable.ic_mgys6, R.drawable.ic_mgys8, R.drawable.ic_mgys9,
					R.drawable.ic_mgys10, R.drawable.ic_mgys11 };
			arrayOfStrings = mgys_strs;
			break;
		case 4:
			title = R.drawable.img_title_xzys;
			arrayOfPics = new int[] { R.drawable.ic_xzys1, R.drawable.ic_xzys2,
					R.drawable.ic_xzys3, R.drawable.ic_xzys4, R.drawable.ic_xzys5,
					R.drawable.ic_xzys6, R.drawable.ic_xzys7, R.drawable.ic_xzys8,
					R.drawable.ic_xzys9 };
			arrayOfStrings = new String[] { "个人星盘解析", "星座月运势", "星座年运势",
					"星座性格", "星座配对", "星座排行", "星盘情侣速配", "星座生肖血型", "星座详解" };
			break;
		case 5:
			title = R.drawable.img_title_sxxx;
			arrayOfPics = new int[] { R.drawable.ic_sxxx1, R.drawable.ic_sxxx2,
					R.drawable.ic_sxxx3, R.drawable.ic_sxxx4, R.drawable.ic_sxxx5,
					R.drawable.ic_sxxx6, R.drawable.ic_sxxx7, R.drawable.ic_sxxx8,
					R.drawable.ic_sxxx9, R.drawable.ic_sxxx10 };
			arrayOfStrings = new String[] { "生肖运势", "生肖性格", "生肖配对", "血型性格",
					"血型配对", "生肖血型", "手机号测吉凶", "车牌号测吉凶", "痣相占卜", "周公解梦" };
			break;
		case 6:
			title = R.drawable.img_title_xlcs;
			arrayOfPics = new int[] { R.drawable.ic_xlcs1, R.drawable.ic_xlcs2,
					R.drawable.ic_xlcs3, R.drawable.ic_xlcs4, R.drawable.ic_xlcs5,
					R.drawable.ic_xlcs6, R.drawable.ic_xlcs7, R.drawable.ic_xlcs8 };
			arrayOfStrings = new String[] { "生活小测试", "工作小测试", "财富小测试",
					"社交小测试", "人生小测试", "感情小测试", "性格小测试", "综合小测试" };
			break;
		case 7:
			title = R.drawable.img_title_xzcs;
			arrayOfPics = new int[] { R.drawable.ic_xzys1, R.drawable.ic_xzys2,
					R.drawable.ic_xzys3, R.drawable.ic_xzys4, R.drawable.ic_xzys5,
					R.drawable.ic_xzys6, R.drawable.ic_xzys7, R.drawable.ic_xzys8,
					R.drawable.ic_xzys9, R.drawable.ic_xzys10, R.drawable.ic_xzys11,
					R.drawable.ic_xzys12 };
			arrayOfStrings = new String[] { "个人星盘解析", "星座月运势", "星座年运势",
					"星座性格", "星座配对", "星座排行", "星盘情侣速配", "星座生肖血型", "星座详解", "星座生肖",
					"星座血型", "星座爱情魔法" };
			break;
		}
		// Stays 0 when the type matches no case.
		setTitleImgResource(title);
		MyAdapter localAdapter = new MyAdapter(context, arrayOfPics, arrayOfStrings);
		gvOne.setAdapter(localAdapter);
	}

	@Override
	protected void initData() {
		super.initData();
		receiver = new MyReceiver(handler);
		registerReceiver(receiver, new IntentFilter("LOGIN_ACTION"));
		// Falls back to 0 when the extra is absent, which matches no case in initView.
		type = this.getIntent().getIntExtra("type", 0);
		initView(type);
		// A stored, non-blank username hides the login and register bar at start; handler message
		// 9001 hides it later.
		String userName = sh.getString("username");
		if (!Utility.isBlank(userName)) {
			login_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Every path starts from an SMActivity intent titled with the tapped label; cases either
		// change the class, add "type" or "url", or return early to fetch articles or show a
		// toast.
		gvOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent localIntent = new Intent();
				localIntent.setClass(PortalActivity.this, SMActivity.class);
				tTitle = arrayOfStrings[position];
				localIntent.putExtra("title", tTitle);
				// Example: type 1, position 9 sets the title "八字合婚配对", switches the class to
				// SM1Activity and puts type 110.
				switch (type) {
				case 1:
					switch (position) {
					case 0://爱情命盘
						localIntent.putExtra("type", 101);
						break;
					case 1://详解爱情
						localIntent.putExtra("type", 102);
						break;
					case 2://算算另一半
						localIntent.putExtra("type", 103);
						break;
					case 3://桃花运
						localIntent.putExtra("type", 104);
						break;
					case 4://结婚运
						localIntent.putExtra("type", 105);
						break;
					case 5://你的月老
						localIntent.putExtra("type", 106);
						break;
					case 6://透析恋人
						localIntent.putExtra("type", 107);
						break;
					case 7://TA是否真爱你
						localIntent.putExtra("type", 108);
						break;
					case 8://幸福爱情秘籍
						// Overrides the SMActivity class set above; positions 8 to 11 use
						// SM1Activity and position 12 uses QinsuanActivity.
						localIntent.setClass(context, SM1Activity.class);
						localIntent.putExtra("type", 109);
						break;
					case 9://八字合婚
						localIntent.setClass(context, SM1Activity.class);
						localIntent.putExtra("type", 110);
						break;
					case 10:
						localIntent.setClass(context, SM1Activity.class);
						localIntent.putExtra("type", 111);
						break;
					case 11:
						localIntent.setClass(context, SM1Activity.class);
						localIntent.putExtra("type", 112);
						break;
					case 12:
						localIntent.setClass(context, QinsuanActivity.class);
						localIntent.putExtra("type", 113);
						break;
					default:
						
						break;
					}
					break;
				case 2:
					switch (position) {
					case 0://事业命盘
						localIntent.putExtra("type", 201);
						break;
					case 1://一生事业
						localIntent.putExtra("type", 202);
						break;
					case 2://职场杀锏
						localIntent.putExtra("type", 203);
						break;
					case 3://今年财富
						localIntent.putExtra("type", 204);
						break;
					case 4://老板命
						localIntent.putExtra("type", 205);
						break;
					case 5://财富命运
						localIntent.putExtra("type", 206);
						break;
					case 6://今年事业运
						localIntent.putExtra("type", 207);
						break;
					case 7://预知职场成就
						localIntent.putExtra("type", 208);
						break;
					case 8://化解工作不顺
						localIntent.putExtra("type", 209);
						break;
					case 9://评测人际关系
						localIntent.putExtra("type", 210);
						break;
					case 10://学业前程详批
						localIntent.putExtra("type", 211);
						break;
					case 11://大师事业解惑
						localIntent.setClass(context, QinsuanActivity.class);
						localIntent.putExtra("type", 212);
						break;
					default:
						
						break;
					}
					break;
				case 3:
					switch (position) {
					case 0://终生命盘
						localIntent.putExtra("type", 301);
						break;
					case 1://今年整体
						localIntent.putExtra("type", 302);
						break;
					case 2://黄金大运
						localIntent.putExtra("type", 303);
						break;
					case 3://终生命运
						localIntent.putExtra("type", 304);
						break;
					case 4://本月发生
						localIntent.putExtra("type", 305);
						break;
					case 5://转机
						localIntent.putExtra("type", 306);
						break;
					case 6://性格
						localIntent.putExtra("type", 308);
						break;
					case 7://健康
						localIntent.putExtra("type", 309);
						break;
					case 8://小孩一生命运
						localIntent.putExtra("type", 310);
						break;
					case 9://大师人生解惑
						localIntent.setClass(context, QinsuanActivity.class);
						localIntent.putExtra("type", 311);
						break;
					default:
						break;
					}
					break;
				case 4:
					
					break;
				// Mixes three outcomes: positions 0 and 1 fetch articles, some open web pages
				// through "url", and the rest open their own activities.
				case 5:
					switch (position) {
					case 0://生肖运势
						tType = 501;
						// Returns so startActivity below is skipped; the handler opens the result
						// screen when the reply arrives.
						getArticle(tType,HttpHelper.GET_SXXX);
						return;
					case 1://生肖性格
						tType = 502;
						getArticle(tType,HttpHelper.GET_SXXX);
						return;
					case 2://生肖配对
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/shengxiaopeidui.html");
						break;
					case 3://血型性格
						localIntent.setClass(PortalActivity.this, ZodiacActivity.class);
						localIntent.putExtra("type", 504);
						break;
					case 4://血型配对
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xuexingpeidui.html");
						break;
					case 5://生肖血型
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/shengxiaoxuexing.html");
						break;
					case 6://手机号测吉凶
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/shoujihao.html");
						break;
					case 7://车牌号测吉凶
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/chepaihao.html");
						break;
					case 8://痣相占卜
						localIntent.setClass(PortalActivity.this, ZhiActivity.class);
						localIntent.putExtra("type", 509);
						break;
					case 9://周公解梦
						localIntent.setClass(context, ZhouGonJieMengActivity.class);
						localIntent.putExtra("type", 510);
						break;
					default:
						// Shows a toast and returns, so no activity starts for an unmatched
						// position.
						Toast.makeText(PortalActivity.this, "此功能正在开发", Toast.LENGTH_LONG)
								.show();
						return;
					}
					break;
				case 6:
					// Every position in this category opens XLCSResultActivity; only the "type"
					// extra, 601 to 608, differs.
					localIntent.setClass(context, XLCSResultActivity.class);
					switch (position) {
					case 0://生活小测试
						localIntent.putExtra("type", 601);
						break;
					case 1://工作小测试
						localIntent.putExtra("type", 602);
						break;
					case 2://财富小测试
						localIntent.putExtra("type", 603);
						break;
					case 3://社交小测试
						localIntent.putExtra("type", 604);
						break;
					case 4://人生小测试
						localIntent.putExtra("type", 605);
						break;
					case 5://感情小测试
						localIntent.putExtra("type", 606);
						break;
					case 6://性格小测试
						localIntent.putExtra("type", 607);
						break;
					case 7://综合小测试
						localIntent.putExtra("type", 608);
						break;
					default:
						break;
					}
					break;
				case 7:
					// Example: position 1 sets tType to 402 and fetches from GET_XZYS; the handler
					// then opens StarResultActivity with type 402 and the title "星座月运势".
					switch (position) {
					case 0://个人星盘解析
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/gerenxingpan.html");
						break;
					case 1://星座月运势
						tType = 402;
						getArticle(tType,HttpHelper.GET_XZYS);
						return;
					case 2://星座年运势
						tType = 403;
						getArticle(tType,HttpHelper.GET_XZYS);
						return;
					case 3://星座性格
						tType = 404;
						getArticle(tType,HttpHelper.GET_XZYS);
						return;
					case 4://星座配对
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xingzuopeidui.html");
						break;
					case 5://星座排行
						tType = 406;
						// Passes the literal 406, which equals tType set on the line before.
						getArticle(406,HttpHelper.GET_XZYS);
						return;
					case 6://星盘情侣速配
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xingpanqinglv.html");
						break;
					case 7://星座生肖血型
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xingzuoshengxiaoxuexing.html");
						break;
					case 8://星座详解
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xingzuoxiangjie.html");
						break;
					case 9://星座生肖
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xingzuoshengxiao.html");
						break;
					case 10://星座血型
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xingzuoxuexing.html");
						break;
					case 11://星座爱情魔法
						localIntent.setClass(PortalActivity.this, WebActivity.class);
						localIntent.putExtra("url", "http://content.example/m/xingzuoaiqingmofa.html");
						break;
					default:
						Toast.makeText(PortalActivity.this, "此功能正在开发", Toast.LENGTH_LONG)
								.show();
						return;
					}
					break;
				default:
					
					break;
				}
				// Reached by every branch that did not return early.
				startActivity(localIntent);
			}
		});
		// Opens the message center when a non-blank "FTE_ID" is stored; otherwise opens login with
		// action "message".
		gv_answer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Utility.isBlank(sh.getString("FTE_ID"))) {
					Intent i = new Intent(context, MessageCenterActivity.class);
					startActivity(i);
				}else {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("action", "message");
					startActivity(i);
				}
			}
		});
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, LoginActivity.class);
				startActivity(i);
			}
		});
		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, RegistActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Created as a field with the no-argument Handler constructor, so it is bound to the looper of
	 * the thread that builds the activity. It is shared by the receiver and the data request, and
	 * it dismisses the progress dialog before acting on any message.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:// 接收到文章列表
				// A null or blank payload shows the failure toast instead of parsing.
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					JSONArray ja;
					try {
						ja = new JSONArray(msg.obj.toString());
						List<XZYSResultInfo> list = new ArrayList<XZYSResultInfo>();
						// optString returns an empty string for missing keys, so an entry without
						// a field still yields an object instead of throwing.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							XZYSResultInfo info = new XZYSResultInfo();
							info.setCid(jo.optString("cid"));
							info.setId(jo.optString("id"));
							info.setTid(jo.optString("tid"));
							info.setTitle(jo.optString("title"));
							info.setCreate_time(jo.optString("create_time"));
							info.setImg_url(jo.optString("img_url"));
							String content = jo.optString("content");
							// Strips every "<br />" tag from the content text before storing it.
							if (!Utility.isBlank(content) && content.contains("<br />")) {
								content = content.replaceAll("<br />", "");
							}
							info.setContent(content);
							list.add(info);
						}
						// An empty JSON array shows a "no data" toast and opens nothing.
						if (list.size() == 0) {
							Utility.showToast(context, "没有获取到数据");
							return;
						}
						// The list goes to the next screen through app.list, not through the
						// intent; only the type and title travel as extras.
						app.list = list;
						Intent i = new Intent(context, StarResultActivity.class);
						i.putExtra("type", tType);
						i.putExtra("title", tTitle);
						startActivity(i);
					} catch (JSONException e) {
						e.printStackTrace();
						Utility.showToast(context,"获取数据失败");
					}
				}else {
					Utility.showToast(context,"获取数据失败");
				}
				
				break;
			case 9001:// 已登录，隐藏登录栏
				login_layout.setVisibility(View.GONE);
				break;
				
			// Shows the message text as a toast, or the failure text when it is null or blank.
			case 3:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context,msg.obj.toString());
				}else {
					Utility.showToast(context,"获取数据失败");
				}
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Shows the progress dialog, builds the request for the first page of 20 items, records the
	 * request on app, and hands the handler to DataMgr for the reply.
	 */
	private void getArticle(int type, String url) {
		if (dialog == null) {
			// Cancelable, so the user can dismiss it before a reply arrives; later calls only show
			// it again.
			dialog = ProgressDialog.show(context, null, null);
			dialog.setCancelable(true);
		}else {
			dialog.show();
		}
		AjaxParams params = new AjaxParams();
		// The "cid" value comes from Constants.getProductSN for the given type, so each article
		// type queries its own identifier.
		params.put("cid", Constants.getProductSN(type, "sn"));
		params.put("page", "1");
		params.put("page_num", "20");
		// Stores params and url on app as well as sending them, so another screen can read the
		// same query.
		app.params = params;
		app.url = url;
		
		// Passes the handler so a reply can come back through it; the article list is processed in
		// the handler's case 1.
		DataMgr.getInstance(context).getDate(url, params, handler);
	}
}
