/*
 * Feeds an ExpandableListView with schedule days as groups and each day's items as their children.
 * A day header is a TitleRow showing that day's date as month/day/year, and each item is a
 * ScheduleItemRow wired to one shared add/remove click listener. Callers replace the whole day
 * list through setDays, which triggers a redraw, and can then call autoExpandGroups to open the
 * days flagged for auto-expansion.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ExpandableScheduleAdapter extends BaseExpandableListAdapter {
    /**
     * Schedule modes a caller passes to setDays as activeSchedule.
     */
    public static final int ACTIVE_SCHEDULE_FULL = 0;
    public static final int ACTIVE_SCHEDULE_MY = 1;
    public static final int ACTIVE_SCHEDULE_GUEST = 2;
    private int activeSchedule;
    private final Activity context;
    private List<ScheduleDay> days;
    private View.OnClickListener addRemoveClickListener;

    public ExpandableScheduleAdapter(Activity context) {
        this.context = context;
        // Starts empty so the count methods return zero before setDays supplies data.
        days = new ArrayList<>();
    }

    @Override
    public ScheduleItem getChild(int groupPosition, int itemPosition) {
        return days.get(groupPosition).getItems().get(itemPosition);
    }

    @Override
    public long getChildId(int groupPosition, int itemPosition) {
        ScheduleItem scheduleItem = getChild(groupPosition, itemPosition);
        // The item ID is a string parsed to a long, so a non-numeric ID throws
        // NumberFormatException; hasStableIds promises this value identifies the row across
        // refreshes.
        return Long.parseLong(scheduleItem.getID());
    }

    @Override
    public View getChildView(int groupPosition, int itemPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ScheduleItem item = getChild(groupPosition, itemPosition);

        // A new row wrapper is built on every call, and the recycled view from the list is handed
        // on to the row's getView.
        ScheduleItemRow row = new ScheduleItemRow(item);
        // Every item row shares the one listener set through setAddRemoveClickListener; if none
        // was set, null is passed through.
        row.setClickListener(addRemoveClickListener);
        return row.getView(context, itemPosition, view, viewGroup);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return days.get(groupPosition).getItems().size();
    }

    @Override
    public ScheduleDay getGroup(int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Guards against setDays having been given a null list.
        return days != null ? days.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ScheduleDay day = getGroup(groupPosition);

        // Two-digit month and day with a four-digit year, so the fifth day of the third month
        // shows as 03/05 followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String title = sdf.format(day.getDay().getTime());

        TitleRow titleRow = new TitleRow(title);

        return titleRow.getView(context, groupPosition, view, viewGroup);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int itemPosition) {
        return true;
    }

    public void autoExpandGroups(ExpandableListView listView) {
        // Returns early for a null or empty list.
        if (days == null || days.size() == 0) {
            return;
        }

        // Only flagged days are expanded; groups that are already open are not collapsed.
        for (int i = 0; i < getGroupCount(); i++) {
            if (days.get(i).isAutoExpand()) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    public View.OnClickListener getAddRemoveClickListener() {
        return addRemoveClickListener;
    }

    public void setAddRemoveClickListener(View.OnClickListener addRemoveClickListener) {
        this.addRemoveClickListener = addRemoveClickListener;
    }

    public List<ScheduleDay> getDays() {
        return days;
    }

    /**
     * Keeps the caller's list reference rather than a copy, and notifyDataSetChanged makes the
     * view requery counts and rows.
     */
    public void setDays(List<ScheduleDay> days, int activeSchedule) {
        this.days = days;
        this.activeSchedule = activeSchedule;
        notifyDataSetChanged();
    }
}
