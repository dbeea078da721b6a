package com.velnotra.saltlakecomiccon;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.estimote.sdk.BeaconManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kr4.simplenetworking.ServerSetting;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.util.HashMap;

/**
 * Holds what the screens share: the current event's id, name and logo, the one beacon manager of
 * the app and the analytics trackers.
 */
public class MainApplication extends Application {

	/**
	 * The trackers the app can ask for.
	 */
	public enum TrackerName {
		GLOBAL_TRACKER, // Screen views of every screen.
	}

	public String current_event_id;
	public String event_name;
	public Bitmap logo_image;

	private static BeaconManager beaconManager;

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		beaconManager = new BeaconManager(this);

		// Every Picasso load goes through the server setting, which changes no URL while it is unset.
		Picasso picasso = new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
			@Override
			public Request transformRequest(Request request) {
				// Loads of a resource id have no URI to rewrite.
				if (request.uri == null) {
					return request;
				}
				String url = ServerSetting.rewrite(request.uri.toString());
				return request.buildUpon().setUri(Uri.parse(url)).build();
			}
		}).build();
		try {
			Picasso.setSingletonInstance(picasso);
		} catch (IllegalStateException e) {
			// Only a second application in one process (a test host) gets here: the first one's
			// Picasso, with the same rewriting, stays.
		}
	}

	/**
	 * The app's one beacon manager, made in onCreate.
	 */
	public static BeaconManager getBeaconManager() {
		return beaconManager;
	}

	/**
	 * One tracker per name, made on first use. This build has no analytics property, so the
	 * trackers carry no tracking id.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(null);
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}
}
