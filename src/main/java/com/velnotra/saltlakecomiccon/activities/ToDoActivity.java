/*
 * Shows the to-do items held by DataStore as a list of title rows. The user can add an item
 * through a slide-in form or remove one by tapping its row. onCreate reads the event id from the
 * extra that intent() sets, binds the views and builds the rows. Each change goes through
 * DataStore.addOrRemoveItemInToDo, after which setupRows redraws the list and the empty-state
 * label from getMyToDo, and saveToDo writes the list out. animateShowView and animateHideView
 * share the showAnimation and hideAnimation fields, so a new slide cancels the opposite one still
 * running and a repeat of the same one is ignored.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.kr4lib.listrows.TitleRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ToDoActivity extends DetailViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView noteListView;

	private View noteForm;
	private View addNoteOpen;
	private View addNoteClose;
	private EditText noteText;
	private ImageView noteImage;
	private View takePhoto;
	private View saveNote;
	private View discardNote;
	private View noteDetail;
	private ImageView noteDetailImage;
	private TextView noteDetailText;
	private View deleteNote;

	private ListRowAdapter listAdapter;

	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Index into getMyToDo of the note shown in the detail view, with -1 meaning none; the end of
	 * every hide animation resets it to -1.
	 */
	private int selectedNoteIndex;

	/**
	 * Cleared together with noteImage whenever the form is saved or discarded.
	 */
	private Bitmap noteBitmap;
	private TextView noToDoItems;

	String event_id;
	DetailHeaderView detailHeader;
	EventStyle style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("************", "TODO ACTIVITY!!!!!!!!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_do);
		
		// event_id comes from the "eventId" extra that intent() puts; it picks the EventStyle here
		// and tags each new note in onClick.
		event_id = getIntent().getStringExtra("eventId");
		style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
		detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
		noToDoItems = (TextView) findViewById(R.id.noToDoItems);
		setupHeader("To Do");
		
		// The header's own back button finishes the activity directly, the same as backClicked.
		detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});

		noteListView = (ListView)findViewById(R.id.noteList);

		noteForm = findViewById(R.id.noteForm);
		addNoteOpen = findViewById(R.id.addNoteOpen);
		addNoteClose = findViewById(R.id.addNoteClose);
		noteText = (EditText)findViewById(R.id.noteText);
		noteImage = (ImageView)findViewById(R.id.noteImage);
		takePhoto = findViewById(R.id.takePhoto);
		saveNote = findViewById(R.id.saveNote);
		discardNote = findViewById(R.id.discardNote);

		addNoteOpen.setOnClickListener(this);
		addNoteClose.setOnClickListener(this);
		saveNote.setOnClickListener(this);
		discardNote.setOnClickListener(this);

		// The photo button stays hidden and the form starts collapsed until addNoteOpen slides it
		// in.
		takePhoto.setVisibility(View.GONE);
		noteForm.setVisibility(View.GONE);

		// setupRows must run after the adapter is attached and noToDoItems is bound, because it
		// fills the one and toggles the other.
		listAdapter = new ListRowAdapter(this);
		noteListView.setAdapter(listAdapter);
		noteListView.setOnItemClickListener(this);
		setupRows();
	}
	
	/**
	 * Rebuilds every row from DataStore's current getMyToDo list in list order, so a row's
	 * position equals the item's index, which onItemClick relies on. A null list gives no rows.
	 * The empty label shows when the list is null or has zero items and hides from one item up.
	 */
	private void setupRows() {
		List<ListRow> listRows = new ArrayList<ListRow>();
		
		List<ToDo> toDoRows = DataStore.getInstance(this).getMyToDo();
		
		if (toDoRows != null) {
			for (ToDo note : toDoRows) {
				listRows.add(new TitleRow(note.getText()));
			}
		}
		
		if (DataStore.getInstance(this).getMyToDo() != null && DataStore.getInstance(this).getMyToDo().size()>=1)
			noToDoItems.setVisibility(View.GONE);
		else
			noToDoItems.setVisibility(View.VISIBLE);
		listAdapter.setRows(listRows);
	}

	/**
	 * Does nothing while a show is running or the view is already visible. A pending hide is
	 * cancelled first. The view is made visible before slide_in starts so there is something to
	 * animate, and showAnimation is cleared at the end so the next show can run.
	 */
	private void animateShowView(final View view){
		if (showAnimation == null && view.getVisibility() != View.VISIBLE) {
			if (hideAnimation != null) {
				hideAnimation.cancel();
				hideAnimation = null;
			}
			view.setVisibility(View.VISIBLE);
			showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					showAnimation = null;
				}
			});
			view.startAnimation(showAnimation);
		}
	}

	/**
	 * The soft keyboard is hidden on every call, even when no animation starts. A running show is
	 * cancelled first. The view stays visible during slide_out and is set to GONE only in
	 * onAnimationEnd, which also clears hideAnimation and resets selectedNoteIndex.
	 */
	private void animateHideView(final View view){
		hideKeyboard();
		if (hideAnimation == null && view.getVisibility() != View.GONE) {
			if (showAnimation != null) {
				showAnimation.cancel();
				showAnimation = null;
			}
			hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
					hideAnimation = null;
					selectedNoteIndex = -1; 
				}
			});
			view.startAnimation(hideAnimation);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addNoteOpen) {
			animateShowView(noteForm);
		} else if (v == addNoteClose) {
			animateHideView(noteForm);
		} else if (v == saveNote) {
			// The text is read here, before the field is cleared a few lines below.
			String text = noteText.getText().toString();

			animateHideView(noteForm);
			
			ToDo newNote = new ToDo();
			newNote.setEventID(event_id);
			newNote.setText(text);
			// The id is a random value from 100 to 80000 inclusive: nextInt(79901) yields 0 to
			// 79900, and adding 100 shifts that range up.
			Random generator = new Random();
			int id = generator.nextInt(79901) + 100;
			newNote.setId(id);
			// The new note goes through addOrRemoveItemInToDo, the same call a row tap uses,
			// before the form fields are reset.
			DataStore.getInstance(this).addOrRemoveItemInToDo(newNote, this);
			noteBitmap = null;
			noteText.setText("");
			noteImage.setImageBitmap(null);
			
			//update the Listrows
			setupRows();
			//save the note into local memory
			DataStore.getInstance(this).saveToDo(this);
		} else if (v == discardNote) {
			// Discarding only resets the form and hides it; DataStore is not touched, so nothing
			// is saved.
			noteBitmap = null;
			noteImage.setImageBitmap(null);
			noteText.setText("");
			animateHideView(noteForm);
		} else if (v == deleteNote && selectedNoteIndex != -1) {
			animateHideView(noteDetail);
			selectedNoteIndex = -1;
			setupRows();
		} else if (v == noteDetail && noteDetailImage.getVisibility() == View.VISIBLE) {
			DataStore.getInstance(this).addOrRemoveItemInToDo(DataStore.getInstance(this).getMyToDo().get(selectedNoteIndex), this);
			//save the file again
			DataStore.getInstance(this).saveToDo(this);
			setupRows();
		}
	}

	@Override public String getTrackingName() { return "To Do"; }

	@Override
	public void backClicked() {
		finish();
	}
	
	/**
	 * Builds the launch intent; the "eventId" extra set here is the one onCreate reads.
	 */
	public static Intent intent(Context context, String eventId) {
		Intent intent = new Intent(context, ToDoActivity.class);
		intent.putExtra("eventId", eventId);
		return intent;
	}


	/**
	 * Back first collapses an open form instead of leaving. During the slide-out the form is still
	 * VISIBLE, so a second back is ignored by animateHideView, and the activity finishes only once
	 * the form is GONE.
	 */
	@Override
	public void onBackPressed() {
		if (noteForm.getVisibility() == View.VISIBLE) {
			animateHideView(noteForm);
		}
		else {
			finish();
		}
	}

	/**
	 * position is used directly as an index into getMyToDo, which holds because setupRows adds one
	 * row per item in list order. Rebuilding the rows afterwards keeps later taps matched to their
	 * items.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// tapping a row toggles that item out of the to-do list
		DataStore.getInstance(this).addOrRemoveItemInToDo(DataStore.getInstance(this).getMyToDo().get(position), this);
		//save the file again
		DataStore.getInstance(this).saveToDo(this);
		setupRows();
	}

	/**
	 * Asks the input method service to close the soft keyboard for the window that holds noteText;
	 * animateHideView calls this on every hide.
	 */
	private void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
	}
	
	/**
	 * Settings and menu key presses are consumed by returning true, so they never reach the
	 * superclass; every other key is passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_SETTINGS) { return true; }
	    if (keyCode == KeyEvent.KEYCODE_MENU) { return true; }

	    return super.onKeyDown(keyCode, event);
	}

}
