/*
 * Compact row showing one ScheduleItem: a thumbnail, the upper-cased title, the date and time
 * range, and the location. useWithItem fills in the views and remembers the item's ID. The
 * thumbnail either loads through Picasso from the event's image root URL or falls back to the
 * application's logo bitmap.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class ScheduleItemBlurbView extends LinearLayout {

    private ImageView imageView;
    private TextView nameText;
    private TextView timeText;
    private TextView locationText;
    private String scheduleItemID;

    public ScheduleItemBlurbView(Context context) {
        this(context, null);
    }

    public ScheduleItemBlurbView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        View v = View.inflate(context, R.layout.view_schedule_blurb, this);

        // Outside the layout editor, the image shows the event's placeholder icon until
        // useWithItem is called.
        if(!isInEditMode()) {
            imageView = (ImageView) v.findViewById(R.id.scheduleItemThumb);
            nameText = (TextView) v.findViewById(R.id.scheduleEntryName);
            timeText = (TextView) v.findViewById(R.id.timeText);
            locationText = (TextView) v.findViewById(R.id.locationText);

            imageView.setImageResource(EventConfiguration.getInstance(context).getPlaceholderIcon(context));
        }

    }

    public void useWithItem(Context context, ScheduleItem scheduleItem) {
        useWithItem(context, scheduleItem, false);
    }
    public void useWithItem(Context context, ScheduleItem scheduleItem, boolean showDateTime) {
        // Is there an image?
        Picasso.with(context).cancelRequest(imageView);

        Bitmap logo_placeholder_bitmap = ((MainApplication)context.getApplicationContext()).logo_image;
        // Used as Picasso's placeholder while the image downloads, and as the fallback when the
        // logo bitmap is null.
        BitmapDrawable placeholderDrawable = new BitmapDrawable(logo_placeholder_bitmap);
        if (scheduleItem.getFullImagePath() != null) {

            // The item's image path is concatenated onto the root URL with no separator added.
            String imageURL = EventConfiguration.getInstance(context).getImageRootURL() + scheduleItem.getFullImagePath();

            // The downloaded image is scaled to 150 by 150 pixels and center-cropped to fill that
            // square.
            Picasso.with(context).load(imageURL)
                    .placeholder(placeholderDrawable)
                    .resize(150, 150)
                    .centerCrop()
                    .into(imageView);
        } else {
            Picasso.with(context).cancelRequest(imageView);
            if(logo_placeholder_bitmap!=null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(logo_placeholder_bitmap);
            } else {
                imageView.setImageDrawable(placeholderDrawable);
            }
        }

        // getTitle must not return null, since toUpperCase is called on it.
        nameText.setText(scheduleItem.getTitle().toUpperCase());
        // Builds text of the form "<start date> @ <start time>-<end time>".
        String dateTimeText = scheduleItem.getStartDateString() + " @ ";
        timeText.setText(dateTimeText + scheduleItem.getStartTime() + "-" + scheduleItem.getEndTime());
        locationText.setText(scheduleItem.getLocationName());



        // Kept so that callers can tell which item this row shows, through getScheduleItemID.
        scheduleItemID = scheduleItem.getID();
    }


    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public TextView getNameText() {
        return nameText;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public TextView getLocationText() {
        return locationText;
    }

    public void setLocationText(TextView locationText) {
        this.locationText = locationText;
    }

    public String getScheduleItemID() {
        return scheduleItemID;
    }

    public void setScheduleItemID(String scheduleItemID) {
        this.scheduleItemID = scheduleItemID;
    }

    public void setShowImage(boolean showImage) {
        if(showImage) {
            imageView.setVisibility(VISIBLE);
        }
        else {
            // GONE removes the image from the layout so the text takes its space; VISIBLE brings
            // it back.
            imageView.setVisibility(GONE);
        }
    }
}
