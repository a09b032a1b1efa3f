/*
 * Builds an auto-advancing, endlessly swipable ad banner from a list of GuanggaoInfo entries, with
 * a row of dot indicators. setUrls stores a non-empty list and calls initView, which rebuilds the
 * child views, creates one page image and one dot per entry, installs the adapter and listeners,
 * and starts a Timer. The Timer thread posts page positions to viewHandler, which turns the page
 * on the thread that owns the handler. Touch handling clears isContinue to pause the advance
 * during a drag. Page clicks go to the listener set with setPageClickListener, and each page view
 * carries its ad entry as its tag.
 */
package com.zendetix.listfate.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.entity.GuanggaoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.z45ef.ga2c28cgff.R;

public class MyViewPager extends RelativeLayout implements View.OnClickListener{
	private ImageLoader loader ;
	private Context context ;
	/**
	 * Each page's tag holds one of these entries, so the adapter can read its image URL.
	 */
	private List<GuanggaoInfo>  urls;
	private ImageView[] imageViews = null;
	private ViewPager advPager = null;
	/**
	 * Both the touch listener and the timer thread use this flag. It is false while a finger drags
	 * the pager.
	 */
	private boolean isContinue = true;
	private Timer timer;
	public MyViewPager(Context context) {
		super(context);
		this.context = context ;
		loader = ImageLoader.getInstance() ;
	}
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		loader = ImageLoader.getInstance() ;
	}
	public MyViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context ;
		loader = ImageLoader.getInstance() ;
	}

	public void setUrls(List<GuanggaoInfo>  urls) {
		// A null or empty list is ignored, so any banner already shown stays in place.
		if(urls != null && urls.size() != 0) {
			this.urls = urls;
			initView(context) ;
		}
	}
	public void initView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.view_myview_page, null, false) ;
		// A later call replaces the banner and its timer rather than adding another.
		if (timer != null) {
			timer.cancel();
		}
		removeAllViews();
		addView(v) ;
		advPager= (ViewPager) v.findViewById(R.id.viewPage) ;
		ViewGroup group= (ViewGroup) v.findViewById(R.id.viewGroup) ;
		List<ImageView> advPics = new ArrayList<ImageView>();
		// One dot per ad. onPageSelected maps the pager's large positions back onto these dots by
		// modulo.
		imageViews = new ImageView[urls.size()];
		for (int i = 0; i < urls.size(); i++) {
			ImageView advImage = new ImageView(context);
			advImage.setId(0) ;
			advImage.setOnClickListener(this);
			// The tag carries the ad entry, which the adapter reads to load the image and which
			// click listeners receive with the view.
			advImage.setTag(urls.get(i));
			advImage.setBackgroundResource(R.drawable.advertising_default);
			advImage.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			advImage.setScaleType(ImageView.ScaleType.FIT_XY);
			advPics.add(advImage);

			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(20,
					20));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			// The first dot starts focused to match page 0.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			group.addView(imageViews[i]);
		}
		advPager.setAdapter(new AdvAdapter(advPics));
		advPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				for (int i = 0; i < imageViews.length; i++) {
					// Pager positions run far beyond the ad count, so the position modulo the
					// count picks the dot. With 3 ads, position 7 focuses dot 1 and blurs dots 0
					// and 2.
					if (pos % imageViews.length != i) {
						imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
					} else {
						imageViews[pos % imageViews.length].setBackgroundResource(R.drawable.banner_dian_focus);
					}
				}
			}

		});

		advPager.setOnTouchListener(new View.OnTouchListener() {
			float oldX = 0, newX = 0;

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Records where the touch began, so the release can tell which way the finger
					// moved.
					oldX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					newX = event.getX();
					// A rightward swipe released on position 0 jumps to position urls.size() - 1,
					// which is 2 with 3 ads and shows the last ad by modulo.
					if (advPager.getCurrentItem() == 0 && newX - oldX > 0) {
						viewHandler.sendEmptyMessage(urls.size() - 1);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving stops the timer from advancing. Any action other than a press or a
					// move resumes it.
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false lets the ViewPager still handle the touch itself.
				return false;
			}

		});
		startTimer();
	}

	private void startTimer() {
		// Each tick fires every 3 seconds after a first 3-second delay on the Timer's own thread.
		// It posts the next position to viewHandler rather than setting the page itself.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (isContinue) {
					viewHandler.sendEmptyMessage(advPager.getCurrentItem() + 1);
				}
			}
		}, 3000, 3000);
	}

	// 广告adapter
	private final class AdvAdapter extends PagerAdapter {
		private List<ImageView> views = null;

		public AdvAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// A near-endless count lets the pager keep moving forward, and each position folds
			// onto the real pages by modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// With 3 ads, position 5 uses image 2.
			ImageView imageView = views.get(position % views.size());
			// The shared image is added only while it has no parent, and its picture is loaded
			// again each time it is added.
			if (imageView.getParent() == null) {
				final GuanggaoInfo info = (GuanggaoInfo) imageView.getTag();
				loader.displayImage(info.getImg(),imageView,defaultOptions);
				((ViewPager) container).addView(imageView, 0);
			} else {
				// With few ads another kept position already shows this view, so this position
				// gets a view of its own, which destroyItem removes with it.
				ImageView copy = new ImageView(context);
				copy.setOnClickListener(MyViewPager.this);
				copy.setTag(imageView.getTag());
				copy.setBackgroundResource(R.drawable.advertising_default);
				copy.setScaleType(ImageView.ScaleType.FIT_XY);
				loader.displayImage(((GuanggaoInfo) copy.getTag()).getImg(), copy, defaultOptions);
				((ViewPager) container).addView(copy, 0);
				return copy;
			}
			return views.get(position % views.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	/**
	 * Images are loaded with no memory or disk cache, in RGB_565 (2 bytes per pixel instead of
	 * ARGB_8888's 4), with the default drawable shown on failure.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.advertising_default)
	.cacheInMemory(false) 
	.cacheOnDisk(false) 
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	/**
	 * A Handler built with no Looper argument uses the thread that creates this view. msg.what
	 * carries the target pager position.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};
	public interface MyViewPageClickLintener{
		void pageClickListener(View v) ;
	}
	MyViewPageClickLintener pageListener ;
	public void setPageClickListener(MyViewPageClickLintener mLintener){
		pageListener = mLintener ;
	}
	/**
	 * Every page image, shared or copied, uses this object as its click listener. Clicks are
	 * dropped until a listener is set.
	 */
	@Override
	public void onClick(View v) {
		if(pageListener != null){
			pageListener.pageClickListener(v) ;
		}
	}

	/**
	 * The timer stops while the banner is off the window (a list header scrolled away, a closed
	 * screen) and starts again when the banner is attached anew.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A non-null advPager means initView has built the banner, and a null timer means
		// onDetachedFromWindow stopped it.
		if (advPager != null && timer == null) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
}
