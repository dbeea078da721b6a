/*
 * Builds one list row for a schedule item, reusing a recycled row view when one is passed in.
 * getView inflates the layout once, caches its child views in a ViewHolder stored as the view's
 * tag, and then rebinds every field from the current item on each call. The add/remove label reads
 * the saved-schedule state from DataStore on each render, and the map button's visibility follows
 * the selected event's map flag. A listener given through setClickListener is shared by both
 * action labels, which carry the item as their tag.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.ScheduleItemBlurbView;

public class ScheduleItemRow implements ListRow {
		
	/**
	 * Read on every getView call, so setItem changes what the next render shows without recreating
	 * the row.
	 */
	private ScheduleItem item;
	//a click listener that will be hooked into the "add/remove from schedule" and "show on map" buttons
	private android.view.View.OnClickListener clickListener;
	/**
	 * Passed to the blurb view on each render; the one-argument constructor sets it to true.
	 */
	private boolean showImage;
	
	public ScheduleItemRow(ScheduleItem item) {
		this(item, true);
	}
	
	public ScheduleItemRow(ScheduleItem item, boolean showImage) {
		this.item=item;
		this.showImage=showImage;
	}

	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		
        ViewHolder holder;
        
        
         if (convertView == null) {
		    LayoutInflater inflater = activity.getLayoutInflater();
		    convertView = inflater.inflate(R.layout.listrow_schedule_item, null);
		    holder = new ViewHolder();
		    holder.scheduleBlurb=(ScheduleItemBlurbView) convertView.findViewById(R.id.scheduleBlurb);
		    holder.addRemoveText = (TextView)convertView.findViewById(R.id.addRemoveText);
			holder.findOnMapText = (TextView)convertView.findViewById(R.id.showOnMapText);
			holder.showOnMapButton=convertView.findViewById(R.id.showOnMapButton);
                    holder.thumbNail = (ImageView) convertView.findViewById(R.id.scheduleItemThumb);
                    holder.thumbNail.setImageResource(0);
			convertView.setTag(holder);
            
        } else {
		    holder = (ViewHolder) convertView.getTag();
                    // The thumbnail is cleared on both branches, so a recycled view never keeps
                    // the previous item's picture.
                    holder.thumbNail.setImageResource(0);
		}
		holder.scheduleBlurb.useWithItem(activity, item);
		holder.scheduleBlurb.setShowImage(showImage);
		
		// Each label gets the item as its tag so one shared listener can tell which item was
		// clicked by reading the clicked view's tag; if setClickListener was never called, the
		// listener passed here is null.
		holder.addRemoveText.setOnClickListener(clickListener);
		holder.addRemoveText.setTag(item);
		holder.findOnMapText.setOnClickListener(clickListener);
		holder.findOnMapText.setTag(item);
		
		// Asked on every render, so the label matches the stored schedule whenever the list
		// redraws.
		if (!DataStore.getInstance(activity).isItemInMySchedule(item)) {
			holder.addRemoveText.setText("ADD TO SCHEDULE");
		} else {
			holder.addRemoveText.setText("REMOVE FROM SCHEDULE");
		}
		
		if (EventConfiguration.getInstance(activity).getSelectedEvent().isHasMap()) {
			holder.showOnMapButton.setVisibility(View.VISIBLE);
		} else {
			holder.showOnMapButton.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	final class ViewHolder {
		ScheduleItemBlurbView scheduleBlurb;
        ImageView thumbNail;
		TextView addRemoveText;
		TextView findOnMapText;
		View showOnMapButton;
	}

	public ScheduleItem getItem() {
		return item;
	}

	public void setItem(ScheduleItem item) {
		this.item = item;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public String getSortName() {
		return item.getTitle();
	}
}
