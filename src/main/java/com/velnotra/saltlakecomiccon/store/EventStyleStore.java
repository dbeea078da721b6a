/*
 * Caches per-event style data in memory as a map from event ID to EventStyle, mirrored to the JSON
 * file event_styles.txt through FileUtil. The singleton loads the file when it is created.
 * setEventStyleData changes only memory until saveStyleData writes the whole map and stamps
 * lastUpdate. shouldWeUpdate uses that stamp plus the presence of the event's entry to decide
 * whether fresh style data is needed.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class EventStyleStore {

	private static EventStyleStore instance = null;
	private Context context;
	/**
	 * Stays zero until a save, or a loadStyleData call that finds the file. Until then
	 * shouldWeUpdate reports that an update is due.
	 */
	private long lastUpdate = 0;
	public static final long UPDATE_INTERVAL = 3600 * 1000; //1 hour.

	private Map<String,EventStyle> eventStyles = null;

	public int location_id;

	private EventStyleStore(Context context) {
		this.context = context;
		loadDataFromDisk(context);
		this.location_id = 0;
	}

	public static EventStyleStore getInstance(Context context) {
		if(instance==null) {
			instance = new EventStyleStore(context);
		}
		return instance;
	}

	public boolean shouldWeUpdate(String event_id, Context context) {
		boolean timeToUpdate = lastUpdate + UPDATE_INTERVAL < System.currentTimeMillis();
		boolean has_data = false;
		if(eventStyles == null) {
			loadDataFromDisk(context);
		}

		if(eventStyles!=null && eventStyles.get(event_id) !=null) {
			has_data = true;
		}

		// Returns false only when the event has a cached style and the last update is under an
		// hour old: saved 30 minutes ago gives false, 61 minutes ago gives true.
		return (has_data && !timeToUpdate) ? false : true;

	}

	public void saveStyleData(Context context){
		lastUpdate = System.currentTimeMillis();
		FileUtil.writeJsonObjectToDisk(getStylesFilename(),context,eventStyles);
	}

	public void resetStyleData(Context context) {
		FileUtil.deleteFile(getStylesFilename(),context);
	}

	public EventStyle loadStyleData(Context context, String event_id){
		File cacheFile = context.getFileStreamPath(getStylesFilename());
		if(cacheFile.exists()) {
			// The file's modification time is taken as the last update time, so the hourly
			// interval carries across restarts once loadStyleData runs.
			lastUpdate = cacheFile.lastModified();
		}
		Type type = new TypeToken<Map<String, EventStyle>>(){}.getType();
		eventStyles = (Map<String,EventStyle>) FileUtil.readJsonObjectFromDisk(getStylesFilename(), context, type);
		if(eventStyles!=null && eventStyles.get(event_id)!=null){
			return eventStyles.get(event_id);
		}else{
			return null;
		}
	}

	public String getStylesFilename(){
		return "event_styles.txt";
	}

	private void loadDataFromDisk(Context context){
		eventStyles = new HashMap<String,EventStyle>();
		Type type = new TypeToken<Map<String, EventStyle>>(){}.getType();
		eventStyles = (Map<String,EventStyle>) FileUtil.readJsonObjectFromDisk(getStylesFilename(), context, type);
	}

	/**
	 * Overwrites any existing style for the same event ID. The change stays in memory until
	 * saveStyleData writes it.
	 */
	public void setEventStyleData(String event_id, Map<String, Object> data) {
		if(eventStyles==null){
			eventStyles = new HashMap<String,EventStyle>();
		}
		EventStyle event_style = new EventStyle(data);
		eventStyles.put(event_id, event_style);

	}

	public EventStyle getEventStyleById(String event_id){
		EventStyle style = null;
		if(eventStyles==null){
			eventStyles = new HashMap<String,EventStyle>();
		}
		if(eventStyles.containsKey(event_id)){
			style = eventStyles.get(event_id);
		}else{
			style = eventStyles.get(event_id);
		}
		return style;
	}

}
