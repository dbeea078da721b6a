/*
 * Lists the credentials kept in DataStore and opens a detail screen for one of them. A credential
 * can be chosen by tapping a row, scanning a QR code, or typing its code into a dialog. All three
 * paths end in loadCredential, which starts ManageCredentialDetail with request code 1. When that
 * screen returns, onActivityResult rebuilds the list from DataStore, because the detail screen may
 * have stored or removed a credential. The last scanned value is kept across recreation through
 * the saved instance state.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.kr4lib.listrows.TitleRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

import java.util.ArrayList;
import java.util.List;

public class ManageCredentialActivity extends DetailViewActivity implements AdapterView.OnItemClickListener  {

	/**
	 * Request code for the scanner launch; onActivityResult reads a scanned value only when the
	 * result carries this code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_ORDER_SCAN = 9001;
	String event_id;
	DetailHeaderView detailHeader;
	List<Credential> credentials;
	EventStyle style;
	private TextView no_credentials;
	private ListView credentialListView;
	private ListRowAdapter listAdapter;
	/**
	 * Last value returned by the scanner, saved under LAST_QR so that it survives activity
	 * recreation.
	 */
	private String lastQR;
	private String enteredCode = "";


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        Log.i("************", "MANAGE CREDENTIAL ACTIVITY!!!!!!!!");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_credential);
		event_id = getIntent().getStringExtra("eventId");
		style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

		detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
		no_credentials = (TextView) findViewById(R.id.no_credentials);

		setupHeader("Add & Manage Credentials");

		detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ManageCredentialActivity.this.finish();

			}
		});

        // If this is pre Marshmallow skip the permission check!
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Check Camera Permissions!
            String[] perms = {android.Manifest.permission.CAMERA};
            int permsRequestCode = 200;
            // Camera access is requested at run time on API 23 and above;
            // onRequestPermissionsResult below takes no action on the answer.
            requestPermissions(perms, permsRequestCode);
        }

		// Scan Button!
		Button scanButton = (Button) findViewById(R.id.scan_QR_Button);
		// add button listener
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ScanQRActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ORDER_SCAN);
			}
		});

		Button manualEntry = (Button) findViewById(R.id.enter_Code_button);
		// add button listener
		manualEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ManageCredentialActivity.this);
				builder.setTitle("Enter the Code on your Credential:");

				// Set up the input
				final EditText input = new EditText(ManageCredentialActivity.this);
				// The field shows capital letters by default, but the text is passed on exactly as
				// typed, including when it is empty.
				input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				builder.setView(input);

				// Set up the buttons
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed code is kept in enteredCode and opened the same way as a
						// scanned one.
						enteredCode = input.getText().toString();
						loadCredential(enteredCode);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				builder.show();;
			}
		});

		//Product List
		credentialListView = (ListView) findViewById(R.id.credential_list);
		listAdapter = new ListRowAdapter(this);
		credentialListView.setAdapter(listAdapter);
		credentialListView.setOnItemClickListener(this);

		// Rows come only from what DataStore already holds; this screen makes no network call.
		setupRows();



	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped position indexes DataStore directly. This relies on setupRows having built
		// one row per credential, in the order that getCredentials returns them.
		Credential c = DataStore.getInstance(this).getCredentialAtIndex(position);

		if(c != null) {
			// Reopens the credential by its stored key, which is the value the detail screen
			// stores after a lookup.
			loadCredential(c.getKey().toString());
		}

	}

	/**
	 * Rebuilds every row from DataStore, one title per credential in the form "name - shortname".
	 * The fetched list is kept in credentials, and the empty message shows when that list is null
	 * or has no entries.
	 */
	private void setupRows() {
		List<ListRow> listRows = new ArrayList<>();

		credentials = DataStore.getInstance(this).getCredentials();

		if (credentials != null) {
			for (Credential p : credentials) {

				listRows.add(new TitleRow(p.getName() + " - " + p.getShortname()));

			}
		}
		if (credentials != null && credentials.size() > 0) {
			no_credentials.setVisibility(View.GONE);
		} else {
			no_credentials.setVisibility(View.VISIBLE);
		}
			listAdapter.setRows(listRows);

	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("LAST_QR", lastQR);
	}

	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		lastQR = inState.getString("LAST_QR");
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves lastQR unchanged and opens nothing.
		if (requestCode == REQUEST_CODE_ORDER_SCAN && resultCode == RESULT_OK) {
			lastQR = data.getStringExtra("QR");
			Log.i("LAST QR:", lastQR);
			loadCredential(lastQR);
		}
		// Request code 1 is the detail screen started by loadCredential. Rows are refreshed
		// whatever its result code, since that screen may have added or forgotten a credential.
		if (requestCode == 1) {

			setupRows();

		}
		}



	@Override
	public String getTrackingName() {
		return "Manage Credential";
	}

	@Override
	public void backClicked() {
		finish();
	}

	/**
	 * Builds a launch intent that carries the event id, which onCreate reads for the style lookup.
	 */
	public static Intent intent(Context context, String eventId) {
		Intent result = new Intent(context, ManageCredentialActivity.class);
		result.putExtra("eventId", eventId);
		return result;
	}

	/**
	 * The detail screen receives the code as Credential_QR and is started with request code 1, so
	 * its return triggers the refresh in onActivityResult.
	 */
	public void loadCredential(String QRValue) {
				Intent i = new Intent(this, ManageCredentialDetail.class);
				i.putExtra("Credential_QR", QRValue);
				startActivityForResult(i, 1);
	}

	@Override
	public void onBackPressed() {
		ManageCredentialActivity.this.finish();

	}

}
