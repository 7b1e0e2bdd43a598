/*
 * Builds and shows a styled two-button dialog from string resource ids, wiring each button to
 * close the dialog and then report the choice to the listener.
 */
package com.jalrarix.shouloubao.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.shouloubao.R;

public class CustomDialogUtil {
	/**
	 * Two-button confirm dialog; either button dismisses it, then calls its listener method.
	 */
	public static void showCustomerDialog(Context context, int titleRes, int msgRes,
			int positiveRes, int negativeRes, final ConfirmDialogListener listener) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.alert_dialog_layout);
		((TextView) dialog.findViewById(R.id.title)).setText(titleRes);
		((TextView) dialog.findViewById(R.id.content)).setText(msgRes);
		Button positive = (Button) dialog.findViewById(R.id.positiveButton);
		positive.setText(positiveRes);
		// The listener is called on either click without a null check, so callers must always pass
		// one.
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback runs, so the listener always receives a dialog
				// that is already closed.
				dialog.dismiss();
				listener.onPositive(dialog);
			}
		});
		Button negative = (Button) dialog.findViewById(R.id.negativeButton);
		negative.setText(negativeRes);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onNegative(dialog);
			}
		});
		dialog.show();
	}
}
