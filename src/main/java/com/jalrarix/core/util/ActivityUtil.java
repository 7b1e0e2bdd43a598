package com.jalrarix.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class ActivityUtil {

	public interface PhotoDialogOnChooseListener {
		void chooseAlbum(DialogInterface dialog);

		void choosePhoto(DialogInterface dialog);
	}

	public interface ItemDialogOnChooseListener {
		void onChoose(DialogInterface dialog, int which);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showPhotoChooseDialog(Context context, final PhotoDialogOnChooseListener listener) {
		new AlertDialog.Builder(context).setItems(new String[] { "从相册选择", "拍照" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							listener.chooseAlbum(dialog);
						else
							listener.choosePhoto(dialog);
					}
				}).show();
	}

	public static void showSingleChooseDialog(Context context, String[] items, final ItemDialogOnChooseListener listener) {
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onChoose(dialog, which);
			}
		}).show();
	}
}
