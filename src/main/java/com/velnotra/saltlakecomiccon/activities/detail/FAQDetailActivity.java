/*
 * Displays one FAQ entry's question and answer. The FAQ object arrives serialized in the launch
 * Intent's extras under "FAQ", and onCreate copies its two strings into the layout's text views
 * before setting up the header.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.FAQ;

public class FAQDetailActivity extends DetailViewActivity {

	private TextView questionText;
	private TextView answerText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_detail);
        
        // The extras must exist and hold a FAQ; otherwise the reads below fail.
        Bundle b = getIntent().getExtras();
        FAQ faq = (FAQ)b.getSerializable("FAQ");
        
        questionText = (TextView)findViewById(R.id.faqQuestion);
        answerText = (TextView)findViewById(R.id.faqAnswer);
        
        questionText.setText(faq.getQ());
        answerText.setText(faq.getA());
        
        setupHeader();
        
		
	}
	
	@Override
	public void backClicked() {
		finish();
	}
	
	@Override
	public String getTrackingName() {
		return "FAQDetail";
	}

}
