package com.jalrarix.core.util.store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IOUtil {

	/** Reads the stream to its end and closes it. */
	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/** Copies in to out and closes in. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
	}

	/** Fetches url into target through a part file of its own, so target is whole or absent. */
	public static void download(String url, File target) throws IOException {
		File part = File.createTempFile("download", ".part", target.getParentFile());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				OutputStream out = new FileOutputStream(part);
				try {
					copy(conn.getInputStream(), out);
				} finally {
					out.close();
				}
			} finally {
				conn.disconnect();
			}
			if (!part.renameTo(target))
				throw new IOException("cannot rename " + part);
		} catch (IOException e) {
			part.delete();
			throw e;
		}
	}
}
