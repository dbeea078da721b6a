/*
 * Holds one event's identity and settings: its name, dates and code, the URLs for its data, social
 * feeds, tickets, QR and order verification and ads, the root for image references, and flags for
 * ticket loading and maps. The constructor sets only the name, date and code, so every URL stays
 * null and both flags stay false until their setters run. Every field has a plain getter and
 * setter; no setter checks its value or changes any other field.
 */
package com.velnotra.saltlakecomiccon.model;

public class EventInformation {
	
	private String dataURL;
	
	private String facebookFeedURL;
	/**
	 * Stored apart from the Facebook feed URL and set separately through setFacebookFeedAuthor;
	 * null until then.
	 */
	private String facebookFeedAuthor;
	private String newsFeedURL;
	private String flickrURL;
	private String youtubeURL;
	private String twitterURL;
	private String instagramURL;
	private String purchaseTicketsURL;
	private String QRVerificationURL;
	private String orderVerificationURL;
    private String adURL;

	/**
	 * The URL for prepending all image references.
	 */
	private String imageRootURL;
	
	/**
	 * Defaults to false, so ticket loading stays off unless setAllowTicketLoading(true) is called.
	 */
	private boolean allowTicketLoading;

	private String name;
	private String date;
	private String eventID;
	/**
	 * Defaults to false until setHasMap(true) is called.
	 */
	private boolean hasMap;

	/**
	 * Create an EventInformation Object representing an event.
	 * @param name - Long text name of the event
	 * @param date - text representing the dates the event is held on
	 * @param eventID - the code identifying the event
	 */
	public EventInformation(String name, String date, String eventID) {
		super();
		this.name = name;
		this.date = date;
		this.eventID = eventID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public String getDataURL() {
		return dataURL;
	}
	
	public void setDataURL(String selectedEventDataURL) {
		this.dataURL = selectedEventDataURL;
	}

	public String getFacebookFeedURL() {
		return facebookFeedURL;
	}

	public void setFacebookFeedURL(String facebookFeedURL) {
		this.facebookFeedURL = facebookFeedURL;
	}

	public String getFacebookFeedAuthor() {
		return facebookFeedAuthor;
	}

	public void setFacebookFeedAuthor(String facebookFeedAuthor) {
		this.facebookFeedAuthor = facebookFeedAuthor;
	}

	public String getPurchaseTicketsURL() {
		return purchaseTicketsURL;
	}

	public void setPurchaseTicketsURL(String purchaseTicketsURL) {
		this.purchaseTicketsURL = purchaseTicketsURL;
	}

	public String getImageRootURL() {
        // Returned exactly as stored; nothing here adds or removes a trailing slash, so code
        // joining image paths must match the stored form.
        return imageRootURL;
	}

	public void setImageRootURL(String imageRootURL) {
		this.imageRootURL = imageRootURL;
	}
	
	public String getNewsFeedURL() {
		return newsFeedURL;
	}

	public void setNewsFeedURL(String newsFeedURL) {
		this.newsFeedURL = newsFeedURL;
	}
	
	public String getFlickrURL() {
		return flickrURL;
	}
	
	public void setFlickrURL(String flickrURL) {
		this.flickrURL = flickrURL;
	}

	public String getYoutubeURL() {
		return youtubeURL;
	}

	public void setYoutubeURL(String youtubeURL) {
		this.youtubeURL = youtubeURL;
	}

	public String getTwitterURL() {
		return twitterURL;
	}

	public void setTwitterURL(String twitterURL) {
		this.twitterURL = twitterURL;
	}

	public String getInstagramURL() {
		return instagramURL;
	}

	public void setInstagramURL(String instagramURL) {
		this.instagramURL = instagramURL;
	}

	public String getQRVerificationURL() {
		return QRVerificationURL;
	}

	public void setQRVerificationURL(String qRVerificationURL) {
		// The parameter differs from the field only in the case of its first letter, so the field
		// is assigned without this.
		QRVerificationURL = qRVerificationURL;
	}

	public String getOrderVerificationURL() {
		return orderVerificationURL;
	}

	public void setOrderVerificationURL(String orderVerificationURL) {
		this.orderVerificationURL = orderVerificationURL;
	}

	public String getAdURL() {
		return adURL;
	}

	public void setAdURL(String adURL) {
		this.adURL = adURL;
	}

	public boolean isAllowTicketLoading() {
		return allowTicketLoading;
	}

	public void setAllowTicketLoading(boolean allowTicketLoading) {
		this.allowTicketLoading = allowTicketLoading;
	}

	public boolean isHasMap() {
		return hasMap;
	}
	
	public void setHasMap(boolean hasMap) {
		this.hasMap = hasMap;
	}

}
