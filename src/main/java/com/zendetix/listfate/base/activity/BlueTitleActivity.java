/*
 * Abstract base screen with a blue title bar: onCreate inflates the subclass layout, then runs
 * findView, setListener and initData in that order, so subclasses can rely on the views existing
 * in their setListener and initData overrides. Clicks on the back and right images go through one
 * shared listener to leftClick and rightClick. onStart fills the title from getWinTitle. Each
 * instance adds itself to the application's acts collection on resume and leaves it on destroy,
 * and resume and pause are also reported to the Umeng MobclickAgent.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import net.tsz.afinal.FinalActivity;
import net.z45ef.ga2c28cgff.R;

 /**
  * 
  * 类名： BlueTitleActivity
  * 
  * 功能： 带蓝色标题的基类
  *
 */
public abstract class BlueTitleActivity extends FinalActivity{
    /**
     * Shown and clickable only when getRightResourceID returns a non-zero drawable id.
     */
    protected ImageView ivRight;
    private ImageView ivBack;
    protected TextView tvTitleBarText;
    protected ViewGroup title_layout;
    protected Activity context;
    protected SharedHelper sh;
    protected BaseApplication app;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication)getApplication();
        // With a non-positive layout id nothing below runs, so context, sh and the title views
        // stay null.
        if(getLayoutId() > 0){
            setContentView(getLayoutId());
            context = this;
            sh = SharedHelper.getInstance(getApplicationContext());
            findView();
            setListener();
            initData();
        }
    }
    
    protected abstract int getLayoutId();

    
    /**
     * findViewById returns null for ids the layout does not contain, which is why setListener and
     * onStart check these views for null.
     */
    protected void findView(){
        title_layout = (ViewGroup)findViewById(R.id.view_blue_layout);
        tvTitleBarText = (TextView)findViewById(R.id.view_blue_text);
        ivBack = (ImageView)findViewById(R.id.view_blue_back);
        ivRight = (ImageView)findViewById(R.id.view_blue_right);
    }
    
    /**
     * The back image always gets the listener but is hidden when getLeftResourceID returns 0. The
     * right image gets the listener only together with a non-zero image.
     */
    protected void setListener(){
        if(null != ivBack){
            ivBack.setOnClickListener(listener);
            if(getLeftResourceID() != 0){
                ivBack.setImageResource(getLeftResourceID());
            } else {
                ivBack.setVisibility(View.GONE);
            }   
        }
        if(null != ivRight){
            if(getRightResourceID() != 0){
                ivRight.setImageResource(getRightResourceID());
                ivRight.setOnClickListener(listener);
                ivRight.setVisibility(View.VISIBLE);
            } else {
                ivRight.setVisibility(View.GONE);
            }
            
        }
    }
    
    /**
     * 
     * Description: 返回按钮图片
     */
    protected int getLeftResourceID(){
        return R.drawable.ic_blue_back;
    }
    
    /**
     * 
     * Description: 右侧按钮图片 ,默认没有，override使用
     */
    protected int getRightResourceID(){
        return 0;
    }
    
    /**
     * 
     * Description: 左侧返回按钮
     */
    protected void leftClick(){
        finish();
    }
    
    /**
     * 
     * Description: 右侧按钮
     */
    protected void rightClick(){
        
    }
    
    
    /**
     * Dispatches on the view id, so any other view given this listener does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.view_blue_back:
                leftClick();
                break;
            case R.id.view_blue_right:
                rightClick();
                break;
            default:
                break;
            }
        }
    };

    
    /**
     * 
     * Description: 初始化数据
     */
    protected void initData(){
        
    }
    
    /**
     * 
     * Description: 动态设置title
     */
    protected void setTitle(String title){
        // Needs view_blue_text in the layout, since the view is not null-checked here. A title set
        // from initData is replaced in onStart whenever getWinTitle returns a non-blank string.
        tvTitleBarText.setText(title);
    }
    
    /**
     * 
     * Description: 获得标题的名字 使用此方法设置title 只需要在基类的onStart()调，子类中不需要作任何操作
     */
    protected abstract String getWinTitle();
    
    @Override
    protected void onStart() {
        super.onStart();
        if (tvTitleBarText != null && !Utility.isBlank(getWinTitle())) {
            tvTitleBarText.setText(getWinTitle());
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The contains check keeps each instance in acts at most once, even though onResume runs
        // again after every pause.
        if(!app.acts.contains(this)){
        	app.acts.add(this);
        }
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal happens only on destroy, so paused or stopped screens stay in acts.
        if(app.acts.contains(this)){
            app.acts.remove(this);
        }
    }
    
}
