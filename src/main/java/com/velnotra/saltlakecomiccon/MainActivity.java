/*
 * Acts as the loading screen: it works out which event is selected, makes sure that event's data
 * is current, then hands off to the dashboard. onCreate copies the selected event ID into the
 * DataStore static and the application object, and records any reminder's notification ID.
 * onResume either starts a JSON GET through the shared JSONNetworkLoader, with this activity as
 * listener, or goes straight on. A successful load is parsed into the DataStore on a background
 * task before the dashboard opens, and a failed one falls back to cached schedule data when there
 * is any.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.sdk.SystemRequirementsChecker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.lang.reflect.Type;
import java.util.Map;

public class MainActivity extends Activity implements JSONNetworkListener {

	private static final String REQUEST_ID_LOAD_DATA_PREFIX = "REQUEST_ID_LOAD_DATA_";
	private TextView loadingText;
	private View loadingSpinner;
	private static final String TAG = "MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, so extras without the key give 0 rather
		// than null, and the checks below treat 0 as no notification.
		Integer notificationID = extras == null ? null : extras.getInt("notificationID");
		String selectedEventID = extras == null ? null : extras.getString("selectedEventID");
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		// Push setup and cancelling the tapped notification both happen only when Play Services
		// reports success.
		if(resultCode == ConnectionResult.SUCCESS)
		{
	
			Utils.setupPushNotifications(this);
		
			if(notificationID != null && notificationID != 0)
			{
				// Removes the key from the extras, then cancels the posted notification with the
				// same ID.
				extras.remove("notificationID");
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(notificationID);
			}
				
		}

		// An event ID passed in the intent replaces the stored selection before it is read back
		// just below.
		if(selectedEventID != null){
			EventConfiguration.getInstance(this).setSelectedEventID(selectedEventID);
		}
		// This start names the selected event in both places, as the launcher's does.
		DataStore.currentEventID = EventConfiguration.getInstance(this).getSelectedEventID();
		((MainApplication)getApplication()).current_event_id = DataStore.currentEventID;
		// A reminder's item opens in My Schedule on its day when the schedule next shows.
		if(notificationID != null && notificationID != 0){
			DataStore.getInstance(this).setNotificationID(notificationID);
		}

		loadingText = (TextView)findViewById(R.id.loadingText);
		loadingSpinner = findViewById(R.id.loadingSpinner);
	}


	@Override
	protected void onResume() {
		super.onResume();
        SystemRequirementsChecker.checkWithDefaultDialogs(this);


		EventConfiguration.getInstance(this);


		loadingSpinner.setVisibility(View.VISIBLE);
		// A network load starts only when the store reports stale data; otherwise the dashboard
		// opens at once with no animation.
		if(DataStore.getInstance(this).needUpdate()){
			loadingText.setText("Loading, Please wait...");
			JSONNetworkLoader.getInstance().registerListener(this);
			String url = EventConfiguration.getInstance(this).getSelectedEventDataURL();
			Type type = new TypeToken<Map<String,Object>>(){}.getType();
			// The event ID follows a fixed prefix so JSONLoaded can strip the prefix and recover
			// it; event 2539 gives REQUEST_ID_LOAD_DATA_2539.
			String requestID = REQUEST_ID_LOAD_DATA_PREFIX + EventConfiguration.getInstance(this).getSelectedEventID();
			
			JSONNetworkLoader.getInstance().executeGet(getContainerTag(), requestID, url, type);
		}
		else{
			sendToDashboard(false);
		}
	}

	/**
	 * When animate is true the back stack above the dashboard is cleared with the normal
	 * transition; otherwise FLAG_ACTIVITY_NO_ANIMATION is added. finish() drops this loading
	 * screen, so Back does not return to it.
	 */
	private void sendToDashboard(boolean animate){
		Intent intent = new Intent(this, DashboardActivity.class);
		if(animate){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		startActivity(intent);
		finish();
	}


	@Override
	public String getContainerTag() {
		// Sent with each request as the container it belongs to.
		return TAG;
	}

	@Override
	public void JSONLoaded(String requestID, Object jsonObject) {

		// Process the loaded data on a background thread.
		
		final String eventID = requestID.substring(REQUEST_ID_LOAD_DATA_PREFIX.length());
		final Activity activity = this;
		
    	AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {

	        @Override
	        protected Void doInBackground(Object... params) {
	    		// Parses the response into the store for the event named in the request ID, off
	    		// the UI thread.
	    		DataStore.getInstance(activity,eventID).readDataResponse(activity, params[0], true);
	    		return null;
	        }
	        
	        @Override
	        protected void onPostExecute(Void result) {
	        	// onPostExecute runs on the UI thread, so the dashboard opens only after parsing
	        	// has finished.
	        	sendToDashboard(false);
	        }

    	};

    	task.execute(jsonObject);

	}

	@Override
	public void JSONError(String requestID, String errorResponse) {
		// A non-empty schedule already in the store can still be shown, so the failure becomes a
		// toast and the dashboard opens. Otherwise the user stays here with an error message and
		// the spinner hidden.
		if(DataStore.getInstance(this).getFullSchedule() != null && DataStore.getInstance(this).getFullSchedule().size() > 0){
			Toast.makeText(this, "Error updating data,  please check your connection", Toast.LENGTH_LONG).show();
			sendToDashboard(true);
		}
		else{
			loadingText.setText("Unable to load data, please check your internet connection and try again");
			loadingSpinner.setVisibility(View.GONE);
		}
	}


}
