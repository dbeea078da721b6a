package com.kr4.kr4lib.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose drags first pan a zoomed TouchImageView, and page only once the image
 * shows its edge.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// dx > 0 is a drag to the right, which reveals the image's left part.
		if (v instanceof TouchImageView) {
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
