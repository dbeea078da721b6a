/*
 * Presents the FAQ list from DataStore as an expandable list where each question is a group header
 * and its answer is the single child shown when that group opens. The list is read from DataStore
 * at construction and read again whenever notifyDataSetChanged is called, so updating the store
 * and then notifying refreshes the view.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.velnotra.saltlakecomiccon.listrows.text.QuestionRow;
import com.velnotra.saltlakecomiccon.listrows.text.TextRow;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.List;

public class FaqAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private List<FAQ> faqList;

    public FaqAdapter(Activity context) {
        this.context = context;
        this.faqList = DataStore.getInstance(context).getFaqList();
    }

    @Override
    public FAQ getChild(int groupPosition, int itemPosition) {
        // Each group has exactly one child, so the item position is ignored and the group's FAQ is
        // returned.
        return faqList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int itemPosition) {
        return groupPosition * itemPosition;
    }

    @Override
    public View getChildView(int groupPosition, int itemPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        FAQ item = faqList.get(groupPosition);

        TextRow textRow = new TextRow(item.getA());
        return textRow.getView(context, groupPosition, view, viewGroup);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One answer per question, or zero when there is no list.
        return faqList == null ? 0 : 1;
    }

    @Override
    public FAQ getGroup(int groupPosition) {
        return faqList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return faqList == null ? 0 : faqList.size();
    }

    @Override
    public long getGroupId(int position) {
        return position;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        FAQ item = faqList.get(groupPosition);

        QuestionRow textRow = new QuestionRow(item.getQ());
        return textRow.getView(context, groupPosition, view, viewGroup);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int itemPosition) {
        // Answers are display-only and cannot be selected.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-fetch before notifying so the redraw uses the store's current list rather than the
        // one captured earlier.
        faqList = DataStore.getInstance(context).getFaqList();
        super.notifyDataSetChanged();
    }
}
