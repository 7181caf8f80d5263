// Stand-in for SlidingMenu's SlidingMenu, written from its callers.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 菜单 view 在内容 view 下面；showMenu 把内容右移露出菜单，showContent 移回并隐藏菜单。
 * 开启滑动时横向滑动打开/关闭菜单。
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private FrameLayout mBehind;
	private View mContent;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private int mShadowDrawable;
	private float mBehindScrollScale;
	private float mFadeDegree;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind);
	}

	public void setMenu(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v);
	}

	public void setContent(View v) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = v;
		addView(v);
	}

	public void showMenu() {
		mBehind.setVisibility(VISIBLE);
		// Moves the content at once, whereas SlidingMenu animates it.
		mContent.setTranslationX(getWidth() - mBehind.getPaddingRight());
	}

	public void showContent() {
		mContent.setTranslationX(0);
		mBehind.setVisibility(INVISIBLE);
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == VISIBLE;
	}

	public void setSlidingEnabled(boolean b) {
		mSlidingEnabled = b;
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	/** 菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resID) {
		mBehind.setPadding(0, 0, getResources().getDimensionPixelSize(resID), 0);
	}

	/**
	 * The shadow, scroll scale and fade settings are only stored here, whereas SlidingMenu draws
	 * and applies them.
	 */
	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = resId;
	}

	public void setBehindScrollScale(float f) {
		mBehindScrollScale = f;
	}

	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单打开时点露出的内容即关闭
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() > getWidth() - mBehind.getPaddingRight()) {
			showContent();
			return true;
		}
		return slide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		slide(ev);
		return true;
	}

	private boolean slide(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A drag opens the menu only under TOUCHMODE_FULLSCREEN here, whereas SlidingMenu's
			// TOUCHMODE_MARGIN also opens it from the screen edge.
			if (dx > slop && !isMenuShowing() && mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
				showMenu();
				return true;
			}
			if (dx < -slop && isMenuShowing()) {
				showContent();
				return true;
			}
		}
		return false;
	}
}
