/*
 * Shows a list of strings and returns the one tapped, echoing the caller's tag back with it.
 * getIntent packs the title, cancel label, values and current selection; onCreate unpacks them,
 * fills the list and scrolls to the current selection. A tap returns RESULT_OK with
 * SELECTED_VALUE, while the cancel label, Back, or a tap on an empty list returns RESULT_CANCELED.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.listrows.text.PickerTextRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = "TAG";
    public static final String CANCEL_TEXT = "CANCEL_TEXT";
    public static final String TITLE = "TITLE";
	public static final String VALUES = "VALUES";
	public static final String PICKER_TYPE = "PICKER_TYPE";
	public static final String SELECTED_VALUE = "SELECTED_VALUE";

	private String selectedValue;
	private Serializable tag;
	private ArrayList<String> values;
	private String pickerType;
    private String title;
    private String cancelText;

    private TextView pickerTitle;
    private ListView pickerListView;
	private TextView cancelButton;

	private ListRowAdapter listAdapter;

    /**
     * Same as the six-argument form, with "Cancel" as the cancel label.
     */
    public static Intent getIntent(Context context, Serializable tag, String title, ArrayList<String> values, String selectedValue) {
        return getIntent(context, tag, title, "Cancel", values, selectedValue);
    }
    /**
     * PICKER_TYPE is not set here; a caller that wants themed colours adds that extra to the
     * returned intent itself.
     */
    public static Intent getIntent(Context context, Serializable tag, String title, String cancelText, ArrayList<String> values, String selectedValue) {
		Intent intent = new Intent(context, PickerActivity.class);
		intent.putExtra(TAG, tag);
        intent.putExtra(TITLE, title);
        intent.putExtra(CANCEL_TEXT, cancelText);
		intent.putStringArrayListExtra(VALUES, values);
		intent.putExtra(SELECTED_VALUE, selectedValue);
		return intent;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		this.setContentView(R.layout.activity_picker);

		title = this.getIntent().getStringExtra(TITLE);
        cancelText = this.getIntent().getStringExtra(CANCEL_TEXT);
		values =  this.getIntent().getStringArrayListExtra(VALUES);
		selectedValue = this.getIntent().getStringExtra(SELECTED_VALUE);
		tag =  this.getIntent().getSerializableExtra(TAG);

		pickerTitle = (TextView) this.findViewById(R.id.pickerTitle);
		pickerListView = (ListView) this.findViewById(R.id.pickerListView);
        cancelButton = (TextView) this.findViewById(R.id.cancelButton);

		listAdapter = new ListRowAdapter(this);
		pickerListView.setAdapter(listAdapter);
		pickerListView.setOnItemClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(cancelText);

		pickerTitle.setText(title);

		pickerType =  this.getIntent().getStringExtra(PICKER_TYPE);

		this.setupListRows();
		if (pickerType != null)
			this.setupPickerType();
	}


	/**
	 * Looks up resources by names built from the type: for example, type "blue" gives the colour
	 * "blue_row" and the drawable "blue_button_background". getIdentifier returns 0 when no such
	 * resource exists, so a missing one leaves the default look.
	 */
	private void setupPickerType() {
		String identifier = pickerType + "_row";
        Resources res = getResources();
		int rowColor = res.getIdentifier(identifier,"color", this.getPackageName());
		identifier = pickerType + "_button_background";
		int backgroundDrawable = res.getIdentifier(identifier,"drawable", this.getPackageName());

		if (rowColor > 0)
			this.findViewById(R.id.pickerRoot).setBackgroundResource(rowColor);

		if (backgroundDrawable > 0)
			this.cancelButton.setBackgroundResource(backgroundDrawable);

	}

	/**
	 * One row per value in list order, so a row position is also an index into values. On
	 * duplicates indexOf picks the first; a selection absent from the list, or at index 0, causes
	 * no scroll.
	 */
	private void setupListRows() {
		List<ListRow> rows = new ArrayList<ListRow>();
		int selectedPosition = 0;

		if (values != null) {

			if(values.contains(selectedValue))
				selectedPosition = values.indexOf(selectedValue);

			for (String value : values) {
				rows.add(new PickerTextRow(value));
			}
		}

		// Posted, so the scroll runs after the first layout, when the rows and the list's height
		// are known.
		if(selectedPosition != 0) {
			final int position = selectedPosition;
			pickerListView.post(new Runnable() {
				@Override
				public void run() {
					// An offset of half the list height places the selected row near the middle,
					// and a duration of 0 makes the scroll immediate.
					pickerListView.smoothScrollToPositionFromTop(position, pickerListView.getHeight() / 2, 0);
				}
			});
		}
		
		listAdapter.setRows(rows);
	}

	/**
	 * The launch intent is reused as the result, so every extra it came with goes back, with
	 * SELECTED_VALUE replaced by the tapped value.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (values != null && values.size() > 0) {
			selectedValue = values.get(position);

			Intent intent = this.getIntent();
			intent.putExtra(SELECTED_VALUE, selectedValue);
			intent.putExtra(TAG, tag);
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else
			this.cancel();
	}

	private void cancel() {
		Intent intent = this.getIntent();
		intent.putExtra(TAG, tag);
		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = this.getIntent();
		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		this.cancel();
	}
}
