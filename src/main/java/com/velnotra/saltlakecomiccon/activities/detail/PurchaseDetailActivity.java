/*
 * Opens the event's ticket purchase page in a WebView, under a header titled Purchase. The event
 * id passed through the static intent method selects the event style, whose slug completes the
 * registration page URL. The URL goes through ServerSetting.rewrite before it is loaded.
 * JavaScript and web storage are switched on, and followed links stay inside the WebView.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kr4.simplenetworking.ServerSetting;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public class PurchaseDetailActivity extends DetailViewActivity {

	DetailHeaderView detailHeader;
	
	String event_id; 
	EventStyle style;
	WebView purchaseWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		
		event_id = getIntent().getStringExtra("eventId");
		// The style must be found, because its slug is read below to build the URL.
		style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
		
		detailHeader = (DetailHeaderView)findViewById(R.id.headerView);
		
		setupHeader("Purchase");
        
        // back button click handler
        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        purchaseWebView = (WebView) findViewById(R.id.purchaseWebView);
        // Database, DOM storage and JavaScript are enabled so the registration page's scripts can
        // run and keep local data.
        purchaseWebView.getSettings().setDatabaseEnabled(true);
		purchaseWebView.getSettings().setAllowContentAccess(true);
        purchaseWebView.getSettings().setJavaScriptEnabled(true);
        purchaseWebView.getSettings().setDomStorageEnabled(true);
      
        
        // Returning false keeps every followed link inside this WebView instead of opening an
        // outside browser.
        purchaseWebView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	return false;
            }
            
        });
        
        // The slug is appended to the path as is, without URL encoding. The server setting, when
        // set, points the page at its server.
        purchaseWebView.loadUrl(ServerSetting.rewrite("https://register.growtix.com/e/"+style.slug));

	
	}

	
	@Override
	public String getTrackingName() {
		return "Purchase";
	}

	@Override
    public void backClicked() {
        finish();
    }


	/**
	 * The key "eventId" must match the one read in onCreate.
	 */
	public static Intent intent(Context context, String eventId) {
		Intent result = new Intent(context, PurchaseDetailActivity.class);
		
		result.putExtra("eventId",  eventId);
		
		return result;
	}
	
}
