/*
 * Builds a serializable guest record from one decoded map of guest fields and a separate list of
 * category maps. The constructor copies string fields by key. It collects the id of each entry in
 * the nested "Schedule" list and the name of each category map. It reads the two flags only when
 * they hold real Boolean values. The accessors then return those values, turn null name parts into
 * empty strings and join the image path on demand.
 */
package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Guest implements Serializable {

	private String id;
	private String name;
	private String firstName;
	private String lastName;
	private String bio;
	private String imagePath;
	private String imageName;
	private List<String> scheduleIDList;
	private List<String> categories;
	private boolean celebrity;
	private boolean spotlight;

	/**
	 * Each guestMap value is cast straight to String, so a key that holds another type throws
	 * ClassCastException, while a missing key just leaves the field null.
	 */
	public Guest(Map<String, Object> guestMap, List<Map<String, Object>> categoryMapList) {
		this.id = (String) guestMap.get("id");
		this.name = (String) guestMap.get("name");
		this.firstName = (String) guestMap.get("first_name");
		this.lastName = (String) guestMap.get("last_name");
		this.bio = (String) guestMap.get("bio");
		this.imagePath = (String) guestMap.get("guest_file_path");
		this.imageName = (String) guestMap.get("guest_file_name");

		List<Map<String, Object>> scheduleMapList = (List<Map<String, Object>>) guestMap.get("Schedule");
		// The constructor always creates both lists, so a guest with no schedules or categories
		// gets an empty list rather than null.
		this.scheduleIDList = new ArrayList<String>();
		if (scheduleMapList != null && scheduleMapList.size() > 0) {
			for (Map<String, Object> m : scheduleMapList) {
				// Each schedule entry adds only its id, so a missing id adds null and repeated ids
				// are all kept.
				String scheduleID = (String) m.get("id");
				this.scheduleIDList.add(scheduleID);
			}
		}
		this.categories = new ArrayList<String>();
		if (categoryMapList != null && categoryMapList.size() > 0) {
			for (Map<String, Object> m : categoryMapList) {
				String categoryName = (String) m.get("name");
				this.categories.add(categoryName);
			}
		}
		// Only a real Boolean is accepted, so a string such as "true" or a missing key leaves the
		// flag false.
		Object celeb = guestMap.get("celebrity");
		if (celeb instanceof Boolean) {
			this.celebrity = (Boolean) celeb;
		}
		Object spot = guestMap.get("spotlight");
		if (spot instanceof Boolean) {
			this.spotlight = (Boolean) spot;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this guest.
	 */
	public List<String> getScheduleIDList() {
		return scheduleIDList;
	}

	public void setScheduleIDList(List<String> scheduleIDList) {
		this.scheduleIDList = scheduleIDList;
	}

	public boolean isCelebrity() {
		return celebrity;
	}

	public boolean isSpotlight() {
		return spotlight;
	}

	public void setCelebrity(boolean celebrity) {
		this.celebrity = celebrity;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	/**
	 * Joins path and name with a slash, so "img/guests" and "a.png" give "img/guests/a.png". A
	 * null or blank value in either part gives null.
	 */
	public String getFullImagePath() {
		if (imageName != null && imagePath != null && !imageName.trim().equals("") && !imagePath.trim().equals("")) {
			return imagePath + "/" + imageName;
		} else {
			return null;
		}
	}

	/**
	 * A missing first name comes back as an empty string, never null.
	 */
	public String getFirstName() {
		if (firstName != null) {
			return firstName;
		} else {
			return "";
		}
	}

	public String getLastName() {
		if (lastName != null) {
			return lastName;
		} else {
			return "";
		}
	}
}
