/*
 * A general list row with a title, an icon and an accessory image, configured through setters
 * before it is shown. The icon comes from iconURL via Picasso when one is set. Otherwise the row
 * uses iconBitmap, then iconResourceID, then the application's logo bitmap, in that order of
 * preference. Rows sort by title.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class IconRow implements ListRow {
	private String title, iconURL;
	private int iconResourceID;
	private boolean hideAccessory;
	private Bitmap iconBitmap;
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listrow_icon, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.iconRowThumbnail);
			viewHolder.text = (TextView) rowView.findViewById(R.id.iconRowText);
			viewHolder.accessory = (ImageView) rowView.findViewById(R.id.iconRowAccessory);
			rowView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.text.setText(title);

		// The heap limit is measured in megabytes. For example, a 20 MB limit gives 20 < 24, so
		// the icon is hidden and nothing is loaded.
		boolean lowMemory = (((double)Runtime.getRuntime().maxMemory() / 1048576) < 24);
		if (!lowMemory) {
			int placeholderIcon = EventConfiguration.getInstance(activity).getPlaceholderIcon(activity);

			if (iconURL == null || iconURL.trim().equals("")) {
				Picasso.with(activity).cancelRequest(holder.icon);
				// An iconResourceID of 0 means none was set, since an int field defaults to 0, so
				// the chain falls through to the logo.
				if (iconBitmap!=null) {
					holder.icon.setImageBitmap(iconBitmap);
				} else if (iconResourceID!=0) {
					holder.icon.setImageResource(iconResourceID);
				} else {
					// The view is cleared to transparent first, so if the logo bitmap is null, no
					// earlier row's icon remains.
					holder.icon.setImageResource(android.R.color.transparent);
					Bitmap image = ((MainApplication)activity.getApplication()).logo_image;
					if (image != null) {
						holder.icon.setImageBitmap(image);
					}
				}
			} else {
				// Remote icons are center-cropped to 150 by 150 and show the event's placeholder
				// until loaded.
				Picasso.with(activity).load(iconURL).placeholder(placeholderIcon).resize(150, 150).centerCrop().into(holder.icon);
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		
		// INVISIBLE, unlike GONE, keeps the accessory's space in the layout while hiding it.
		if (hideAccessory) {
			holder.accessory.setVisibility(View.INVISIBLE);
		} else {
			// default
			holder.accessory.setVisibility(View.VISIBLE);
		}
		
		return rowView;
	}

	final class ViewHolder {
		ImageView icon;
		TextView text;
		ImageView accessory;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public int getIconResourceID() {
		return iconResourceID;
	}

	public void setIconResourceID(int iconResourceID) {
		this.iconResourceID = iconResourceID;
	}

	public boolean isHideAccessory() {
		return hideAccessory;
	}

	public void setHideAccessory(boolean hideAccessory) {
		this.hideAccessory = hideAccessory;
	}
	
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	@Override
	public String getSortName() {
		return title;
	}
}
