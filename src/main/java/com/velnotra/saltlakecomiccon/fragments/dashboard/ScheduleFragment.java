/*
 * Shows the event schedule one day at a time in a list, in one of three modes (full, personal,
 * tag/location filtered), with free-text search and a schedule category chosen from a picker.
 * setupSchedule is the single rebuild path: it takes the day list for the current mode from
 * DataStore, applies category and tag/location filters, picks the day at selectedDay, fills the
 * adapter or shows the empty view, and on its first run jumps to today and the current hour.
 * Clicks, editor actions, day picker callbacks and results from the picker and filter activities
 * change the shared state fields and then call setupSchedule again. Mode, day, search and category
 * are saved in onSaveInstanceState and read back in onCreate; the selected tags and location are
 * not saved.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.SelectCategoriesActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.AddToScheduleFragment;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.ScheduleDayPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ScheduleFragment extends AddToScheduleFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ScheduleDayPicker.ScheduleDayPickerListener {

	public static final String TAG = "SCHEDULE_FRAGMENT";
	
	/**
	 * Values for activeSchedule, compared in setupSchedule and onClick; ACTIVE_SCHEDULE_MY can
	 * also be forced from outside through showMyScheduleForItem.
	 */
	public static final int ACTIVE_SCHEDULE_FULL = 0;
	public static final int ACTIVE_SCHEDULE_MY = 1;
	public static final int ACTIVE_SCHEDULE_FILTER = 2;
	/**
	 * Request codes that onActivityResult uses to tell which launched activity is returning.
	 */
	private static final int REQUEST_CODE_FILTER = 9001;
	
	private View rootView;
	
	private View scheduleHeader;
	private TextView scheduleCategoryName;
	private LinearLayout scheduleListContainer;
	private ListView scheduleListView;
	private ImageView scheduleIcon;
	private TextView fullScheduleText;
	private TextView myScheduleText;
	private TextView filterText;
	private View emptyView;
	
	private LinearLayout searchContainer;
	private EditText searchEditText;
	private ImageView searchCancel;
	private String searchString;
	/**
	 * True while the search bar is shown; kept across recreation so onCreateView can show the bar
	 * again.
	 */
	boolean showSearch = false;
	
	private ScheduleDayPicker dayPicker;
	
	private ListRowAdapter scheduleAdapter;
	
	private int activeSchedule = ACTIVE_SCHEDULE_FULL;
	
	public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;
	public static final int REQUEST_CODE_SELECT_TIME = 9003;

	/**
	 * Day whose items are currently in the adapter; onItemClick indexes its item list by list
	 * position, so it must match the rows built by setupListRows.
	 */
	private ScheduleDay selectedScheduleDay;
	
	// filter data
	private ArrayList<String> selectedScheduleTags;
	/**
	 * Index into the day list of the current mode, as passed to DataStoreUtils.getScheduleForDay
	 * and the day picker.
	 */
	private int selectedDay = 0;
	/**
	 * "0" means no location filter; any other value counts as an active filter in setupSchedule
	 * even with no tags chosen.
	 */
	private String filterLocationID;
	/**
	 * Defaults to "All Schedules", which filterScheduleByCategory compares ignoring case and
	 * treats as no category filter.
	 */
	private String selectedScheduleCategory;
	
	/**
	 * Cleared in onCreateView and set by the first setupSchedule call, so the jump to today
	 * happens once per view creation.
	 */
	private boolean timeReset;   // one shot
	/**
	 * Refreshed at the start of each setupSchedule; the highlight methods read style.primaryColor,
	 * so they only work after that refresh.
	 */
	EventStyle style;
	String event_id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		selectedDay = 0;
		filterLocationID = "0";
		// Keeps the soft keyboard closed when the screen opens, even though the search field can
		// take focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
		
		scheduleHeader = rootView.findViewById(R.id.scheduleHeader);
		scheduleCategoryName = (TextView) rootView.findViewById(R.id.scheduleCategoryName);
		scheduleListContainer = (LinearLayout) rootView.findViewById(R.id.scheduleListContainer);
		scheduleListView = (ListView) rootView.findViewById(R.id.scheduleListView);
		scheduleIcon = (ImageView) rootView.findViewById(R.id.scheduleIcon);
		fullScheduleText = (TextView) rootView.findViewById(R.id.fullScheduleText);
		myScheduleText = (TextView) rootView.findViewById(R.id.myScheduleText);
		filterText = (TextView) rootView.findViewById(R.id.filterText);
		emptyView = rootView.findViewById(R.id.scheduleEmptyView);
		searchContainer = (LinearLayout) rootView.findViewById(R.id.searchContainer);
		searchCancel = (ImageView) rootView.findViewById(R.id.searchCancel);
		searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
		dayPicker = (ScheduleDayPicker) rootView.findViewById(R.id.dayPicker);
		dayPicker.setDayPickerListener(this);
		timeReset = false;

		searchEditText.setOnEditorActionListener(this);
		
		scheduleHeader.setOnClickListener(this);
		fullScheduleText.setOnClickListener(this);
		myScheduleText.setOnClickListener(this);
		filterText.setOnClickListener(this);
		scheduleIcon.setOnClickListener(this);
		searchCancel.setOnClickListener(this);
		
		scheduleAdapter = new ListRowAdapter(getActivity());
		scheduleListView.setAdapter(scheduleAdapter);
		scheduleListView.setOnItemClickListener(this);
		
		// A non-blank saved query fills the field and shows the bar; otherwise only the saved
		// visibility flag is restored. Both pass false so no focus or keyboard is forced.
		if (savedInstanceState != null) {
			this.searchString = (String) savedInstanceState.get("searchString");
			this.showSearch = savedInstanceState.getBoolean("showSearch", false);
			if (this.searchString != null && this.searchString.trim().length() > 0) {
				this.searchEditText.setText(this.searchString);
				showSearch(false);
			} else if (this.showSearch) {
				showSearch(false);
			}
		}
		
		// The picker is always fed the full schedule, whatever mode is later shown.
		dayPicker.setScheduleData(getActivity(), DataStore.getInstance(getActivity()).getFullSchedule(), selectedDay);
		scheduleListView.setFastScrollEnabled(false);
		
		return rootView;
	}
	
	/**
	 * Category precedence: value saved in state, then the "selectedCategory" argument, then "All
	 * Schedules".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String selectedCategory = null;
		if (this.getArguments() != null) {
			selectedCategory = getArguments().getString("selectedCategory");
		}
		if (savedInstanceState != null) {
			this.activeSchedule = savedInstanceState.getInt("activeSchedule", ACTIVE_SCHEDULE_FULL);
			this.selectedDay = savedInstanceState.getInt("selectedDay");
			this.searchString = savedInstanceState.getString("searchString");
			this.showSearch = savedInstanceState.getBoolean("showSearch");
			this.selectedScheduleCategory = savedInstanceState.getString("selectedScheduleCategory");
		}
		if (this.selectedScheduleCategory == null) {
	    	this.selectedScheduleCategory = selectedCategory;
	    }
	    if (this.selectedScheduleCategory == null) {
	    	this.selectedScheduleCategory = "All Schedules";
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("activeSchedule", this.activeSchedule);
		outState.putString("searchString", this.searchString);
		outState.putBoolean("showSearch", this.showSearch);
		outState.putInt("selectedDay", this.selectedDay);
		outState.putString("selectedScheduleCategory", this.selectedScheduleCategory);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * A notification ID of zero or more opens My Schedule on that item's day; otherwise the list
	 * is simply rebuilt, so each return to this screen shows fresh DataStore data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int notificationID = DataStore.getInstance(getActivity()).getNotificationID();
		if(notificationID>=0)
			showMyScheduleForItem(notificationID);
		else
			setupSchedule();
	}
	
	/**
	 * With focusText true the field gets focus and the keyboard is requested. The full and my tabs
	 * are hidden while searching, leaving only the filter tab.
	 */
	private void showSearch(boolean focusText) {
		this.showSearch = true;
		if (focusText) {
			searchEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);	
			imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
		}
		
		searchContainer.setVisibility(View.VISIBLE);
		fullScheduleText.setVisibility(View.GONE);
		myScheduleText.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the query as well as hiding the bar, then rebuilds, so the list goes back to the
	 * unsearched content of the current mode.
	 */
	private void hideSearch() {
		this.showSearch = false;
		searchString = null;
		searchEditText.setText("");
		searchContainer.setVisibility(View.GONE);
		fullScheduleText.setVisibility(View.VISIBLE);
		myScheduleText.setVisibility(View.VISIBLE);
		hideKeyboard();
		setupSchedule();
	}
	
	/**
	 * setSelection moves at once; the smooth scroll also covers a list that is still settling.
	 */
	private void scrollToTop() {
		scheduleListView.setSelection(0);
		scheduleListView.smoothScrollToPositionFromTop(0, 0);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);	
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	@Override
	protected void setupSchedule() {
		
		event_id = ((MainApplication) getActivity().getApplication()).current_event_id;
		style = EventStyleStore.getInstance(getActivity()).getEventStyleById(event_id);
	
		// Header text is uppercased, e.g. "All Schedules" shows as "ALL SCHEDULES".
		scheduleCategoryName.setText(selectedScheduleCategory.toUpperCase());
		
		List<ScheduleDay> scheduleDays = null;
		// My Schedule takes priority over search, and a search takes the whole full schedule,
		// skipping both category and tag filters.
		if (this.activeSchedule == ACTIVE_SCHEDULE_MY) {
			highlightMyScheduleTab();
			scheduleDays = DataStore.getInstance(getActivity()).getMySchedule();
		} else if (this.searchString != null && this.searchString.trim().length() > 0) {
			scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule(searchString);
		} else {
			scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule();
			scheduleDays = this.filterScheduleByCategory(scheduleDays);
			if (activeSchedule == ACTIVE_SCHEDULE_FULL) {
				highlightFullScheduleTab();
			} else if (activeSchedule == ACTIVE_SCHEDULE_FILTER) {
				highlightFilterTab();
				
				// Filter mode with no tags and location "0" falls back to full mode and recurses;
				// the second call takes the full branch, so it does not loop.
				boolean hasTagsSelected = (this.selectedScheduleTags != null && this.selectedScheduleTags.size() > 0);
				if(!"0".equals(filterLocationID)) {
					hasTagsSelected = true;
				}
				if (!hasTagsSelected) {
					activeSchedule = ACTIVE_SCHEDULE_FULL;
					setupSchedule();
					return;
				}
				scheduleDays = filterScheduleByTags(scheduleDays);
			}
		}

		// A null day, null items or an empty item list all show the empty view instead of the
		// list.
		selectedScheduleDay = DataStoreUtils.getScheduleForDay(scheduleDays, selectedDay);
		if (selectedScheduleDay == null || selectedScheduleDay.getItems() == null || selectedScheduleDay.getItems().size() == 0) {
			showEmptyView();
		} else {
			setupListRows();
			showListView();
		}
		
		// need to highlight a day when you first open
		if(timeReset==false) {
			timeReset = true;
			int day = 0;
			boolean foundTime = false;
			if(scheduleDays!=null){
				for(ScheduleDay d:scheduleDays) {
					// compare current date
					Calendar c = Calendar.getInstance();
					SimpleDateFormat dateformat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
					String datetime = dateformat.format(c.getTime());
					if(datetime.equalsIgnoreCase(d.getDateAsString().trim())) {
						dayPicker.setSelectedDay(getContext(), day);
						daySelectedNoScroll(day);
						if(d.getItems()!=null && d.getItems().size()>0) {
							int current_position = 0;
							for(ScheduleItem i:d.getItems()) {
					            if(!foundTime) {
					        		// compare item time
					        		SimpleDateFormat hourdateformat = new SimpleDateFormat("HH00");
					        		String hourDate = hourdateformat.format(c.getTime());
					        		if(i.getStartTimeAsInt()==Integer.parseInt(hourDate)) {
					            		foundTime = true;
					            		scheduleListView.setSelection(current_position);
					            	}
					        	}
					        	current_position++;
							}
						}
					}
					day++;
					
		    	}	
			}
		}
		
	}
	
	/**
	 * Collects each distinct tag once over every item of every day and returns them sorted;
	 * contains is a linear scan, so cost grows with tags times items.
	 */
	private ArrayList<String> getFilterTagsForSchedule(List<ScheduleDay> scheduleDays) {
		ArrayList<String> result = new ArrayList<String>();
		if (scheduleDays != null && scheduleDays.size() > 0) {
			for (ScheduleDay day : scheduleDays) {
				if (day.getItems() != null && day.getItems().size() > 0) {
					for (ScheduleItem item : day.getItems()) {
						if (item.getScheduleTags() != null && item.getScheduleTags().size() > 0) {
							for (String tag : item.getScheduleTags()) {
								if (!result.contains(tag)) {
									result.add(tag);
								}
							}
						}
					}
				}
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * A null category or "all schedules" in any case returns the input list itself; otherwise each
	 * matching item is added into the list DataStoreUtils builds from the schedule.
	 */
	private List<ScheduleDay> filterScheduleByCategory(List<ScheduleDay> schedule) {
		List<ScheduleDay> categoryFilteredSchedule = DataStoreUtils.createScheduleDayListFromSchedule(schedule);
		if (selectedScheduleCategory == null || selectedScheduleCategory.equalsIgnoreCase("all schedules")) {
			categoryFilteredSchedule = schedule;
		} else {
			if (schedule != null && schedule.size() > 0) {
				for (ScheduleDay day : schedule) {
					for (ScheduleItem item : day.getItems()) {
						
						if(item.matchesScheduleCategory(selectedScheduleCategory)){
							DataStoreUtils.addItemToSchedule(categoryFilteredSchedule, item);
						}
					}
				}
			}
		}
		
		return categoryFilteredSchedule;
	}
	
	
	/**
	 * Expects selectedScheduleTags to be non-null. With no tags an item only has to match the
	 * location; with tags, the item's matchesScheduleTags decides using both tags and location.
	 */
	public List<ScheduleDay> filterScheduleByTags(List<ScheduleDay> schedule) {
		List<ScheduleDay> filteredSchedule = DataStoreUtils.createScheduleDayListFromSchedule(schedule);

		if (schedule != null && schedule.size() > 0) {
			for (ScheduleDay day : schedule) {
				for (ScheduleItem item : day.getItems()) {
					
					if(selectedScheduleTags.size() < 1){
						if(item.matchesScheduleLocation(filterLocationID)){
							DataStoreUtils.addItemToSchedule(filteredSchedule, item);
						}
					} else if (item.matchesScheduleTags(selectedScheduleTags, filterLocationID)){
						DataStoreUtils.addItemToSchedule(filteredSchedule, item);
					} 
				}
			}
		}
		
		return filteredSchedule;
		
	}
	
	
	
	/**
	 * One row per item in order, so adapter position equals the item's index in
	 * selectedScheduleDay. Row buttons report to this fragment's onClick, which reads the
	 * ScheduleItem from the view tag.
	 */
	private void setupListRows() {
		List<ListRow> listRows = new ArrayList<ListRow>();
		for (ScheduleItem item : selectedScheduleDay.getItems()) {
			ScheduleItemRow row = new ScheduleItemRow(item, true);
			row.setClickListener(this);
			listRows.add(row);
		}
		scheduleAdapter.setRows(listRows);
	}
	
	/**
	 * The active tab gets the event's primary color and highlight text color; the other two are
	 * set transparent with the off color.
	 */
	private void highlightMyScheduleTab() {
		myScheduleText.setBackgroundColor(style.primaryColor);
		myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
		fullScheduleText.setBackgroundResource(R.color.transparent);
		fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
		filterText.setBackgroundResource(R.color.transparent);
		filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
	}
	
	private void highlightFullScheduleTab() {
		fullScheduleText.setBackgroundColor(style.primaryColor);
		fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
		myScheduleText.setBackgroundResource(R.color.transparent);
		myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
		filterText.setBackgroundResource(R.color.transparent);
		filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
	}
	
	private void highlightFilterTab() {
		fullScheduleText.setBackgroundResource(R.color.transparent);
		fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
		myScheduleText.setBackgroundResource(R.color.transparent);
		myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
		filterText.setBackgroundColor(style.primaryColor);
		filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
	}
	
	private void showListView() {
		scheduleListView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}
	
	private void showEmptyView() {
		scheduleListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Tags come from the category-filtered full schedule, not from the current mode. At least two
	 * distinct tags are needed: a schedule with a single tag gets the toast instead. The current
	 * location is sent as "SET_LOCATION".
	 */
	private void showFilterActivity() {
		List<ScheduleDay> scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule();
		scheduleDays = this.filterScheduleByCategory(scheduleDays);
		ArrayList<String> availableFilterTags = getFilterTagsForSchedule(scheduleDays);
		if (availableFilterTags != null && availableFilterTags.size() > 1) {
			Intent i = SelectCategoriesActivity.getIntent(getActivity(), availableFilterTags, selectedScheduleTags);
			i.putExtra("SET_LOCATION", filterLocationID);
			startActivityForResult(i, REQUEST_CODE_FILTER);
		}
		else {
			Toast.makeText(getActivity(), "Filter is not available for the selected schedule type", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View view) {
		// The mode tabs ignore a click on the mode already active, so no redundant rebuild
		// happens.
		if (view == fullScheduleText && activeSchedule != ACTIVE_SCHEDULE_FULL) {
			activeSchedule = ACTIVE_SCHEDULE_FULL;
			setupSchedule();
		} else if (view == myScheduleText && activeSchedule != ACTIVE_SCHEDULE_MY) {
			activeSchedule = ACTIVE_SCHEDULE_MY;
			setupSchedule();
		} else if (view == filterText) {
			showFilterActivity();
		} else if (view == scheduleIcon) {
			// Search only works on the full schedule path of setupSchedule, so My Schedule is left
			// before the bar is toggled.
			if (activeSchedule == ACTIVE_SCHEDULE_MY) {	// in case we're in My Schedule mode
				activeSchedule = ACTIVE_SCHEDULE_FULL;
				setupSchedule();
			}
			if (this.showSearch) {
				hideSearch();
			} else {
				showSearch(true);
			}
		} else if (view == searchCancel) {
			hideSearch();
		} else if (view == scheduleHeader) {
			ArrayList<String> categories = DataStore.getInstance(getActivity()).getScheduleCategories();
			// The picker result returns through onActivityResult as "SELECTED_VALUE" under
			// REQUEST_CODE_SELECT_CATEGORY.
			Intent i = PickerActivity.getIntent(getActivity(), "SCHEDULE_CATEGORY", "Select a Schedule", categories, selectedScheduleCategory);
			i.putExtra("PICKER_TYPE", "schedule");
			startActivityForResult(i, REQUEST_CODE_SELECT_CATEGORY);
		} else if (view.getTag() != null && view.getTag() instanceof ScheduleItem) {
			if (view.getId() == R.id.showOnMapText) {
				showMapForItem((ScheduleItem) view.getTag());
			} else if (view.getId() == R.id.addRemoveText) {
				ScheduleItem item = (ScheduleItem) view.getTag();
				if (DataStore.getInstance(getActivity()).isItemInMySchedule(item)) {
					DataStore.getInstance(getActivity()).removeItemFromMySchedule(item, getActivity(), true);
					setupSchedule();
				} else {
					showAlertTimePicker(item);
				}
			}
		}
	}
	
	/**
	 * onActivityResult reads the item back from the "TAG" extra and the chosen label from
	 * "SELECTED_VALUE".
	 */
	private void showAlertTimePicker(ScheduleItem item) {
		Intent i = PickerActivity.getIntent(getActivity(), item, "Would you like to be reminded?", "No Thanks", Utils.getReminderTimes(), "10 Minutes Before");
		startActivityForResult(i, REQUEST_CODE_SELECT_TIME);
	}
	
	/**
	 * Picker callback: a repeated tap on the current day does nothing; a new day rebuilds and
	 * scrolls to the top.
	 */
	@Override
	public void daySelected(int day) {
		if (selectedDay != day) {
			selectedDay = day;
			setupSchedule();
			scrollToTop();
		}
	}
	/**
	 * Same change without scrolling, used by the first-run jump so the row selected for the
	 * current hour is not reset.
	 */
	public void daySelectedNoScroll(int day) {
		if (selectedDay != day) {
			selectedDay = day;
			setupSchedule();
		}
	}

	/**
	 * Only the item ID is passed on; the detail screen gets the item from that ID.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScheduleItem item = selectedScheduleDay.getItems().get(position);
		if (item != null) {
			Intent i = new Intent(getActivity(), ScheduleItemDetailActivity.class);
			i.putExtra("scheduleItemID", item.getID());
			startActivity(i);
		}
	}
	
	/**
	 * Does nothing when the selected event has no map. A map ID that is null or "0" shows a dialog
	 * instead of opening the map with the item's coordinates.
	 */
	private void showMapForItem(ScheduleItem item) {
		if (EventConfiguration.getInstance(getActivity()).getSelectedEvent().isHasMap()) {
			double x = item.getX();
			double y = item.getY();
			Intent i = new Intent(getActivity(), ShowOnMapActivity.class);
			i.putExtra("xMark", x);
			i.putExtra("yMark", y);	
			i.putExtra("map_id", item.getMapId());	
	
			if(item.getMapId() == null || item.getMapId().equals("0")){
				new AlertDialog.Builder(getContext())
				.setTitle("Sorry")
				.setCancelable(false)
				.setMessage("There is not currently a map location associated with this item.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				}).show();
				
			} else {
		     startActivity(i);
			}
			
		}
		
	}

	/**
	 * Runs for any editor action. A blank entry hides search, which already rebuilds; a non-blank
	 * one stores the query. The rebuild after that applies the new query, and returning true
	 * consumes the action.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		hideKeyboard();
		String s = v.getText().toString();
		if (s.trim().length() > 0) {
			this.searchString = s;
			showSearch(false);
		} else {
			hideSearch();
		}
		scheduleAdapter.notifyDataSetChanged();
		setupSchedule();
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A filter result switches to filter mode with the returned tags and location;
		// setupSchedule falls back to full mode if both are empty.
		if (requestCode == REQUEST_CODE_FILTER && resultCode == Activity.RESULT_OK) {
			activeSchedule = ACTIVE_SCHEDULE_FILTER;
			ArrayList<String> selectedCategories = data.getStringArrayListExtra("selectedCategories");
			this.selectedScheduleTags = selectedCategories;
			this.filterLocationID = data.getStringExtra("selectedLocation");
			setupSchedule();
		} else if (requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == Activity.RESULT_OK) {
			String selectedCategory = data.getStringExtra("SELECTED_VALUE");
			// Only a changed category resets state: tags are cleared, the mode returns to full,
			// and a null or blank value becomes "All Schedules". A null result differs from the
			// stored value, so it also ends up as "All Schedules".
			if (!this.selectedScheduleCategory.equals(selectedCategory)) {
				activeSchedule = ACTIVE_SCHEDULE_FULL;
				if (this.selectedScheduleTags != null) {
					this.selectedScheduleTags.clear();
				}
				this.selectedScheduleCategory = selectedCategory;
				if (this.selectedScheduleCategory == null || this.selectedScheduleCategory.trim().equals("")) {
					this.selectedScheduleCategory = "All Schedules";
				}
				setupSchedule();
			}
		} else if (requestCode == REQUEST_CODE_SELECT_TIME) {
		   // OK turns the chosen label into minutes and adds the item with that reminder, then
		   // offers to turn notifications on if push is disabled.
		   if (resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("SELECTED_VALUE");
			int reminderTime = Utils.reminderTimeToMinutes(value);	
			ScheduleItem item = (ScheduleItem) data.getSerializableExtra("TAG");
			this.addScheduleItemToMySchedule(item, reminderTime);
			if (!EventConfiguration.getInstance(getActivity()).isPushEnabled()) {
				new AlertDialog.Builder(getActivity())
				.setTitle("Warning")
				.setMessage("Notifications are currently disabled, would you like to enable them?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventConfiguration.getInstance(getActivity()).setPushEnabled(getActivity(), true);
					}
				})
				.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			    })
		       .setIcon(android.R.drawable.ic_dialog_alert)
	           .show();
			}
		   }
		   else if (resultCode == Activity.RESULT_CANCELED) {
			    ScheduleItem item = (ScheduleItem) data.getSerializableExtra("TAG");
				this.addScheduleItemToMySchedule(item, 0);		
		    }
		}
	}
	
		/**
		 * Turns the numeric ID into the item ID string, asks DataStore which day holds it, moves
		 * the picker there and rebuilds in My Schedule mode.
		 */
		public void showMyScheduleForItem(Integer notificationID){
			String itemID = notificationID.toString();
			selectedDay = DataStore.getInstance(getActivity()).getDayIndexForItem(itemID);
			dayPicker.setSelectedDay(getContext(), selectedDay);
			activeSchedule = ScheduleFragment.ACTIVE_SCHEDULE_MY;
			setupSchedule();
		}
	
}
