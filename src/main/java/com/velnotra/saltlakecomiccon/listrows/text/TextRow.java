/*
 * Renders one line of text with an optional right-hand accessory image, and serves as the base for
 * row types that differ only in layout. getView asks needNewView whether to inflate getLayoutID(),
 * caches the title and accessory views in a ViewHolder tag, then sets the text and the accessory's
 * visibility.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;

public class TextRow implements ListRow {
	protected String title;
	protected boolean showRightAccessory;
	
	public TextRow(String title) {
		this(title,false);
	}
	
	public TextRow(String title, boolean showRightAccessory) {
		this.title=title;
		this.showRightAccessory=showRightAccessory;
	}
	
	/**
	 * You can override to use your own layout (you'll probably want to override needNewView if you do)
	 */
	public int getLayoutID() {
		return R.layout.listrow_text;
	}
	
	/**
	 * if your layout is shared w/ multiple row types override this and add the instance check.
	 */
	public boolean needNewView(View convertView) {
		return (convertView==null  || !(convertView.getTag() instanceof TextRow));
	}

	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {

		View rowView=convertView;
        ViewHolder holder;
        
         // When needNewView returns false, the reused view's tag must be a ViewHolder, or the cast
         // below throws ClassCastException.
         if (needNewView(rowView)) {
		    LayoutInflater inflater = activity.getLayoutInflater();
		    rowView = inflater.inflate(getLayoutID(), null);
		    holder = new ViewHolder();
		    holder.titleText=(TextView) rowView.findViewById(R.id.textRowText);
		    holder.accessory=(ImageView) rowView.findViewById(R.id.accessoryImage);
		    rowView.setTag(holder);
        } else {
		    holder = (ViewHolder) rowView.getTag();
		}

		holder.titleText.setText(title);
		// findViewById returns null when the chosen layout has no accessoryImage view, so layouts
		// without one still work; visibility is set both ways because a recycled view may keep the
		// other state.
		if (holder.accessory!=null && showRightAccessory) {
			holder.accessory.setVisibility(View.VISIBLE);
		} else if (holder.accessory!=null) {
			holder.accessory.setVisibility(View.GONE);
		}
		return rowView;
	}
	
	final class ViewHolder {
		TextView titleText;
		ImageView accessory;
	}

	@Override
	public String getSortName() {
		return title;
	}
}
