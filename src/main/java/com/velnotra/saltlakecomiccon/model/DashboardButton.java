/*
 * Copies one dashboard button's settings out of a parsed map of string values.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class DashboardButton {
    public String name;
    public String icon_id;
    public String icon_set;
    public String type;
    public String custom_category;
    public String custom_icon;
    public String custom_url;

    /**
     * A missing key leaves its field null, and a value that is not a String throws
     * ClassCastException; the name field is read from the icon_name key.
     */
    public DashboardButton(Map<String, Object> data) {
        name = (String) data.get("icon_name");
        icon_id = (String) data.get("icon_id");
        icon_set = (String) data.get("icon_set");
        type  = (String) data.get("type");
        custom_category = (String) data.get("custom_category");
        custom_icon = (String) data.get("custom_icon");
        custom_url = (String) data.get("custom_url");
    }
}
