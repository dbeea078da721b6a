/*
 * Shows a feature article as white HTML text on a transparent WebView, with a header image above
 * it. onCreate reads the content, image path and title from the Intent and renders the HTML at
 * once. The image load waits for the first layout pass, when the ImageView has a real width to
 * size the download to. The image path is joined to the event's image root URL before Picasso
 * fetches it.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class FeatureDetailActivity extends DetailViewActivity {
	
	private WebView featureContent;
	private ImageView featureImage;
	private String content;
	private String imagePath;
    private String titleText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_detail);
        
        featureContent = (WebView)findViewById(R.id.featureContent);
        featureImage = (ImageView)findViewById(R.id.featureImage);
        
        content = getIntent().getStringExtra("content");
        imagePath = getIntent().getStringExtra("imagePath");
        titleText = getIntent().getStringExtra("titleText");
        
        setWebViewContent();
        // This listener runs once: getWidth() returns 0 before layout, so loading earlier would
        // resize the image to width 0. The listener removes itself before loading, so later layout
        // passes do not fetch the image again.
        featureImage.getViewTreeObserver().addOnGlobalLayoutListener(
        		new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						//NB Included such checking because deprecated method is called
				        // if SDK_INT < 16.
				        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				            featureImage.getViewTreeObserver()
				            		.removeGlobalOnLayoutListener(this);
				        } else {
				        	featureImage.getViewTreeObserver()
				        			.removeOnGlobalLayoutListener(this);
				        }
				        loadImage();
					}
				});
        
        setupHeader("FEATURES");
	}
    
    private void setWebViewContent() {
    	// A transparent background lets the activity's background show behind the text.
    	// setLayerType is only called from API 11, where it exists.
    	featureContent.setBackgroundColor(Color.TRANSPARENT);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	featureContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
    	
    	featureContent.setWebViewClient(new WebViewClient() {
            // The background and layer type are applied again once the page has finished loading.
            @Override
            public void onPageFinished(WebView view, String url) {
            	featureContent.setBackgroundColor(Color.TRANSPARENT);
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			    	featureContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				}
            }
        });
    	
    	// titleText becomes the h3 heading and content follows it as raw HTML. Both are inserted
    	// unescaped, and a null value prints as the text null.
    	String info = String.format("<html><head><style type=\"text/css\">body {font-family: \"Helvetica Neue\"; font-size: 13px;}</style><title></title></head><body text=\"#FFFFFF\"><h3>%s</h3>%s</body></html>", titleText, content);
    	
    	// loadData would need '#' and '%' encoded; with a base URL the HTML is taken as is.
    	featureContent.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
    }
    
    private void loadImage() {
    	String imagePathURL = imagePath;
		// The root URL is prefixed only when a path exists; a null path stays null and is passed
		// to Picasso unchanged.
		if (imagePath != null) {
			imagePathURL = EventConfiguration.getInstance(this).getImageRootURL() + imagePathURL;
		}
		
		// A target height of 0 lets Picasso keep the aspect ratio while it scales to the view's
		// width.
		Picasso.with(this).load(imagePathURL).resize(featureImage.getWidth(), 0).into(featureImage);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
	public void backClicked() {
		finish();
	}

	@Override
	public String getTrackingName() {
		return "FeatureDetail";
	}

}
