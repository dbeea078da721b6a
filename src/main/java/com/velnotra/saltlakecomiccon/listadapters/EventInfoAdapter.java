/*
 * Adapts a list of EventInfo objects to rows showing each event's name, date and logo, reusing row
 * views the list hands back.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventInfoAdapter extends ArrayAdapter<EventInfo> {

    public EventInfoAdapter(Context context, ArrayList<EventInfo> events) {
        super(context, 0, events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        EventInfo event_info = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event_info, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.eventName);
        TextView date = (TextView) convertView.findViewById(R.id.event_date);
        ImageView logo = (ImageView) convertView.findViewById(R.id.image);
        // Populate the data into the template view using the data object
        tvName.setText(event_info.name);
        date.setText(event_info.date);
        // With no image path, any pending Picasso load for this recycled ImageView is cancelled so
        // that an earlier row's logo cannot land here later. The view is then cleared to
        // transparent.
        if (event_info.image_url == null) {
            Picasso.with(getContext()).cancelRequest(logo);
            logo.setImageResource(android.R.color.transparent);
        } else {
            // Clearing to transparent first keeps a recycled row from showing the previous event's
            // logo until the new one arrives.
            logo.setImageResource(android.R.color.transparent);
            Log.i("MAINACTIVITY", "https://register.growtix.com/attachments/media/small" + event_info.image_url);

            // The full address is built by appending image_url to a fixed base, the same string
            // logged on the line above.
            Picasso.with(getContext()).load("https://register.growtix.com/attachments/media/small" + event_info.image_url).into(logo);
        }

        return convertView;
    }
}
