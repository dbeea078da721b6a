package com.kr4.simpleqrscanner.zbar;

/**
 * A kind of barcode the scanner can read. Only QR codes are read.
 */
public class BarcodeFormat {
	public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");

	private final int id;
	private final String name;

	private BarcodeFormat(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The format with that id (64: QRCODE), or null.
	 */
	public static BarcodeFormat getFormatById(int id) {
		return id == QRCODE.id ? QRCODE : null;
	}

	public String getName() {
		return name;
	}
}
