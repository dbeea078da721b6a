package com.kr4.kr4lib.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a list shown through ListRowAdapter. A row builds (or rebinds) its own view.
 */
public interface ListRow {

	/**
	 * Returns the row's view. convertView may come from any row class of the same list, so
	 * check it before reusing it.
	 */
	View getView(Activity activity, int position, View convertView, ViewGroup parent);

	/**
	 * The name the row is indexed by (SectionIndexedListRowAdapter); may be null or empty.
	 */
	String getSortName();
}
