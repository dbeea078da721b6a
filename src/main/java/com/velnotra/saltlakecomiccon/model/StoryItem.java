package com.velnotra.saltlakecomiccon.model;

/**
 * One story of a feed (news, Facebook post or spotlight). A plain holder that Gson writes to and
 * reads from the story caches. text is the plain text shown in lists; content keeps the raw HTML
 * where a feed has it.
 */
public class StoryItem {

	private String id;
	private String name;
	private String text;
	private String content;
	private String largeImageURL;
	private String thumbnailURL;
	private String storyURL;
	private String time;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLargeImageURL() {
		return largeImageURL;
	}

	public void setLargeImageURL(String largeImageURL) {
		this.largeImageURL = largeImageURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getStoryURL() {
		return storyURL;
	}

	public void setStoryURL(String storyURL) {
		this.storyURL = storyURL;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
