/*
 * Sends a feedback text and phone number through the app's API while a loading dialog with the
 * submit message shows, then reports the outcome by toast. A result code of 1 counts as success
 * and closes the screen; any other code shows the server's message.
 */
package com.jalrarix.shouloubao.task;

import android.app.Activity;
import android.content.Context;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;

import java.io.UnsupportedEncodingException;

public class FeedbackTask extends
		ShaoloubaoAsyncTask<CommonResultInfo> {
	private	Context context;
	private String content;
	private String phone;
	
	public FeedbackTask(Context context, String content,String phone) {
		super(context, R.string.text_submit_loading);
		this.context=context;
		this.content=content;
		this.phone=phone;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		// A null result also comes from an encoding failure in the request, which is caught and
		// turned into null.
		if(result!=null){
			if(result.getResult()==1){
				// The context must be an Activity, since success finishes it through a cast.
				ActivityUtil.showToast(context, R.string.text_feedback_send_success);
				((Activity)context).finish();
			}else{
				ActivityUtil.showToast(context, result.getMsg());
			}
		}else{
			ActivityUtil.showToast(context, R.string.text_failue_work);
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		try {
			return ((SlbApplication)mApplication).getApi().feedback(this.content, this.phone);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
