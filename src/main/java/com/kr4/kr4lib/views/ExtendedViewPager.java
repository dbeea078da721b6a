package com.kr4.kr4lib.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose drags first pan a zoomed TouchImageView, and page only once the image
 * shows its edge: ViewPager's own canScroll asks each page's canScrollHorizontally.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
