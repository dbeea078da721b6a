/*
 * A TextRow that draws its title with the guest-stripe layout and asks for a fresh view unless the
 * recycled view's tag is a GuestStripeTextRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class GuestStripeTextRow extends TextRow {

	public GuestStripeTextRow(String title) {
		super(title);
	}
	
	public int getLayoutID() {
		return R.layout.listrow_guest_stripe;
	}
	
	@Override
	public boolean needNewView(View convertView) {
		return (convertView==null  || !(convertView.getTag() instanceof GuestStripeTextRow));
	}
}
