/*
 * A list row that shows one ScheduleItem through a ScheduleItemBlurbView and sorts by the item's
 * title. It reuses a recycled row view when that view carries this class's ViewHolder.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.views.ScheduleItemBlurbView;

public class CompactScheduleItemRow implements ListRow {
	private ScheduleItem item;
	
	public CompactScheduleItemRow(ScheduleItem item) {
		this.item = item;
	}

	@Override
	public View getView(Activity activity, int position,
			View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listrow_compact_schedule_item, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.scheduleBlurb = (ScheduleItemBlurbView) rowView.findViewById(R.id.scheduleBlurb);
			rowView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Every call rebinds the blurb to this row's current item, so a reused view does not keep
		// a previous row's content.
		holder.scheduleBlurb.useWithItem(activity, item);
		
		return rowView;
	}
	
	final class ViewHolder {
		ScheduleItemBlurbView scheduleBlurb;
    }

	public ScheduleItem getItem() {
		return item;
	}

	public void setItem(ScheduleItem item) {
		this.item = item;
	}

	@Override
	public String getSortName() {
		return item.getTitle();
	}
}
