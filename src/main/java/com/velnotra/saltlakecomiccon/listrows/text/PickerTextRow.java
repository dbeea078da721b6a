/*
 * A TextRow that uses the picker layout and can show the right-hand accessory image; the
 * one-argument constructor leaves the accessory hidden.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class PickerTextRow extends TextRow {
	protected String title;
	protected boolean showRightAccessory;

	public PickerTextRow(String title) {
		this(title,false);
	}
	
	public PickerTextRow(String title, boolean showRightAccessory) {
		// Both values go to TextRow, whose getView reads them when rendering.
		super(title,showRightAccessory);
	}
	
	public int getLayoutID() {
		return R.layout.listrow_picker;
	}
	
	@Override
	public boolean needNewView(View convertView) {
		return (convertView==null  || !(convertView.getTag() instanceof PickerTextRow));
	}

}
