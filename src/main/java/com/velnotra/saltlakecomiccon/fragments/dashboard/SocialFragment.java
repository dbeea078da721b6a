/*
 * Shows a list of stories fetched over the network for the selected event, plus buttons that open
 * the event's social pages in a browser. onCreateView wires the views, builds the StoryAdapter and
 * starts a GET through the shared JSONNetworkLoader. The loader answers through JSONLoaded or
 * JSONError, which pass the response to facebookStore and switch between the list and the error
 * view. Callbacks reach this fragment only between onResume and onPause, while it is registered
 * with the loader.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.StoryAdapter;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.FacebookStore;
import com.velnotra.saltlakecomiccon.store.StoryItemStore;

import java.lang.reflect.Type;
import java.util.Map;

public class SocialFragment extends Fragment implements JSONNetworkListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = "SOCIAL_FRAGMENT";

	private ListView storyListView;
	private ProgressBar spinner;
	private View errorContainer;

	private int selectedTab;

	private TextView flickrButton, youtubeButton, twitterButton, instagramButton;

	/**
	 * Holds the parsed stories. JSONLoaded fills it, and showStories and JSONError read it to
	 * decide what to display.
	 */
	private StoryItemStore facebookStore;

	private StoryAdapter storyAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_social, container,
				false);
		storyListView = (ListView) rootView.findViewById(R.id.buzzListView);
		spinner = (ProgressBar) rootView.findViewById(R.id.spinner);
		errorContainer = rootView.findViewById(R.id.errorContainer);

		flickrButton = (TextView) rootView.findViewById(R.id.flickrButton);
		youtubeButton = (TextView) rootView.findViewById(R.id.youtubeButton);
		twitterButton = (TextView) rootView.findViewById(R.id.twitterButton);
		instagramButton = (TextView) rootView
				.findViewById(R.id.instagramButton);

		flickrButton.setOnClickListener(this);
		youtubeButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);

		storyAdapter = new StoryAdapter(getActivity());
		storyListView.setAdapter(storyAdapter);
		storyListView.setOnItemClickListener(this);

		facebookStore = FacebookStore.getInstance(getActivity());

		showSelectedStore();

		// A social button stays only when the selected event has a URL for that service. A null
		// URL sets it to GONE, so it takes no space in the layout.
		EventInformation eventInfo = EventConfiguration.getInstance(
				getActivity()).getSelectedEvent();
		if (eventInfo.getFlickrURL() == null) {
			flickrButton.setVisibility(View.GONE);
		}
		if (eventInfo.getYoutubeURL() == null) {
			youtubeButton.setVisibility(View.GONE);
		}
		if (eventInfo.getTwitterURL() == null) {
			twitterButton.setVisibility(View.GONE);
		}
		if (eventInfo.getInstagramURL() == null) {
			instagramButton.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by identity against the four button fields. The link is read
		// from EventConfiguration at click time, not from the EventInformation checked in
		// onCreateView.
		if (v == flickrButton) {
			startBrowserIntentWithURL(EventConfiguration.getInstance(
					getActivity()).getFlickrLink());
		} else if (v == youtubeButton) {
			startBrowserIntentWithURL(EventConfiguration.getInstance(
					getActivity()).getYoutubeLink());
		} else if (v == twitterButton) {
			startBrowserIntentWithURL(EventConfiguration.getInstance(
					getActivity()).getTwitterLink());
		} else if (v == instagramButton) {
			startBrowserIntentWithURL(EventConfiguration.getInstance(
					getActivity()).getInstagramLink());
		}
	}

	private void startBrowserIntentWithURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	private void showSelectedStore() {
		loadStories();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here and registering in onResume keeps loader callbacks away from this
		// fragment's views while it is paused.
		JSONNetworkLoader.getInstance().unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		JSONNetworkLoader.getInstance().registerListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedTab", selectedTab);
		super.onSaveInstanceState(outState);
	}

	private void loadStories() {
		showLoadingView();
		// The anonymous TypeToken subclass captures the generic type Map<String, Object>, so the
		// loader parses the response into a generic key-value map.
		Type type = new TypeToken<Map<String, Object>>() {
		}.getType();
		JSONNetworkLoader.getInstance().executeGet(getContainerTag(),
				facebookStore.getRequestID(), facebookStore.getRequestURL(),
				type);
	}

	private void showStories() {
		storyListView.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);

		storyAdapter.setStoryItems(facebookStore.getStoryItems());
	}

	private void showErrorView() {
		storyListView.setVisibility(View.GONE);
		errorContainer.setVisibility(View.VISIBLE);
	}

	private void showLoadingView() {
		spinner.setVisibility(View.VISIBLE);
	}

	private void hideLoadingView() {
		spinner.setVisibility(View.GONE);
	}

	@Override
	public String getContainerTag() {
		return TAG;
	}

	@Override
	public void JSONLoaded(String requestID, Object jsonObject) {
		hideLoadingView();
		// The store must parse the response before showStories reads its items, so this order has
		// to stay.
		facebookStore.readStoriesFromNetworkResponse(jsonObject);
		showStories();
	}

	@Override
	public void JSONError(String requestID, String result) {
		hideLoadingView();
		// On failure, stories loaded earlier are still shown if the store has any. Only a null or
		// empty list leads to the error view. For example, a failed request after ten stories were
		// loaded keeps those ten on screen.
		if (!(facebookStore.getStoryItems() == null || facebookStore
				.getStoryItems().size() == 0)) {
			showStories();
		} else {
			showErrorView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StoryItem item = (StoryItem) parent.getItemAtPosition(position);
		String url = item.getStoryURL();
		// A null, empty or whitespace-only URL such as " " trims to an empty string, and the tap
		// is ignored.
		if (url == null || url.trim().equals("")) {
			return;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
}
