// Stand-in for the maker's devlib AnimateViewPager, written from its callers.
package com.normero.android.devlib.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * 只有 Standard（普通滑动）效果的 ViewPager
 */
public class AnimateViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public AnimateViewPager(Context context) {
		super(context);
	}

	public AnimateViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/** 记录每一页的 view */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}
}
