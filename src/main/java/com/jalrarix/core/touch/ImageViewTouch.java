package com.jalrarix.core.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView showing a bitmap fitted to the view (base matrix) times the user's zoom and pan
 * (supp matrix). Scales are relative to the fitted size; touches are left to the parent.
 */
public class ImageViewTouch extends ImageView {

	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	public float mMinZoom = 1f;
	public float mMaxZoom = 4f;
	public float mBaseZoom = 1f;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private Runnable mOnLayout;

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayout;
		if (r != null) {
			mOnLayout = null;
			r.run();
		}
	}

	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		setImageBitmap(bitmap);
		mBitmapDisplayed.bitmap = bitmap;
		if (getWidth() <= 0) {
			mOnLayout = new Runnable() {
				@Override
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		mBaseMatrix.reset();
		mBaseZoom = 1f;
		if (bitmap != null) {
			float w = getWidth(), h = getHeight();
			float bw = bitmap.getWidth(), bh = bitmap.getHeight();
			mBaseZoom = Math.min(Math.min(w / bw, h / bh), 3f);
			mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
			mBaseMatrix.postTranslate((w - bw * mBaseZoom) / 2f, (h - bh * mBaseZoom) / 2f);
			mMaxZoom = Math.max(4f, 2f / mBaseZoom);
		}
		if (resetSupp)
			mSuppMatrix.reset();
		setImageMatrix(getImageViewMatrix());
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomToNoCenter(float scale, float cx, float cy) {
		zoomToNoCenterValue(Math.max(mMinZoom, Math.min(mMaxZoom, scale)), cx, cy);
	}

	public void zoomToNoCenterValue(float scale, float cx, float cy) {
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, cx, cy);
		setImageMatrix(getImageViewMatrix());
	}

	public void zoomTo(float scale) {
		zoomToNoCenter(scale, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	public void zoomToPoint(float scale, float x, float y) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		panBy(cx - x, cy - y);
		zoomTo(scale);
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Centres the image on an axis where it is smaller than the view, else closes any gap at an edge. */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.bitmap;
		if (bitmap == null)
			return;
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
		panBy(dx, dy);
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size)
			return (size - (end - start)) / 2f - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
