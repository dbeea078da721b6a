/*
 * Builds, in setRows, three tables that the SectionIndexer methods then read: the section letters,
 * the row where each section first appears, and each row's section. The tables are filled before
 * the superclass stores the rows and redraws, so that redraw already sees matching tables. A null
 * row list leaves all three empty, and both lookups then return 0.
 */
package com.kr4.kr4lib.adapters;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.widget.SectionIndexer;

import com.kr4.kr4lib.listrows.ListRow;

/**
 * A ListRowAdapter with fast-scroll sections: the first letters of the rows' sort names, in the
 * order the rows come (rows are not sorted here). Rows without a sort name fall under "#".
 */
public class SectionIndexedListRowAdapter extends ListRowAdapter implements SectionIndexer {
	private String[] sections=new String[0];
	private int[] sectionStarts=new int[0];
	private int[] sectionOfRow=new int[0];

	public SectionIndexedListRowAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public void setRows(List<ListRow> rows) {
		List<String> letters=new ArrayList<String>();
		List<Integer> starts=new ArrayList<Integer>();
		int count=rows==null ? 0 : rows.size();
		sectionOfRow=new int[count];
		for (int i=0; i<count; i++) {
			String name=rows.get(i).getSortName();
			String letter=(name==null || name.length()==0) ? "#" : name.substring(0,1).toUpperCase();
			// A letter seen before keeps its first section: sort names Bob, ann, Cy, al give
			// sections B, A, C and row sections 0, 1, 2, 1.
			int section=letters.indexOf(letter);
			if (section<0) {
				section=letters.size();
				letters.add(letter);
				starts.add(i);
			}
			sectionOfRow[i]=section;
		}
		sections=letters.toArray(new String[letters.size()]);
		sectionStarts=new int[starts.size()];
		for (int i=0; i<sectionStarts.length; i++) {
			sectionStarts[i]=starts.get(i);
		}
		super.setRows(rows);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionStarts.length==0) {
			return 0;
		}
		// An out-of-range section is clamped, so a negative one gives the first section's start
		// and a large one the last's.
		return sectionStarts[Math.max(0, Math.min(section, sectionStarts.length-1))];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (sectionOfRow.length==0) {
			return 0;
		}
		return sectionOfRow[Math.max(0, Math.min(position, sectionOfRow.length-1))];
	}
}
