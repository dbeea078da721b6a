/*
 * Reads the default display's size, in pixels, through the window service.
 */
package com.kr4.simpleqrscanner.barcodescanner;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen measurements.
 */
public class DisplayUtils {

	/**
	 * The screen's size in pixels.
	 */
	public static Point getScreenResolution(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point resolution = new Point();
		// getSize fills the given Point in place rather than returning a new one.
		windowManager.getDefaultDisplay().getSize(resolution);
		return resolution;
	}
}
