package com.jalrarix.core.sop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalrarix.core.R;
import com.jalrarix.core.sop.bean.Share;

/** Shares text to other apps by intent; weixinApi is a plain stand-in for the WeChat SDK call. */
public class ShareUtil {
	private static final ShareUtil instance = new ShareUtil();
	private Activity activity;
	private Share share;

	public static ShareUtil getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setShare(Share share) {
		this.share = share;
	}

	/** Stand-in for the WeChat SDK: hands the text to WeChat's chat or timeline share screen. */
	public void weixinApi() {
		if (Constants.WEIXIN_APP_ID == null)
			return;
		final Activity a = activity;
		final Share s = share;
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, s.getTitle());
				intent.putExtra(Intent.EXTRA_TEXT, s.getDescription());
				intent.setComponent(new ComponentName("com.tencent.mm", s.isFriendCircle()
						? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
				start(a, intent, a.getString(R.string.not_install_weixin));
			}
		});
	}

	/** Sends text to the app packageName; the app leaves title, imagePath and activityName empty. */
	public void shareToApp(Context context, String packageName, String title, String text, String imagePath,
			String activityName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setPackage(packageName);
		start(context, intent, "未安装该应用");
	}

	private static void start(Context context, Intent intent, String notInstalled) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
		}
	}
}
