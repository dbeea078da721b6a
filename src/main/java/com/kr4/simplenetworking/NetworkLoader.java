package com.kr4.simplenetworking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * What both loaders share: a GET on a background thread, its result handed back on the main
 * thread to the listener registered under the request's container tag, and held until one
 * registers if none is. Listeners and requests are only touched on the main thread.
 *
 * @param <L> the listener type
 */
abstract class NetworkLoader<L> {

	/**
	 * A request from start until its result reaches a listener.
	 */
	private static final class Pending {
		final String containerTag;
		final String requestID;
		boolean done;
		Object result;
		String error;

		Pending(String containerTag, String requestID) {
			this.containerTag = containerTag;
			this.requestID = requestID;
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final OkHttpClient client = new OkHttpClient();
	private final Map<String, L> listeners = new HashMap<String, L>();
	private final List<Pending> pending = new ArrayList<Pending>();

	abstract String getTag(L listener);

	/**
	 * Turns a successful response into the result, using what the request was started with;
	 * throws if it cannot.
	 */
	abstract Object convert(Response response, Object how) throws Exception;

	abstract void loaded(L listener, String requestID, Object result);

	abstract void failed(L listener, String requestID, String message);

	/**
	 * Stores the listener under its tag, hands it any results held for that tag, and returns
	 * the id of the tag's request not yet delivered (the latest), or null.
	 */
	String register(L listener) {
		String tag = getTag(listener);
		listeners.put(tag, listener);
		String inFlight = null;
		for (final Pending p : pending) {
			if (p.containerTag.equals(tag)) {
				inFlight = p.requestID;
				if (p.done) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							deliver(p);
						}
					});
				}
			}
		}
		return inFlight;
	}

	void unregister(L listener) {
		String tag = getTag(listener);
		if (listeners.get(tag) == listener) {
			listeners.remove(tag);
		}
	}

	void start(String containerTag, String requestID, String url, final Object how) {
		final Pending p = new Pending(containerTag, requestID);
		pending.add(p);
		final String target = ServerSetting.rewrite(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				String error = null;
				try {
					// OkHttp keeps a raw '|' (as in the feed's "access_token=ID|SECRET"), which
					// java.net.URI then rejects; send it percent-encoded.
					Response response = client.newCall(new Request.Builder().url(target.replace("|", "%7C")).build()).execute();
					if (response.isSuccessful()) {
						result = convert(response, how);
					} else {
						error = "HTTP " + response.code() + " " + response.message();
					}
					response.body().close();
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				}
				final Object finalResult = result;
				final String finalError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						p.done = true;
						p.result = finalResult;
						p.error = finalError;
						deliver(p);
					}
				});
			}
		}).start();
	}

	/**
	 * On the main thread: hands the result to the tag's listener, or keeps it if none is
	 * registered (or it was already handed over).
	 */
	private void deliver(Pending p) {
		L listener = listeners.get(p.containerTag);
		if (listener == null || !pending.remove(p)) {
			return;
		}
		if (p.error != null) {
			failed(listener, p.requestID, p.error);
		} else {
			loaded(listener, p.requestID, p.result);
		}
	}
}
