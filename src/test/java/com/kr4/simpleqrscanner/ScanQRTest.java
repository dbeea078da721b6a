package com.kr4.simpleqrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kr4.simpleqrscanner.zbar.ZBarScannerView;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanQRTest {

	@Test
	public void codeInACameraFrameBecomesTheScreensResult() throws Exception {
		ActivityController<ScanQRActivity> controller = Robolectric.buildActivity(ScanQRActivity.class,
				new Intent().putExtra("kept", "yes")).setup();
		ScanQRActivity activity = controller.get();
		ZBarScannerView scanner = (ZBarScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// An NV21 frame: the luminance plane (white, with the code drawn black), then chroma.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
		shadowOf(camera).invokePreviewCallback(frame.clone());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		BitMatrix code = new QRCodeWriter().encode("PASS-2539-0042", BarcodeFormat.QR_CODE, 300, 300);
		int left = (size.width - 300) / 2;
		int top = (size.height - 300) / 2;
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("PASS-2539-0042", shadow.getResultIntent().getStringExtra("QR"));
		assertEquals("yes", shadow.getResultIntent().getStringExtra("kept"));
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}
