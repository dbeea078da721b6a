/*
 * Builds an event's look and dashboard from a parsed map: title, id, dates, Facebook link, slug,
 * location, two colors parsed from rgb(...) text, the logo location, and one DashboardButton per
 * entry of the ConsumerAppIcon list.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventStyle {
    public String name;
    public String event_id;
    public String date;
    public String facebook_url;
    /**
     * Black until the constructor parses color_1 and color_2 into these fields.
     */
    public int primaryColor = Color.rgb(0, 0, 0);
    public int secondaryColor = Color.rgb(0, 0, 0);
    public String slug;
    public String location;
    /**
     * Not set by the constructor, so it stays 0 until assigned, and logo likewise stays null.
     */
    public int buttonColor;
    public String image_url;
    public Bitmap logo;
    public List<DashboardButton> buttons;

    public EventStyle(Map<String, Object> data) {
        Map<String, Object> consumer_app = (Map<String, Object>)data.get("ConsumerApp");
        List<Map<String, Object>> consumer_app_icon = (List<Map<String, Object>>)data.get("ConsumerAppIcon");

        name = (String)consumer_app.get("title");
        event_id = (String)consumer_app.get("event_id");
        date = (String)consumer_app.get("dates");
        facebook_url = (String)consumer_app.get("facebook");

        primaryColor = convertColor((String)consumer_app.get("color_1"));
        secondaryColor = convertColor((String)consumer_app.get("color_2"));

        slug = (String)consumer_app.get("slug");
        location = (String)consumer_app.get("location");

        image_url = (String)consumer_app.get("logo_file_path")+"/"+(String)consumer_app.get("logo_file_name") ;

        buttons = new ArrayList<DashboardButton>();

        // The icon list must be present: iterating a null list throws NullPointerException, while
        // an empty list gives no buttons.
        for (Map<String, Object> button : consumer_app_icon) {
            buttons.add(new DashboardButton(button));
        }

    }

    /**
     * Strips "rgb(" and ")", splits on commas and trims each part: "rgb(255, 128, 0)" becomes 255,
     * 128 and 0 and then Color.rgb(255, 128, 0); text with no comma yields black. A null argument
     * throws NullPointerException, and a non-numeric part throws NumberFormatException.
     */
    private int convertColor(String parse_string) {
        // Writes each raw color string to standard output before parsing.
        System.out.println(parse_string);
        int c;
        String[] values = parse_string.replace("rgb(", "").replace(")", "").split(",");

        if (values.length < 2)
            c = Color.rgb(0, 0, 0);
        else {
            int r = 0, g = 0, b = 0;

            if (values[0]!="0")
                r = Integer.parseInt(values[0].trim());

            if (values[1]!="0")
                g = Integer.parseInt(values[1].trim());

            if (values[2]!="0")
                b = Integer.parseInt(values[2].trim());

            c = Color.rgb(r, g, b);
        }

        return c;
    }

}
