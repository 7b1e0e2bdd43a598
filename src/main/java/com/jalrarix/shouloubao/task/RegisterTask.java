/*
 * Registers a user with name, mobile, password and code behind a loading dialog. On result code 1
 * it stores the returned user on the application. It then hands phone and password back to the
 * calling Activity through a result Intent before finishing it.
 */
package com.jalrarix.shouloubao.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.UserResultInfo;
import com.jalrarix.shouloubao.ui.util.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

public class RegisterTask extends
		ShaoloubaoAsyncTask<UserResultInfo> {
	private String name;
	private String password;
	private String mobile;
	private String code;
	CustomProgressDialog dialog = new CustomProgressDialog(context,
			R.style.dialog);
	public RegisterTask(Context context, String name, String password,String mobile, String code) {
		super(context, R.string.msg_register_loading);
		this.name=name;
		this.password=password;
		this.mobile=mobile;
		this.code=code;
	}

	@Override
	public void onAfterDoInBackgroup(UserResultInfo result) {
		if(result!=null){
			if(result.getResult()==1){
				((SlbApplication)mApplication).setUser(result.getData());
				Intent data = new Intent();
				// The extras use the keys phone and password, so the caller reading them must use
				// the same keys.
				data.putExtra("phone", mobile);
				data.putExtra("password", password);
				((Activity) context).setResult(Activity.RESULT_OK,data);
				((Activity)context).finish();
			}
			// The server message is toasted for every non-null result, success included, after the
			// Activity has been told to finish.
			ActivityUtil.showToast(context, result.getMsg());
		}else{
			ActivityUtil.showToast(context, R.string.msg_load_error);
		}
	}

	@Override
	public UserResultInfo onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		try {
			return ((SlbApplication)mApplication).getApi().register(name,mobile,password,code);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the encoding exception is caught; the result handler reports it as a
		// load error.
		return null;
	}
}
