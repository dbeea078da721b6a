/*
 * Keeps saved tickets in memory and on disk, each as its own QR image file, with a comma-separated
 * list of those file names in ticket_list.txt. The single instance loads both when first created.
 * Adding or removing a ticket changes the image file first, then rewrites the list.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketStore {

	private static TicketStore instance = null;

	public static TicketStore getInstance(Context context)
	{
		if (instance == null) {
			instance = new TicketStore(context);
		}
		return instance;
	}

	private List<Ticket> tickets;

	private TicketStore(Context context)
	{
		loadTicketsFromDisk(context);
	}

	public void addTicket(Ticket t, Context context)
	{
		tickets.add(t);
		writeTicketToDisk(t, context);
		writeTicketListToDisk(context);
	}

	public void removeTicket(int ticketIndex, Context context) {
		// An out-of-range index throws here, before any file or the list is changed.
		Ticket ticket = tickets.get(ticketIndex);
		FileUtil.deleteFile(ticket.getFilename(), context);
		tickets.remove(ticketIndex);
		writeTicketListToDisk(context);
	}

	private void writeTicketListToDisk(Context context) {
		String allTicketsAsAString = null;
		for (Ticket t : tickets) {
			if (allTicketsAsAString == null) {
				allTicketsAsAString = t.getFilename();
			} else {
				// Names are joined with commas, so a name containing a comma would split in two on
				// the next load.
				allTicketsAsAString = allTicketsAsAString + "," + t.getFilename();
			}
		}
		// With no tickets left, the list file is deleted rather than written empty.
		if (allTicketsAsAString == null) {
			FileUtil.deleteFile("ticket_list.txt", context);
		} else {
			FileUtil.writeStringToDisk("ticket_list.txt", context, allTicketsAsAString);
		}
	}

	private void loadTicketsFromDisk(Context context) {
		tickets = new ArrayList<Ticket>();
		String allTicketsAsAString = FileUtil.readStringFileFromDisk("ticket_list.txt", context);
		if (allTicketsAsAString != null) {
			String[] ticketFileNames = allTicketsAsAString.split(",");
			for (String filename : ticketFileNames) {
				byte[] bytes = FileUtil.readBytesFromFile(filename, context);
				// Names whose file is missing or does not decode are dropped from memory, but the
				// list file keeps them until the next add or remove.
				if (bytes != null) {
					Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bmp != null) {
						Ticket t = new Ticket(bmp, filename);
						tickets.add(t);
					}
				}
			}
		}
	}

	private void writeTicketToDisk(Ticket t, Context context) {
		FileUtil.writeBitmapToDisk(t.getFilename(), context, t.getQRImage());
	}

	public List<Ticket> getTickets() {
		return tickets;
	}

	/**
	 * Replaces the in-memory list only; nothing is written to disk.
	 */
	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

	public boolean containsTicket(Bitmap qrImage) {
		// Bitmap.sameAs compares size, configuration and pixels and needs API level 12, so on
		// older devices this always answers false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			for (Ticket t : tickets) {
				if (t.getQRImage().sameAs(qrImage)) {
					return true;
				}
			}
		}
		return false;
	}

}
