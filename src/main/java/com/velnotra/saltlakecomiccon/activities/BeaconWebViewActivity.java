/*
 * Full-screen web view for a beacon, fed by one of two intent extras. A URL is loaded directly;
 * HTML is loaded inline with JavaScript on, and links tapped in it open in another app. With
 * neither extra the activity finishes, and the close button also finishes it.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnotra.saltlakecomiccon.R;

public class BeaconWebViewActivity extends ActionBarActivity {

    private WebView webView;
    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_HTML = "WEB_HTML";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_web);

        webView = (WebView) findViewById(R.id.beaconWebView);

        String webURL = getIntent().getExtras().getString(WEB_URL);
        String webHTML = getIntent().getExtras().getString(WEB_HTML);
        // WEB_URL wins when both extras are present.
        if (webURL != null) {
            webView.loadUrl(webURL);
        } else if (webHTML != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadData(webHTML, "text/html", "utf-8");
            // Set only for inline HTML; each link tap becomes an ACTION_VIEW intent and returning
            // true keeps the web view from loading it itself.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // No app opens links of this kind, so the tap does nothing.
                    }
                    return true;
                }
            });
        }
        else
        {
            finish(); // shouldn't show this view if there isn't any data
        }

        findViewById(R.id.beaconCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Navigates away from the beacon page on pause, and onResume loads nothing back, so
        // returning shows this asset page instead of the beacon content.
        webView.loadUrl("file:///android_asset/nonexistent.html");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
