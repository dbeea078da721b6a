/*
 * Shows the event's general information and its FAQ behind two tab buttons, with one of the two
 * views visible at a time. The info tab renders HTML from DataStore in a transparent WebView with
 * JavaScript off, while the FAQ tab is an expandable list backed by FaqAdapter. The selected tab
 * lives in currentTab, is saved across recreation and is applied by setupViews, which toggles
 * visibility and swaps highlight colors on the buttons.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.FaqAdapter;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class EventDetailsFragment extends Fragment implements View.OnClickListener {
    private static final int TAB_INFO = 0;
    private static final int TAB_FAQ = 1;
    /**
     * Defaults to the info tab on first creation.
     */
    private int currentTab = TAB_INFO;

    private TextView generalInfoButton;
    private TextView faqButton;
    private WebView infoWebView;
    private ExpandableListView faqListView;
    private FaqAdapter faqAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_event_details, container, false);
        generalInfoButton = (TextView) rootView.findViewById(R.id.generalInfoButton);
        faqButton = (TextView) rootView.findViewById(R.id.faqButton);
        infoWebView = (WebView) rootView.findViewById(R.id.infoWebView);
        faqListView = (ExpandableListView) rootView.findViewById(R.id.faqListView);

        generalInfoButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);

        faqAdapter = new FaqAdapter(getActivity());
        faqListView.setAdapter(faqAdapter);

        setupInfoWebView();

        // Restored before setupViews so a recreated screen reopens on the tab the user left.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("currentTab", TAB_INFO);
        }

        setupViews();

        return rootView;
    }

    private void setupInfoWebView() {
        String mime = "text/html";
        String encoding = "utf-8";
        String infoHtml = DataStore.getInstance(getActivity()).getInfoHTML();
        // The stored HTML is wrapped in a page with white text and transparent backgrounds so it
        // sits on the fragment's own background; null content becomes an empty body.
        String html = String.format("<html style=\"background-color:transparent\"><head></head><body style=\"color:white; font-family:HelveticaNeue-Light; font-weight: lighter; font-size:14px;background-color:transparent;\">%s</body></html>", infoHtml == null ? "" : infoHtml);
        infoWebView.setBackgroundColor(Color.TRANSPARENT);
        infoWebView.getSettings().setJavaScriptEnabled(false);
        // Loaded with a null base URL, so the page is rendered from the string alone.
        infoWebView.loadDataWithBaseURL(null,html,mime,encoding,null);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Key matches the one read back in onCreateView.
        state.putInt("currentTab", currentTab);
    }

    private void setupViews() {
        // The active tab's button takes the highlight colors and the other takes the off colors;
        // the two branches mirror each other.
        if (currentTab == TAB_INFO) {
            infoWebView.setVisibility(View.VISIBLE);
            faqListView.setVisibility(View.GONE);
            generalInfoButton.setBackgroundColor(getResources().getColor(R.color.highlight_color));
            generalInfoButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
            faqButton.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
            faqButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
        } else {
            infoWebView.setVisibility(View.GONE);
            faqListView.setVisibility(View.VISIBLE);
            generalInfoButton.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
            generalInfoButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
            faqButton.setBackgroundColor(getResources().getColor(R.color.highlight_color));
            faqButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
        }
    }

    @Override
    public void onClick(View view) {
        // Any click not from the FAQ button, including the info button, selects the info tab.
        if (view == faqButton) {
            currentTab = TAB_FAQ;
        } else {
            currentTab = TAB_INFO;
        }

        setupViews();
    }
}
