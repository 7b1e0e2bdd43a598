package com.jalrarix.core.sop.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemMessage {

	/** Opens the SMS composer with body filled in. */
	public static void sendMsg(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
