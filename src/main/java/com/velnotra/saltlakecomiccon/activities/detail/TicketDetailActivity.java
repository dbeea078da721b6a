/*
 * Shows the QR image of one stored ticket and lets the user delete it after confirming. The ticket
 * is picked by its position in TicketStore's list, taken from the "ticketIndex" extra, and the
 * same index is used again for the removal. The index must therefore be in range when the screen
 * opens, and the list must keep the same order until the ticket is deleted.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.store.TicketStore;

public class TicketDetailActivity extends DetailViewActivity implements View.OnClickListener{

	private static final String REQUEST_ID_FIND_ORDER = "REQUEST_ID_FIND_ORDER";
	private static final String TAG = "FindOrderActivity";
	
	private ImageView ticketImage;
	private Button deleteButton;

	private int ticketIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ticket_detail);

		ticketImage = (ImageView) findViewById(R.id.ticketImage);
		deleteButton = (Button) findViewById(R.id.deleteButton);

		deleteButton.setOnClickListener(this);
		

		// If the extra is missing, this defaults to 0, the first ticket.
		ticketIndex = getIntent().getIntExtra("ticketIndex",0);
		
		Ticket ticket = TicketStore.getInstance(this).getTickets().get(ticketIndex);
		
		ticketImage.setImageBitmap(ticket.getQRImage());

		setupHeader();
	}
	
	public void onClick(View v) {
		if(v == deleteButton){
			final TicketDetailActivity activity = this;
			AlertDialog.Builder adb=new AlertDialog.Builder(this);
	        adb.setTitle("Are you sure?");
	        adb.setMessage("Are you sure you want to remove this pass?  Make sure you have checked in first!").setCancelable(true)
	        		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	        			{
			                public void onClick(DialogInterface dialog, int id) {
			                	// The ticket is removed by index, then the screen closes so it no
			                	// longer shows a deleted ticket.
			                	TicketStore.getInstance(activity).removeTicket(ticketIndex, activity);
			                	finish();
			                }
	        			})
	        		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	        			{
			                // Cancel only closes the dialog and leaves the ticket in place.
			                public void onClick(DialogInterface dialog, int id) {
			                }
	        			});
	        AlertDialog ad=adb.create();
	        ad.show();
		}
	}



	@Override
	public String getTrackingName() {
		return "Ticket Detail";
	}

	@Override
	public void backClicked() {
		finish();
	}

}
