/*
 * Keeps one event's convention data in memory: the parsed catalog (schedule days, guests,
 * exhibits, FAQ, news, categories, beacons, venue locations, event maps) and the user's own picks
 * (schedule items with reminder minutes, guests, exhibits, to-dos, credentials), each saved to
 * files named after the event ID. Instances are cached per event ID, and building one reads the
 * stored full-schedule file, which runs readDataResponse and then loadMyData. Picks are saved as
 * comma-separated ID strings and turned back into objects by ID lookups, so the guest, exhibit and
 * schedule lists must be read before loadMyData runs. The toggle methods match entries by ID and
 * save after each change.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.model.VenueLocation;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class DataStore {
    /**
     * Constants
     */
    public static final String MY_DATA_FILENAME = "my_data";
    /**
     * Base name of the per-event catalog file, which becomes "full_schedule_<eventID>.txt".
     */
    public static final String FULL_SCHEDULE_FILENAME = "full_schedule";
    public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour; needUpdate compares lastUpdate against this.
     */
    public static final long UPDATE_INTERVAL = 1000 * 60 * 60; // All data older than this is considered old data, in milliseconds
    /**
     * 1000 * 60 * 15 = 900,000 ms, fifteen minutes.
     */
    public static final long AD_SHOW_INTERVAL = 1000 * 60 * 15;

    /**
     * Class Variables
     */
    private static Map<String, DataStore> instanceMap;
    /**
     * The key used by getInstance(Context). Unset, as in a screen that Android brings back after
     * the process was ended, it becomes the configured selected event.
     */
    public static String currentEventID;
    /**
     * Part of every per-event file name and passed to each ScheduleItem, so two instances never
     * share files.
     */
    private String eventID;

    /**
     * Days in ScheduleDay order; stays null until a response with a "Schedule" section has been
     * parsed.
     */
    private List<ScheduleDay> fullSchedule;
    /**
     * Built from createScheduleDayListFromFullSchedule and filled with the user's items through
     * DataStoreUtils.addItemToSchedule.
     */
    private List<ScheduleDay> mySchedule;
    private List<ScheduleDay> filteredSchedule;
    /**
     * Holds the same Guest objects as guests, found by ID when saved data is loaded.
     */
    private List<Guest> myGuests;
    /**
     * Holds the same Exhibit objects as exhibits, found by ID when saved data is loaded.
     */
    private List<Exhibit> myExhibits;
    /**
     * The guests whose isSpotlight is true; each of them is also in guests.
     */
    private List<Guest> featuredGuests;
    /**
     * Saved to its own file by saveToDo rather than with the other picks in saveMyData.
     */
    private List<ToDo> myToDo;
    private List<BeaconItem> beacons;
    private List<VenueLocation> venueLocations;
    private List<Credential> credentials;
    private ArrayList<String> scheduleTags;
    private ArrayList<String> scheduleCategories;
    private ArrayList<String> exhibitCategories;
    private ArrayList<String> guestCategories;
    /**
     * The full-schedule file's modified time, or the time of the last write; 0 means no data has
     * been stored yet, which makes needUpdate return true.
     */
    private long lastUpdate = 0;
    private List<Guest> guests;
    private List<Exhibit> exhibits;
    private List<FAQ> faqList;
    private List<StoryItem> news;
    private List<FeaturedItem> featuredItems;
    private String infoHTML;
    private boolean scheduleFromDisk;
    public Bitmap mapImage;
    public Bitmap logoImage;
    /**
     * -1 means no pending ID; getNotificationID hands out the value once and then resets it.
     */
    private int notificationID = -1;
    private long adDismissTime;
    public List<EventMaps> event_maps;

    /**
     * Constructors
     */
    private DataStore(Context context, String eventID) {
        // Set before loading because every file name used by loadDataFromDisk includes eventID.
        this.eventID = eventID;
        loadDataFromDisk(context);
    }

    /**
     * Static Methods
     */
    public static DataStore getInstance(final Context context) {
        if (currentEventID == null) {
            currentEventID = EventConfiguration.getInstance(context).getSelectedEventID();
        }
        // Without an argument, all callers share whichever event ID was stored first.
        return getInstance(context, currentEventID);
    }

    /**
     * At most one instance per event ID is cached; the first call for an ID reads and parses that
     * event's files on the calling thread, and later calls return the cached object.
     */
    public static DataStore getInstance(final Context context, final String eventID) {
        if (instanceMap == null) {
            instanceMap = new HashMap<>();
        }
        DataStore instance = instanceMap.get(eventID);
        if (instance == null) {
            instance = new DataStore(context, eventID);
            instanceMap.put(eventID, instance);
        }
        return instance;
    }

    public static synchronized void cleanup() {
    }

    /**
     * Public Methods
     */
    public void addOrRemoveItemInMySchedule(ScheduleItem item, Context c) {
        if (isItemInMySchedule(item)) {
            removeItemFromMySchedule(item, c, true);
        } else {
            addItemToMySchedule(item, c, true);
        }
    }

    private void addItemToMySchedule(ScheduleItem item, Context c, boolean updateDataStore) {

        // Built lazily so the item has a day list to be placed into when nothing has been loaded
        // yet.
        if (mySchedule == null) {
            mySchedule = createScheduleDayListFromFullSchedule();
        }

        DataStoreUtils.addItemToSchedule(mySchedule, item);
        // Runs on every add, including the adds made while restoring saved data with
        // updateDataStore false.
        item.scheduleNotifications(c);

        // Restore passes false so the file is not rewritten once per item while it is being read.
        if (updateDataStore) {
            saveMyData(c);
        }
    }

    public void removeItemFromMySchedule(ScheduleItem item, Context c, boolean updateDataStore) {
        // Notifications are cancelled before any check, so they are cleared even if the item is
        // not in mySchedule.
        item.removeNotifications(c);
        if (mySchedule == null || mySchedule.size() == 0) {
            return;
        }

        // The item's day is not looked up, so every day is asked to remove it.
        for (ScheduleDay s : mySchedule) {
            s.removeItem(item);
        }
        if (updateDataStore) {
            saveMyData(c);
        }
    }

    /**
     * Matches on getID, so a separate object with the same ID counts as present.
     */
    public boolean isItemInMySchedule(ScheduleItem item) {
        if (mySchedule == null || mySchedule.size() == 0) {
            return false;
        }
        for (ScheduleDay s : mySchedule) {
            List<ScheduleItem> itemList = s.getItems();
            for (ScheduleItem i : itemList) {
                if (i.getID().equals(item.getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works the same way as the schedule toggle; the ID check is what keeps myGuests free of
     * duplicates, since addItemToMyGuests does not check.
     */
    public void addOrRemoveItemInMyGuests(Guest item, Context c) {
        if (isItemInMyGuests(item)) {
            removeItemFromMyGuests(item, c, true);
        } else {
            addItemToMyGuests(item, c, true);
        }
    }

    private void addItemToMyGuests(Guest g, Context c, boolean updateDataStore) {
        if (myGuests == null) {
            myGuests = new ArrayList<Guest>();
        }
        // No duplicate check here; callers go through addOrRemoveItemInMyGuests, which checks
        // first.
        myGuests.add(g);
        if (updateDataStore) {
            saveMyData(c);
        }
    }

    /**
     * Removes only the first guest with a matching ID and writes to disk only if one was actually
     * removed.
     */
    public void removeItemFromMyGuests(Guest g, Context c, boolean updateDataStore) {
        if (myGuests == null || myGuests.size() == 0) {
            return;
        }
        Guest itemToRemove = null;
        for (Guest cur : myGuests) {
            if (cur.getId().equals(g.getId())) {
                itemToRemove = cur;
                break;
            }
        }
        if (itemToRemove != null) {
            myGuests.remove(itemToRemove);
            if (updateDataStore) {
                saveMyData(c);
            }
        }
    }

    public boolean isItemInMyGuests(Guest g) {
        if (myGuests == null || myGuests.size() == 0) {
            return false;
        }
        for (Guest cur : myGuests) {
            if (cur.getId().equals(g.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same toggle pattern as guests: matched by ID, then saved through saveMyData.
     */
    public void addOrRemoveItemInMyExhibits(Exhibit item, Context c) {
        if (isItemInMyExhibits(item)) {
            removeItemFromMyExhibits(item, c, true);
        } else {
            addItemToMyExhibits(item, c, true);
        }

    }

    private void addItemToMyExhibits(Exhibit g, Context c, boolean updateDataStore) {
        if (myExhibits == null) {
            myExhibits = new ArrayList<Exhibit>();
        }
        myExhibits.add(g);
        if (updateDataStore) {
            saveMyData(c);
        }
    }

    /**
     * Removes only the first exhibit with a matching ID and saves only if something was removed.
     */
    public void removeItemFromMyExhibits(Exhibit e, Context c, boolean updateDataStore) {
        if (myExhibits == null || myExhibits.size() == 0) {
            return;
        }
        Exhibit itemToRemove = null;
        for (Exhibit cur : myExhibits) {
            if (cur.getId().equals(e.getId())) {
                itemToRemove = cur;
                break;
            }
        }
        if (itemToRemove != null) {
            myExhibits.remove(itemToRemove);
            if (updateDataStore) {
                saveMyData(c);
            }
        }
    }

    public boolean isItemInMyExhibits(Exhibit e) {
        if (myExhibits == null || myExhibits.size() == 0) {
            return false;
        }
        for (Exhibit cur : myExhibits) {
            if (cur.getId().equals(e.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same toggle as the others, but a change here rewrites only the to-do file.
     */
    public void addOrRemoveItemInToDo(ToDo item, Context c) {
        if (isItemInMyToDo(item)) {
            removeItemFromToDo(item, c, true);
        } else {
            addItemToMyToDo(item, c, true);
        }
    }

    private void addItemToMyToDo(ToDo g, Context c, boolean updateDataStore) {
        if (myToDo == null) {
            myToDo = new ArrayList<ToDo>();
        }
        myToDo.add(g);
        if (updateDataStore) {
            saveToDo(c);
        }
    }

    public void removeItemFromToDo(ToDo t, Context c, boolean updateDataStore) {
        if (myToDo == null || myToDo.size() == 0) {
            return;
        }
        ToDo itemToRemove = null;
        for (ToDo cur : myToDo) {
            // IDs are compared with == here, while guests and exhibits use equals.
            if (cur.getId() == t.getId()) {
                itemToRemove = cur;
                break;
            }
        }
        if (itemToRemove != null) {
            myToDo.remove(itemToRemove);
            if (updateDataStore) {
                saveToDo(c);
            }
        }
    }

    public boolean isItemInMyToDo(ToDo t) {
        if (myToDo == null || myToDo.size() == 0) {
            return false;
        }
        for (ToDo cur : myToDo) {
            if (cur.getId() == t.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the whole list to "my_data_TODO_<eventID>.txt"; the list is passed as is, even when
     * it is still null.
     */
    public void saveToDo(Context context) {
        FileUtil.writeJsonObjectToDisk(getMyToDoFilename(), context, myToDo);
    }

    public void loadToDo(Context context) {
        Type type = new TypeToken<List<ToDo>>() {
        }.getType();
        myToDo = (List<ToDo>) FileUtil.readJsonObjectFromDisk(getMyToDoFilename(), context, type);
    }

    // Credential methods
    public void saveCredentials(Context context) {
        FileUtil.writeJsonObjectToDisk(getMyCredentialFilename(), context, credentials);
    }

    /**
     * Without a break the loop keeps going, so the last match is removed: keys [a, b, a] with "a"
     * give removeIdx 2. The file is saved even when nothing matched.
     */
    public void removeCredential(String credential_id, Context c) {
        int idx = 0;
        int removeIdx = -1;
        for (Credential cr : credentials) {
            if (cr.getKey().equals(credential_id)) {
                removeIdx = idx;
            }
            idx++;
        }
        if(removeIdx > -1) {
            credentials.remove(removeIdx);
        }
        saveCredentials(c);
    }

    public void loadCredentials(Context context) {
        // Replaces the in-memory list with whatever the credential file holds.
        Type type = new TypeToken<ArrayList<Credential>>() {
        }.getType();
        credentials = (ArrayList<Credential>) FileUtil.readJsonObjectFromDisk(getMyCredentialFilename(), context, type);
    }

    // My data thing
    public void saveMyData(Context context) {
        // Gather Schedule
        String myScheduleString = getMyScheduleIDList();
        // Gather Guests
        String myGuestsString = myGuestsIDList();
        // Gather Exhibitors
        String myExhibitsString = myExhibitsIDList();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("mySchedule", myScheduleString);
        dataMap.put("myGuests", myGuestsString);
        dataMap.put("myExhibits", myExhibitsString);
        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, dataMap);
        saveCredentials(context);
    }

    @NonNull
    private String myGuestsIDList() {
        // Joins guest IDs with commas and treats a null list as empty, e.g. g1 and g2 give
        // "g1,g2", and no guests give "".
        String myGuestsString = null;
        for (Guest guest : myGuests != null ? myGuests : new ArrayList<Guest>()) {
            if (myGuestsString == null) {
                myGuestsString = guest.getId();
            } else {
                myGuestsString += "," + guest.getId();
            }
        }
        if (myGuestsString == null) {
            myGuestsString = "";
        }
        return myGuestsString;
    }

    @NonNull
    private String myExhibitsIDList() {
        // Same format as the guest list: IDs joined by commas, or "" when there are none.
        String myExhibitsString;
        if (myExhibits == null || myExhibits.size() == 0) {
            myExhibitsString = "";
        } else {
            myExhibitsString = null;
            for (Exhibit exhibit : myExhibits) {
                if (myExhibitsString == null) {
                    myExhibitsString = exhibit.getId();
                } else {
                    myExhibitsString += "," + exhibit.getId();
                }
            }
            if (myExhibitsString == null) {
                myExhibitsString = "";
            }
        }
        return myExhibitsString;
    }

    @NonNull
    private String getMyScheduleIDList() {
        String myScheduleString;
        if (mySchedule == null || mySchedule.size() == 0) {
            myScheduleString = "";
        } else {
            myScheduleString = null;
            for (ScheduleDay day : mySchedule) {
                for (ScheduleItem item : day.getItems()) {
                    int notifyTime = item.getMinutesToNotify();
                    if (myScheduleString == null) {
                        myScheduleString = item.getID() + ":" + notifyTime;
                    } else {
                        myScheduleString += "," + item.getID() + ":" + notifyTime;
                    }
                }
            }
            if (myScheduleString == null) {
                myScheduleString = "";
            }
        }
        return myScheduleString;
    }

    /**
     * Rebuilds mySchedule from the current full schedule first, so older item objects are dropped
     * and the saved IDs are resolved against the newest catalog.
     */
    public void loadMyData(Context context) {
        // Build the basic schedule
        mySchedule = createScheduleDayListFromFullSchedule();
        Log.i("DataStore", "My Schedule created from full schedule. Days: " + mySchedule.size());
        Map<String, Object> dataMap = null;
        try {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            // A null dataMap makes the next line throw, and the catch takes over.
            dataMap = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, type);

            // Setup schedule
            String myScheduleString = (String) dataMap.get("mySchedule");
            // Schedule IDs are resolved first; an exception here skips the guest, exhibit, map
            // image, to-do and credential steps below.
            setupMyScheduleFromIDList(context, myScheduleString);

            // Setup guests
            String myGuestsString = (String) dataMap.get("myGuests");
            setupMyGuestsFromIDList(context, myGuestsString);

            // Setup exhibits
            String myExhibitsString = (String) dataMap.get("myExhibits");
            setupMyExhibitsFromIDList(myExhibitsString);

            // Load the map image, to-dos and credentials
            getMapImage(context);
            // To-dos and credentials load only when every earlier step succeeded, so any failure
            // above leaves them as they were.
            loadToDo(context);
            loadCredentials(context);
        } catch (Exception e) {
            // Nothing saved yet: start with empty lists and write them. Saved data that fails to
            // restore keeps its files; what was not restored starts empty.
            if (dataMap == null || myGuests == null) {
                myGuests = new ArrayList<Guest>();
            }
            if (dataMap == null || myExhibits == null) {
                myExhibits = new ArrayList<Exhibit>();
            }
            // Writes the empty defaults only when nothing at all was read, so a readable file
            // whose contents failed to restore is not overwritten.
            if (dataMap == null) {
                saveMyData(context);
            }
        }
    }

    private void setupMyExhibitsFromIDList(String myExhibitsString) {
        // The list is replaced, so repeated loads never pile up entries; IDs with no matching
        // exhibit are dropped.
        myExhibits = new ArrayList<Exhibit>();
        if (myExhibitsString != null) {
            String[] exhibitIDList = myExhibitsString.split(",");
            for (String id : exhibitIDList) {
                Exhibit exhibit = findExhibitByID(id);
                if (exhibit != null) {
                    myExhibits.add(exhibit);
                }
            }
        }
    }

    private void setupMyGuestsFromIDList(Context context, String myGuestsString) {
        // Same as exhibits: a fresh list, unknown IDs dropped, and the found objects shared with
        // guests.
        myGuests = new ArrayList<Guest>();
        if (myGuestsString != null) {
            String[] guestIDList = myGuestsString.split(",");
            for (String id : guestIDList) {
                Guest guest = findGuestByID(id);
                if (guest != null) {
                    myGuests.add(guest);
                }
            }
        }
    }

    /**
     * Entries without exactly one ":" get 10 minutes: "A:15" gives 15, while "A" and "A:1:2" give
     * 10. A non-numeric time makes parseInt throw, which ends loadMyData's try block early.
     */
    private void setupMyScheduleFromIDList(Context context, String myScheduleString) {
        if (myScheduleString != null) {
            String[] scheduleIDList = myScheduleString.split(",");
            for (String idData : scheduleIDList) {
                String[] splitData = idData.split(":");
                String id = splitData[0];
                String notifyTimeString = null;
                if (splitData.length == 2) {
                    notifyTimeString = splitData[1];
                } else {
                    notifyTimeString = "10";
                }

                ScheduleItem item = findScheduleItemByID(id);
                if (item != null) {
                    // Sets the reminder time on the shared catalog item itself, so every screen
                    // sees the restored value.
                    item.setMinutesToNotify(Integer.parseInt(notifyTimeString));
                    this.addItemToMySchedule(item, context, false);
                }
            }
        }
    }

    /**
     * Stamps lastUpdate with the current time before the write, so needUpdate returns false for
     * the next hour.
     */
    public void writeJsonDataToDisk(Context context, Object jsonData) {
        lastUpdate = System.currentTimeMillis();
        FileUtil.writeJsonObjectToDisk(getFullScheduleFileName(), context, jsonData);
    }

    /**
     * Using the file's modified time means a file written two hours ago makes needUpdate true at
     * once. Parse errors are printed and swallowed, and whatever was parsed before the error stays
     * in place.
     */
    public void loadDataFromDisk(Context context) {
        File dataFile = context.getFileStreamPath(getFullScheduleFileName());
        if (dataFile.exists()) {
            lastUpdate = dataFile.lastModified();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> dataMap = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getFullScheduleFileName(), context, type);
            if (dataMap != null) {
                try {
                    // false so the data just read from disk is not written straight back.
                    readDataResponse(context, dataMap, false);
                    // readDataResponse already ends with loadMyData, so on this path saved picks
                    // are restored twice, and each run adds the items again, scheduling their
                    // notifications once more.
                    loadMyData(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the first item with the ID, or null when none has it or no schedule is loaded.
     */
    public ScheduleItem findScheduleItemByID(String id) {
        if (fullSchedule == null) return null;
        for (ScheduleDay sd : fullSchedule) {
            for (ScheduleItem item : sd.getItems()) {
                if (item.getID().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 both for items on the first day and for IDs that are not found; null or empty days
     * are skipped. An item on the third day returns 2.
     */
    public int getDayIndexForItem(String id) {
        if (fullSchedule == null || fullSchedule.size() <= 0) return 0;
        for (int i = 0; i < fullSchedule.size(); i++) {
            ScheduleDay sd = fullSchedule.get(i);
            if (sd == null || sd.getItems().size() <= 0) continue;
            for (ScheduleItem item : sd.getItems()) {
                if (item.getID().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void readDataResponse(Context context, Object data, boolean writeData) {
        Map<String, Object> mainData = ((Map<String, Object>) data);
        // Clears the "Map" entry in the caller's own map, so the copy written below stores it as
        // null.
        mainData.put("Map", null);

        List<Map<String, Object>> guestData = (List<Map<String, Object>>) mainData.get("Guest");
        List<Map<String, Object>> exhibitData = (List<Map<String, Object>>) mainData.get("Exhibit");
        List<Map<String, Object>> scheduleData = (List<Map<String, Object>>) mainData.get("Schedule");
        List<Map<String, Object>> faqData = (List<Map<String, Object>>) mainData.get("FAQ");
        // "Spotlight" is read for both news and featured items, so the two lists are built from
        // the same entries.
        List<Map<String, Object>> newsData = (List<Map<String, Object>>) mainData.get("Spotlight");
        List<Map<String, Object>> scheduleTagData = (List<Map<String, Object>>) mainData.get("ScheduleTags");
        List<Map<String, Object>> scheduleCategoryData = (List<Map<String, Object>>) mainData.get("ScheduleCategory");
        List<Map<String, Object>> exhibitCategoryData = (List<Map<String, Object>>) mainData.get("SpaceOrderCategory");
        List<Map<String, Object>> guestCategoryData = (List<Map<String, Object>>) mainData.get("GuestCategory");
        List<Map<String, Object>> featuredItemData = (List<Map<String, Object>>) mainData.get("Spotlight");
        List<Map<String, Object>> beaconData = (List<Map<String, Object>>) mainData.get("Beacons");
        List<Map<String, Object>> venueLocationData = (List<Map<String, Object>>) mainData.get("VenueLocation");
        List<Map<String, Object>> eventMapsData = (List<Map<String, Object>>) mainData.get("EventMaps");

        // Guests, exhibits and the schedule must be in place before loadMyData at the end resolves
        // the saved IDs against them.
        readEventMapsFromList(eventMapsData);
        readGuestListFromList(guestData);
        readExhibitsFromList(exhibitData);
        readScheduleFromList(scheduleData);
        readFaqFromList(faqData);
        readNewsFromList(newsData);
        readScheduleTagsFromList(scheduleTagData);
        readScheduleCategoriesFromList(scheduleCategoryData);
        readExhibitCategoriesFromList(exhibitCategoryData);
        readGuestCategoriesFromList(guestCategoryData);
        readFeaturedItemsFromList(featuredItemData);
        readBeaconsFromList(beaconData);
        readVenueLocationsFromList(venueLocationData);

        // A non-string "Info" value would throw a ClassCastException here.
        infoHTML = (String) mainData.get("Info");

        // Data is written only after every section has parsed, so a response that throws while
        // being parsed is never stored.
        if (writeData) {
            writeJsonDataToDisk(context, data);
        }
        loadMyData(context);
    }

    /**
     * Each entry wraps the guest under "Guest" and its categories under "GuestCategory"; spotlight
     * guests go into both lists.
     */
    private void readGuestListFromList(List<Map<String, Object>> guestData) {
        guests = new ArrayList<Guest>();
        featuredGuests = new ArrayList<Guest>();
        if (guestData != null) {
            for (Map<String, Object> map : guestData) {

                Map<String, Object> guestMap = (Map<String, Object>) map.get("Guest");
                List<Map<String, Object>> categoryData = (List<Map<String, Object>>) map.get("GuestCategory");

                Guest s = new Guest(guestMap, categoryData);
                if (s.isSpotlight()) {
                    Log.i("MAIN THREAD", "IS SPOTLIGHT");
                    featuredGuests.add(s);
                }
                guests.add(s);
            }
        }
    }

    private void readEventMapsFromList(List<Map<String, Object>> eventMapsData) {
        Log.i("READEVENTMAP", "READ EVENT MAP FROM LIST");
        // Replaced on every parse; each entry wraps its data under "EventMap".
        event_maps = new ArrayList<EventMaps>();
        if (eventMapsData != null) {
            for (Map<String, Object> map : eventMapsData) {
                Map<String, Object> eventMapMap = (Map<String, Object>) map.get("EventMap");
                Log.i("READEVENTMAP", "- MAP");
                EventMaps em = new EventMaps(eventMapMap);
                event_maps.add(em);
            }
        }
    }

    private void readExhibitsFromList(List<Map<String, Object>> exhibitData) {
        exhibits = new ArrayList<Exhibit>();
        if (exhibitData != null) {
            for (Map<String, Object> exhibitMap : exhibitData) {
                Exhibit e = new Exhibit(exhibitMap);
                exhibits.add(e);
            }
            // Sorted by Exhibit's own ordering, and only when there is data to sort.
            Collections.sort(exhibits);
        }
    }

    private void readScheduleFromList(List<Map<String, Object>> scheduleData) {
        // When scheduleData is null, fullSchedule keeps its previous value instead of being reset.
        Map<Long, ScheduleDay> dayMap = new HashMap<Long, ScheduleDay>();
        if (scheduleData != null) {
            fullSchedule = new ArrayList<ScheduleDay>();
            for (Map<String, Object> scheduleDayMap : scheduleData) {
                // Counts the keys of one day map and is passed to each ScheduleItem; it starts
                // again at 0 for each entry of scheduleData.
                int dayIdx = 0;
                for (String key : scheduleDayMap.keySet()) {
                    List<Map<String, Object>> scheduleItemMapList = (List<Map<String, Object>>) scheduleDayMap.get(key);
                    for (Map<String, Object> scheduleItemMap : scheduleItemMapList) {
                        ScheduleItem item = new ScheduleItem(scheduleItemMap, dayIdx, eventID);
                        Calendar c = item.getStartDateForScheduleDay();
                        // Items are grouped by this millisecond key, so two items land on the same
                        // day only when their calendars give exactly the same value.
                        long scheduleDayKey = c.getTimeInMillis();

                        // Items starting before 5:00 AM, or at 12:00, 12:15, 12:30 or 12:45 AM,
                        // are filed under the previous calendar day, so late-night sessions stay
                        // with the evening they continue. That earlier day is created here when
                        // none of its own items has come first.
                        if (!item.isFiledUnderPreviousDay()) {
                            // Any times after 5:00am and not 12:00AM, 12:15AM, 12:30AM, 12:45AM are on the same day
                            ScheduleDay day = dayMap.get(scheduleDayKey);
                            if (day == null) {
                                day = new ScheduleDay(item.getStartDateForScheduleDay());
                                dayMap.put(scheduleDayKey, day);
                            }
                            day.addItem(item);
                        } else {
                            // Show on one day earlier
                            c.add(Calendar.DAY_OF_MONTH, -1);
                            ScheduleDay day = dayMap.get(c.getTimeInMillis());
                            if (day == null) {
                                day = new ScheduleDay(c);
                                dayMap.put(c.getTimeInMillis(), day);
                            }
                            day.addItem(item);
                        }
                    }
                    dayIdx++;
                }
            }
            List<Long> dayKeys = new ArrayList<Long>();
            for (Long l : dayMap.keySet()) {
                dayKeys.add(l);
            }
            // The keys are sorted in time order, and then the list is sorted again by
            // ScheduleDay's compareTo, which sets the final order.
            Collections.sort(dayKeys);
            for (Long l : dayKeys) {
                fullSchedule.add(dayMap.get(l));
            }
            Collections.sort(fullSchedule);
        }
    }

    /**
     * Question and answer are copied as is; a missing field leaves null in the FAQ.
     */
    private void readFaqFromList(List<Map<String, Object>> faqData) {
        faqList = new ArrayList<FAQ>();
        if (faqData != null) {
            for (Map<String, Object> faqMap : faqData) {
                FAQ f = new FAQ();
                f.setQ((String) faqMap.get("question"));
                f.setA((String) faqMap.get("answer"));
                faqList.add(f);
            }
        }
    }

    /**
     * The title falls back to "headline" and then to "News Item"; only three entities are decoded
     * in titles, and tags are not removed from them.
     */
    private void readNewsFromList(List<Map<String, Object>> newsData) {
        news = new ArrayList<StoryItem>();
        if (newsData != null) {
            for (Map<String, Object> map : newsData) {
                StoryItem item = new StoryItem();
                String name = (String) map.get("title");
                if (name == null) {
                    name = (String) map.get("headline");
                }
                if (name != null) {
                    name = name.replaceAll("&#8217;", "'");
                    name = name.replaceAll("&#8211;", "-");
                    name = name.replaceAll("&nbsp;", " ");
                } else {
                    name = "News Item";
                }
                String content = (String) map.get("content");
                if (content == null) {
                    content = "Uh-Oh, we failed to load the content on this item... Sorry!";
                }
                // content keeps the raw markup for setContent, while text gets the tag-stripped,
                // entity-decoded version for setText.
                String text = content;
                // Tags are stripped before &lt; and &gt; are decoded. Encoded brackets therefore
                // survive as literal text: "&lt;b&gt;" becomes "<b>" and is not removed. The
                // pattern is non-greedy, so each tag is removed on its own.
                text = text.replaceAll("\\<.*?>", "");
                text = text.replaceAll("&lt;", "<");
                text = text.replaceAll("&gt;", ">");
                text = text.replaceAll("&#8217;", "'");
                text = text.replaceAll("&#8211;", "-");
                text = text.replaceAll("&nbsp;", " ");

                boolean hasImage = true;
                boolean hasName = true;

                // true & x is a plain boolean AND with true, so each flag just reports whether its
                // field is present.
                hasImage = (map.get("app_news_file_name") == null) ? false : true & hasImage;
                hasName = (map.get("app_news_file_path") == null) ? false : true & hasName;
                if (hasImage & hasName) {
                    // For example, path "img/news" and name "a.png" give "img/news/a.png".
                    item.setLargeImageURL((String) map.get("app_news_file_path") + "/" + (String) map.get("app_news_file_name"));
                }

                item.setName(name);
                item.setText(text);
                item.setContent(content);
                news.add(item);
            }
        }
    }

    /**
     * Each entry wraps its data under "ScheduleTag"; a missing "tag" value is added as null.
     */
    private void readScheduleTagsFromList(List<Map<String, Object>> tagData) {
        scheduleTags = new ArrayList<String>();
        if (tagData != null) {
            for (Map<String, Object> map : tagData) {
                Map<String, Object> tagMap = (Map<String, Object>) map.get("ScheduleTag");
                String tag = (String) tagMap.get("tag");
                scheduleTags.add(tag);
            }
        }
    }

    private void readScheduleCategoriesFromList(List<Map<String, Object>> categoryData) {
        scheduleCategories = new ArrayList<String>();
        // Index 0 is always the "All Schedules" entry, so real categories start at index 1.
        scheduleCategories.add("All Schedules");
        if (categoryData != null) {
            for (Map<String, Object> map : categoryData) {
                Map<String, Object> categoryMap = (Map<String, Object>) map.get("ScheduleCategory");
                String category = (String) categoryMap.get("name");
                scheduleCategories.add(category);
            }
        }
    }

    private void readExhibitCategoriesFromList(List<Map<String, Object>> categoryData) {
        exhibitCategories = new ArrayList<String>();
        // Same layout as schedule categories: "All Vendors" at index 0, then the names from
        // "SpaceOrderCategory".
        exhibitCategories.add("All Vendors");
        if (categoryData != null) {
            Log.i("LOGGER", categoryData.toString());
            for (Map<String, Object> map : categoryData) {
                Map<String, Object> categoryMap = (Map<String, Object>) map.get("SpaceOrderCategory");
                String category = (String) categoryMap.get("name");
                exhibitCategories.add(category);
            }
        }
    }

    private void readGuestCategoriesFromList(List<Map<String, Object>> categoryData) {
        guestCategories = new ArrayList<String>();
        // "All Guests" at index 0, then the names wrapped under "GuestCategory".
        guestCategories.add("All Guests");
        if (categoryData != null) {
            for (Map<String, Object> map : categoryData) {
                Map<String, Object> categoryMap = (Map<String, Object>) map.get("GuestCategory");
                String category = (String) categoryMap.get("name");
                guestCategories.add(category);
            }
        }
    }

    /**
     * Entries whose getType is null are dropped; the capacity is only a sizing hint.
     */
    private void readFeaturedItemsFromList(List<Map<String, Object>> featuredItemData) {
        if (featuredItemData != null && featuredItemData.size() > 0) {
            featuredItems = new ArrayList<FeaturedItem>(featuredItemData.size());
            for (Map<String, Object> featuredItemMap : featuredItemData) {
                FeaturedItem featuredItem = new FeaturedItem(featuredItemMap);
                if (featuredItem.getType() != null) {
                    featuredItems.add(featuredItem);
                }
            }
        } else {
            featuredItems = new ArrayList<FeaturedItem>();
        }
    }

    private void readBeaconsFromList(List<Map<String, Object>> beaconData) {
        // When the data is null or empty the previous beacons list is kept, unlike the guest and
        // exhibit lists, which are always replaced.
        if (beaconData != null && beaconData.size() > 0) {
            beacons = new ArrayList<BeaconItem>();
            for (Map<String, Object> map : beaconData) {
                Map<String, Object> beaconDataMap = (Map<String, Object>) map.get("Beacon");
                BeaconItem item = new BeaconItem(beaconDataMap);
                beacons.add(item);
            }
        }
    }

    private void readVenueLocationsFromList(List<Map<String, Object>> venueLocationData) {
        // Like beacons, missing or empty data leaves the earlier venueLocations in place.
        if (venueLocationData != null && venueLocationData.size() > 0) {
            venueLocations = new ArrayList<VenueLocation>();
            for (Map<String, Object> map : venueLocationData) {
                Map<String, Object> venueLocationDataMap = (Map<String, Object>) map.get("VenueLocation");
                VenueLocation v = new VenueLocation(venueLocationDataMap);
                venueLocations.add(v);
            }
        }
    }

    /**
     * Linear scan returning the first ID match; guests must already be set by
     * readGuestListFromList.
     */
    public Guest findGuestByID(String id) {
        for (Guest guest : guests) {
            if (guest.getId().equals(id)) {
                return guest;
            }
        }
        return null;
    }

    public Exhibit findExhibitByID(String id) {
        for (Exhibit exhibit : exhibits) {
            if (exhibit.getId().equals(id)) {
                return exhibit;
            }
        }
        return null;
    }

    /**
     * IDs are trimmed, so " 12" finds "12"; IDs with no item are skipped. The result is a new day
     * list, separate from mySchedule.
     */
    public List<ScheduleDay> getGuestSchedule(Guest guest) {
        List<ScheduleDay> schedule = new ArrayList<ScheduleDay>();
        if (guest.getScheduleIDList() != null && guest.getScheduleIDList().size() > 0) {
            for (String id : guest.getScheduleIDList()) {
                id = id.trim();
                ScheduleItem item = findScheduleItemByID(id);
                if (item != null) {
                    DataStoreUtils.addItemToSchedule(schedule, item);
                }
            }
        }
        return schedule;
    }

    /**
     * Flattens getGuestSchedule's days into one list in day order.
     */
    public List<ScheduleItem> getGuestScheduleItems(Guest guest) {
        List<ScheduleItem> result = new ArrayList<ScheduleItem>();
        List<ScheduleDay> guestSchedule = getGuestSchedule(guest);
        if (guestSchedule != null && guestSchedule.size() > 0) {
            for (ScheduleDay day : guestSchedule) {
                result.addAll(day.getItems());
            }
        }
        return result;

    }

    /**
     * Trims each ID and keeps only guests that exist, in the order the item lists them.
     */
    public List<Guest> getGuestList(ScheduleItem scheduleItem) {
        List<Guest> guestList = new ArrayList<Guest>();
        if (scheduleItem.getGuestList() != null && scheduleItem.getGuestList().size() > 0) {
            for (String id : scheduleItem.getGuestList()) {
                id = id.trim();
                Guest guest = findGuestByID(id);
                if (guest != null) {
                    guestList.add(guest);
                }
            }
        }
        return guestList;
    }

    /**
     * Any one non-empty list among schedule, exhibits and guests counts as having data.
     */
    public boolean hasData() {
        boolean hasSchedule = (fullSchedule != null && fullSchedule.size() > 0);
        boolean hasExhibitors = (exhibits != null && exhibits.size() > 0);
        boolean hasGuests = (guests != null && guests.size() > 0);
        return (hasSchedule || hasExhibitors || hasGuests);
    }

    public boolean needUpdate() {
        // With lastUpdate 0 this is always true; with lastUpdate at 10:00 it becomes true after
        // 11:00.
        boolean apiUpdate = (lastUpdate + UPDATE_INTERVAL < System.currentTimeMillis());
        return (apiUpdate || !hasData());
    }

    /**
     * A null search becomes the literal text "null" through String.valueOf. The description is
     * checked only when the title does not match, and null descriptions are skipped.
     */
    public List<ScheduleDay> getFullSchedule(String search) {
        // The result keeps every day of the full schedule, so a day index means the same day here.
        List<ScheduleDay> result = createScheduleDayListFromFullSchedule();
        if (fullSchedule != null) {
            // The search text is matched literally, not as a regular expression
            Pattern pattern = Pattern.compile(String.format(".*%s.*", Pattern.quote(String.valueOf(search))), Pattern.CASE_INSENSITIVE);
            String matchName;
            String matchDescription;
            for (ScheduleDay day : fullSchedule) {
                for (ScheduleItem item : day.getItems()) {
                    matchName = item.getTitle();
                    matchDescription = item.getDescription();
                    Matcher sm = pattern.matcher(matchName);
                    boolean matchFound = sm.matches();
                    if (!matchFound && matchDescription != null) {
                        matchFound = pattern.matcher(matchDescription).matches();
                    }
                    if (matchFound) {
                        DataStoreUtils.addItemToSchedule(result, item);
                    }
                }
            }
        }
        return result;
    }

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
     * Walks the days in list order and keeps items whose isEnded is false, stopping once limit
     * items are collected; with limit 3 it returns the first three that have not ended.
     */
    public List<ScheduleItem> getMyUpcomingScheduleItems(int limit) {
        List<ScheduleItem> result = new ArrayList<ScheduleItem>();
        int added = 0;
        if (mySchedule != null && mySchedule.size() > 0) {
            for (ScheduleDay day : mySchedule) {
                if (added == limit && limit != 0) {
                    break;
                }
                if (day.getItems() != null && day.getItems().size() > 0) {
                    for (ScheduleItem item : day.getItems()) {
                        if (added == limit && limit != 0) {
                            break;
                        }
                        if (!item.isEnded()) {
                            added++;
                            result.add(item);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first beacon whose key matches the UUID string, ignoring case, with the same
     * major and minor.
     */
    public BeaconItem findBeacon(UUID uuid, String major, String minor) {
        if (beacons != null && beacons.size() > 0) {
            for (BeaconItem beacon : beacons) {
                if (uuid.toString().equalsIgnoreCase(beacon.getKey().toString()) && major.equals(beacon.getMajor()) && minor.equals(beacon.getMinor())) {
                    return beacon;
                }
            }
        }
        return null;
    }

    /**
     * Getter/Setter Methods
     */

    public List<ScheduleDay> getFullSchedule() {
        return fullSchedule;
    }

    public void setFullSchedule(List<ScheduleDay> fullSchedule) {
        this.fullSchedule = fullSchedule;
    }

    public List<ScheduleDay> getMySchedule() {
        return mySchedule;
    }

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

    public List<Guest> getFeaturedGuests() {
        return featuredGuests;
    }

    public void setGuests(List<Guest> guests) {
        this.guests = guests;
    }

    public List<Exhibit> getExhibits() {
        return exhibits;
    }

    public List<ToDo> getMyToDo() { return myToDo; }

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

    /**
     * Despite the log text, the image is read from the app's files directory; a failed read leaves
     * the field null, so the next call tries again. The result says whether an image is available.
     */
    public boolean getMapImage(Context c) {
        if (mapImage == null) {
            Log.i("BITMAP", "DOWNLOADING MAP");
            mapImage = FileUtil.readBitmapFromDisk(c.getFilesDir().getPath() + "/" + getMapImageFileName());
        }
        return (mapImage != null);
    }

    /**
     * The field is set before the file is opened, so memory changes even if the write fails. A
     * null bitmap still opens, and so empties, the file.
     */
    public void setMapImage(Bitmap bitmap, Context c) {
        mapImage = bitmap;
        FileOutputStream out;
        String filename = c.getFilesDir().getPath() + "/" + getMapImageFileName();
        try {
            out = new FileOutputStream(filename);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (mapImage != null) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                mapImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean getLogoImage(Context c) {
        if (logoImage == null) {
            Log.i("BITMAP", "DOWNLOADING LOGO");
            logoImage = FileUtil.readBitmapFromDisk(c.getFilesDir().getPath() + "/" + getLogoImageFileName());
        }
        return (logoImage != null);
    }

    public void setLogoImage(Bitmap bitmap, Context c) {
        logoImage = bitmap;
        FileOutputStream out;
        String filename = c.getFilesDir().getPath() + "/" + getLogoImageFileName();
        try {
            out = new FileOutputStream(filename);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (logoImage != null) {
                logoImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, event "42" gives "MAP_42.png"; the logo name follows the same pattern.
     */
    private String getMapImageFileName() {
        return "MAP_" + eventID + ".png";
    }

    private String getLogoImageFileName() {
        return "LOGO_" + eventID + ".png";
    }

    public ArrayList<String> getExhibitCategories() {
        return exhibitCategories;
    }

    public void setExhibitCategories(ArrayList<String> exhibitCategories) {
        this.exhibitCategories = exhibitCategories;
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

    public List<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    public void setBeacons(List<BeaconItem> beacons) {
        this.beacons = beacons;
    }

    public List<FeaturedItem> getFeaturedItems() {
        return featuredItems;
    }

    /**
     * Saving through saveMyData rewrites the picks file as well as the credential file.
     */
    public void addCredential(Credential c, Context context) {
        if (credentials == null) {
            credentials = new ArrayList<Credential>();
        }
        credentials.add(c);
        saveMyData(context);
    }

    public List<Credential> getCredentials() {
        if (credentials == null) {
            credentials = new ArrayList<Credential>();
        }
        return credentials;
    }

    /**
     * Creates an empty list if needed, so any index then throws IndexOutOfBoundsException.
     */
    public Credential getCredentialAtIndex(int idx) {
        if (credentials == null) {
            credentials = new ArrayList<Credential>();
        }
        return credentials.get(idx);
    }

    /**
     * A one-shot read: the stored ID is returned and reset to -1, so a second call returns -1.
     */
    public int getNotificationID() {
        int returnID = notificationID;
        notificationID = -1;
        return returnID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

    public void setAdDismissTime() {
        adDismissTime = System.currentTimeMillis();
    }

    public boolean needToShowAd() {
        return false;
    }

    /**
     * For example, event "42" gives "my_data_42.txt"; the helpers below give
     * "my_data_TODO_42.txt", "my_data_CREDENTIAL_42.txt" and "full_schedule_42.txt".
     */
    private String getMyDataFilename() {
        return MY_DATA_FILENAME + "_" + eventID + ".txt";
    }

    private String getMyToDoFilename() {
        return MY_DATA_FILENAME + "_TODO_" + eventID + ".txt";
    }

    private String getMyCredentialFilename() {
        return MY_DATA_FILENAME + "_CREDENTIAL_" + eventID + ".txt";
    }

    private String getFullScheduleFileName() {
        return FULL_SCHEDULE_FILENAME + "_" + eventID + ".txt";
    }

    /**
     * Drops every cached instance, so the next getInstance reads from disk again; currentEventID
     * is not reset.
     */
    public static void clear() {
        if (instanceMap != null) {
            instanceMap.clear();
        }
    }
}
