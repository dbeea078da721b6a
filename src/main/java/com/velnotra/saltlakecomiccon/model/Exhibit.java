package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A vendor booth, built from one element of the event data's "Exhibit" list:
 * {"Exhibit": {"id", "name", "booth", "description", "x", "y", "event_map_id"},
 * "SpaceOrderCategory": [{"name"}]}. Booth and description may be missing and stay null.
 */
public class Exhibit implements Comparable<Exhibit>, Serializable {

	private String id;
	private String name;
	private String booth;
	private String description;
	private double x;
	private double y;
	private String mapId;
	private List<String> categories;

	public Exhibit(Map<String, Object> exhibitEntryMap) {
		Map<String, Object> exhibitMap = (Map<String, Object>) exhibitEntryMap.get("Exhibit");

		this.id = (String) exhibitMap.get("id");
		this.name = (String) exhibitMap.get("name");
		this.booth = (String) exhibitMap.get("booth");
		this.description = (String) exhibitMap.get("description");
		// x and y may come as strings or numbers. Missing or unreadable values give 0, which
		// means no place on the map.
		this.x = Utils.doubleFromStringOrDouble(exhibitMap.get("x"));
		this.y = Utils.doubleFromStringOrDouble(exhibitMap.get("y"));
		// "0" means the booth is on no map.
		this.mapId = (String) exhibitMap.get("event_map_id");
		if (this.mapId == null) {
			this.mapId = "0";
		}

		// Always a list, empty when the element has no categories. Each category's "name" is kept
		// in input order.
		this.categories = new ArrayList<String>();
		List<Map<String, Object>> categoryMapList = (List<Map<String, Object>>) exhibitEntryMap.get("SpaceOrderCategory");
		if (categoryMapList != null && categoryMapList.size() > 0) {
			for (Map<String, Object> m : categoryMapList) {
				this.categories.add((String) m.get("name"));
			}
		}
	}

	/**
	 * Orders by name, ignoring case.
	 */
	@Override
	public int compareTo(Exhibit that) {
		return this.name.compareToIgnoreCase(that.name);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBooth() {
		return booth;
	}

	public String getDescription() {
		return description;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public String getMapId() {
		return mapId;
	}

	public List<String> getCategories() {
		return categories;
	}
}
