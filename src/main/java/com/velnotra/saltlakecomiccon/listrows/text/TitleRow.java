/*
 * A TextRow drawn with the title layout, asking for a fresh view unless the recycled view's tag is
 * a TitleRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class TitleRow extends TextRow {

	public TitleRow(String title) {
		super(title);
	}
	
	public int getLayoutID() {
		return R.layout.listrow_title;
	}
	
	@Override
	public boolean needNewView(View convertView) {
		return (convertView==null  || !(convertView.getTag() instanceof TitleRow));
	}
}
