package com.kr4.simpleqrscanner.zbar;

import java.io.IOException;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.kr4.simpleqrscanner.R;

/**
 * A camera preview with a viewfinder that reads QR codes. startCamera opens the camera and
 * decodes each preview frame (NV21) with ZXing; the first code found goes to the ResultHandler
 * on the main thread, and the view stops reading until the camera is started again.
 */
public class ZBarScannerView extends FrameLayout {
	private static final String TAG = "ZBarScannerView";

	public interface ResultHandler {
		void handleResult(Result rawResult);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();
	private final Paint paint = new Paint();
	private final SurfaceView preview;
	private boolean surfaceReady;
	private Camera camera;
	private Camera.Size previewSize;
	private ResultHandler resultHandler;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera frameCamera) {
			final String contents = decode(data);
			if (contents == null || camera == null) {
				return;
			}
			camera.setPreviewCallback(null);
			final ResultHandler handler = resultHandler;
			// Posted, so the handler may stop the camera outside the camera's callback.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						handler.handleResult(new Result(contents, BarcodeFormat.QRCODE));
					}
				}
			});
		}
	};

	public ZBarScannerView(Context context) {
		super(context);
		preview = new SurfaceView(context);
		preview.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
				showPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceReady = false;
			}
		});
		addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * Opens the back camera and starts reading its frames. Without a camera nothing happens.
	 */
	public void startCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera not available", e);
		}
		if (camera == null) {
			return;
		}
		previewSize = camera.getParameters().getPreviewSize();
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		camera.setDisplayOrientation(portrait ? 90 : 0);
		camera.setPreviewCallback(previewCallback);
		showPreview();
		camera.startPreview();
	}

	public void stopCamera() {
		if (camera == null) {
			return;
		}
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void showPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(preview.getHolder());
		} catch (IOException e) {
			Log.e(TAG, "No preview display", e);
		}
	}

	/**
	 * The text of the QR code in an NV21 frame (its first width*height bytes are the
	 * luminance), or null.
	 */
	private String decode(byte[] data) {
		if (previewSize == null || data == null || data.length < previewSize.width * previewSize.height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * Draws the viewfinder over the preview: a dimmed mask around a centred square, its border,
	 * and a laser line across its middle.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 5 / 8;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		float density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * density);
		paint.setColor(getResources().getColor(R.color.viewfinder_border));
		canvas.drawRect(frame, paint);

		paint.setStrokeWidth(2 * density);
		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		canvas.drawLine(frame.left, frame.centerY(), frame.right, frame.centerY(), paint);
	}
}
