/*
 * A list row showing a Guest's first and last name beside a photo. The photo is loaded by Picasso
 * from the event's image root plus the guest's image path, center-cropped to 150 by 150, with the
 * application's logo bitmap as placeholder. With no path, the logo is shown directly. When the
 * maximum heap is under 24 MB, the photo is hidden. Rows sort by guest ID.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class GuestIconRow implements ListRow {
    private Guest guest;

    public GuestIconRow(Guest guest) {
        this.guest = guest;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(Activity activity, int position,
                        View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.listrow_guest_icon, null);
            // configure view holder
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iconRowThumbnail);
            holder.icon.setImageResource(0);
            holder.text = (TextView) convertView.findViewById(R.id.iconRowText);
            holder.subText = (TextView) convertView.findViewById(R.id.guestIconRowSubtext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clearing the image on reuse as well as on creation keeps the previous guest's photo
            // from showing while the new one loads.
            holder.icon.setImageResource(0);
        }

        Bitmap img = ((MainApplication) activity.getApplication()).logo_image;
        BitmapDrawable placeholder = new BitmapDrawable(img);

        holder.icon.setImageBitmap(null);
        holder.text.setText(guest.getFirstName());
        holder.subText.setText(guest.getLastName());
        // maxMemory is in bytes and 1048576 bytes make a megabyte. A 16 MB heap gives 16 < 24 and
        // counts as low memory, while a 64 MB heap does not.
        boolean lowMemory = (((double)Runtime.getRuntime().maxMemory() / 1048576) < 24);
        if (!lowMemory) {
            // Cancelling first means a load started for an earlier guest in this recycled view
            // cannot finish here afterwards.
            Picasso.with(activity).cancelRequest(holder.icon);
            String imagePath = guest.getFullImagePath();
            // A null path gives a null URL rather than the root alone, which sends the row to the
            // logo branch below.
            String imageURL = (imagePath == null) ? null : EventConfiguration.getInstance(activity).getImageRootURL() + imagePath;
            if (imageURL == null || imageURL.trim().equals("")) {
                holder.icon.setImageResource(0);
                if (img != null) {
                    holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.icon.setImageBitmap(img);
                }
            } else {
                Picasso.with(activity).load(imageURL).placeholder(placeholder).resize(150, 150).centerCrop().into(holder.icon);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    final class ViewHolder {
        ImageView icon;
        TextView text;
        TextView subText;
    }

    @Override
    public String getSortName() {
        // Returns an empty string when the guest or its ID is null, so sorting never receives
        // null.
        return (guest == null) ? "" : ((guest.getId() == null) ? "" : guest.getId());
    }
}
