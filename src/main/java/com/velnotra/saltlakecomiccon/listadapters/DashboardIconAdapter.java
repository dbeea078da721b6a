/*
 * Fills a grid of dashboard tiles, one per DashboardButton. Each tile gets a title and either a
 * remote custom icon or a bundled drawable, on a background in the event style's secondary color.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.DashboardButton;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DashboardIconAdapter extends ArrayAdapter<DashboardButton> {
    EventStyle style;

    public DashboardIconAdapter(Context context, List<DashboardButton> buttons, EventStyle passedStyle) {
        super(context, 0, buttons);
        style = passedStyle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DashboardButton button = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_dashboard, parent, false);
        }

        TextView iconTitle = (TextView) convertView.findViewById(R.id.title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

        iconTitle.setText(button.name);

        // A non-empty custom_icon is loaded by Picasso as an image location. Otherwise icon_id
        // picks a packaged drawable by name.
        if (button.custom_icon != null && !button.custom_icon.equals("")) {
            Picasso.with(getContext()).load(button.custom_icon).into(icon);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // The drawable is looked up by name at run time. For example, an icon_id of 7 looks
            // for the drawable named set_1_7 in this app's package, and getIdentifier returns 0
            // when no such drawable exists.
            int id = getContext().getResources().getIdentifier("@drawable/set_1_" + button.icon_id, "drawable", getContext().getPackageName());
            // A recycled tile may still have a custom icon loading.
            Picasso.with(getContext()).cancelRequest(icon);
            icon.setImageResource(id);
        }

        icon.setBackgroundColor(style.secondaryColor);
        return convertView;
    }
}
