package com.kr4.simplenetworking;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.squareup.okhttp.Response;

/**
 * Fetches JSON in the background and parses it with Gson. Results go, on the main thread, to
 * the listener registered under the request's container tag (see registerListener).
 */
public class JSONNetworkLoader {
	private static JSONNetworkLoader instance;

	private final Gson gson = new Gson();

	private final NetworkLoader<JSONNetworkListener> loader = new NetworkLoader<JSONNetworkListener>() {
		@Override
		String getTag(JSONNetworkListener listener) {
			return listener.getContainerTag();
		}

		@Override
		Object convert(Response response, Object type) throws Exception {
			Object parsed = gson.fromJson(response.body().string(), (Type) type);
			if (parsed == null) {
				throw new Exception("Empty response");
			}
			return parsed;
		}

		@Override
		void loaded(JSONNetworkListener listener, String requestID, Object result) {
			listener.JSONLoaded(requestID, result);
		}

		@Override
		void failed(JSONNetworkListener listener, String requestID, String message) {
			listener.JSONError(requestID, message);
		}
	};

	public static JSONNetworkLoader getInstance() {
		if (instance == null) {
			instance = new JSONNetworkLoader();
		}
		return instance;
	}

	/**
	 * Registers the listener under its container tag, replacing the tag's previous one. Results
	 * held for the tag are handed over. Returns the id of the tag's request still in flight, or
	 * null.
	 */
	public String registerListener(JSONNetworkListener listener) {
		return loader.register(listener);
	}

	public void unregisterListener(JSONNetworkListener listener) {
		loader.unregister(listener);
	}

	/**
	 * GETs the url and parses the body into type.
	 */
	public void executeGet(String containerTag, String requestID, String url, Type type) {
		loader.start(containerTag, requestID, url, type);
	}

	/**
	 * GETs the url and parses the body into plain objects (maps, lists, strings, a Double for a
	 * number).
	 */
	public void executeGet(String containerTag, String requestID, String url) {
		executeGet(containerTag, requestID, url, Object.class);
	}
}
