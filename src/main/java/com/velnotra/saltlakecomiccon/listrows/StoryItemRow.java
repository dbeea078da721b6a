/*
 * Renders a news-story row: the shared logo and event name held by the application object, the
 * story's time and text, and an optional large image fetched by Picasso. Child views are looked up
 * once per inflated layout and cached in a ViewHolder tag. The large image is sized to the screen
 * width and skipped when the heap limit is small.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.simpleqrscanner.barcodescanner.DisplayUtils;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.squareup.picasso.Picasso;

public class StoryItemRow implements ListRow {
	StoryItem item;
	
	public StoryItemRow(StoryItem item) {
		this.item = item;
	}
	
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.listrow_story_item, null);
			holder = new ViewHolder();
			holder.storyTitle = (TextView)convertView.findViewById(R.id.storyTitle);
			holder.storyTime = (TextView)convertView.findViewById(R.id.storyTime);
			holder.thumbnailImage = (ImageView)convertView.findViewById(R.id.storyThumbnail);
			holder.storyImage = (ImageView)convertView.findViewById(R.id.storyImage);
			holder.storyText = (TextView)convertView.findViewById(R.id.storyText);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();

		// When the logo is null, the thumbnail keeps whatever bitmap it already had, including one
		// from a recycled row.
		Bitmap thumbnail = ((MainApplication)activity.getApplication()).logo_image;
		if (thumbnail != null)
			holder.thumbnailImage.setImageBitmap(thumbnail);
		holder.storyTitle.setText(((MainApplication) activity.getApplication()).event_name);
		holder.storyTime.setText(item.getTime());
		holder.storyText.setText(item.getText());

        Point res = DisplayUtils.getScreenResolution(activity);
        // Example: a 1080-pixel-wide screen gives width 1030 and height (int)(1030 * 0.666) = 685,
        // the box that centerCrop fills.
        int width = res.x - 50;
        int height = (int) (width * 0.666);

        boolean isSmallDevices = false;
        // maxMemory is in bytes and 1048576 is 1024 * 1024, so a 16777216-byte limit becomes 16
        // and marks a small device.
        float maxMem = Runtime.getRuntime().maxMemory()/1048576;
        if(maxMem < 24) //skip large images when the heap is under 24MB
            isSmallDevices = true;

		if(item.getLargeImageURL() != null && !item.getLargeImageURL().trim().equals("") && !isSmallDevices) {
            holder.storyImage.setVisibility(View.VISIBLE);
			Picasso.with(activity).load(item.getLargeImageURL()).resize(width, height).centerCrop().into(holder.storyImage);
		} else {
			// Cancelling matters on a recycled row, so a load still running for the previous story
			// does not fill the hidden image view.
			Picasso.with(activity).cancelRequest(holder.storyImage);
			holder.storyImage.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	final class ViewHolder {
		ImageView thumbnailImage;
		TextView storyTitle;
		TextView storyTime;
		TextView storyText;
		ImageView storyImage;
        ProgressBar spinner;
	}

	@Override
	public String getSortName() {
		return item.getName();
	}
}
