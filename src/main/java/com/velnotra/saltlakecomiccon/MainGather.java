/*
 * Splash screen that picks an event and hands the choice to LoadShowData. Each resume selects a
 * fixed event ID at once. The button path opens SelectEventActivity over a list fetched
 * asynchronously with Retrofit, and the picked ID comes back through onActivityResult. eventList
 * and attempted_view_before_load are shared by the click handler and the fetch callback, so a tap
 * made while the list is still empty is replayed once the response arrives.
 */
package com.velnotra.saltlakecomiccon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;

import com.estimote.sdk.SystemRequirementsChecker;
import com.kr4.simplenetworking.ServerSetting;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.api.EventListAPI;
import com.velnotra.saltlakecomiccon.model.EventInfo;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MainGather extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "MainGatherActivity";
    /**
     * Base address of the event-list service, passed through ServerSetting.rewrite before use.
     */
    private static final String BASE_URL = ServerSetting.rewrite("https://events.example");


    /**
     * Matched in onActivityResult to tell the event picker's result apart from others.
     */
    public static final int SELECT_EVENT_REQUEST_CODE = 5000;

    private Button selectEventButton;
    private MediaController mediaControls;

    /**
     * Null until fetchEventList runs, which replaces it with an empty list that the async callback
     * then fills.
     */
    ArrayList<EventInfo> eventList;
    SharedPreferences prefs ;

    /**
     * Set by a tap that arrives while the list is empty; the fetch callback clears it and opens
     * the picker itself.
     */
    public Boolean attempted_view_before_load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gather_splash);

        Utils.setupPushNotifications(this);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 for a missing key, so 0 rather than null means there is no notification
        // to cancel.
        Integer notificationID = extras == null ? null : extras.getInt("notificationID");
        String selectedEventID = extras == null ? null : extras.getString("selectedEventID");

                if(notificationID != null && notificationID != 0)
        {
            extras.remove("notificationID");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationID);
        }


        selectEventButton = (Button) findViewById(R.id.select_event_button);
        selectEventButton.setOnClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        SystemRequirementsChecker.checkWithDefaultDialogs(this);

        // Runs on every resume, so each return to this screen hands off straight to LoadShowData
        // for event 2539.
        eventSelected("2539");// single-event build: the event ID is hardcoded
    }

    private void fetchEventList() {
        eventList = new ArrayList<EventInfo>();

        // Gson converts the JSON body into a list of maps, one map per event.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EventListAPI.GatherInterface service = retrofit.create(EventListAPI.GatherInterface.class);

        Call<List<Map<String,Object>>> call = service.getEventList();

        call.enqueue(new retrofit.Callback<List<Map<String, Object>>>() {
            @Override
            public void onResponse(Response<List<Map<String, Object>>> response, Retrofit retrofit) {
                Map<String, Object> rowData;

                // Each row map becomes an EventInfo and is appended in the order the server sent
                // it.
                for (int i = 0; i < response.body().size(); i++) {
                    rowData = response.body().get(i);

                    EventInfo eventInfo = new EventInfo(rowData);
                    eventList.add(eventInfo);

                }
                // Replays a tap made before the list arrived, once only, because the flag is reset
                // first.
                if(attempted_view_before_load){
                    attempted_view_before_load = false;
                    sendToEventList();

                }
                Log.i("MAINACTIVITY",eventList.toString());

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });

    }

    private void sendToEventList() {

        // Hands the picker the list as it stands now.
        startActivityForResult(SelectEventActivity.intent(this, eventList), SELECT_EVENT_REQUEST_CODE);

    }

    @Override
    public void onClick(View view){
        // A tap is ignored while the list is null. While the list is empty, the tap is remembered
        // for the fetch callback, and a toast asks the user to wait.
        if(view == selectEventButton && eventList != null){
            if(eventList.size() > 0){
                startActivityForResult(SelectEventActivity.intent(this, eventList), SELECT_EVENT_REQUEST_CODE);
            }
            else{
                attempted_view_before_load = true;
                Toast.makeText(this, "Loading event list, please wait...", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_EVENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen event under SELECTED_EVENT_ID; other result codes
                // are ignored.
                String selectedEventID = data.getStringExtra("SELECTED_EVENT_ID");
                eventSelected(selectedEventID);
            }
        }
    }

    public void eventSelected (String event_id)
    {
        // Sets the shared current event ID before LoadShowData starts.
        DataStore.currentEventID = event_id;

        // Both branches start LoadShowData with the same event ID.
        if(LoadShowData.needToLoadData(this)){
            Intent i = new Intent(LoadShowData.intent(this,event_id));
            startActivity(i);

        }
        else{
            Intent i = new Intent(LoadShowData.intent(this,event_id));
            startActivity(i);
        }
    }

}
