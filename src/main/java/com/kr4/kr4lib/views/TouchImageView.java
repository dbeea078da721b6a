package com.kr4.kr4lib.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its whole image, zooms by pinch or double tap and pans while zoomed.
 * canScrollHorizontally tells a pager (ExtendedViewPager) whether a drag should pan the image.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private Matrix matrix;
	private float fitScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in: back to the whole image; otherwise zoom in on the tapped point.
				float zoom = getZoom();
				zoomBy((zoom > 1.01f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleDetector.isInProgress()) {
					matrix.postTranslate(-distanceX, -distanceY);
					keepImageInView();
				}
				return true;
			}
		});
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * True while the image is zoomed and has more of itself off the view on that side
	 * (direction < 0: left, > 0: right).
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF bounds = getImageBounds();
		if (bounds == null) {
			return false;
		}
		if (direction < 0) {
			return bounds.left < -0.5f;
		}
		return bounds.right > getWidth() + 0.5f;
	}

	/**
	 * Shows the whole image centred (zoom 1). Called from the super constructor before the
	 * matrix exists, hence the check.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getZoom() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X] / fitScale;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getImageBounds() == null) {
			return;
		}
		float zoom = getZoom();
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		matrix.postScale(target / zoom, target / zoom, focusX, focusY);
		keepImageInView();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
	 * edges from coming inside the view.
	 */
	private void keepImageInView() {
		RectF bounds = getImageBounds();
		if (bounds == null) {
			return;
		}
		matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
				correction(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float correction(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private RectF getImageBounds() {
		Drawable drawable = getDrawable();
		if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0) {
			return null;
		}
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		return bounds;
	}
}
