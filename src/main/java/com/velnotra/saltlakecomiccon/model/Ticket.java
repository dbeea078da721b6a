/*
 * Holds one ticket either as a QR code string or as a QR bitmap with a file name, and only the
 * bitmap constructors set the file name. The one-argument bitmap form builds the name from the
 * current millisecond time as "ticket_<millis>.png".
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;

public class Ticket {
	private String QRCode;
	private Bitmap QRImage;
	private String filename;

	public Ticket(String QRCode) {
		this.QRCode = QRCode;
	}
	public Ticket(Bitmap QRImage) {
		this.QRImage = QRImage;
		this.filename = "ticket_" + System.currentTimeMillis() + ".png";
	}
	public Ticket(Bitmap QRImage, String filename) {
		this.QRImage = QRImage;
		this.filename = filename;
	}

	public String getQRCode() {
		return QRCode;
	}

	public void setQRCode(String qRCode) {
		QRCode = qRCode;
	}

	public Bitmap getQRImage() {
		return QRImage;
	}

	public void setQRImage(Bitmap qRImage) {
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
