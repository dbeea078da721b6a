package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

/**
 * Row view for one event: its icon, name and dates. It keeps the event's ID for click handlers.
 */
public class EventInfoBlurb extends LinearLayout {

    private ImageView iconView;
    private TextView nameText;
    private TextView dateText;
    private String eventID;

    public EventInfoBlurb(Context context) {
        super(context);

        View v = View.inflate(context, R.layout.view_event_info_blurb, this);
        iconView = (ImageView) v.findViewById(R.id.eventBlurbIcon);
        nameText = (TextView) v.findViewById(R.id.eventBlurbName);
        dateText = (TextView) v.findViewById(R.id.eventBlurbDate);
    }

    public void useWithEvent(Context context, EventInformation eventInfo) {
        // The event's own icon, or the app icon when the event has none.
        iconView.setImageResource(EventConfiguration.getInstance(context).getPlaceholderIcon(context, eventInfo.getEventID()));
        nameText.setText(eventInfo.getName());
        dateText.setText(eventInfo.getDate());

        eventID = eventInfo.getEventID();
    }

    public String getEventID() {
        return eventID;
    }
}
