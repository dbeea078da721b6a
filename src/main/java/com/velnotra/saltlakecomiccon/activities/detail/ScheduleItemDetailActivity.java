/*
 * Shows one schedule item, looked up by the "scheduleItemID" intent extra, with its title, time
 * range, location, optional HTML description, one row per linked guest, and an image loaded once
 * layout is done. One click handler serves the map button, the add/remove button and every guest
 * row, and it tells guest rows apart by the Guest object stored as each row's view tag. Adding an
 * item first opens PickerActivity to choose a reminder, and onActivityResult then stores the item
 * and relabels the button. Removing happens at once.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScheduleItemDetailActivity extends DetailViewActivity implements View.OnClickListener {


	TextView timeText,guestLabel,locationText,scheduleDetail,addRemoveButton,showOnMapButton,scheduleDetailLabel,scheduleName;
	ImageView scheduleImage;
	
	
	private ScheduleItem item;
	private List<Guest> guestList;

	private LinearLayout guestContainer;
	
	/**
	 * Passed to startActivityForResult so that onActivityResult can tell the picker's result apart
	 * from other results.
	 */
	public static final int REQUEST_CODE_SELECT_TIME = 9003;

	String event_id;
    EventStyle style;
	DetailHeaderView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String scheduleItemID = getIntent().getStringExtra("scheduleItemID");
		// The result is used below without a null check, so the ID in the intent must match a
		// stored item.
		item = DataStore.getInstance(this).findScheduleItemByID(scheduleItemID);

		setContentView(R.layout.activity_schedule_item_detail);
		
		scheduleImage = (ImageView)findViewById(R.id.scheduleImage);
		
		scheduleName = (TextView)findViewById(R.id.scheduleName);
		timeText = (TextView)findViewById(R.id.timeText);
		locationText = (TextView)findViewById(R.id.locationText);
		addRemoveButton = (TextView)findViewById(R.id.addRemoveButton);
		showOnMapButton = (TextView)findViewById(R.id.showOnMapButton);
		scheduleDetail = (TextView)findViewById(R.id.scheduleDetail);
		scheduleDetailLabel = (TextView)findViewById(R.id.scheduleDetailLabel);
		guestLabel = (TextView)findViewById(R.id.guestLabel);
		
		guestContainer = (LinearLayout)findViewById(R.id.guestContainer);
		
		addRemoveButton.setOnClickListener(this);
		showOnMapButton.setOnClickListener(this);
		
		scheduleName.setText(item.getTitle().toUpperCase());
		
		String dayText = item.getStartDateString()+" @ ";
		timeText.setText(dayText+item.getStartTime()+"-"+item.getEndTime());
		locationText.setText(item.getLocationName());

		// A description counts only if it is not blank after trimming; otherwise the label and the
		// body are both hidden, so no empty section is shown.
		if(item.getDescription() != null && item.getDescription().trim().length()>0){
			scheduleDetail.setText(Html.fromHtml(item.getDescription()));
		}else{
			scheduleDetailLabel.setVisibility(View.GONE);
			scheduleDetail.setVisibility(View.GONE);
		}
		
		DataStore store = DataStore.getInstance(this);
		guestList = store.getGuestList(item);
		// Guest rows are built only for a non-empty list; a null or empty list just hides the
		// label.
		if(guestList != null && guestList.size() > 0){
			setupGuestRows();
		}else{
			guestLabel.setVisibility(View.GONE);
		}

		event_id = ((MainApplication)getApplication()).current_event_id;
		
		// The style is looked up for the application's current event and must be non-null, because
		// its primary color is read at the end of onCreate.
		style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);

		// Load the image once the view has been laid out so its width is known
		scheduleImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
		@Override
	       public void onGlobalLayout() {
	         // The listener removes itself on its first call so the image loads once; before Jelly
	         // Bean the removal method has the older name.
	         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	           scheduleImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	         } else {
	           scheduleImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	         }
	         loadImage();
			}
	     });
		
		setupHeader("SCHEDULES");
		setupAddRemoveButton();
		headerView = (DetailHeaderView)findViewById(R.id.headerView);
		headerView.setBackgroundColor(style.primaryColor);
	}
	
	private void setupGuestRows() 
	{
		for( Guest guest : guestList )
		{
		    GuestIconRow row = new GuestIconRow( guest );
		    // The row view is inflated against guestContainer as its parent but is added to it
		    // only at the end of the loop.
		    View view = row.getView( this, 0, null, guestContainer );
		    
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		    // 10 dp is converted to pixels for the screen density, e.g. 20 px at density 2.0, and
		    // is used as the top margin between rows.
		    int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
		    layoutParams.setMargins(0, pixel, 0, 0);
		    view.setLayoutParams(layoutParams);

		    
		    // onClick finds guest rows by this tag, so each row carries its own Guest.
		    view.setTag( guest );
		    view.setOnClickListener( this );
		    
		    guestContainer.addView( view );

		}
	}
	
	private void loadImage(){
		if(item.getFullImagePath() != null){
			String url = EventConfiguration.getInstance(this).getImageRootURL()+item.getFullImagePath();
			// The URL is the configured image root joined to the item's path. The target height is
			// 0 so Picasso keeps the aspect ratio at the view's width, which is only known after
			// layout.
			Picasso.with(this).load(url).resize(scheduleImage.getWidth(), 0).into(scheduleImage);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == showOnMapButton){
			double x = item.getX();
			double y = item.getY();
			
			Intent i = new Intent(this,ShowOnMapActivity.class);
			i.putExtra("xMark", x);
			i.putExtra("yMark", y);
			String map_id = item.getMapId();
			// A null map ID or "0" means the item has no map location, so a dialog is shown in
			// place of the map screen.
			if (map_id == null || map_id.equals("0")) {

				runOnUiThread(new Runnable() {
					
					public void run() {
						// The dialog is skipped while the activity is finishing, since it could no
						// longer be shown.
						if (!isFinishing()) {
							(new AlertDialog.Builder(ScheduleItemDetailActivity.this))
							.setTitle("Sorry")
							.setCancelable(false)
							.setMessage("There is not currently a map location associated with this item.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}
					}
				});
				
			} else {
				if(map_id != null){
					i.putExtra("map_id", item.getMapId());
				}

				startActivity(i);
			}
		}else if(v == addRemoveButton){
			// Removing takes effect at once and relabels the button, while adding waits for the
			// reminder picker's result.
			if(DataStore.getInstance(this).isItemInMySchedule(item)){
				DataStore.getInstance(this).removeItemFromMySchedule(item,this,true);
				setupAddRemoveButton();
			}else{
				showAlertTimePicker(item);
			}
		}
		else if( v.getTag() != null && v.getTag() instanceof Guest )
		{
			Guest guest = (Guest) v.getTag();
			Intent i = new Intent( this, GuestDetailActivity.class );
			i.putExtra( "guestID", guest.getId() );
			startActivity( i );
		}
	}
	
	private void showAlertTimePicker(ScheduleItem item){
		// The item is passed to the picker and comes back in the result under PickerActivity.TAG,
		// so onActivityResult does not depend on the field.
		Intent i = PickerActivity.getIntent(this,item,"Would you like to be reminded?","No Thanks",Utils.getReminderTimes(),"10 Minutes Before");
		startActivityForResult(i,REQUEST_CODE_SELECT_TIME);
	}
	
	private void setupAddRemoveButton() {
		if (!DataStore.getInstance(this).isItemInMySchedule(item)) {
			addRemoveButton.setText("ADD TO SCHEDULE");
		} else {
			addRemoveButton.setText("REMOVE FROM SCHEDULE");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data){
		if (requestCode == REQUEST_CODE_SELECT_TIME) {
			// On OK, the chosen reminder label is converted to minutes before the item is stored.
			if(resultCode == RESULT_OK){
				
				String value = data.getStringExtra(PickerActivity.SELECTED_VALUE);
				int reminderTime = Utils.reminderTimeToMinutes(value);
				
				ScheduleItem i = (ScheduleItem) data.getSerializableExtra(PickerActivity.TAG);
				addScheduleItemToMySchedule(i,reminderTime);
			}else if(resultCode == RESULT_CANCELED){
				ScheduleItem i = (ScheduleItem) data.getSerializableExtra(PickerActivity.TAG);
				addScheduleItemToMySchedule(i,0);
			}
			
			// The label is refreshed for every result code, so it matches what the store now
			// holds.
			setupAddRemoveButton();
		}
	}
	
	
	/**
	 * The reminder minutes are set on the item before it is handed to the store's add-or-remove
	 * call.
	 */
	protected void addScheduleItemToMySchedule(ScheduleItem item,int notifyTime) {
		item.setMinutesToNotify(notifyTime);
		DataStore.getInstance(ScheduleItemDetailActivity.this).addOrRemoveItemInMySchedule(item, ScheduleItemDetailActivity.this);
	}

	@Override
	public String getTrackingName() {
		return "ScheduleItemDetail";
	}

	@Override
	public void backClicked() {
		finish();
	}
	
}
