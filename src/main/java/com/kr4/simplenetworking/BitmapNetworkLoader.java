package com.kr4.simplenetworking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kr4.simplenetworking.listener.BitmapNetworkListener;
import com.squareup.okhttp.Response;

/**
 * Fetches images in the background and decodes them. Results go, on the main thread, to the
 * listener registered under the request's container tag (see registerListener).
 */
public class BitmapNetworkLoader {
	private static BitmapNetworkLoader instance;

	private final NetworkLoader<BitmapNetworkListener> loader = new NetworkLoader<BitmapNetworkListener>() {
		@Override
		String getTag(BitmapNetworkListener listener) {
			return listener.getContainerTag();
		}

		@Override
		Object convert(Response response, Object how) throws Exception {
			byte[] bytes = response.body().bytes();
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null) {
				throw new Exception("Not an image");
			}
			return bitmap;
		}

		@Override
		void loaded(BitmapNetworkListener listener, String requestID, Object result) {
			listener.bitmapLoaded(requestID, (Bitmap) result);
		}

		@Override
		void failed(BitmapNetworkListener listener, String requestID, String message) {
			listener.bitmapError(requestID, message);
		}
	};

	public static BitmapNetworkLoader getInstance() {
		if (instance == null) {
			instance = new BitmapNetworkLoader();
		}
		return instance;
	}

	/**
	 * Registers the listener under its container tag, replacing the tag's previous one. Results
	 * held for the tag are handed over. Returns the id of the tag's request still in flight, or
	 * null.
	 */
	public String registerListener(BitmapNetworkListener listener) {
		return loader.register(listener);
	}

	public void unregisterListener(BitmapNetworkListener listener) {
		loader.unregister(listener);
	}

	public void retrieveImage(String containerTag, String requestID, String url) {
		loader.start(containerTag, requestID, url, null);
	}
}
