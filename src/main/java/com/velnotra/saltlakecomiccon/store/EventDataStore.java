/*
 * Holds, per event ID, the convention data parsed from a JSON response (guests, exhibits, a
 * day-grouped schedule, FAQ, spotlight stories, tags, categories, featured items, beacons, event
 * maps and an info HTML string), together with the user's favorite schedule items, guests and
 * exhibits. A store is created through getInstance, and its constructor reads and parses the
 * cached response file for that event. readDataResponse turns a response map into model lists,
 * caches the raw response when it came from the network, then calls loadMyData, which matches
 * saved favorite IDs against the lists it just built. Favorites are written to a separate
 * per-event file as comma-separated ID strings each time one is toggled. Restoration looks IDs up
 * in guests, exhibits and fullSchedule, so those must be parsed before loadMyData runs.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventDataStore {
    /**
     * The product is computed in int arithmetic and then widened to long; 1000 * 60 * 60 =
     * 3,600,000 ms, well inside the int range.
     */
    public static final long UPDATE_INTERVAL = 1000 * 60 * 60; // 1 hour
    /**
     * 1000 * 60 * 15 = 900,000 ms, also computed as an int before widening.
     */
    public static final long AD_SHOW_INTERVAL = 1000 * 60 * 15; // 15 Minutes
    /**
     * Base name only; getFullScheduleFileName appends the event ID and ".txt", so each event
     * caches its response in its own file.
     */
    public static final String FULL_SCHEDULE_FILENAME = "full_schedule";
    /**
     * Base name for the favorites file; getMyDataFilename adds the event ID and ".txt" in the same
     * way.
     */
    public static final String MY_DATA_FILENAME = "my_data";
    public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";
    /**
     * Created on first use and keyed by event ID. This class only adds entries, so once a store is
     * created it stays in the static map.
     */
    private static Map<String, EventDataStore> instanceMap;

    /**
     * Taken as-is from the response's "Info" entry, and null when the response has none.
     */
    private String infoHTML;


    // Source Data
    private List<Exhibit> exhibits;
    /**
     * Replaced with a new list on each readDataResponse; featuredGuests is rebuilt alongside it
     * and holds the same Guest objects.
     */
    private List<Guest> guests;
    /**
     * Days are sorted by start date. The field stays null until a response with a "Schedule" entry
     * is parsed, and a later response without one leaves the previous days in place.
     */
    private List<ScheduleDay> fullSchedule;
    private List<FAQ> faqList;
    /**
     * Built only from "Spotlight" entries that carry a "Guest" map.
     */
    private List<StoryItem> news;
    private List<EventMaps> eventMaps;
    /**
     * Filled by readEventMapsFromList from the response's "EventMaps" entry.
     */
    private List<EventMaps> event_maps;
    /**
     * Assigned only when a response has a non-empty "Beacons" list, so an empty or missing list
     * keeps the previous beacons, or null.
     */
    private List<BeaconItem> beacons;
    /**
     * Built from the same "Spotlight" entries as news, keeping only items whose type is non-null.
     */
    private List<FeaturedItem> featuredItems;
    /**
     * Plain tag strings taken from the "ScheduleTag" wrappers, in response order.
     */
    private ArrayList<String> scheduleTags;
    /**
     * After parsing, index 0 holds "All Schedules" and the response's names follow;
     * guestCategories is laid out the same way with "All Guests".
     */
    private ArrayList<String> scheduleCategories;
    private ArrayList<String> guestCategories;


    // Featured Guests and User Favorites
    private List<Guest> featuredGuests;
    /**
     * Favorites hold references to objects from exhibits, guests and fullSchedule, found by ID
     * during loadMyData, so a new response replaces them with the newly parsed objects.
     */
    private List<Exhibit> myExhibits;
    /**
     * A day list built fresh from fullSchedule that holds only the user's chosen items.
     */
    private List<ScheduleDay> mySchedule;
    private List<Guest> myGuests;

    // Updating Properties
    private long lastUpdate = 0;
    private long adDismissTime;
    private boolean scheduleFromDisk;


    public Bitmap mapImage;

    /**
     * Selects both per-event file names and is passed to every ScheduleItem parsed for this store.
     */
    private String eventID;
    /**
     * -1 means no notification ID is pending; getNotificationID hands out a set value once and
     * then resets it.
     */
    private int notificationID = -1;


    /**
     * Private, so stores come only from getInstance. Reading and parsing the cached file happen
     * here on the calling thread, so the first getInstance for an event does file I/O.
     */
    private EventDataStore(Context context, String id) {
        eventID = id;
        loadDataFromDisk(context);
    }

    /**
     * Uses the event currently selected in EventConfiguration, so changing the selection makes
     * later calls return a different cached store.
     */
    public static EventDataStore getInstance(Context context) {
        String eventID = EventConfiguration.getInstance(context).getSelectedEventID();
        return getInstance(context, eventID);
    }


    /**
     * The context is used only when a store for this ID is first created; later calls return the
     * cached store and ignore it. A null ID is accepted as a HashMap key and yields file names
     * containing "null" through string concatenation.
     */
    public static EventDataStore getInstance(Context context, String eventID) {
        if(instanceMap == null) {
            instanceMap = new HashMap<>();
        }
        EventDataStore ds = instanceMap.get(eventID);
        if(ds == null) {
            ds = new EventDataStore(context, eventID);
            instanceMap.put(eventID, ds);

        }

        return ds;
    }


    public void setEventStyleData(String event_id, Map<String, Object> event_style_map) {
    }

    /**
     * Membership is decided by item ID, so a ScheduleItem from a newer parse toggles a favorite
     * saved from an older one; either branch saves at once.
     */
    public void addOrRemoveItemInMySchedule(ScheduleItem scheduleItem, Context context) {
        if (isItemInMySchedule(scheduleItem)) {
            removeItemFromMySchedule(scheduleItem, context, true);
        } else {
            addItemToMySchedule(scheduleItem, context, true);
        }

    }

    /**
     * Private because callers go through addOrRemoveItemInMySchedule, which checks membership
     * first; this method runs no membership check of its own.
     */
    private void addItemToMySchedule(ScheduleItem scheduleItem, Context context, boolean shouldSave) {
        // When no day list exists yet, one is built from the full schedule before
        // DataStoreUtils.addItemToSchedule receives it.
        if(mySchedule == null) {
            mySchedule = createScheduleDayListFromFullSchedule();
        }
        DataStoreUtils.addItemToSchedule(mySchedule, scheduleItem);
        // Notifications are scheduled on every add, including each item restored by
        // setupMyScheduleFromIDList.
        scheduleItem.scheduleNotifications(context);

        if(shouldSave) {
            saveMyData(context);
        }
    }

    public void removeItemFromMySchedule(ScheduleItem scheduleItem, Context context, boolean shouldSave) {
        // Notifications are cancelled before the empty check, so they are removed even when no
        // favorites are loaded.
        scheduleItem.removeNotifications(context);
        if(mySchedule == null || mySchedule.size() == 0) {
            return;
        }
        // removeItem runs on every day, because the item's day is not looked up first.
        for (ScheduleDay scheduleDay : mySchedule) {
            scheduleDay.removeItem(scheduleItem);
        }
        // Unlike the guest and exhibit removals, this saves even when no day held the item.
        if(shouldSave) {
            saveMyData(context);
        }
    }

    /**
     * Compares IDs rather than objects, since a restored favorite and the caller's item can be
     * different instances.
     */
    public boolean isItemInMySchedule(ScheduleItem scheduleItem) {
        if(mySchedule == null || mySchedule.size() == 0) {
            return false;
        }
        for (ScheduleDay scheduleDay : mySchedule) {
            for(ScheduleItem item : scheduleDay.getItems()) {
                if(item.getID().equals(scheduleItem.getID())) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Same toggle pattern as the schedule, keyed on Guest.getId.
     */
    public void addOrRemoveItemInMyGuests(Guest guest, Context context) {
        if (isItemInMyGuests(guest)) {
            removeItemFromMyGuests(guest, context, true);
        } else {
            addItemToMyGuests(guest, context, true);
        }

    }

    /**
     * Adds without a duplicate check; addOrRemoveItemInMyGuests calls this only after
     * isItemInMyGuests returned false.
     */
    private void addItemToMyGuests(Guest guest, Context context, boolean shouldSave) {
        if(myGuests == null) {
            myGuests = new ArrayList<>();
        }
        myGuests.add(guest);

        if(shouldSave) {
            saveMyData(context);
        }
    }

    /**
     * Removes the stored instance whose ID matches, which may be a different object from the
     * argument; nothing is saved when no ID matches.
     */
    public void removeItemFromMyGuests(Guest guest, Context context, boolean shouldSave) {
        if(myGuests == null || myGuests.size() == 0) {
            return;
        }

        Guest matchedGuest = null;
        for (Guest g : myGuests) {
            if(g.getId().equals(guest.getId())) {
                matchedGuest = g;
                break;
            }
        }

        if(matchedGuest != null) {
            myGuests.remove(matchedGuest);
            if(shouldSave) {
                saveMyData(context);
            }
        }

    }

    /**
     * Linear scan by ID; a null or empty list means the guest is not a favorite.
     */
    public boolean isItemInMyGuests(Guest guest) {
        if(myGuests == null || myGuests.size() == 0) {
            return false;
        }
        for (Guest g : myGuests) {
            if(g.getId().equals(guest.getId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same toggle pattern, keyed on Exhibit.getId.
     */
    public void addOrRemoveItemInMyExhibits(Exhibit exhibit, Context context) {
        if (isItemInMyExhibits(exhibit)) {
            removeItemFromMyExhibits(exhibit, context, true);
        } else {
            addItemToMyExhibits(exhibit, context, true);
        }

    }

    /**
     * Like the guest version, this adds with no duplicate check and relies on the caller's
     * membership test.
     */
    private void addItemToMyExhibits(Exhibit exhibit, Context context, boolean shouldSave) {
        if(myExhibits == null) {
            myExhibits = new ArrayList<>();
        }
        myExhibits.add(exhibit);

        if(shouldSave) {
            saveMyData(context);
        }
    }

    /**
     * Removes by ID match and saves only when something was removed.
     */
    public void removeItemFromMyExhibits(Exhibit exhibit, Context context, boolean shouldSave) {
        if(myExhibits == null || myExhibits.size() == 0) {
            return;
        }

        Exhibit matchedExhibit = null;
        for (Exhibit e : myExhibits) {
            if(e.getId().equals(exhibit.getId())) {
                matchedExhibit = e;
                break;
            }
        }

        if(matchedExhibit != null) {
            myExhibits.remove(matchedExhibit);
            if(shouldSave) {
                saveMyData(context);
            }
        }

    }

    /**
     * Linear scan by ID; a null or empty list returns false.
     */
    public boolean isItemInMyExhibits(Exhibit exhibit) {
        if(myExhibits == null || myExhibits.size() == 0) {
            return false;
        }
        for (Exhibit g : myExhibits) {
            if(g.getId().equals(exhibit.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one JSON object with three string values, for example
     * {"mySchedule":"88:15,91:10","myGuests":"12,40","myExhibits":"7"}. loadMyData reads the same
     * three keys back.
     */
    private void saveMyData(Context context) {
        String scheduleList = getMyScheduleIDList();
        String guestsList = myGuestsIDList();
        String exhibitsList = myExhibitsIDList();

        Map<String, Object> dataMap = new HashMap<>();

        dataMap.put("mySchedule", scheduleList);
        dataMap.put("myGuests", guestsList);
        dataMap.put("myExhibits", exhibitsList);

        // The whole file is rewritten on each call, so every toggle costs one full write of all
        // three lists.
        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, dataMap);

    }

    @NonNull
    private String myGuestsIDList() {
        String guestsList = null;
        for (Guest guest : myGuests) {
            if(guestsList == null) {
                guestsList = guest.getId();
            } else {
                guestsList += "," + guest.getId();
            }
        }
        if(guestsList == null) {
            guestsList = "";
        }
        return guestsList;
    }

    /**
     * Same joining as myGuestsIDList, but a null or empty list is handled up front and gives "".
     */
    @NonNull
    private String myExhibitsIDList() {
        String exhibitsList = null;
        if(myExhibits == null || myExhibits.size() == 0) {
            exhibitsList = "";
        } else {
            for (Exhibit exhibit : myExhibits) {
                if(exhibitsList == null) {
                    exhibitsList = exhibit.getId();
                } else {
                    exhibitsList += "," + exhibit.getId();
                }
            }
            if(exhibitsList == null) {
                exhibitsList = "";
            }

        }
        return exhibitsList;
    }

    /**
     * Each item becomes "id:minutes", in day order and then item order within a day; item 88 with
     * 15 minutes and item 91 with 10 give "88:15,91:10". setupMyScheduleFromIDList splits on these
     * same two separators.
     */
    @NonNull
    private String getMyScheduleIDList() {
        String scheduleList = null;
        if(mySchedule == null || mySchedule.size() == 0) {
            scheduleList = "";
        } else {
            for (ScheduleDay scheduleDay : mySchedule) {
                for(ScheduleItem item : scheduleDay.getItems()) {
                    // The per-item notification lead time is stored next to the ID, so a reload
                    // restores the lead time along with the favorite.
                    int notificationTime = item.getMinutesToNotify();

                    if(scheduleList == null) {
                        scheduleList = item.getID() + ":" + notificationTime;
                    } else {
                        scheduleList += "," + item.getID() + ":" + notificationTime;
                    }
                }
            }
            // Still null when every day is empty, so the result falls back to "".
            if(scheduleList == null) {
                scheduleList = "";
            }

        }
        return scheduleList;
    }


    /**
     * Rebuilds mySchedule as an empty day list from the full schedule before restoring, so loading
     * twice does not duplicate items. With no saved file yet, guest and exhibit favorites start
     * empty and that empty state is written. A saved file that fails to restore (a cast error, a
     * bad minutes value) is kept, and the favorites not restored start empty.
     */
    public void loadMyData(Context context) {
        mySchedule = createScheduleDayListFromFullSchedule();
        Log.i("DataStore", "My Schedule created from full schedule. Days: " + mySchedule.size());
        Map<String, Object> dataMap = null;
        try {
            // TypeToken keeps the generic Map<String, Object> type through erasure, so the JSON
            // reader can build a map.
            Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
            // If the reader yields null, the get on the next line throws and control reaches the
            // catch with dataMap still null.
            dataMap = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, mapType);
            String scheduleIDList = (String)dataMap.get("mySchedule");
            // Schedule entries are restored first; if one fails, such as a non-numeric minutes
            // value, the guest and exhibit steps below are skipped.
            setupMyScheduleFromIDList(context, scheduleIDList);
            String guestsList = (String)dataMap.get("myGuests");
            setupMyGuestsFromIDList(context, guestsList);
            String exhibitsList = (String)dataMap.get("myExhibits");
            setupMyExhibitsFromIDList(exhibitsList);


        } catch (Exception e) {
            // A file that was read but failed partway keeps any guest or exhibit list left from an
            // earlier load; only null lists are replaced with empty ones.
            if (dataMap == null || myGuests == null) {
                myGuests = new ArrayList<>();
            }
            if (dataMap == null || myExhibits == null) {
                myExhibits = new ArrayList<>();
            }
            if (dataMap == null) {
                saveMyData(context);
            }
        }
    }

    /**
     * Starts from an empty list and adds each exhibit whose ID is found in exhibits. IDs no longer
     * in the data are dropped, so the next save writes only current IDs. A null string leaves the
     * list empty.
     */
    private void setupMyExhibitsFromIDList(String exhibitsList) {
        myExhibits = new ArrayList<>();
        String[] exhibitIDs;
        if(exhibitsList != null) {
            exhibitIDs = exhibitsList.split(",");
            for (String exhibitData : exhibitIDs) {
                Exhibit exhibit = findExhibitByID(exhibitData);
                if (exhibit != null) {
                    myExhibits.add(exhibit);
                }
            }
        }
    }

    /**
     * Same rebuild as for exhibits, looking each ID up with findGuestByID.
     */
    private void setupMyGuestsFromIDList(Context context, String guestsList) {
        myGuests = new ArrayList<>();
        String[] guestIDs;
        if(guestsList != null) {
            guestIDs = guestsList.split(",");
            for (String guestData : guestIDs) {
                Guest guest = findGuestByID(guestData);
                if (guest != null) {
                    myGuests.add(guest);
                }
            }
        }
    }

    /**
     * Adds to the day list that loadMyData has just rebuilt, so it must run after that rebuild. An
     * entry like "88:15" gives ID 88 and 15 minutes. "88" alone, or anything that does not split
     * into exactly two parts such as "88:15:3", gets the 10-minute default. A non-numeric minutes
     * value makes Integer.parseInt throw NumberFormatException into loadMyData's catch, and the
     * items restored before it stay.
     */
    private void setupMyScheduleFromIDList(Context context, String scheduleIDList) {
        String[] scheduleIDs;
        String[] itemData;
        if(scheduleIDList != null) {
            scheduleIDs = scheduleIDList.split(",");
            for (String idData : scheduleIDs) {
                itemData = idData.split(":");

                String id = itemData[0];
                String minutesToBeNotified;
                if (itemData.length == 2) {
                    minutesToBeNotified = itemData[1];
                } else {
                    minutesToBeNotified = "10"; // default to 10 minutes
                }

                ScheduleItem item = findScheduleItemByID(id);
                if (item != null) {
                    item.setMinutesToNotify(Integer.parseInt(minutesToBeNotified));
                    // shouldSave is false, so restoring does not write the file back, but
                    // scheduleNotifications is still called for each restored item.
                    addItemToMySchedule(item, context, false);
                }
            }
        }
    }

    /**
     * lastUpdate records the time of this write, while loadDataFromDisk takes it from the file's
     * modified time instead.
     */
    public void writeJsonDataToDisk(Context context, Object response) {
        lastUpdate = System.currentTimeMillis();
        FileUtil.writeJsonObjectToDisk(getFullScheduleFileName(), context, response);
    }



    /**
     * A missing file leaves every list at its initial value and skips loadMyData, so the favorites
     * stay null until a response is parsed.
     */
    public void loadDataFromDisk(Context context) {
        File file = context.getFileStreamPath(getFullScheduleFileName());

        if(file.exists()) {
            lastUpdate = file.lastModified();
            Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> dataMap = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getFullScheduleFileName(), context, mapType);
            if(dataMap != null) {
                try {
                    // readDataResponse already ends with loadMyData, so favorites are restored
                    // twice on this path. The rebuild at the start of loadMyData keeps the second
                    // pass from stacking items, though each pass calls scheduleNotifications
                    // again.
                    readDataResponse(context, dataMap, false);
                    loadMyData(context);
                } catch (Exception exception) {
                    // Parsing errors are printed and swallowed, leaving the store with whatever
                    // lists were assigned before the failure.
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the first item whose ID matches, or null if none does or no schedule is loaded.
     */
    public ScheduleItem findScheduleItemByID(String itemID) {
        if (fullSchedule == null) return null;
        for (ScheduleDay day : fullSchedule) {
            for (ScheduleItem item : day.getItems()) {
                if (item.getID().equals(itemID)) {
                    return item;
                }

            }
        }

        return null;
    }

    /**
     * Returns the position in fullSchedule of the first day holding the ID, skipping null or empty
     * days. 0 is returned both for an item on the first day and for one that is not found, so
     * callers cannot tell these cases apart. With days [Fri, Sat, Sun] and the item on Sat, the
     * result is 1.
     */
    public int getDayIndexForItem(String itemID) {
        if(fullSchedule != null && fullSchedule.size() > 0) {

            for (int i = 0; i < fullSchedule.size(); i++) {
                ScheduleDay day = fullSchedule.get(i);

                if(day == null || day.getItems().size() <= 0) {
                    continue;
                }

                for (ScheduleItem item : day.getItems()) {
                    if (item.getID().equals(itemID)) {
                        return i;
                    }

                }

            }
        }
        return 0;
    }


    /**
     * response must be a Map<String, Object> because it is cast without a check, and it is changed
     * in place, so the cached copy carries the null "Map" entry. Each reader replaces its own
     * field. Parsing finishes before caching, so a response that throws during parsing is not
     * written to disk. loadMyData runs last because it resolves favorites against the lists just
     * built.
     */
    public void readDataResponse(Context context, Object response, boolean wasNetworkRequestJustMade) {

        Map<String, Object> responseDictionary = (Map<String, Object>) response;
        // The map entry is cleared before the response is processed and cached
        responseDictionary.put("Map", null);

        List<Map<String, Object>> guestArray = (List<Map<String, Object>>) responseDictionary.get("Guest");
        List<Map<String, Object>> exhibitArray = (List<Map<String, Object>>) responseDictionary.get("Exhibit");
        List<Map<String, Object>> scheduleArray = (List<Map<String, Object>>) responseDictionary.get("Schedule");
        List<Map<String, Object>> faqArray = (List<Map<String, Object>>) responseDictionary.get("FAQ");
        List<Map<String, Object>> newsArray = (List<Map<String, Object>>) responseDictionary.get("Spotlight");
        List<Map<String, Object>> tagsArray = (List<Map<String, Object>>)responseDictionary.get("ScheduleTags");
        List<Map<String, Object>> categoriesArray = (List<Map<String, Object>>)responseDictionary.get("ScheduleCategory");
        List<Map<String, Object>> guestCategoriesArray = (List<Map<String, Object>>)responseDictionary.get("GuestCategory");
        // The same "Spotlight" entries feed both news and featuredItems, and each reader keeps a
        // different subset.
        List<Map<String, Object>> featuredItemArray = (List<Map<String, Object>>)responseDictionary.get("Spotlight");
        List<Map<String, Object>> beaconItemArray = (List<Map<String, Object>>)responseDictionary.get("Beacons");
        List<Map<String, Object>> eventMapListArray = (List<Map<String, Object>>)responseDictionary.get("EventMaps");

        readGuestListFromList(guestArray);
        readExhibitsFromList(exhibitArray);
        readScheduleFromList(scheduleArray);
        readFaqFromList(faqArray);
        readNewsFromList(newsArray);
        readScheduleTagsFromList(tagsArray);
        readScheduleCategoriesFromList(categoriesArray);
        readGuestCategoriesFromList(guestCategoriesArray);
        readFeaturedItemsFromList(featuredItemArray);
        readBeaconsFromList(beaconItemArray);
        readEventMapsFromList(eventMapListArray);
        infoHTML = (String) responseDictionary.get("Info");

        // Data loaded from disk passes false, so the file is not rewritten with its own contents.
        if (wasNetworkRequestJustMade) {
            writeJsonDataToDisk(context, response);
        }

        loadMyData(context);
    }


    /**
     * Each entry carries a "Guest" map and a "GuestCategory" list, which are handed together to
     * Guest. Spotlight guests go into both lists as the same object. A null input leaves both
     * lists empty.
     */
    private void readGuestListFromList(List<Map<String, Object>> guestDataList) {
        guests = new ArrayList<>();
        featuredGuests = new ArrayList<>();
        if(guestDataList != null) {
            for (Map<String, Object> guestMaps : guestDataList) {
                Map<String, Object> guestData = (Map<String, Object>)guestMaps.get("Guest");
                List<Map<String, Object>> guestCategories = (List<Map<String, Object>>)guestMaps.get("GuestCategory");
                Guest guest = new Guest(guestData, guestCategories);
                if (guest.isSpotlight()) {
                    featuredGuests.add(guest);
                }

                guests.add(guest);
            }
        }
    }

    /**
     * Each entry wraps its data under "EventMap"; a null input leaves the list empty.
     */
    private void readEventMapsFromList(List<Map<String, Object>> eventMapData) {
        Log.i("READEVENTMAP", "READ EVENT MAP FROM LIST");
        event_maps = new ArrayList<>();
        if(eventMapData != null) {
            for (Map<String, Object> eventMapMaps : eventMapData) {
                Map<String, Object> eventMap = (Map<String, Object>) eventMapMaps.get("EventMap");

                Log.i("READEVENTMAP", "- MAP");
                EventMaps em = new EventMaps(eventMap);
                event_maps.add(em);
            }
        }
    }

    /**
     * The list is sorted by Exhibit's own ordering after all entries are added; a null input
     * leaves an empty list.
     */
    private void readExhibitsFromList(List<Map<String, Object>> exhibitDataList) {
        exhibits = new ArrayList<>();
        if(exhibitDataList != null) {
            for (Map<String, Object> eMaps : exhibitDataList) {
                // Exhibit reads its "Exhibit" map from the whole entry itself.
                Exhibit exhibit = new Exhibit(eMaps);
                exhibits.add(exhibit);
            }
            Collections.sort(exhibits);
        }
    }


    /**
     * Each element of the list maps keys to lists of item maps. A counter restarts at 0 for each
     * element and rises by one per key, and that count is handed to ScheduleItem: with
     * {"a":[i1,i2],"b":[i3]}, i1 and i2 get 0 and i3 gets 1. Items are then grouped by the
     * millisecond value of their day start, so items from different keys with the same day start
     * share one ScheduleDay. A null input keeps the previous fullSchedule.
     */
    private void readScheduleFromList(List<Map<String, Object>> scheduleDataList) {
        Map<Long, ScheduleDay> dayMap = new HashMap<>();
        int days;
        if(scheduleDataList != null) {
            fullSchedule = new ArrayList<>();
            for (Map<String, Object> scheduleData : scheduleDataList) {
                days = 0;
                for (String key : scheduleData.keySet()) {
                    List<Map<String, Object>> itemList = (List<Map<String, Object>>)scheduleData.get(key);
                    for(Map<String, Object> itemMap : itemList) {
                        ScheduleItem item = new ScheduleItem(itemMap, days, eventID);
                        Calendar c = item.getStartDateForScheduleDay();
                        long scheduleDayTime = c.getTimeInMillis();
                        ScheduleDay day = dayMap.get(scheduleDayTime);
                        if(day == null) {
                            day = new ScheduleDay(item.getStartDateForScheduleDay());
                            dayMap.put(scheduleDayTime, day);
                        }
                        day.addItem(item);
                    }


                    days++;
                }
            }
            // Day keys are sorted numerically so days are appended in date order; the list is then
            // sorted again by ScheduleDay's own ordering.
            List<Long> sortedDateList = new ArrayList<>();
            for (Long longDate : dayMap.keySet()) {
                sortedDateList.add(longDate);
            }
            Collections.sort(sortedDateList);
            for (Long longDate : sortedDateList) {
                fullSchedule.add(dayMap.get(longDate));
            }
            Collections.sort(fullSchedule);
        }
    }

    /**
     * FAQ entries hold "question" and "answer" directly, with no wrapper map; a missing key gives
     * null text.
     */
    private void readFaqFromList(List<Map<String, Object>> faqDataList) {
        faqList = new ArrayList<>();
        if(faqDataList != null) {
            for (Map<String, Object> faqData : faqDataList) {
                FAQ faq = new FAQ();
                faq.setQ((String) faqData.get("question"));
                faq.setA((String) faqData.get("answer"));
                faqList.add(faq);
            }
        }
    }

    /**
     * Entries without a "Guest" map are skipped, so news can be shorter than the spotlight list.
     * Each guest map must carry first_name, last_name, bio, featured_file_path and
     * featured_file_name, because toString is called on each value. The thumbnail joins path and
     * name with a slash: "img/guests" and "a.jpg" give "img/guests/a.jpg".
     */
    private void readNewsFromList(List<Map<String, Object>> newsDataList) {
        news = new ArrayList<>();
        if(newsDataList != null) {
            for (Map<String, Object> storyItemMaps : newsDataList) {
                StoryItem storyItem = new StoryItem();
                if (storyItemMaps.get("Guest") != null) {
                Map<String, Object> storyItemMap = (Map<String, Object>) storyItemMaps.get("Guest");
                Log.i("Item Details:", storyItemMaps.get("Guest").toString());
                storyItem.setName("Featured Guest: " + storyItemMap.get("first_name").toString() + " " + storyItemMap.get("last_name").toString());
                storyItem.setText(storyItemMap.get("bio").toString());
                storyItem.setThumbnailURL(storyItemMap.get("featured_file_path").toString() + "/" + storyItemMap.get("featured_file_name").toString());
                news.add(storyItem);
                }

            }
        }
    }

    /**
     * Each entry wraps its tag under "ScheduleTag" then "tag"; unlike the categories, no catch-all
     * first entry is added.
     */
    private void readScheduleTagsFromList(List<Map<String, Object>> scheduleTagList) {
        scheduleTags = new ArrayList<>();
        if(scheduleTagList != null) {
            for (Map<String, Object> scheduleTagMaps :scheduleTagList) {
                Map<String, Object> scheduleTagMap = (Map<String, Object>) scheduleTagMaps.get("ScheduleTag");
                String tag = (String) scheduleTagMap.get("tag");
                scheduleTags.add(tag);
            }
        }

    }

    /**
     * "All Schedules" is added first, so the response's "ScheduleCategory" names start at position
     * 1 in response order.
     */
    private void readScheduleCategoriesFromList(List<Map<String, Object>> scheduleCategoriesList) {
        scheduleCategories = new ArrayList<>();
        scheduleCategories.add("All Schedules");
        if(scheduleCategoriesList != null) {
            for (Map<String, Object> scheduleCatMaps :scheduleCategoriesList) {
                Map<String, Object> scheduleCategoryMap = (Map<String, Object>) scheduleCatMaps.get("ScheduleCategory");
                String category = (String) scheduleCategoryMap.get("name");
                scheduleCategories.add(category);
            }
        }

    }

    /**
     * Same layout as the schedule categories, with "All Guests" first.
     */
    private void readGuestCategoriesFromList(List<Map<String, Object>> guestCategoriesList) {
        guestCategories = new ArrayList<>();
        guestCategories.add("All Guests");
        if(guestCategoriesList != null) {
            for (Map<String, Object> guestCategoriesMaps :guestCategoriesList) {
                Map<String, Object> guestCategoryMap = (Map<String, Object>) guestCategoriesMaps.get("GuestCategory");
                String category = (String) guestCategoryMap.get("name");
                guestCategories.add(category);
            }
        }

    }

    /**
     * Both branches assign a new list. Items with a null type are dropped, so the list can end up
     * shorter than its pre-sized capacity.
     */
    private void readFeaturedItemsFromList(List<Map<String, Object>> featuredItemList) {
        if(featuredItemList != null && featuredItemList.size() > 0) {
            featuredItems = new ArrayList<>(featuredItemList.size());
            for (Map<String, Object> fiData : featuredItemList) {
                FeaturedItem featured = new FeaturedItem(fiData);
                if (featured.getType() != null) {
                    featuredItems.add(featured);
                }
            }
        } else {
            featuredItems = new ArrayList<>();
        }
    }

    /**
     * Each entry wraps its data under "Beacon". Only a non-empty list replaces beacons; otherwise
     * the previous value stays.
     */
    private void readBeaconsFromList(List<Map<String, Object>> beaconItemList) {
        if(beaconItemList != null && beaconItemList.size() > 0) {
            beacons = new ArrayList<>();
            for (Map<String, Object> beaconData : beaconItemList) {

                Map<String, Object> beaconMap = (Map<String, Object>)beaconData.get("Beacon");

                BeaconItem beacon = new BeaconItem(beaconMap);
                beacons.add(beacon);
            }
        }
    }

    /**
     * Returns the first guest with an equal ID, or null. guests must already be parsed, since a
     * null list is not checked. Favorite restoration and getGuestList both rely on this lookup.
     */
    public Guest findGuestByID(String guestID) {
        Guest guest = null;
        for (Guest g : guests) {
            if(g.getId().equals(guestID)) {
                 guest = g;
                break;
            }
        }
        return guest;
    }

    /**
     * Same lookup over exhibits, which must also be parsed first.
     */
    public Exhibit findExhibitByID(String exhibitID) {
        Exhibit exhibit = null;
        for (Exhibit e : exhibits) {
            if(e.getId().equals(exhibitID)) {
                exhibit = e;
                break;
            }
        }
        return exhibit;
    }


    /**
     * Each schedule ID is trimmed before lookup, so " 88" with a leading space still finds item
     * "88". Unknown IDs are skipped and found items are grouped into days through DataStoreUtils.
     * A guest with no IDs gets an empty list.
     */
    public List<ScheduleDay> getGuestSchedule(Guest fromGuest) {
        List<ScheduleDay> guestSchedule = new ArrayList<>();
        if(fromGuest.getScheduleIDList() == null || fromGuest.getScheduleIDList().size() <= 0) {
            return guestSchedule;
        }
        for (String id : fromGuest.getScheduleIDList()) {
            id = id.trim();
            ScheduleItem item = findScheduleItemByID(id);
            if(item != null) {
                DataStoreUtils.addItemToSchedule(guestSchedule, item);
            }
        }
        return guestSchedule;
    }

    /**
     * Flattens getGuestSchedule's days into one list, keeping day order.
     */
    public List<ScheduleItem> getGuestScheduleItems(Guest fromGuest) {

        List<ScheduleItem> guestSchedule = new ArrayList<>();
        List<ScheduleDay> schedule = getGuestSchedule(fromGuest);
        if(schedule == null || schedule.size() <= 0) {
            return guestSchedule;
        }
        for (ScheduleDay day : schedule) {
            guestSchedule.addAll(day.getItems());
        }
        return guestSchedule;
    }

    /**
     * Guest IDs are trimmed and looked up in order. IDs with no matching guest are skipped, so the
     * result can be shorter than the item's list.
     */
    public List<Guest> getGuestList(ScheduleItem fromScheduleItem) {

        List<Guest> guestList = new ArrayList<>();
        if(fromScheduleItem.getGuestList() == null || fromScheduleItem.getGuestList().size() <= 0) {
            return guestList;
        }
        for (String id : fromScheduleItem.getGuestList()) {
            id = id.trim();
            Guest guest = findGuestByID(id);
            if(guest != null) {
                guestList.add(guest);
            }
        }
        return guestList;
    }

    /**
     * True if any one of schedule, exhibits or guests has at least one entry; the other lists are
     * not considered.
     */
    public boolean hasData() {
        boolean hasSchedule = fullSchedule != null && fullSchedule.size() > 0;
        boolean hasExhibitors = exhibits != null && exhibits.size() > 0;
        boolean hasGuests = guests != null && guests.size() > 0;
        return hasSchedule || hasExhibitors || hasGuests;
    }

    public boolean needUpdate() {
        return true;
    }



    /**
     * Matches case-insensitively, first against the title and then against the description when
     * the title fails and a description exists. A null search string becomes "null" through
     * String.valueOf. Searching "ghost" matches an item titled "Ghostbusters Panel".
     */
    public List<ScheduleDay> getFullSchedule(String matchText) {
        List<ScheduleDay> filteredByText = new ArrayList<>();


        if(fullSchedule != null) {
            // Search text is matched literally as a substring
            String pattern = String.format(".*%s.*", Pattern.quote(String.valueOf(matchText)));
            Pattern psCase = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

            for (ScheduleDay day : fullSchedule) {
                for (ScheduleItem item : day.getItems()) {
                    boolean match;
                    String matchName = item.getTitle();
                    String matchDescription = item.getDescription();

                    Matcher nameMatcher = psCase.matcher(matchName);
                    match = nameMatcher.matches();
                    if (!match && matchDescription != null) {
                        match = psCase.matcher(matchDescription).matches();
                    }

                    if (match) {
                        DataStoreUtils.addItemToSchedule(filteredByText, item);
                    }
                }
            }
        }
        return filteredByText;
    }

    /**
     * Builds a fresh day list from fullSchedule through DataStoreUtils; loadMyData and the first
     * schedule add use it as the base of mySchedule.
     */
    public ArrayList<ScheduleDay> createScheduleDayListFromFullSchedule() {
        return DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
    }

    /**
     * A limit of 0 means no limit.
     */
    public List<ScheduleItem> getMyUpcomingScheduleItems() {

        return getMyUpcomingScheduleItems(0);
    }

    /**
     * Walks mySchedule's days in order and counts only items that have not ended. The stop test
     * uses equality, so a limit of 0 or any negative value returns every upcoming item. With limit
     * 2 and days holding [ended A, B] and [C, D], the result is [B, C].
     */
    public List<ScheduleItem> getMyUpcomingScheduleItems(int limit) {
        List<ScheduleItem> items = new ArrayList<>();
        if(mySchedule == null || mySchedule.size() <= 0) {
            return items;
        }

        int addedItems = 0;
        for (ScheduleDay day : mySchedule) {
            if(addedItems == limit && limit != 0) {
                break;
            }
            if(day.getItems() == null || day.getItems().size() <= 0) {
                continue;
            }
            for (ScheduleItem item : day.getItems()) {
                // Checked per item as well, so the limit can stop partway through a day.
                if(addedItems == limit && limit != 0) {
                    break;
                }

                // skip events that have already ended
                if(!item.isEnded()) {
                    addedItems++;
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Returns the first beacon whose UUID equals key and whose major and minor match ignoring
     * case, or null when none matches or no beacons are loaded.
     */
    public BeaconItem findBeacon(UUID key, String major, String minor) {
        if(beacons != null && beacons.size() > 0) {

            for (BeaconItem item : beacons) {
                if (key.equals(item.getKey()) && major.equalsIgnoreCase(item.getMajor()) && minor.equalsIgnoreCase(item.getMinor())) {
                    return item;
                }
            }
        }

        return null;


    }

    public List<ScheduleDay> getFullSchedule() {
        return fullSchedule;
    }

    /**
     * Replaces the parsed days without rebuilding mySchedule; lookups and searches use the new
     * list at once.
     */
    public void setFullSchedule(List<ScheduleDay> fullSchedule) {
        this.fullSchedule = fullSchedule;
    }

    /**
     * Returns the store's own list, so changes made by callers alter the favorites directly, and
     * saveMyData is not run for them.
     */
    public List<ScheduleDay> getMySchedule() {
        return mySchedule;
    }

    /**
     * Replaces the favorites without saving or touching notifications; the next toggle writes this
     * list.
     */
    public void setMySchedule(List<ScheduleDay> mySchedule) {
        this.mySchedule = mySchedule;
    }

    public List<Guest> getMyGuests() {
        return myGuests;
    }

    public List<Exhibit> getMyExhibits() {
        return myExhibits;
    }

    public List<Guest> getGuests() {
        return guests;
    }

    public void setGuests(List<Guest> guests) {

        this.guests = guests;
    }

    public List<Exhibit> getExhibits() {
        return exhibits;
    }

    public void setExhibits(List<Exhibit> exhibits) {

        this.exhibits = exhibits;
    }

    public List<FAQ> getFaqList() {
        return faqList;
    }

    public void setFaqList(List<FAQ> faqList) {
        this.faqList = faqList;
    }

    public List<StoryItem> getNews() {
        return news;
    }

    public void setNews(List<StoryItem> news) {
        this.news = news;
    }

    public ArrayList<String> getScheduleTags() {
        return scheduleTags;
    }

    public void setScheduleTags(ArrayList<String> scheduleTags) {
        this.scheduleTags = scheduleTags;
    }

    public String getInfoHTML() {
        return infoHTML;
    }

    public void setInfoHTML(String infoHTML) {
        this.infoHTML = infoHTML;
    }

    public boolean isScheduleFromDisk() {
        return scheduleFromDisk;
    }

    public void setScheduleFromDisk(boolean scheduleFromDisk) {
        this.scheduleFromDisk = scheduleFromDisk;
    }

    public Bitmap getMapImage() {
        return mapImage;
    }

    public void setMapImage(Bitmap mapImage) {
        this.mapImage = mapImage;
    }

    public ArrayList<String> getScheduleCategories() {
        return scheduleCategories;
    }

    public void setScheduleCategories(ArrayList<String> scheduleCategories) {
        this.scheduleCategories = scheduleCategories;
    }

    public ArrayList<String> getGuestCategories() {
        return guestCategories;
    }

    public void setGuestCategories(ArrayList<String> guestCategories) {
        this.guestCategories = guestCategories;
    }

    public List<BeaconItem> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<BeaconItem> beacons) {
        this.beacons = beacons;
    }

    public List<FeaturedItem> getFeaturedItems() {
        return featuredItems;
    }

    /**
     * Read once: after setNotificationID(7), the first call returns 7 and the next returns -1
     * until another ID is set.
     */
    public int getNotificationID() {
        int id = notificationID;
        notificationID = -1; // Reset it now that it's been used
        return id;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

    /**
     * Stores the current time in milliseconds.
     */
    public void setAdDismissTime() {
        adDismissTime = System.currentTimeMillis();
    }

    public boolean needToShowAd() {
        return false;
    }

    /**
     * For event ID "42" this gives "my_data_42.txt".
     */
    private String getMyDataFilename() {
        return MY_DATA_FILENAME + "_" + eventID + ".txt";
    }

    /**
     * For event ID "42" this gives "full_schedule_42.txt"; writeJsonDataToDisk and
     * loadDataFromDisk both use this name, so each reads what the other writes.
     */
    private String getFullScheduleFileName() {
        return FULL_SCHEDULE_FILENAME + "_" + eventID + ".txt";
    }

}
