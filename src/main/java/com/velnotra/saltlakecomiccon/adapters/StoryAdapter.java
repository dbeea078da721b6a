package com.velnotra.saltlakecomiccon.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnotra.saltlakecomiccon.listrows.StoryItemRow;
import com.velnotra.saltlakecomiccon.model.StoryItem;

import java.util.List;

/**
 * Lists stories, each drawn by a StoryItemRow. getItem is the StoryItem itself, which the list's
 * click handler reads.
 */
public class StoryAdapter extends BaseAdapter {

    private Activity activity;
    private List<StoryItem> storyItems;

    public StoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the stories and redraws. Null shows an empty list.
     */
    public void setStoryItems(List<StoryItem> storyItems) {
        this.storyItems = storyItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return storyItems == null ? 0 : storyItems.size();
    }

    @Override
    public StoryItem getItem(int position) {
        return storyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryItemRow row = new StoryItemRow(getItem(position));
        return row.getView(activity, position, convertView, parent);
    }
}
