/*
 * Holds a feed's story list and its refresh time for the concrete stores, and keeps them in a
 * cache file between runs. Subclasses name their cache file, request URL and request ID and fill
 * the list through readStoriesFromNetworkResponse, which ends by calling setStoryItems. needUpdate
 * tells callers when a fetch is due, and the cache is written as JSON followed by a timestamp.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.util.List;

public abstract class StoryItemStore {

	public final static String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";

	/**
	 * Returns the Facebook store for 'FB', the news store for 'NEWS', and null for any other ID.
	 */
	public static StoryItemStore getInstance(String storeID, Context context) {
		StoryItemStore store = null;
		if ("FB".equals(storeID)) {
			store = FacebookStore.getInstance(context);
		} else if ("NEWS".equals(storeID)) {
			store = NewsItemStore.getInstance(context);
		}
		return store;
	}

	private List<StoryItem> storyItems = null;

	public List<StoryItem> getStoryItems() {
		return storyItems;
	}

	public void setStoryItems(List<StoryItem> storyItems) {
		this.storyItems = storyItems;
		this.setLastUpdateTime(System.currentTimeMillis());
	}

	// How often should execute code to check? Check every 5 minutes. (5min x 60
	// sec/min x 1000 millisec/sec)
	private static final long UPDATE_INTERVAL = 5 * 60 * 1000;

	private long lastUpdateTime = 0;

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public boolean needUpdate() {
		// True when nothing is loaded or more than five minutes have passed; with lastUpdateTime
		// at 0 it is always true.
		return (this.storyItems == null) || this.lastUpdateTime + UPDATE_INTERVAL < System.currentTimeMillis();
	}

	public abstract String cacheFile();
	public abstract String getRequestURL();
	public abstract String getRequestID();
	public abstract void readStoriesFromNetworkResponse(Object jsonObject);

	public void saveStoryItemsToDisk(Context context) {
		if (this.storyItems != null && this.storyItems.size() > 0) {
			Gson gson = new Gson();
			String cacheString = gson.toJson(storyItems, new TypeToken<List<StoryItem>>(){}.getType());
			// The save time follows the splitter, so after loading, the list counts as fresh for
			// five minutes from the save.
			cacheString = cacheString + JSON_TIMESTAMP_SPLITTER + System.currentTimeMillis();
			FileUtil.writeStringToDisk(cacheFile(), context, cacheString);
		} else {
			// An empty or null list removes the cache, so a later load leaves storyItems null.
			FileUtil.deleteFile(cacheFile(), context);
		}
	}

	public void loadStoryItemsFromDisk(Context context) {
		// The cache holds the JSON list and the save time, joined by the splitter
		String jsonText = FileUtil.readStringFileFromDisk(cacheFile(), context);
		if (jsonText != null) {
			String[] splitCacheString = jsonText.split(JSON_TIMESTAMP_SPLITTER);
			jsonText = splitCacheString[0];
			this.lastUpdateTime = Long.parseLong(splitCacheString[1]);
			Gson gson = new Gson();
			this.storyItems = gson.fromJson(jsonText, new TypeToken<List<StoryItem>>(){}.getType());
		}
	}

}
