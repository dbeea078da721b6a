/*
 * Shows a web page inside a detail screen whose header is tinted with an event's colour. A caller
 * builds the launch Intent with the static intent method, which stores the event id, page URL and
 * title as extras. onCreate reads them back under the same keys, colours and titles the header,
 * and wires its back button. It then configures the WebView and loads the URL.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public class CustomViewActivity extends DetailViewActivity {

	DetailHeaderView detailHeader;
	String customTitle;
	String customURL;
	String event_id; 
	EventStyle style;
	WebView customWebView;
	private ProgressBar spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_view);
		
		
		event_id = getIntent().getStringExtra("eventId");
		// The style must be found for this id, because its primaryColor is read below without a
		// check.
		style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
		
		
		
		detailHeader = (DetailHeaderView)findViewById(R.id.headerView);
		
		customTitle = getIntent().getStringExtra("customTitle");
		customURL = getIntent().getStringExtra("customURL");
		
		// The header is coloured before setupHeader runs, so the title is drawn on the event's
		// colour.
		detailHeader.setBackgroundColor(style.primaryColor);
		setupHeader(customTitle);
		// back button click handler
		detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	
		
		
		customWebView = (WebView) findViewById(R.id.customWebView);
		// JavaScript, DOM storage and database storage are switched on so script-driven pages can
		// run and keep local data.
		customWebView.getSettings().setDatabaseEnabled(true);
		customWebView.getSettings().setAllowContentAccess(true);
		customWebView.getSettings().setJavaScriptEnabled(true);
		customWebView.getSettings().setDomStorageEnabled(true);

		
		// Returning false from shouldOverrideUrlLoading lets this WebView load every followed link
		// itself instead of passing it to another app.
		customWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

		});
		
		customWebView.loadUrl(this.customURL);

	
	}

	private void showLoadingView() {
		spinner.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingView() {
		spinner.setVisibility(View.GONE);
	}
	
	@Override
	public String getTrackingName() {
		return "CustomView";
	}



	/**
	 * The header's back action closes the screen, just as the back button listener set in onCreate
	 * does.
	 */
	@Override
	public void backClicked() {
		finish();
	}
	
	/**
	 * The keys written here must match those read in onCreate: eventId, customURL and customTitle.
	 */
	public static Intent intent(Context context, String eventId, String customURL, String customTitle) {
		Intent result = new Intent(context, CustomViewActivity.class);
		
		result.putExtra("eventId",  eventId);
		result.putExtra("customURL", customURL);
		result.putExtra("customTitle", customTitle);
		
		return result;
	}
	

}
