package com.velnotra.saltlakecomiccon.model;

import android.os.SystemClock;

import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;

import java.util.Map;
import java.util.UUID;

/**
 * A beacon of the event, built from the inner "Beacon" map of the event data:
 * {"id", "uuid", "major", "minor", "type", "alert_title", "action_meta", "tracking_url",
 * "proximity"}. type is "1" track, "2" alert, "3" video or "4" web. action_meta is the alert text,
 * the video URL or the web URL. proximity ("immediate", "near" or "far") is how close the device
 * must be for the beacon to fire.
 */
public class BeaconItem {

	/**
	 * After firing, a beacon stays quiet this long, so it does not fire again while the device
	 * stays near it.
	 */
	private static final long PAUSE_AFTER_FOUND = 5 * 60 * 1000;
	private static final long NEVER_FOUND = -1;

	private String id;
	private UUID key;
	private String major;
	private String minor;
	private String type;
	private String alertTitle;
	private String actionMeta;
	private String trackingURL;
	private Utils.Proximity proximity;
	private Region beaconRegion;

	/**
	 * SystemClock.elapsedRealtime() of the last found(), or NEVER_FOUND.
	 */
	private long foundTime = NEVER_FOUND;

	public BeaconItem(Map<String, Object> beaconMap) {
		this.id = (String) beaconMap.get("id");
		this.key = UUID.fromString((String) beaconMap.get("uuid"));
		this.major = (String) beaconMap.get("major");
		this.minor = (String) beaconMap.get("minor");
		this.type = (String) beaconMap.get("type");
		this.alertTitle = (String) beaconMap.get("alert_title");
		this.actionMeta = (String) beaconMap.get("action_meta");
		this.trackingURL = (String) beaconMap.get("tracking_url");

		// A missing or other proximity fires at any distance at which the beacon is heard.
		String proximityString = (String) beaconMap.get("proximity");
		if ("immediate".equalsIgnoreCase(proximityString)) {
			this.proximity = Utils.Proximity.IMMEDIATE;
		} else if ("near".equalsIgnoreCase(proximityString)) {
			this.proximity = Utils.Proximity.NEAR;
		} else {
			this.proximity = Utils.Proximity.FAR;
		}

		// One region per beacon: its own UUID, major and minor.
		this.beaconRegion = new Region(id, key, Integer.valueOf(major), Integer.valueOf(minor));
	}

	/**
	 * True when the measured proximity is at least as close as the configured one. An UNKNOWN
	 * measurement is never in range.
	 */
	public boolean inRange(Utils.Proximity measured) {
		if (measured == Utils.Proximity.UNKNOWN) {
			return false;
		}
		return closeness(measured) <= closeness(proximity);
	}

	/**
	 * 0 is the closest.
	 */
	private static int closeness(Utils.Proximity p) {
		switch (p) {
			case IMMEDIATE:
				return 0;
			case NEAR:
				return 1;
			default:
				return 2;
		}
	}

	/**
	 * Marks the beacon as fired now, which starts its pause.
	 */
	public void found() {
		foundTime = SystemClock.elapsedRealtime();
	}

	/**
	 * False during the pause after found(), true before the first found() and after the pause.
	 */
	public boolean readyToGo() {
		return foundTime == NEVER_FOUND || SystemClock.elapsedRealtime() - foundTime >= PAUSE_AFTER_FOUND;
	}

	public UUID getKey() {
		return key;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getType() {
		return type;
	}

	public String getAlertTitle() {
		return alertTitle;
	}

	public String getActionMeta() {
		return actionMeta;
	}

	public String getTrackingURL() {
		return trackingURL;
	}

	public Region getBeaconRegion() {
		return beaconRegion;
	}

	@Override
	public String toString() {
		return "BeaconItem{id=" + id + ", uuid=" + key + ", major=" + major + ", minor=" + minor
				+ ", type=" + type + ", proximity=" + proximity + ", title=" + alertTitle + "}";
	}
}
