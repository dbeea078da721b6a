package com.kr4.kr4lib.adapters;

import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.kr4.kr4lib.listrows.ListRow;

/**
 * Shows a list of rows in the given order; each row builds its own view. There is one view
 * type, so rows check a recycled view before reusing it.
 */
public class ListRowAdapter extends BaseAdapter {
	protected Activity activity;
	protected List<ListRow> rows;

	public ListRowAdapter(Activity activity) {
		this.activity=activity;
	}

	/**
	 * Replaces the rows and redraws the list.
	 */
	public void setRows(List<ListRow> rows) {
		this.rows=rows;
		notifyDataSetChanged();
	}

	public List<ListRow> getRows() {
		return rows;
	}

	@Override
	public int getCount() {
		return rows==null ? 0 : rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.get(position).getView(activity, position, convertView, parent);
	}
}
