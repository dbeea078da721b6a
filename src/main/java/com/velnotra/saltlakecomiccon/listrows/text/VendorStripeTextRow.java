/*
 * A TextRow that draws its title with the vendor-stripe layout and asks for a fresh view unless
 * the recycled view's tag is a VendorStripeTextRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class VendorStripeTextRow extends TextRow {

	public VendorStripeTextRow(String title) {
		super(title);
	}
	
	public int getLayoutID() {
		return R.layout.listrow_vendor_stripe;
	}
	
	@Override
	public boolean needNewView(View convertView) {
		return (convertView==null  || !(convertView.getTag() instanceof VendorStripeTextRow));
	}
}
