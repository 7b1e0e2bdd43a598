/*
 * Asks for confirmation and then places a phone call to a given number. The two showCallDialog
 * variants differ only in the dialog title. On confirm, each one logs the call through
 * HouseAnalyse, cleans the number with filterTel and starts an ACTION_CALL intent; cancelling does
 * nothing.
 */
package com.jalrarix.shouloubao.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jalrarix.app.analyse.HouseAnalyse;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.shouloubao.R;

public class TelUtil {
	public static void showCallDialog(final String mobile, final Context context, final String type) {
		CustomDialogUtil.showCustomerDialog(context,
				R.string.text_call_dialog_title, R.string.text_call_dialog_msg,
				 R.string.text_apply_submit, R.string.text_apply_cancel,
				new ConfirmDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						// The call is logged before dialing, so it is counted even if starting the
						// call fails.
						HouseAnalyse.onCall(context, mobile, type);
						String callUri = "tel:";
						// With a null mobile the URI stays a bare "tel:".
						if (mobile != null) {
							callUri += filterTel(mobile);
						}

						Uri callToUri = Uri.parse(callUri);
						Intent mIntent = new Intent(Intent.ACTION_CALL,
								callToUri);
						// ACTION_CALL dials at once instead of opening the dialer; the context
						// must be an Activity for the cast below.
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						((Activity) context).startActivity(mIntent);
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});
	}
	/**
	 * 弹出打电话的窗口
	 */
	public static void showCallDialog(final String mobile,int title, final Context context, final String type) {
		CustomDialogUtil.showCustomerDialog(context,
				title, R.string.text_call_dialog_msg,
				 R.string.text_apply_submit, R.string.text_apply_cancel,
				new ConfirmDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						HouseAnalyse.onCall(context, mobile, type);
						String callUri = "tel:";
						if (mobile != null) {
							callUri += filterTel(mobile);
						}

						Uri callToUri = Uri.parse(callUri);
						Intent mIntent = new Intent(Intent.ACTION_CALL,
								callToUri);
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						((Activity) context).startActivity(mIntent);
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});
	}

	public static String filterTel(String tel) {
		String tel1;
		// Empty or placeholder values map to a fixed fallback number.
		if ("".equals(tel) || "暂无".equals(tel) || "待定".equals(tel)) {
			tel1 = "4008";
		} else {
			// Example: "010-1234 5678转8/010-999" becomes "01012345678,8/010999", and only the part
			// before the first slash is kept, giving "01012345678,8"; the comma separates the
			// extension digits.
			String tel2 = tel.replace("转", ",");
			tel2 = tel2.replace("-", "");
			tel1 = tel2.replace(" ", "");
			
			if (tel1.contains("/")) {
				tel1 = tel1.split("/")[0];
			}

		}
		return tel1;
	}

}
