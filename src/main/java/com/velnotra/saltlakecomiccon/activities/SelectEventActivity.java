/*
 * Shows the events passed in the "eventList" extra and returns the tapped event's event_id to the
 * caller as an activity result. Callers build the launch Intent with intent(), which stores the
 * list under the same key that onCreate and onItemClick read back. A tap sets RESULT_OK with the
 * id under SELECTED_EVENT_ID and closes the screen. The cancel button finishes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.listadapters.EventInfoAdapter;
import com.velnotra.saltlakecomiccon.model.EventInfo;

import java.util.ArrayList;

public class SelectEventActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ListView eventList;
    /**
     * Extra key under which onItemClick puts the chosen event_id in the result Intent.
     */
    public static final String SELECTED_EVENT_ID = "SELECTED_EVENT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event);

        eventList = (ListView) findViewById(R.id.listView);

        ArrayAdapter<EventInfo> adapter = new EventInfoAdapter(this, (ArrayList<EventInfo>) getIntent().getSerializableExtra("eventList"));
        eventList.setAdapter(adapter);

        eventList.setOnItemClickListener(this);

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The "eventList" key must match the key that onCreate and onItemClick read.
     */
    public static Intent intent(Context context, ArrayList<EventInfo> eventList) {
        Intent result = new Intent(context, SelectEventActivity.class);
        result.putExtra("eventList", eventList);
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is read again from the Intent, and the tapped position is used as an index into
        // the same list the adapter was built from.
        String eventId = ((ArrayList<EventInfo>) getIntent().getSerializableExtra("eventList")).get(position).event_id;
        Intent intent = new Intent();
        intent.putExtra(SELECTED_EVENT_ID, eventId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
