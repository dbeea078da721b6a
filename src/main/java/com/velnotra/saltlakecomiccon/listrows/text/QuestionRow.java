/*
 * A TextRow drawn with the question layout, asking for a fresh view unless the recycled view's tag
 * is a QuestionRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class QuestionRow extends TextRow {

	public QuestionRow(String title) {
		super(title);
	}
	
	public int getLayoutID() {
		return R.layout.listrow_question;
	}
	
	@Override
	public boolean needNewView(View convertView) {
		return (convertView==null  || !(convertView.getTag() instanceof QuestionRow));
	}
}
