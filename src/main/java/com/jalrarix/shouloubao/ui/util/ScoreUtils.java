/*
 * Keeps two kinds of flags in private SharedPreferences: which customers have been replied to, and
 * the last day each user signed in. The sign-in check compares the saved value with the current
 * time formatted as yyyy-MM-dd, so a sign-in counts only until that date string changes. Writes
 * use commit, which saves synchronously before returning.
 */
package com.jalrarix.shouloubao.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrarix.core.util.TimeUtil;

public class ScoreUtils {
	// 记录已回复的客户
	private static final String SP_REPLY = "sp_reply";
	
	// 用于保存用户签到日期
	private static final String SP_SIGNIN="sp_signin";
	
	// 增加已经回复客户信息
	public static void addReplyCustomer(Context context, String customer) {
		SharedPreferences sp = context.getSharedPreferences(SP_REPLY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The customer string itself is the key, and nothing here clears it, so a customer can be
		// marked but not unmarked.
		editor.putBoolean(customer, true);
		editor.commit();
	}

	// 判断是否已经回复
	public static boolean isReply(Context context, String customer) {
		SharedPreferences sp = context.getSharedPreferences(SP_REPLY,
				Context.MODE_PRIVATE);

		return sp.getBoolean(customer, false);
	
	}
	
	
	
	//保存用户签到日期
	public static void saveSignIn(Context context,String user){
		String date=TimeUtil.toDateWithFormat(System.currentTimeMillis()/1000, "yyyy-MM-dd");
		SharedPreferences sp = context.getSharedPreferences(SP_SIGNIN,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The key is the user name plus "_sign_date"; a second call on the same day writes the
		// same value.
		editor.putString(user+"_sign_date", date);
		editor.commit();
	}
	
	// 判断用户当天是否已经签到
	public static boolean isSignIn(Context context,String user){
		
		// Milliseconds become seconds before formatting, the same way saveSignIn does it, so both
		// sides produce comparable strings.
		String date = TimeUtil.toDateWithFormat(System.currentTimeMillis()
				/ 1000, "yyyy-MM-dd");
		SharedPreferences sp = context.getSharedPreferences(SP_SIGNIN,
				Context.MODE_PRIVATE);
		String request_sign_date = sp.getString(user + "_sign_date", null);
		
		// A user who never signed in gets null, so the result is false.
		if (request_sign_date != null && request_sign_date.equals(date)) {
			return true;
		}
		return false;
	}

}
