package com.jalrarix.core.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.jalrarix.core.R;
import com.jalrarix.core.bean.VersionInfo;

// Checks the server's newest version; offers the download when it is newer than this app.
public class UpgradeTask extends CommonAsyncTask<VersionInfo> {
	// true: an automatic check that only speaks up when there is an update
	private final boolean silent;

	public UpgradeTask(Context ctx, boolean silent) {
		super(ctx);
		this.silent = silent;
	}

	@Override
	public VersionInfo onDoInBackgroup() {
		return mApplication.getApi().getAppNewVersion();
	}

	@Override
	public void onAfterDoInBackgroup(final VersionInfo info) {
		if (info == null || info.getVersion() == null) {
			if (!silent)
				Toast.makeText(context, R.string.version_network_disconnection, Toast.LENGTH_SHORT).show();
		} else if (compare(info.getVersion(), mApplication.getVersion()) <= 0) {
			if (!silent)
				Toast.makeText(context, R.string.version_current_is_newset, Toast.LENGTH_SHORT).show();
		} else {
			String msg = context.getString(R.string.version_update_newver, info.getVersion());
			if (info.getDesc() != null)
				msg += "\n" + info.getDesc();
			new AlertDialog.Builder(context).setTitle(R.string.version_update_title).setMessage(msg)
					.setPositiveButton(R.string.version_update_immediately, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}).setNegativeButton(R.string.version_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	// compares dotted version names part by part as numbers ("1.10" > "1.9")
	private static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static long part(String[] p, int i) {
		String digits = i < p.length ? p[i].replaceAll("\\D.*", "") : "";
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}
}
