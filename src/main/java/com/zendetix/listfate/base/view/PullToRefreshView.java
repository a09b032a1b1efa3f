package com.zendetix.listfate.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.z45ef.ga2c28cgff.R;

/**
 * The app's pull-to-refresh container: a vertical
 * LinearLayout around one ListView/GridView/ScrollView declared in XML. A header (refresh_header)
 * sits above the list and a footer (refresh_footer) below it, both hidden by a negative top margin
 * on the header. Dragging down while the list is at its top past the header's height and letting go
 * starts the header refresh; dragging up while the list is at its bottom past the footer's height
 * starts the footer refresh (load more). The screen ends either with onHeaderRefreshComplete /
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private static final int NO_PULL_STATE = -1;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private static final String HEADER_PULL_TEXT = "下拉刷新";
	private static final String HEADER_RELEASE_TEXT = "松开刷新";
	private static final String HEADER_REFRESHING_TEXT = "正在刷新…";
	private static final String FOOTER_PULL_TEXT = "上拉加载更多";
	private static final String FOOTER_REFRESHING_TEXT = "加载中…";

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private int mLastMotionY;
	private int mTouchSlop;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = NO_PULL_STATE;

	/** Cleared by disableScroolDown: no header refresh. */
	private boolean canScroolDown = true;
	/** Cleared by disableScroolUp: no footer refresh. */
	private boolean canScroolUp = true;

	/** The header's pull label; setHeader_refresh_text replaces it. */
	private String header_refresh_text = HEADER_PULL_TEXT;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The header goes in before the XML children, so it is always the first child.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderTextView.setText(header_refresh_text);
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes in after the XML children, so it sits below the list.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterTextView.setText(FOOTER_PULL_TEXT);
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = NO_PULL_STATE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = NO_PULL_STATE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Reached without onInterceptTouchEvent when no child took the touch.
			if (mPullState == NO_PULL_STATE
					&& (Math.abs(deltaY) <= mTouchSlop || !isRefreshViewScroll(deltaY))) {
				break;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN_STATE) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else if (mHeaderState != REFRESHING) {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else if (mFooterState != REFRESHING) {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = NO_PULL_STATE;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * True when this drag should move the header or footer rather than the list: down while the
	 * list shows its top, or up while it shows its bottom. Nothing starts while a refresh runs.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				if (!canScroolDown) {
					return false;
				}
				View child = mAdapterView.getChildAt(0);
				if (child == null) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				if (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop()) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				if (!canScroolUp) {
					return false;
				}
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (lastChild == null) {
					mPullState = PULL_UP_STATE;
					return true;
				}
				if (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& lastChild.getBottom() <= mAdapterView.getHeight()) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && canScroolDown && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && canScroolUp && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(HEADER_RELEASE_TEXT);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(header_refresh_text);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight) {
			mFooterState = RELEASE_TO_REFRESH;
		} else {
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** Moves the header (and with it the list and footer) by a share of the finger's move. */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		float newTopMargin = params.topMargin + deltaY * 0.3f;
		// Pulling up cannot drag the header down past its hidden place, nor pulling down drag it up.
		if (deltaY > 0 && mPullState == PULL_UP_STATE
				&& Math.abs(params.topMargin) <= mHeaderViewHeight) {
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE
				&& Math.abs(params.topMargin) >= mHeaderViewHeight) {
			return params.topMargin;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderTextView.setText(HEADER_REFRESHING_TEXT);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterTextView.setText(FOOTER_REFRESHING_TEXT);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	/** Hides the header again after a header refresh; does nothing when none is running. */
	public void onHeaderRefreshComplete() {
		if (mHeaderState != REFRESHING) {
			return;
		}
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderTextView.setText(header_refresh_text);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** Hides the footer again after a footer refresh; does nothing when none is running. */
	public void onFooterRefreshComplete() {
		if (mFooterState != REFRESHING) {
			return;
		}
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterTextView.setText(FOOTER_PULL_TEXT);
		mFooterState = PULL_TO_REFRESH;
	}

	/** Turns off pull-down (header) refresh. */
	public void disableScroolDown() {
		canScroolDown = false;
	}

	/** Turns off pull-up (footer) loading. */
	public void disableScroolUp() {
		canScroolUp = false;
	}

	/** The header's pull label, e.g. "下拉查看历史记录". */
	public void setHeader_refresh_text(String text) {
		header_refresh_text = text;
		if (mHeaderState != REFRESHING && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(text);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
