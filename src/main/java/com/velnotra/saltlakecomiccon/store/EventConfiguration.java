/*
 * Holds the app-wide event settings as a lazily created singleton. On construction it reads the
 * comma-separated event ID list and the selected event ID from string resources. It then builds
 * one EventInformation per ID from resources named "<key>_<eventID>" and loads the push setting
 * from shared preferences. Most public getters resolve the selected event through
 * getEventByEventID and read a field from it, or build a resource name from its ID. They therefore
 * depend on selectedEventID naming an event in eventList. The push flag is written back to
 * preferences every time it is set.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventConfiguration {

	public static final String PREF_FILE_NAME = "CON_PREFERENCES";
	public static final String PREF_PUSH_ENABLED = "PREF_PUSH_ENABLED";
	/**
	 * Created on the first getInstance call and kept for the process; the context passed then is
	 * the one stored and used for all resource lookups.
	 */
	private static EventConfiguration instance = null;
	private Context context = null;
	private String selectedEventID = null;
	private List<EventInformation> eventList = null;
	private boolean pushEnabled;
	private boolean enableEventMenu;

	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static EventConfiguration getInstance(Context context) {
		if(instance == null) {
			instance = new EventConfiguration(context);
		}
		return instance;
	}

	private EventConfiguration(Context context) {
		this.context = context;
		enableEventMenu = getConfigBoolean(R.bool.enableEventMenu, true);
		loadEventInfo();
		// readStoredPreferences runs last and goes through setPushEnabled, so constructing the
		// singleton also writes the push flag back to preferences.
		readStoredPreferences(context);
	}


	private void loadEventInfo() {

		// The event_list resource must be non-blank: getConfigString turns a blank value into
		// null, and split would then throw.
		String eList = getConfigString(R.string.event_list);
		selectedEventID = getConfigString(R.string.selectedEvent);

		// The split does not trim, so "12,34" yields IDs "12" and "34", but "12, 34" yields " 34",
		// whose lookups such as "eventName_ 34" find no resource.
		String[] events = eList.split(",");
		eventList = new ArrayList<EventInformation>(events.length);

		for(String eventID : events) {
			// eventList keeps the order of the resource list. Every ID gets an entry even if none
			// of its per-event resources exist; in that case its strings are null and both
			// booleans are true.
			eventList.add(loadEvent(eventID));
		}
	}

	private EventInformation loadEvent(String eventID) {

		// Each key is suffixed with the event ID: "eventDataURL" for event "12" reads the string
		// resource eventDataURL_12. A missing or blank resource leaves that field null.
		String eventName = getEventConfigString(eventID,"eventName");
		String eventDate = getEventConfigString(eventID,"eventDateString");

		EventInformation result = new EventInformation(eventName,eventDate,eventID);

		result.setFacebookFeedAuthor(getEventConfigString(eventID,"eventFacebookFeedAuthor"));
		result.setFacebookFeedURL(getEventConfigString(eventID, "eventFacebookFeedURL"));
		result.setDataURL(getEventConfigString(eventID, "eventDataURL"));
		result.setPurchaseTicketsURL(getEventConfigString(eventID, "eventPurchaseTicketsURL"));
		result.setImageRootURL(getEventConfigString(eventID, "eventImageRootURL"));
		result.setNewsFeedURL(getEventConfigString(eventID, "eventNewsFeedURL"));
		result.setFlickrURL(getEventConfigString(eventID, "eventFlickrURL"));
		result.setTwitterURL(getEventConfigString(eventID, "eventTwitterURL"));
		result.setYoutubeURL(getEventConfigString(eventID, "eventYoutubeURL"));
		result.setInstagramURL(getEventConfigString(eventID, "eventInstagramURL"));

		result.setAllowTicketLoading(getEventConfigBoolean(eventID, "eventAllowTicketLoading", true));
		result.setHasMap(getEventConfigBoolean(eventID, "eventHasMap", true));

		return result;

	}

	private String getEventConfigString(String eventID, String configString) {

		String stringName = configString + "_" + eventID;
		// getIdentifier returns 0 when no resource has that name, which getConfigString maps to
		// null.
		int resourceID = context.getResources().getIdentifier(stringName, "string", context.getPackageName());

		return getConfigString(resourceID);
	}

	private String getConfigString(int resourceID) {

		String result = null;

		// Found resource IDs are positive, so any value not above zero means "not configured".
		if(resourceID>0) {
			result = context.getResources().getString(resourceID);
		}

		// Whitespace-only values count as unset, so a resource can blank out a field instead of
		// being removed.
		if(result!=null && result.trim().equals("")) {
			result = null;
		}
		return result;
	}

	private boolean getEventConfigBoolean(String eventID, String configString, boolean defaultValue) {

		String stringName = configString + "_" + eventID;
		int resourceID = context.getResources().getIdentifier(stringName, "bool", context.getPackageName());

		// The default applies only when the bool resource is absent; a present resource always
		// wins, even if it is false.
		return getConfigBoolean(resourceID, defaultValue);
	}
	private boolean getConfigBoolean(int resourceID, boolean defaultValue) {
		if(resourceID>0) {
			return context.getResources().getBoolean(resourceID);
		}
		return defaultValue;
	}



	// Hard-coded event configurations, not used by the resource-based loading above.
	private void loadSLCComicconInfo() {
		// Appends to eventList rather than replacing it, then selects the event built by
		// getFanXInformation, whose ID it matches.
		eventList.add(getFanXInformation());
		eventList.add(getSLComicconInformation());
		selectedEventID = "77";
	}

	private void loadSuperconInfo() {
		// Likewise appends three events and selects the one built by getMagicCityEventInformation.
		eventList.add(getMagicCityEventInformation());
		eventList.add(getSuperconEventInformation());
		eventList.add(getAnimateMiamiEventInformation());
		selectedEventID = "41";
	}

	private EventInformation getFanXInformation() {

		EventInformation result = new EventInformation("Event A 2015","January 29-31st, 2015","77");

		result.setFacebookFeedAuthor("Event A 2015");
		result.setFacebookFeedURL("https://graph.facebook.com/ExampleA/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
		result.setDataURL("http://data.tickets.example/schedule_new_77.html");
		result.setPurchaseTicketsURL("https://register.tickets.example/e/event_a_2015");
		result.setImageRootURL("https://register.tickets.example/attachments/media/med");
		result.setNewsFeedURL(null);
		result.setFlickrURL(null);
		result.setTwitterURL("https://twitter.com/examplea");
		result.setYoutubeURL("http://www.youtube.com/ExampleA");
		result.setInstagramURL("http://instagram.com/examplea");

		return result;
	}

	private EventInformation getSLComicconInformation() {

		EventInformation result = new EventInformation("Event B 2015","TBD","9000");

		result.setFacebookFeedAuthor("Event B 2015");
		result.setFacebookFeedURL("https://graph.facebook.com/ExampleA/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
		result.setDataURL(null);
		result.setPurchaseTicketsURL(null);
		result.setImageRootURL("https://register.tickets.example/attachments/media/med");
		result.setNewsFeedURL(null);
		result.setFlickrURL(null);
		result.setTwitterURL("https://twitter.com/examplea");
		result.setYoutubeURL("http://www.youtube.com/ExampleA");
		result.setInstagramURL("http://instagram.com/examplea");

		return result;
	}


	private EventInformation getAnimateMiamiEventInformation() {

		EventInformation result = new EventInformation("Event C","November 14-16th, 2015","42");

		result.setFacebookFeedAuthor("Event C");
		result.setFacebookFeedURL("https://graph.facebook.com/examplec/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
		result.setDataURL("http://data.tickets.example/schedule_new_42.html");
		result.setPurchaseTicketsURL("https://register.tickets.example/e/event_c");
		result.setImageRootURL("https://register.tickets.example/attachments/media/med");
		result.setNewsFeedURL(null);
		result.setFlickrURL("https://www.flickr.com/photos/exampled/sets/");
		result.setTwitterURL("https://twitter.com/examplec");
		result.setYoutubeURL("http://www.youtube.com/exampled");
		result.setInstagramURL("http://instagram.com/exampled");

		return result;
	}

	private EventInformation getSuperconEventInformation() {

		EventInformation result = new EventInformation("Event D","June 25th-28th, 2015","97");

		result.setFacebookFeedAuthor("Event C");
		result.setFacebookFeedURL("https://graph.facebook.com/exampled/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
		result.setDataURL("http://data.tickets.example/schedule_new_97.html");
		result.setPurchaseTicketsURL("https://register.tickets.example/e/event_d_2015");
		result.setImageRootURL("https://register.tickets.example/attachments/media/med");
		result.setNewsFeedURL(null);
		result.setFlickrURL("https://www.flickr.com/photos/exampled/sets/");
		result.setTwitterURL("https://twitter.com/exampled");
		result.setYoutubeURL("http://www.youtube.com/exampled");
		result.setInstagramURL("http://instagram.com/exampled");

		return result;
	}

	private EventInformation getMagicCityEventInformation() {

		EventInformation result = new EventInformation("Event E","January 16th-18th, 2015","41");

		result.setFacebookFeedAuthor("Event C");
		result.setFacebookFeedURL("https://graph.facebook.com/examplee/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
		result.setDataURL("http://data.tickets.example/schedule_new_41.html");
		result.setPurchaseTicketsURL("https://register.tickets.example/e/event_e");
		result.setImageRootURL("https://register.tickets.example/attachments/media/med");
		result.setNewsFeedURL(null);
		result.setFlickrURL("https://www.flickr.com/photos/exampled/sets/");
		result.setTwitterURL("https://twitter.com/examplec");
		result.setYoutubeURL("http://www.youtube.com/exampled");
		result.setInstagramURL("http://instagram.com/exampled");

		return result;
	}


	private void readStoredPreferences(Context context) {
		// The default is true, so with no stored value push reminders start enabled.
		SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		setPushEnabled(context,sharedPref.getBoolean(PREF_PUSH_ENABLED, true));
	}

	private void writePreferences(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(PREF_PUSH_ENABLED, this.pushEnabled);
		// commit writes synchronously, so every setPushEnabled call waits for the preferences file
		// to be updated.
		editor.commit();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Replaces the context used by later resource lookups; the event list already built is not
	 * reloaded.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public String getSelectedEventID() {
		return selectedEventID;
	}

	public void setSelectedEventID(String selectedEventID) {
		// With no events loaded, or an ID not in the list, the call leaves the current selection
		// unchanged instead of failing.
		if(eventList==null || eventList.size()==0) {
			return;
		}
		// The loop does not stop at the first match; duplicate IDs just assign the same value
		// again.
		for(EventInformation event : eventList) {
			if(event.getEventID().equals(selectedEventID)) {
				this.selectedEventID = selectedEventID;
			}
		}

	}

	public List<EventInformation> getEventList() {
		return eventList;
	}

	/**
	 * Replaces the list without touching selectedEventID, so the selection can end up naming no
	 * event.
	 */
	public void setEventList(List<EventInformation> eventList) {
		this.eventList = eventList;
	}


	public boolean isPushEnabled() {
		return pushEnabled;
	}

	/**
	 * Every call persists immediately, including the one made during construction.
	 */
	public void setPushEnabled(Context context, boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
		writePreferences(context);
	}

	/**
	 * Returns null when selectedEventID is null or names no listed event. The delegating getters
	 * below call methods on this result directly, so they need a valid selection.
	 */
	public EventInformation getSelectedEvent() {
		return getEventByEventID(selectedEventID);
	}

	public EventInformation getEventByEventID(String eventID) {
		// IDs are compared with equals, so "12" and " 12" do not match.
		if(eventID==null || eventList==null || eventList.size() <=0) {
			return null;
		}
		Iterator<EventInformation> iterator = eventList.iterator();
		while(iterator.hasNext()) {
			EventInformation event = iterator.next();
			if(eventID.equals(event.getEventID())) {
				return event;
			}
		}

		return null;
	}


	public int getPlaceholderIcon(Context context) {
		return getPlaceholderIcon(context,selectedEventID);
	}

	/**
	 * Looks for the drawable event_icon_<eventID>, e.g. event_icon_12, and falls back to
	 * ic_launcher. If neither exists, the 0 from getIdentifier is returned.
	 */
	public int getPlaceholderIcon(Context context, String eventID) {

		String imageResource = "event_icon_" + eventID;
		int resourceID = context.getResources().getIdentifier(imageResource, "drawable", context.getPackageName());

		if(resourceID == 0) {
			imageResource = "ic_launcher";
			resourceID = context.getResources().getIdentifier(imageResource, "drawable", context.getPackageName());
		}
		return resourceID;
	}


	public String getSelectedEventDataURL() {
		return getSelectedEvent().getDataURL();
	}
	public String getFacebookFeedURL() {
		return getSelectedEvent().getFacebookFeedURL();
	}
	public String getFacebookFeedAuthor() {
		return getSelectedEvent().getFacebookFeedAuthor();
	}
	public String getPurchaseTicketsURL() {
		return getSelectedEvent().getPurchaseTicketsURL();
	}
	public String getImageRootURL() {
		return getSelectedEvent().getImageRootURL();
	}
	public String getNewsFeedURL() {
		return getSelectedEvent().getNewsFeedURL();
	}

	public String getFlickrLink(){return getSelectedEvent().getFlickrURL();}
	public String getYoutubeLink(){return getSelectedEvent().getYoutubeURL();}
	public String getTwitterLink(){return getSelectedEvent().getTwitterURL();}
	public String getInstagramLink(){return getSelectedEvent().getInstagramURL();}


	/**
	 * This endpoint and the one below are fixed and do not depend on the selected event.
	 */
	public String getQRVerificationURL() {return "https://register.tickets.example/mobile/get_qr";}


	public String getOrderVerificationURL(){return "https://register.tickets.example/mobile/get_order";}

	public String getAdURL(){return getSelectedEvent().getAdURL();}

	/**
	 * When no color named primary_color_<eventID> exists, getIdentifier yields 0 and getColor
	 * throws Resources.NotFoundException. Each listed event therefore needs its own color
	 * resources.
	 */
	public int getPrimaryColor(Context context){
		String eventID = getSelectedEvent().getEventID();
		int resourceID = context.getResources().getIdentifier("primary_color_" + eventID, "color", context.getPackageName());
		return context.getResources().getColor(resourceID);

	}

	/**
	 * Same lookup as getPrimaryColor, using secondary_color_ here and third_color_ below.
	 */
	public int getSecondaryColor(Context context){
		String eventID = getSelectedEvent().getEventID();
		int resourceID = context.getResources().getIdentifier("secondary_color_" + eventID, "color", context.getPackageName());
		return context.getResources().getColor(resourceID);

	}

	public int getThirdColor(Context context){
		String eventID = getSelectedEvent().getEventID();
		int resourceID = context.getResources().getIdentifier("third_color_" + eventID, "color", context.getPackageName());
		return context.getResources().getColor(resourceID);

	}


	/**
	 * Returns 0 instead of throwing when floor_map_<eventID> is missing, so callers must check the
	 * ID before loading the drawable.
	 */
	public int getMapImageResourceID(Context context){
		String eventID = getSelectedEvent().getEventID();
		return context.getResources().getIdentifier("floor_map_" + eventID, "drawable", context.getPackageName());
	}

	public int getSmallMapImageResourceID(Context context){
		String eventID = getSelectedEvent().getEventID();
		return context.getResources().getIdentifier("floor_map_small_" + eventID, "drawable", context.getPackageName());
	}

	public boolean isEnableEventMenu() {
		return enableEventMenu;
	}

	public void setEnableEventMenu(boolean enableEventMenu) {
		this.enableEventMenu = enableEventMenu;
	}
}
