/*
 * A list row showing a single image from a URL. Picasso scales it to the width given at
 * construction, and a height of 0 lets the height follow the image's aspect ratio.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.squareup.picasso.Picasso;

public class HomeFragmentRow implements ListRow {
	private String imageURL;
	private int width;
	
	public HomeFragmentRow(String imageURL, int width) {
		this.imageURL = imageURL;
		this.width = width;
	}

	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listrow_home_fragment, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) rowView.findViewById(R.id.homeFragmentRowImage);
			rowView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		// Both branches first cancel any pending load on the recycled ImageView, so an image
		// requested for an earlier row cannot arrive after this one is bound. A null or blank URL
		// then leaves the view empty.
		if (imageURL == null || imageURL.trim().equals("")) {
			Picasso.with(activity).cancelRequest(holder.image);
			holder.image.setImageDrawable(null);
		} else {
			Picasso.with(activity).cancelRequest(holder.image);
			Picasso.with(activity).load(imageURL).resize(width, 0).into(holder.image);
		}
		
		return rowView;
	}

	final class ViewHolder {
		ImageView image;
    }
	
	@Override
	public String getSortName() {
		// Every row returns the same empty sort name.
		return "";
	}
}
