package com.kr4.kr4lib.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kr4.kr4lib.R;

/**
 * A single line of text. Subclasses change the layout through getLayoutID; the layout must
 * hold a TextView with the id textRowText.
 */
public class TextRow implements ListRow {
	protected String title;

	public TextRow(String title) {
		this.title=title;
	}

	/**
	 * You can override to use your own layout.
	 */
	public int getLayoutID() {
		return R.layout.listrow_text_row;
	}

	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {

		View rowView=convertView;
		ViewHolder holder;

		// A recycled view is reused only if a TextRow built it from this same layout.
		if (rowView==null || !(rowView.getTag() instanceof ViewHolder)
				|| ((ViewHolder) rowView.getTag()).layoutID!=getLayoutID()) {
			rowView = activity.getLayoutInflater().inflate(getLayoutID(), null);
			holder = new ViewHolder();
			holder.layoutID=getLayoutID();
			holder.titleText=(TextView) rowView.findViewById(R.id.textRowText);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		holder.titleText.setText(title);
		return rowView;
	}

	static final class ViewHolder {
		int layoutID;
		TextView titleText;
	}

	@Override
	public String getSortName() {
		// Rows sort by their title text.
		return title;
	}
}
