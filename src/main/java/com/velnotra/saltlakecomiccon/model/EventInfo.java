/*
 * Extracts an event's title, id, dates and logo location from the ConsumerApp section of a parsed
 * map.
 */
package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;
import java.util.Map;

public class EventInfo implements Serializable {
    public String name;
    public String event_id;
    public String date;
    public String image_url;

    public EventInfo(Map<String, Object> data) {
        Map<String, Object> consumer_app = (Map<String, Object>)data.get("ConsumerApp");

        name = (String)consumer_app.get("title");
        event_id = (String)consumer_app.get("event_id");
        date = (String)consumer_app.get("dates");
        // String concatenation turns a missing part into the text null, so a missing path with
        // file name logo.png gives "null/logo.png".
        image_url = (String)consumer_app.get("logo_file_path")+"/"+(String)consumer_app.get("logo_file_name") ;
    }

    @Override
    public String toString() {
        // Example: name Expo and id 42 give "Expo: 42".
        return name+": "+event_id;
    }
}
