/*
 * Parses a news feed response into story items held by one shared store, cleaning markup out of
 * titles and excerpts. On first use the constructor loads any cached items from disk before
 * reading the feed address from the event configuration. The parsed JSON lists its stories under
 * 'posts', each entry becomes a StoryItem, and the new list replaces the stored one.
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

public class NewsItemStore extends StoryItemStore {

	private static NewsItemStore instance = null;

	public static NewsItemStore getInstance(Context context) {
		if (instance == null) {
			instance = new NewsItemStore(context);
		}
		return instance;
	}

	@Override
	public String cacheFile() {
		return CACHE_FILE;
	}

	private static final String CACHE_FILE = "news_cache.txt";

	private String requestURL;

	@Override
	public String getRequestURL() {
		return requestURL;
	}

	private static final String REQUEST_ID_NEWS_FEED = "REQUEST_ID_NEWS_FEED";

	@Override
	public String getRequestID() {
		return REQUEST_ID_NEWS_FEED;
	}

	private NewsItemStore(Context context) {
		this.loadStoryItemsFromDisk(context);
		requestURL = EventConfiguration.getInstance(context).getNewsFeedURL();
	}

	@SuppressWarnings("unchecked")
	public void readStoriesFromNetworkResponse(Object jsonObject) {
		List<StoryItem> newsItems = new ArrayList<StoryItem>();

		Map<String, Object> rootObject = (Map<String, Object>) jsonObject;

		// Every post is kept here; a missing 'posts' list makes the loop throw.
		List<Map<String, Object>> storyListData = (List<Map<String, Object>>) rootObject.get("posts");

		// Iterate over the stories
		for (Map<String, Object> newsData : storyListData) {
			StoryItem storyItem = storyItemFromNewsData(newsData);
			newsItems.add(storyItem);
		}

		setStoryItems(newsItems);
	}

	@SuppressWarnings("unchecked")
	private StoryItem storyItemFromNewsData(Map<String, Object> storyData) {
		StoryItem storyItem = new StoryItem();

		// JSON numbers arrive as Double, so an id of 42 is stored as the string '42.0'.
		storyItem.setId(((Double) storyData.get("id")).toString());
		// Title and excerpt must be present, since the replacements below are called on them
		// directly.
		String title = (String) storyData.get("title");
		// Hard coded replacement of a few HTML entities

		title = title.replaceAll("&#8217;", "'");
		title = title.replaceAll("&#8211;", "-");
		title = title.replaceAll("&nbsp;", " ");
		storyItem.setName(title);

		String text = (String) storyData.get("excerpt");
		// Tags are stripped before &lt; and &gt; are decoded. Encoded angle brackets in the text
		// therefore survive as literal characters instead of being removed as tags.
		text = text.replaceAll("\\<.*?>", "");
		// For example '<p>5 &lt; 6</p>' ends as '5 < 6'.
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		text = text.replaceAll("&#8217;", "'");
		text = text.replaceAll("&#8211;", "-");
		text = text.replaceAll("&nbsp;", " ");
		storyItem.setText(text);
		storyItem.setStoryURL((String) storyData.get("url"));

		try {
			// A post lacking thumbnail_images or its 'full' entry throws inside this block,
			// leaving the large image URL unset.
			Map<String, Object> thumbNailImages = (Map<String, Object>) storyData.get("thumbnail_images");
			Map<String, Object> fullImage = (Map<String, Object>) thumbNailImages.get("full");
			storyItem.setLargeImageURL((String) fullImage.get("url"));
		} catch (Exception e) {
			// Don't care about exceptions
		}

		storyItem.setTime((String) storyData.get("date"));

		try {
			// The date carries no zone, so it is read in the device's default time zone; if
			// parsing fails, the raw string stays as the time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date storyDate = format.parse(storyItem.getTime());
			storyItem.setTime(Utils.translatePastTimeIntoHumanReadableFormat(storyDate.getTime()));
		} catch (Exception e) {
			Log.i("NewsItemStore", "Unable to parse news story date");
		}

		return storyItem;
	}

}
