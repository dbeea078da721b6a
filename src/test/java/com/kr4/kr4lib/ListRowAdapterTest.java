package com.kr4.kr4lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.kr4lib.listrows.TextRow;
import com.kr4.kr4lib.listrows.TitleRow;
import com.kr4.kr4lib.utils.KR4Utils;

@RunWith(RobolectricTestRunner.class)
public class ListRowAdapterTest {

	@Test
	public void rowsAreShownInOrderAndIndexedByFirstLetter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView listView = new ListView(activity);
		activity.setContentView(listView);
		SectionIndexedListRowAdapter adapter = new SectionIndexedListRowAdapter(activity);
		listView.setAdapter(adapter);

		List<ListRow> rows = new ArrayList<ListRow>();
		rows.add(new TitleRow("Badges"));
		rows.add(new TextRow("artists"));
		rows.add(new TextRow("Booths"));
		rows.add(new TextRow(null));
		rows.add(new TextRow(""));
		adapter.setRows(rows);
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 2000);

		assertEquals(5, listView.getChildCount());
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++) {
			shown[i] = ((TextView) listView.getChildAt(i).findViewById(R.id.textRowText)).getText().toString();
		}
		assertArrayEquals(new String[] {"Badges", "artists", "Booths"}, shown);
		assertEquals(rows.get(2), listView.getItemAtPosition(2));
		// A title row's view is not reused for a text row.
		assertNotSame(listView.getChildAt(0), adapter.getView(1, listView.getChildAt(0), listView));

		assertArrayEquals(new Object[] {"B", "A", "#"}, adapter.getSections());
		assertEquals(1, adapter.getPositionForSection(1));
		assertEquals(3, adapter.getPositionForSection(2));
		assertEquals(0, adapter.getSectionForPosition(2));
		assertEquals(2, adapter.getSectionForPosition(4));
	}

	@Test
	public void ordinalSuffixes() {
		int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 30, 101, 111, 112};
		String[] suffixes = {"st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd", "th", "st", "th", "th"};
		for (int i = 0; i < days.length; i++) {
			assertEquals("day " + days[i], suffixes[i], KR4Utils.getOrdinalSuffix(days[i]));
		}
	}
}
