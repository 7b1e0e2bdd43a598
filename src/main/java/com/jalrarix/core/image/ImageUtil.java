/*
 * Reads a photo's EXIF rotation and rotates a bitmap by a given angle, so the two together can
 * turn a photo upright.
 */
package com.jalrarix.core.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.jalrarix.core.constant.CorePreferences;

import java.io.IOException;

public class ImageUtil {

	/** The EXIF orientation of the JPEG at path in degrees, 0 when unknown. */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag reads as normal, and any other value, mirrored ones included, gives 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			CorePreferences.ERROR(e);
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap src) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering is on for smoothness; at 90 or 270 degrees the result's width and height are
		// swapped.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
