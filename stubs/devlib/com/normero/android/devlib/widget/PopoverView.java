// Stand-in for the maker's devlib PopoverView, written from its callers.
package com.normero.android.devlib.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 铺满父布局的弹出层，在 rect 旁显示内容 view，点内容外关闭
 */
public class PopoverView extends FrameLayout {

	public interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);

		void popoverViewDidShow(PopoverView view);

		void popoverViewWillDismiss(PopoverView view);

		void popoverViewDidDismiss(PopoverView view);
	}

	private View mContent;
	private Point mSize;
	private PopoverViewDelegate mDelegate;

	public PopoverView(Context context, View content) {
		super(context);
		mContent = content;
	}

	public void setContentSizeForViewInPopover(Point size) {
		mSize = size;
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		mDelegate = delegate;
	}

	/** view 在屏幕上的位置 */
	public static Rect getFrameForView(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		return new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
	}

	/** 无箭头、无动画：arrowDirection 和 animated 不用 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirection, boolean animated) {
		mDelegate.popoverViewWillShow(this);
		int[] loc = new int[2];
		group.getLocationOnScreen(loc);
		// rect 右侧放不下时放左侧，不出父布局
		int left = rect.right - loc[0];
		if (left + mSize.x > group.getWidth()) {
			left = rect.left - loc[0] - mSize.x;
		}
		LayoutParams lp = new LayoutParams(mSize.x, mSize.y);
		lp.leftMargin = Math.max(0, left);
		lp.topMargin = Math.max(0, Math.min(rect.top - loc[1], group.getHeight() - mSize.y));
		addView(mContent, lp);
		group.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDelegate.popoverViewDidShow(this);
	}

	public void dissmissPopover(boolean animated) {
		mDelegate.popoverViewWillDismiss(this);
		((ViewGroup) getParent()).removeView(this);
		mDelegate.popoverViewDidDismiss(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect r = new Rect();
		mContent.getHitRect(r);
		if (event.getAction() == MotionEvent.ACTION_UP && !r.contains((int) event.getX(), (int) event.getY())) {
			dissmissPopover(true);
		}
		return true;
	}
}
