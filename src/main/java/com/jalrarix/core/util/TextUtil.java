package com.jalrarix.core.util;

import android.content.Context;
import android.text.ClipboardManager;

public class TextUtil {

	public static void copy(Context context, String text) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	}
}
