/*
 * Shows one credential, fetched from the server by the code passed in as Credential_QR, with its
 * name, a colour swatch and the products attached to it. The user can attach a product by scanning
 * its QR code, detach one by tapping its row, or forget the credential. Each server call registers
 * this activity with the shared JSONNetworkLoader, shows a blocking progress dialog and issues a
 * GET tagged with one of three request ids. JSONLoaded or JSONError then hides the dialog and
 * branches on that id. A successful lookup stores the credential in DataStore when its key is new,
 * and a successful add or remove starts a fresh lookup.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.kr4lib.listrows.TitleRow;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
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
import java.util.Map;

public class ManageCredentialDetail extends DetailViewActivity implements JSONNetworkListener, AdapterView.OnItemClickListener {
	/**
	 * Passed as the first argument of every executeGet call and also returned from
	 * getContainerTag.
	 */
	private static final String TAG = "ManageCredentialDetailActivity";
	String credentialQR;
	String event_id;
	DetailHeaderView detailHeader;
	/**
	 * Request code for the product scanner; only a RESULT_OK return with this code starts an add
	 * request.
	 */
	private static final int REQUEST_CODE_PRODUCT_SCAN = 9002;
	/**
	 * Holds the whole lookup reply. credential holds its nested Product map, and each entry of
	 * products holds both a Product map and an OrderProduct map.
	 */
	Map<String, Object> results;
	Map<String, Object> credential;
	List<Map<String, Object>> products;
	TextView no_products;
	/**
	 * These ids are sent with each GET, and JSONLoaded tells the replies apart by a prefix match
	 * on them.
	 */
	private static final String REQUEST_ID_QR_LOOKUP = "REQUEST_ID_QR_LOOKUP";
	private static final String REQUEST_ID_PRODUCT_ADD = "REQUEST_ID_PRODUCT_ADD";
	private static final String REQUEST_ID_PRODUCT_REMOVE = "REQUEST_ID_PRODUCT_REMOVE";
	TextView credentialName;
	View credentialColor;
	private ProgressDialog progressDialog;
	EventStyle style;
	private ListView productListView;
	private ListRowAdapter listAdapter;
	/**
	 * Code of the last scanned product, kept across recreation under LAST_QR.
	 */
	private String lastQR;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        Log.i("************", "MANAGE CREDENTIAL DETAIL ACTIVITY!!!!!!!!");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_credential_detail);
		event_id = getIntent().getStringExtra("eventId");
		// May be a full key or a short code; after the first successful lookup it is replaced by
		// the credential's key.
		credentialQR = getIntent().getStringExtra("Credential_QR");
		style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

		detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
		no_products = (TextView) findViewById(R.id.no_products);
		credentialName = (TextView) findViewById(R.id.credential_name);
		credentialColor = findViewById(R.id.credential_color);
		productListView = (ListView) findViewById(R.id.credential_product_list);


		setupHeader("Manage Credential");

		detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ManageCredentialDetail.this.finish();
			}
		});

		// Add product button
		Button scanButton = (Button) findViewById(R.id.add_product_button);
		// add button listener
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ScanQRActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PRODUCT_SCAN);
			}
		});

		// New credential button
		Button newCredentialButton = (Button) findViewById(R.id.new_credential_button);
		// add button listener
		newCredentialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Forgets the credential on this device only: it is removed from DataStore by its
				// current code, with no server call. The list screen then rebuilds its rows on
				// return.
				DataStore.getInstance(getApplicationContext()).removeCredential(credentialQR,getApplicationContext());
				ManageCredentialDetail.this.finish();
			}
		});




		// The screen stays empty behind the progress dialog until JSONLoaded or JSONError runs.
		lookUpCredential();

		listAdapter = new ListRowAdapter(this);
		productListView.setAdapter(listAdapter);
		productListView.setOnItemClickListener(this);

	}

	/**
	 * Each entry of products becomes a row titled with its Product name, in list order, so a row
	 * position equals the index into products used for removal. The empty message shows when
	 * products is null or empty.
	 */
	private void setupRows() {
		List<ListRow> listRows = new ArrayList<>();

		if (products != null) {
			for (Map<String, Object> map : products) {
				Map<String, Object> product_details = (Map<String, Object>) map.get("Product");
				Log.i("Product Details:", product_details.toString());

				listRows.add(new TitleRow(product_details.get("name").toString()));
			}
		}
		if (products != null && products.size() > 0) {
			no_products.setVisibility(View.GONE);
		} else {
			no_products.setVisibility(View.VISIBLE);
		}
		listAdapter.setRows(listRows);

	}

	/**
	 * Asks for confirmation first. On Yes, it sends the id from the tapped entry's OrderProduct
	 * map, not from the Product map whose name is shown in the row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Are you sure you want to remove this product from this credential?");

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, Remove",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showLoadingDialog();
						// position is final so the dialog callback can read it after this method
						// returns; it indexes the products list from the latest lookup.
						Map<String, Object> product_details = (Map<String, Object>) products.get(position).get("OrderProduct");
						JSONNetworkLoader.getInstance().registerListener(ManageCredentialDetail.this);
						String url = "https://register.events.example/RFID/mobile_remove_product/" + product_details.get("id") + "/";
						JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_PRODUCT_REMOVE, url);
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Keep It",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialog.show();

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan sends no request.
		if (requestCode == REQUEST_CODE_PRODUCT_SCAN && resultCode == RESULT_OK) {
			lastQR = data.getStringExtra("QR");
			Log.i("LAST QR:", lastQR);
			// Attaches the scanned product to this credential using the current credentialQR and
			// lastQR.
			lookProduct();
		}
	}


	@Override
	public String getTrackingName() {
		return "Manage Credential Detail";
	}

	@Override
	public void backClicked() {
		// RESULT_CANCELED is set here, but the list screen refreshes for request code 1 whatever
		// the result.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	public static Intent intent(Context context, String eventId) {
		Intent result = new Intent(context, ManageCredentialDetail.class);
		result.putExtra("eventId", eventId);
		return result;
	}

	/**
	 * Creates a new non-cancellable dialog on each call and keeps only the newest one in
	 * progressDialog, which is the one hideProgressDialog dismisses.
	 */
	private void showLoadingDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Loading");
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * The field is nulled after dismissing, so a second call before the next request does nothing.
	 */
	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void lookProduct() {

		showLoadingDialog();
		JSONNetworkLoader.getInstance().registerListener(this);
		// Both codes are URL-encoded so that characters such as slashes or spaces stay inside
		// their own path segment.
		String url = "https://register.events.example/RFID/mobile_add_product/" + Uri.encode(credentialQR) + "/" + Uri.encode(lastQR) + "/";
		JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_PRODUCT_ADD, url);
	}

	private void lookUpCredential() {
		// Clearing products first means the rows built later reflect only this reply.
		products = null;
		showLoadingDialog();
		JSONNetworkLoader.getInstance().registerListener(this);
		String url = "https://register.events.example/RFID/mobile_list_products/" + Uri.encode(credentialQR) + "/";
		JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_QR_LOOKUP, url);
	}

	@Override
	public void JSONLoaded(String requestID, Object jsonObject) {
		hideProgressDialog();

		if (requestID != null && requestID.startsWith(REQUEST_ID_PRODUCT_ADD)) {

			// Add and remove replies are read as a single number, where 1 means success. For
			// example, a reply of 0 shows the Sorry dialog and leaves the list unchanged.
			double result = (Double) jsonObject;

			if(result == 1) {

				AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
				alertDialog.setTitle("Success");
				alertDialog.setMessage("The product was added to your credential!");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
				// Reloads the credential so the new product appears; this opens a second progress
				// dialog while the success alert is still showing.
				lookUpCredential();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
				alertDialog.setTitle("Sorry");
				alertDialog.setMessage("The product could not be added.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
			}

		} else if (requestID != null && requestID.startsWith(REQUEST_ID_PRODUCT_REMOVE)) {

			double result = (Double) jsonObject;

			if(result == 1) {

				AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
				alertDialog.setTitle("Success");
				alertDialog.setMessage("The product was removed from this credential.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
				// Same reload as after an add, so the removed row disappears.
				lookUpCredential();

			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
				alertDialog.setTitle("Sorry");
				alertDialog.setMessage("The product could not be removed.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
			}

		// Lookup Credential
		} else if (requestID != null && requestID.startsWith(REQUEST_ID_QR_LOOKUP)) {

			// A lookup reply that is not a JSON object is ignored, leaving the screen as it was
			// with the dialog hidden.
			if (jsonObject instanceof Map) {
				results = (Map<String, Object>)jsonObject;
				// The display name sits at credential, then Product, then name, while key,
				// shortkey, color and products sit at the top level of the reply.
				credential = (Map<String, Object>)((Map<String, Object>)results.get("credential")).get("Product");
				credentialName.setText(credential.get("name").toString());

				Log.i("CREDENTIAL", credential.toString());
				String tmpColor = (String) results.get("color");

				Credential c = new Credential();
				c.setName(credential.get("name").toString());
				c.setKey(results.get("key").toString());
				c.setShortname(results.get("shortkey").toString());
				// A short code typed in finds the same credential: go on under its key, which is
				// the one stored, so that forgetting it removes it.
				credentialQR = c.getKey();

				// Credentials are compared by key only, so one reached through its short code is
				// stored just once.
				boolean DUPLICATE = false;
				// Check for duplicate and add if it doesn't yet exist!
				for(Credential cred : DataStore.getInstance(this).getCredentials()) {
					if(cred.getKey().equals(c.getKey())) {
						DUPLICATE = true;
					}
				}

				if(!DUPLICATE) {
					DataStore.getInstance(this).addCredential(c, getApplicationContext());
				}


				products = (List<Map<String, Object>>)results.get("products");
				Log.i("PRODUCTS","Total Products: " + products.size());

				// Maps the colour name to a swatch. Purple has no Color constant, so it is parsed
				// from hex, and any other name, such as orange, falls back to light grey.
				if(tmpColor.equals("white")) { credentialColor.setBackgroundColor(Color.WHITE); }
				else if (tmpColor.equals("purple")) { credentialColor.setBackgroundColor(Color.parseColor("#800080")); }
				else if (tmpColor.equals("green")) { credentialColor.setBackgroundColor(Color.GREEN); }
				else if (tmpColor.equals("red")) { credentialColor.setBackgroundColor(Color.RED); }
				else if (tmpColor.equals("yellow")) { credentialColor.setBackgroundColor(Color.YELLOW); }
				else if (tmpColor.equals("blue")) { credentialColor.setBackgroundColor(Color.BLUE); }
				else credentialColor.setBackgroundColor(Color.LTGRAY);

				setupRows();

			}

		}

	}

	/**
	 * Any failed request, including an add or a remove, shows the not-found message and closes the
	 * screen.
	 */
	@Override
	public void JSONError(String requestID, String result) {
		hideProgressDialog();
		Toast.makeText(getApplicationContext(), "Sorry, this credential was not found. Please try again.", Toast.LENGTH_LONG).show();
		finish();

	}

	@Override
	public void onBackPressed() {
		ManageCredentialDetail.this.finish();

	}

	/**
	 * Returns the same tag that every request is sent with.
	 */
	@Override
	public String getContainerTag() {
		return TAG;
	}

}
