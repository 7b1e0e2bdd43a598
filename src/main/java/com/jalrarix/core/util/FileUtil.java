package com.jalrarix.core.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.util.store.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean isSDCARDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Copies the content behind uri into tmpPath (so callers may rewrite it) and returns tmpPath, or null. */
	public static String getFileFromUri(Context context, Uri uri, String tmpPath) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			File tmp = new File(tmpPath);
			tmp.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(tmp);
			try {
				IOUtil.copy(in, out);
			} finally {
				out.close();
			}
			return tmpPath;
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			return null;
		}
	}
}
