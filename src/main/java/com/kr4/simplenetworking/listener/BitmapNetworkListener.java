package com.kr4.simplenetworking.listener;

import android.graphics.Bitmap;

/**
 * Receives, on the main thread, the results of BitmapNetworkLoader requests made under its
 * container tag.
 */
public interface BitmapNetworkListener {

	String getContainerTag();

	void bitmapLoaded(String requestID, Bitmap bitmap);

	void bitmapError(String requestID, String message);
}
