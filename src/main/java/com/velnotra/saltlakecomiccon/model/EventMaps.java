/*
 * Builds one event map's record from a parsed map: its name, id, file location and size.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

public class EventMaps implements Serializable {

    public String name;
    public String id;
    public String file_name;
    /**
     * Not filled by the constructor; it stays null until assigned.
     */
    public Bitmap image;
    public double width;
    public double height;

    public EventMaps(Map<String, Object> data) {
        name = (String)data.get("name");
        id = (String)data.get("id");
        file_name=(String)data.get("event_map_file_path")+"/"+data.get("event_map_file_name");

        // Unboxing needs Double values: a missing width or height throws NullPointerException, and
        // another number type throws ClassCastException.
        width = (Double)data.get("width");
        height = (Double)data.get("height");
        Log.i("MAP",name+" "+ file_name);
    }
}
