/*
 * Shows a swipeable full-screen gallery: onCreate reads the URL list and start index from the
 * launching intent, backs the ViewPager with an adapter that builds an ImageView for a page when
 * the pager asks for it and loads that page's URL through BaseApplication's imageLoader, then
 * moves to the start page.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.z45ef.ga2c28cgff.R;

/**
 * The full-screen image browser that Utility.imageBrower opens, with the
 * extras "image_urls" (ArrayList<String>) and "image_index" (int, the page shown first).
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_pager);
		// Declared final so the anonymous adapter below can capture it.
		final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		// Falls back to the first page when the extra is absent.
		int index = getIntent().getIntExtra("image_index", 0);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImagePagerActivity.this);
				((BaseApplication) getApplication()).imageLoader.displayImage(
						urls.get(position), iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem added, so a page the pager drops leaves
				// the container.
				container.removeView((View) object);
			}
		});
		// Runs after setAdapter because ViewPager ignores this call while it has no adapter; an
		// index of 2 with five URLs opens on the third image.
		pager.setCurrentItem(index);
	}
}
