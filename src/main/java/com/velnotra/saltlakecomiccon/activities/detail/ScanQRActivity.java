/*
 * Scans a QR code with the camera and returns its text to the caller. The scanner view is created
 * in onCreate. The camera runs only between onResume and onPause, and this activity registers as
 * the result handler each time it resumes. On the first decoded result, the contents go back under
 * the extra "QR" with RESULT_OK, and the activity closes.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.kr4.simpleqrscanner.zbar.BarcodeFormat;
import com.kr4.simpleqrscanner.zbar.Result;
import com.kr4.simpleqrscanner.zbar.ZBarScannerView;

import java.util.ArrayList;
import java.util.List;

public class ScanQRActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {
    private static final String TAG = "ScanTicketActivity";
    private ZBarScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setupScannerView();
    }

    public void setupScannerView() {
        mScannerView = new ZBarScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QRCODE);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera so that a code decoded immediately still has a
        // receiver.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped on every pause so it is not held while this screen is hidden.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, rawResult.getContents());
        Log.v(TAG, rawResult.getBarcodeFormat().getName());

        // The launching Intent is reused as the result, so the caller gets back its own extras
        // plus "QR".
        Intent intent = getIntent();
        intent.putExtra("QR", rawResult.getContents());
        setResult(RESULT_OK, intent);
        finish();
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow the menu key
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		// Keys other than the menu key, including back, keep their default behaviour, and back
		// closes the scanner without setting a result.
		return super.onKeyDown(keyCode, event);
	}
}
