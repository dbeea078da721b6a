/*
 * Classifies one featured-content entry from a parsed map as a schedule item, a guest or an
 * announcement, keeping its id, its image path and, for announcements, title and content. The
 * constructor picks the kind from which keys the map holds and leaves type null when the entry
 * fits none or fails to parse; setters let callers fill in or change fields afterwards.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * a featured item: a guest, announcement, or scheduled item
 *
 */
public class FeaturedItem {

    public static final String SCHEDULE = "SCHEDULE";
    public static final String GUEST = "GUEST";
    public static final String ANNOUNCEMENT = "ANNOUNCEMENT";

    private String type;
    private String idForType;
    private String imagePath;
    private String title;
    private String content;

    /**
     * Only an announcement reads its title from data; the others keep null until setTitle.
     */
    public FeaturedItem(Map<String, Object> data)
    {
        try
        {
            // ScheduleTag is checked first, so an entry that also has CelebrityCategory is treated
            // as a schedule item.
            if (data.containsKey("ScheduleTag"))
            {
                Map<String, Object> schedule = (Map<String, Object>)data.get("Schedule");

                idForType = (String)schedule.get("id");
                // Concatenation turns missing parts into the text null, so this path is built even
                // when both parts are absent.
                imagePath = schedule.get("featured_file_path")+"/"+schedule.get("featured_file_name");

                type = SCHEDULE;

            }
            else if (data.containsKey("CelebrityCategory"))
            {
                Map<String, Object> guest = (Map<String, Object>)data.get("Guest");

                idForType = (String)guest.get("id");
                imagePath = guest.get("featured_file_path")+"/"+guest.get("featured_file_name");

                type = GUEST;

            } else {
                this.title = (String)data.get("title");
                this.content = (String)data.get("content");
                this.imagePath = data.get("app_news_file_path")+"/"+data.get("app_news_file_name");

                // A missing path makes imagePath start with null, as in "null/null", so this test
                // rejects announcements without an image as well as those without content.
                if (content != null && !imagePath.startsWith("null")) {
                    type = ANNOUNCEMENT;
                } else {
                    type = null;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing Schedule or Guest section or a value of the wrong
            // type, lands here; fields assigned before the failure keep their values.
            this.type = null;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdForType() {
        return idForType;
    }

    public void setIdForType(String idForType) {
        this.idForType = idForType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
