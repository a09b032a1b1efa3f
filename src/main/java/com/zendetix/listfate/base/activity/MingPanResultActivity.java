/*
 * Shows a Zi Wei chart: twelve palace cells in a ring around a central summary panel, built at
 * runtime and sized from the screen. initData reads a title and a serialized FateInfo from the
 * launching Intent, works out the content sizes, then queues a message. The handler then runs
 * initPage, initControllers and loadFateInfo in that order: create and place the views, bind a
 * control object to each view, then fill them from FateInfo. Each of the three buttons opens
 * SMActivity with its own type code and title.
 */
package com.zendetix.listfate.base.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.FateInfo;
import com.zendetix.listfate.base.view.CenterLayoutControl;
import com.zendetix.listfate.base.view.PalaceLayoutControl;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

public class MingPanResultActivity extends BaseActivity2 {
	/**
	 * Sizes in pixels, written by getScreenParams and read by initPage and initControllers, so
	 * getScreenParams must run first.
	 */
	private float screenWidth, screenHeight, navigationbarHeight, contentHeight, contentWidth;
	private RelativeLayout mainRelativeLayout;
	private LinearLayout headerLayout;
	private LinearLayout centerViewLayout;
	private LinearLayout[] palaceViewArray;
	private LayoutInflater inflater;
	
	private ViewGroup title_layout;
	private FateInfo fateInfo;
	
	private CenterLayoutControl centerLayoutControl;
	private PalaceLayoutControl[] palaceLayoutControls;
	
