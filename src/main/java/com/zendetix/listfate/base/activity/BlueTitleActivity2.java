/*
 * Abstract base screen whose title bar holds a text and an image, set together through setTitle.
 * onCreate runs findView, setListener and initData in that order, only when getLayoutId is
 * positive. Each instance registers in the application's acts collection on resume and leaves it
 * on destroy, and it reports resume and pause to MobclickAgent. None of the title views is wired
 * to leftClick or rightClick here.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zendetix.listfate.base.helper.SharedHelper;

import net.tsz.afinal.FinalActivity;
import net.z45ef.ga2c28cgff.R;

 /**
  * 
  * 类名： BlueTitleActivity2
  * 
  * 功能：基类   带两个title 
  *
 */
public abstract class BlueTitleActivity2 extends FinalActivity{
    protected TextView tvTitleBarText;
    protected ImageView iv;
    protected Activity context;
    protected SharedHelper sh;
    protected BaseApplication app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication)getApplication();
        // As in BlueTitleActivity, nothing else is set up for a non-positive layout id. initData
        // runs after views and preferences are ready.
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
     * Both views are null if the layout lacks these ids, and setTitle dereferences both.
     */
    protected void findView(){
        tvTitleBarText = (TextView)findViewById(R.id.view_blueTitle2_tv);
        iv = (ImageView)findViewById(R.id.view_blueTitle2_iv);
    }
    
    /**
     * Empty hook: leftClick, rightClick and getRightResourceID are never called by this class, so
     * a subclass must attach them to its own views.
     */
    protected void setListener(){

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
     * 
     * Description: 初始化数据
     */
    protected void initData(){

        
    }
    
    /**
     * 
     * Description: 动态设置title
     */
    protected void setTitle(int resid,String title){
        // resid must be a drawable id, and findView must have found both views first.
        iv.setImageResource(resid);
        tvTitleBarText.setText(title);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The contains check keeps one entry per instance across repeated resumes.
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
        if(app.acts.contains(this)){
        	app.acts.remove(this);
        }
    }
    
}
