/*
 * Lets the user photograph or pick an image and prepares it for upload. The camera writes into
 * tempFile, and getTempFile(uri) copies an album pick to the same path. compressImage then shrinks
 * the picture, and saveImage writes a new JPEG beside it.
 */
package com.jalrarix.shouloubao.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.shouloubao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks an image by camera (request code 10, written to the temp file) or album (request code 11);
 * the activity's onActivityResult then turns the result into a file with getTempFile.
 */
public class SelectImageDialog {
	private Activity activity;
	/**
	 * One fixed path under the app's temp directory, so each new capture or album copy replaces
	 * the previous one.
	 */
	private File tempFile;

	public SelectImageDialog(Activity activity) {
		this.activity = activity;
		tempFile = new File(CorePreferences.getAppTmpSDPath(), "select_image.jpg");
	}

	public void showSelectDialog() {
		new AlertDialog.Builder(activity).setItems(R.array.uploadway,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of the uploadway array is the camera; any other item opens the
						// album.
						if (which == 0) {
							activity.startActivityForResult(IntentUtil.getCameraIntent(tempFile), 10);
						} else {
							activity.startActivityForResult(IntentUtil.getAlbumIntent(), 11);
						}
					}
				}).show();
	}

	public File getTempFile() {
		return tempFile;
	}

	/**
	 * The album image behind uri, copied into the temp file; null when it cannot be read.
	 */
	public File getTempFile(Uri uri) {
		String path = FileUtil.getFileFromUri(activity, uri, tempFile.getAbsolutePath());
		return path == null ? null : new File(path);
	}

	/**
	 * Decodes the image scaled down to fit maxW x maxH (never up); null when it cannot be decoded.
	 */
	public static Bitmap compressImage(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth, h = opts.outHeight;
		// A missing or undecodable file leaves the size at zero or below, so no pixel decode is
		// attempted.
		if (w <= 0 || h <= 0) {
			return null;
		}
		// Capped at 1, so images inside the bounds are not enlarged. Example: 4000 x 3000 into 800
		// x 800 gives min(0.2, 0.267) = 0.2.
		float scale = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
		opts.inSampleSize = 1;
		// Doubles the sample size while the decode would still be at least the target size. For
		// scale 0.2 it stops at 4, because 8 x 0.2 > 1, and about 1000 x 750 is decoded.
		while (opts.inSampleSize * 2 * scale <= 1) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || scale == 1f) {
			return bitmap;
		}
		// The final size comes from the original dimensions, here 800 x 600, and is at least one
		// pixel on each side.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		// createScaledBitmap may return its source when the size already matches, so the source is
		// recycled only when a new bitmap came back.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Writes the bitmap as a JPEG beside the temp file and returns that file, or null on failure.
	 */
	public File saveImage(Bitmap bitmap) {
		// A timestamped name in the temp directory, so saves made in different milliseconds
		// overwrite neither each other nor the capture.
		File file = new File(tempFile.getParentFile(), "upload_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			return file;
		} catch (IOException e) {
			CorePreferences.ERROR(e);
			return null;
		}
	}
}