	/**
	 * Bound by the framework's ViewInject annotation before setListener attaches clickListener to
	 * them.
	 */
	@ViewInject(id = R.id.act_mingPan_answer)
	View mingpan_anwser;
	@ViewInject(id = R.id.act_mingPan_love)
	View mingpan_love;
	@ViewInject(id = R.id.act_mingPan_job)
	View mingpan_job;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_mingpan_result;
	}

	@Override
	protected void setListener() {
		super.setListener();
		mingpan_anwser.setOnClickListener(clickListener);
		mingpan_love.setOnClickListener(clickListener);
		mingpan_job.setOnClickListener(clickListener);
	}

	@Override
	protected void initData() {
		super.initData();
		title_layout = (ViewGroup) this.findViewById(R.id.title_layout);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setTitle(title, R.drawable.img_title_mingpan);
		tvTitleBarText.setTextColor(getResources().getColor(R.color.mingpan));
		// fateInfo must be set before the queued message runs, because loadFateInfo reads it
		// without a null check.
		fateInfo = (FateInfo) intent.getSerializableExtra("FateInfo");
		getScreenParams();
		// Posting to the main-thread queue means the page is built after initData returns, not
		// inside it.
		handler.sendEmptyMessage(1);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SMActivity.class);
			int type = 0;
			String title = "爱情命盘详批";
			switch (v.getId()) {
			case R.id.act_mingPan_love:
				type = 102;
				title = "爱情命盘详批";
				break;
			case R.id.act_mingPan_job:
				type = 202;
				title = "事业命盘详批";
				break;
			case R.id.act_mingPan_answer:
				type = 304;
				title = "紫微命盘详批";
				break;
			default:
				break;
			}
			intent.putExtra("title", title);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	};

	/**
	 * Width and height come from the default display minus the title bar height; the content area
	 * is then scaled against a 762-unit reference height.
	 */
	public void getScreenParams() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();  
        display.getMetrics(dm);
		int sb_height = title_layout.getHeight();
		screenHeight -= sb_height;

		// A fixed bar height in the same 762-unit scale, used once for the header and twice, top
		// and bottom, when deriving contentHeight.
		navigationbarHeight = 91.0f;
	
		contentWidth = screenWidth - 20.0f;
		// The factor is (762 - 91 - 91 + 1) / 762 = 581/762; for example a screenHeight of 1524
		// gives contentHeight 1162.
		contentHeight = screenHeight * (762.0f - navigationbarHeight - navigationbarHeight + 1.0f) / 762.0f;

		Log.i("ListFatePage", "width = " + screenWidth + ", height = " + screenHeight);
	}

	public void initPage() {
		headerLayout = (LinearLayout) findViewById(R.id.header);
		ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
		// Header gets (91 - 20)/762 of the screen height; for a screenHeight of 1524 that is 142
		// pixels.
		params.height = (int) ((navigationbarHeight - 20.0f) * screenHeight / 762.0f);
		mainRelativeLayout = (RelativeLayout) findViewById(R.id.main);
		ViewGroup.LayoutParams params1 = mainRelativeLayout.getLayoutParams();
		params1.height = (int) contentHeight;
		inflater = LayoutInflater.from(this);
		palaceViewArray = new LinearLayout[12];
		RelativeLayout.LayoutParams layoutParams;
		View centerView = inflater.inflate(R.layout.act_mingpan_center, null);
		centerViewLayout = (LinearLayout) centerView.findViewById(R.id.centerLayout);
		// The center spans two cells in each direction; each quarter is truncated before doubling.
		// For contentWidth 1060 and contentHeight 1162 this gives 265*2 = 530 by 290*2 - 1 = 579.
		layoutParams = new RelativeLayout.LayoutParams((int) (contentWidth / 4.0f) * 2, (int) (contentHeight / 4.0f) * 2 - 1);
		Log.i("ListFatePage", "Center width = " + layoutParams.width + " height = " + layoutParams.height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerViewLayout.setLayoutParams(layoutParams);
		// Integer ids 0 to 11 name the palaces and 12 the center; the placement rules below refer
		// to these numbers, so they must stay distinct inside mainRelativeLayout.
		centerViewLayout.setId(12);
		mainRelativeLayout.addView(centerViewLayout);
		// Every palace cell is one quarter of the content width and height, 265 by 290 in the
		// example above. Cells are only created here; each is added once its position rules are
		// set.
		for (int i = 0; i < 12; i++) {
			View palaceView = inflater.inflate(R.layout.view_mingpan_palace, null);
			palaceViewArray[i] = (LinearLayout) palaceView.findViewById(R.id.palaceLayout);
			layoutParams = new RelativeLayout.LayoutParams((int) (contentWidth / 4.0f), (int) (contentHeight / 4.0f));
			Log.i("ListFatePage", "Palace width = " + layoutParams.width + " height = " + layoutParams.height);
			palaceViewArray[i].setLayoutParams(layoutParams);
			palaceViewArray[i].setId(i);
		}
		// The four corners come first: 5 top-left, 8 top-right, 11 bottom-right, 2 bottom-left,
		// each held off the center on two sides.
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[5].getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ABOVE, 12);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 12);
		palaceViewArray[5].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[5]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[8].getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ABOVE, 12);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 12);
		palaceViewArray[8].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[8]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[11].getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.BELOW, 12);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 12);
		palaceViewArray[11].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[11]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[2].getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.BELOW, 12);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 12);
		palaceViewArray[2].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[2]);
		// Edge cells are anchored to corners by id: 6 and 7 fill the top row, 9 and 10 the right
		// column, 1 and 0 the bottom row, 4 and 3 the left column. Index order therefore runs
		// clockwise from the bottom row, so i and (i + 6) % 12 sit on opposite sides.
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[6].getLayoutParams();
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 5);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, 5);
		layoutParams.addRule(RelativeLayout.ABOVE, 12);
		palaceViewArray[6].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[6]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[7].getLayoutParams();
		layoutParams.addRule(RelativeLayout.LEFT_OF, 8);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, 8);
		layoutParams.addRule(RelativeLayout.ABOVE, 12);
		palaceViewArray[7].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[7]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[9].getLayoutParams();
		layoutParams.addRule(RelativeLayout.BELOW, 8);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 8);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 12);
		palaceViewArray[9].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[9]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[10].getLayoutParams();
		layoutParams.addRule(RelativeLayout.ABOVE, 11);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 11);
		palaceViewArray[10].setLayoutParams(layoutParams);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 12);
		mainRelativeLayout.addView(palaceViewArray[10]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[0].getLayoutParams();
		layoutParams.addRule(RelativeLayout.LEFT_OF, 11);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 11);
		layoutParams.addRule(RelativeLayout.BELOW, 12);
		palaceViewArray[0].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[0]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[1].getLayoutParams();
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
		layoutParams.addRule(RelativeLayout.BELOW, 12);
		palaceViewArray[1].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[1]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[3].getLayoutParams();
		layoutParams.addRule(RelativeLayout.ABOVE, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 2);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 12);
		palaceViewArray[3].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[3]);
		layoutParams = (RelativeLayout.LayoutParams) palaceViewArray[4].getLayoutParams();
		layoutParams.addRule(RelativeLayout.BELOW, 5);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 5);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 12);
		palaceViewArray[4].setLayoutParams(layoutParams);
		mainRelativeLayout.addView(palaceViewArray[4]);
	}
	
	/**
	 * Wraps the center view and each palace view in a control object that looks up its child
	 * widgets; loadFateInfo writes through these objects, so this must run after initPage.
	 */
	public void initControllers() {
		centerLayoutControl = new CenterLayoutControl();
		centerLayoutControl.centerLayout = centerViewLayout;
		centerLayoutControl.findWidgets();
		palaceLayoutControls = new PalaceLayoutControl[12];
		for (int i = 0; i < 12; i++) {
			palaceLayoutControls[i] = new PalaceLayoutControl();
			palaceLayoutControls[i].palaceLayout = palaceViewArray[i];
			palaceLayoutControls[i].findWidgets();
		}
		ImageView imageView = (ImageView) centerViewLayout.findViewById(R.id.image);
		// The center image is half the content width with a 171:75 aspect ratio; for a
		// contentWidth of 1060 that is 530 by 232.
		float imageWidth = contentWidth / 2.0f;
		float imageHeight = 75.0f * imageWidth / 171.0f;
		imageView.getLayoutParams().width = (int) imageWidth;
		imageView.getLayoutParams().height = (int) imageHeight;
		imageView.setImageResource(R.drawable.mingpan_center);
	}
	
	public void loadFateInfo() {
		// Each label is a string resource prefix followed by the raw FateInfo field; the
		// birth-date lines add the hour branch ShiCheng and the suffix "时".
		centerLayoutControl.textView_name.setText(getString(R.string.name_string) + fateInfo.XingMing);
		centerLayoutControl.textView_sex.setText(getString(R.string.sex_string) + fateInfo.IsYan + fateInfo.XingBie);
		centerLayoutControl.textView_wu_xing.setText(getString(R.string.wuxing_string) + fateInfo.WuXing);
		centerLayoutControl.textView_sheng_xiao.setText(getString(R.string.shengxiao_string) + fateInfo.ShengXiao);
		centerLayoutControl.textView_yangli_shengri.setText(getString(R.string.yangli_string) + fateInfo.YangShengRi + fateInfo.ShiCheng + "时");
		centerLayoutControl.textView_yinli_shengri.setText(getString(R.string.yinli_string) + fateInfo.YinShengRi + fateInfo.ShiCheng + "时");
		centerLayoutControl.textView_ming_gong.setText(getString(R.string.minggong_string) + fateInfo.MingGong);
		centerLayoutControl.textView_ming_zhu.setText(getString(R.string.mingzhu_string) + fateInfo.MingZhu);
		centerLayoutControl.textView_shen_gong.setText(getString(R.string.shengong_string) + fateInfo.ShengGong);
		centerLayoutControl.textView_shen_zhu.setText(getString(R.string.shenzhu_string) + fateInfo.ShengZhu);
		// GongArray is indexed the same way as the palace cells, so entry i is drawn in the cell
		// placed at id i; it needs at least 12 entries.
		for (int i = 0; i < 12; i++) {
			palaceLayoutControls[i].setData(fateInfo.GongArray[i]);
		}
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		// mainStarCount counts the stars of type 0 or 1 in the 命宫 palace, and mainStars joins
		// their names.
		int mainStarCount = 0, index = 0;
		String mainStars = "";
		for (int i = 0; i < 12; i++) {
			if (fateInfo.GongArray[i].GongName.equals("命宫")) {
				index = i;
				for (int j = 0; j < fateInfo.GongArray[i].XingxiuArray.length; j++) {
					// XXType is a numeric string; a non-numeric value makes Integer.parseInt throw
					// here.
					int xx = Integer.parseInt(fateInfo.GongArray[i].XingxiuArray[j].XXType);
					if (xx == 0 || xx == 1) {
						mainStarCount++;
						mainStars += fateInfo.GongArray[i].XingxiuArray[j].MingZi;
					}
				}
				break;
			}
		}
		
		// No main star in the life palace: use the opposite palace
		if (mainStarCount == 0) {
			// The opposite cell across the ring, for example index 2 (bottom-left) gives 8
			// (top-right). If no palace is named 命宫, index stays 0 and palace 6 is searched.
			index = (index + 6) % 12;
			for (int j = 0; j < fateInfo.GongArray[index].XingxiuArray.length; j++) {
				int xx = Integer.parseInt(fateInfo.GongArray[index].XingxiuArray[j].XXType);
				if (xx == 0 || xx == 1) {
					mainStarCount++;
					mainStars += fateInfo.GongArray[index].XingxiuArray[j].MingZi;
				}
			}
		}

		if (mainStarCount == 1) {
			// Star names are joined with no separator; a single main star is marked as seated
			// alone.
			mainStars += "独座";
		}
		
		headerTitle.setText("你的紫微主星是:" + mainStars);
	}
	
	Handler handler = new Handler() {
		// Every message, whatever its what value, rebuilds and fills the page, so sending a second
		// message would add the views again.
		public void dispatchMessage(Message msg) {
			initPage();
			initControllers();
			loadFateInfo();
		}
	};
}
