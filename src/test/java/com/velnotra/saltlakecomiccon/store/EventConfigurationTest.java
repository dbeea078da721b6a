/*
 * Reads the event configuration from the app's resources under Robolectric. It checks the selected
 * event's ID, name, data URL and image root, and that a key with no resource gives null.
 */
package com.velnotra.saltlakecomiccon.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventConfigurationTest {

	@Test
	public void readsTheSelectedEventFromTheResources() {
		Context context = RuntimeEnvironment.getApplication();
		EventConfiguration config = EventConfiguration.getInstance(context);

		// The data URL expected below ends in this same ID, so the two must change together.
		assertEquals("2539", config.getSelectedEventID());
		assertEquals("Example Comic Expo", config.getSelectedEvent().getName());
		assertEquals("https://tickets.example/mobileApp/newApp/2539", config.getSelectedEventDataURL());
		// The image root comes from eventImageRootURL_2539, not from a constant.
		assertEquals("https://tickets.example/attachments/media/med", config.getImageRootURL());
		// No eventNewsFeedURL_2539 resource: a missing key reads as null.
		assertNull(config.getNewsFeedURL());
	}
}
