package com.jalrarix.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalrarix.core.R;
import com.jalrarix.core.inter.ConfirmDialogListener;

public class DialogUtil {

	public static void showConfrimDialog(Context context, int titleRes, int messageRes, int positiveRes,
			int negativeRes, ConfirmDialogListener listener) {
		DialogInterface.OnClickListener l = buttons(listener);
		new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
				.setPositiveButton(positiveRes, l).setNegativeButton(negativeRes, l).show();
	}

	public static void showConfrimDialog(Context context, String message, String positiveText,
			ConfirmDialogListener listener) {
		DialogInterface.OnClickListener l = buttons(listener);
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveText, l)
				.setNegativeButton(R.string.dialog_button_cancel, l).show();
	}

	private static DialogInterface.OnClickListener buttons(final ConfirmDialogListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE)
					listener.onPositive(dialog);
				else
					listener.onNegative(dialog);
			}
		};
	}
}
