package com.kr4.simpleqrscanner.zbar;

/**
 * A code found by the scanner: its text and its format.
 */
public class Result {
	private final String contents;
	private final BarcodeFormat barcodeFormat;

	Result(String contents, BarcodeFormat barcodeFormat) {
		this.contents = contents;
		this.barcodeFormat = barcodeFormat;
	}

	public String getContents() {
		return contents;
	}

	public BarcodeFormat getBarcodeFormat() {
		return barcodeFormat;
	}
}
