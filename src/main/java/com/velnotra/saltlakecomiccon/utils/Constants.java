/*
 * Holds the shared base address for small media images.
 */
package com.velnotra.saltlakecomiccon.utils;

public class Constants {

	// GrowTix Media URL
	public final static String BASE_IMAGE_URL = "https://register.growtix.com/attachments/media/small";

}
