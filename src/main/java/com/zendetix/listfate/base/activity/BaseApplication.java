/*
 * Sets up process-wide state once, when the application starts: a FinalDb SQLite handle on the
 * file lisstFate.db and the shared Universal Image Loader singleton with memory and disk caching.
 * Activities reach this object through getApplication() to save and read results, to load network
 * images through loadImage, and to register themselves in the acts list, which BaseTabActivity
 * fills and drains.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Utility;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

public class BaseApplication extends Application {
	/**
	 * Holds the live activities. BaseTabActivity adds itself on resume, removes itself on destroy,
	 * and walks this list to finish everything on exit.
	 */
	public ArrayList<Activity> acts = new ArrayList<Activity>();
	//处理网络图片
	public ImageLoader imageLoader;
	/**
	 * sqlite数据库操作类
	 */
	public FinalDb finalDB;
	public List<XZYSResultInfo> list;// 本地数据库中的数据
	
	public double zhekou;
	public String url;
	public String url_xingzuo;
	public AjaxParams params;
	public String url_starNews;
	public String url_shop;
	@Override
	public void onCreate() {
		super.onCreate();
		// Created at startup so that activities opened later can save results, as
		// BlueCeSuanActivity does with finalDB.save.
		finalDB = FinalDb.create(getApplicationContext(), "lisstFate.db");
		// 初始化显示图片的设置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_load_fail).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// 初始化显示图片的配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(3)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.memoryCacheSize(5 * 1024 * 1024).writeDebugLogs().build();
		// 初始化ImageLoader
		imageLoader = ImageLoader.getInstance();
		// init must run before any displayImage call, and loadImage depends on onCreate having
		// done it. The disk cache is capped at 50 MB (50*1024*1024 bytes) or 100 files, and the
		// memory cache at 5 MB; a failed load falls back to img_load_fail by default.
		imageLoader.init(config);
	}

	public boolean isOneBitmap = false;// 标志，表示把同一个图片显示在所有指定位置，而不是以后一张图片取代前一张图片

	/**
	 * 以工具显示图片
	 * 
	 * @param imageAware
	 *            要显示图片的ImageView对象
	 */
	public void loadImage(String url, ImageView imageAware, int failedResID) {
		// A blank URL skips loading entirely, so the ImageView keeps whatever it already shows.
		if (!Utility.isBlank(url)) {
			imageLoader.displayImage(url, imageAware,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Failure and cancellation both show the caller's fallback resource in
						// place of the default fail image.
						imageAware.setImageResource(failedResID);
					}

					@Override
					public void onLoadingComplete(String url, View view,
							Bitmap loadedImage) {
						// Sets the decoded bitmap on the same ImageView that was passed to
						// displayImage.
						imageAware.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						imageAware.setImageResource(failedResID);
					}
				}
			);
		}
	}

}
