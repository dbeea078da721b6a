/*
 * Shows one news story's HTML content in a transparent WebView with the action bar hidden. The
 * story is picked from DataStore's news list by the index passed in the Intent. It is wrapped in a
 * page that sets white text and the font styling, then loaded with JavaScript turned off.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class NewsDetailActivity extends ActionBarActivity {

    private int newsItemIndex;
	private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        
    	// The index defaults to 0 when the extra is missing, which selects the first story.
    	newsItemIndex = getIntent().getIntExtra("newsItemIndex", 0);
        StoryItem newsItem = DataStore.getInstance(this).getNews().get(newsItemIndex);
        
        setContentView(R.layout.activity_news_detail);
        webView = (WebView)findViewById(R.id.newsWebView);
        
        String mime = "text/html";
        String encoding = "utf-8";
        String infoHtml = newsItem.getContent();
        // Null content becomes an empty body instead of the text null.
        String html = String.format("<html style=\"background-color:transparent\"><head></head><body style=\"color:white; font-family:HelveticaNeue-Light; font-weight: lighter; font-size:14px;background-color:transparent;\">%s</body></html>", infoHtml != null ? infoHtml : "");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(false);
        // Loading with a null base URL passes the HTML through as is.
        webView.loadDataWithBaseURL(null,html,mime,encoding,null);
    	
    }
    
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow the menu key
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		// Keys other than the menu key keep their default handling, including back.
		return super.onKeyDown(keyCode, event);
	}
	
}
