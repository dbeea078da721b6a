/*
 * A list row for one Exhibit, showing its name and booth, a favorites toggle label and a
 * show-on-map button. The label depends on whether DataStore already lists the exhibit among the
 * user's exhibits. The map button appears only when the selected event has a map. Both buttons
 * share one optional click listener and carry the Exhibit as their tag, so the listener can tell
 * which exhibit was tapped.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

public class ExhibitItemRow implements ListRow {
    private Exhibit item;
    private View.OnClickListener clickListener;

    public ExhibitItemRow(Exhibit item) {
        this.item = item;
    }

    @Override
    public View getView(Activity activity, int position,
                        View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listrow_exhibit_item, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) rowView.findViewById(R.id.exhibitName);
            viewHolder.locationText = (TextView) rowView.findViewById(R.id.locationText);
            viewHolder.showOnMapButton = rowView.findViewById(R.id.showOnMapButton);
            viewHolder.favoritesButton = (TextView) rowView.findViewById(R.id.addToFavoritesButton);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.nameText.setText(item.getName());
        holder.locationText.setText(item.getBooth());
        // The label is recomputed on each bind, so it follows the current contents of DataStore.
        if (DataStore.getInstance(activity).isItemInMyExhibits(item)) {
            holder.favoritesButton.setText("REMOVE FAVORITE");
        } else {
            holder.favoritesButton.setText("ADD TO FAVORITES");
        }

        // Storing the Exhibit as each button's tag lets one shared listener recover the tapped
        // row. Listener and tag are set only when a listener was supplied through
        // setClickListener.
        if (clickListener != null) {
            holder.showOnMapButton.setOnClickListener(clickListener);
            holder.showOnMapButton.setTag(item);
            holder.favoritesButton.setOnClickListener(clickListener);
            holder.favoritesButton.setTag(item);
        }

        if (EventConfiguration.getInstance(activity).getSelectedEvent().isHasMap()) {
            holder.showOnMapButton.setVisibility(View.VISIBLE);
        } else {
            holder.showOnMapButton.setVisibility(View.GONE);
        }

        return rowView;
    }

    final class ViewHolder {
        TextView nameText;
        TextView locationText;
        View showOnMapButton;
        TextView favoritesButton;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public String getSortName() {
        return item.getName();
    }
}
