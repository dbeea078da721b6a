/*
 * Turns a Facebook Graph API page feed into story items held by one shared store. The constructor
 * reads the feed address and author from the event configuration, and the parsed JSON is passed to
 * readStoriesFromNetworkResponse. Each post with a non-blank message becomes a StoryItem, its time
 * turned into a readable phrase, and the new list replaces the stored one.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.util.Log;

import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FacebookStore extends StoryItemStore {



	private static FacebookStore instance = null;

	/**
	 * Creates the one instance on the first call; later calls ignore the context passed in.
	 */
	public static FacebookStore getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookStore(context);
		}
		return instance;
	}

	@Override
	public String cacheFile() {
		return CACHE_FILE;
	}

	private static final String CACHE_FILE = "facebook_cache.txt";

	private String requestURL;
	private String storyAuthor;

	@Override
	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String url) {
		// The suffix is appended directly, so the base must already end where 'posts' can follow,
		// such as with a slash. The fields list limits which post properties come back.
		requestURL = url + "posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,picture,full_picture";
	}
	
	

	private static final String REQUEST_ID_FACEBOOK_FEED = "REQUEST_ID_FACEBOOK_FEED";

	@Override
	public String getRequestID() {
		return REQUEST_ID_FACEBOOK_FEED;
	}

	private FacebookStore(Context context) {
		requestURL = EventConfiguration.getInstance(context).getFacebookFeedURL();
		storyAuthor = EventConfiguration.getInstance(context).getFacebookFeedAuthor();
	}

	@SuppressWarnings("unchecked")
	public void readStoriesFromNetworkResponse(Object jsonObject) {
		List<StoryItem> storyItems = new ArrayList<StoryItem>();

		Map<String, Object> rootObject = (Map<String, Object>) jsonObject;

		// The response must be a map whose 'data' entry is a list of maps; any other shape makes
		// the casts or the loop throw.
		List<Map<String, Object>> storyListData = (List<Map<String, Object>>) rootObject.get("data");

		// Iterate over the stories
		for (Map<String, Object> storyData : storyListData) {
			// Make sure there is a message in the story
			String message = (String) storyData.get("message");
			if (message == null || message.trim().equals("")) {
				continue;
			}
			StoryItem storyItem = storyItemFromFacebookData(storyData);
			storyItems.add(storyItem);
		}

		// Replacing the list also stamps the update time, even when every post was skipped.
		this.setStoryItems(storyItems);
	}

	private StoryItem storyItemFromFacebookData(Map<String, Object> storyData) {
		StoryItem storyItem = new StoryItem();

		storyItem.setId((String) storyData.get("object_id"));
		storyItem.setName(storyAuthor);
		storyItem.setText((String) storyData.get("message"));
		storyItem.setStoryURL((String) storyData.get("link"));
        String imageURL = (String) storyData.get("full_picture");
        Log.i("IMAGE URL",storyData.toString());

        storyItem.setLargeImageURL(imageURL);


		storyItem.setTime((String) storyData.get("created_time"));

		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date storyDate = format.parse(storyItem.getTime());
			storyItem.setTime(Utils.translatePastTimeIntoHumanReadableFormat(storyDate.getTime()));
		} catch (Exception e) {
			// Don't care if the date didn't parse, the raw time is kept
		}

		return storyItem;
	}
}
