/*
 * Sends the current user object from getUser_2() to the API's updateConsulantInfo and discards the
 * response.
 */
package com.jalrarix.shouloubao.task;

import android.content.Context;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.shouloubao.application.SlbApplication;

public class ScoreUpdateInfoTask extends
	CommonAsyncTask<CommonResultInfo> {
		
	public ScoreUpdateInfoTask(Context context) {
		super(context);
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		// the result is ignored
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,HtppApiException, HttpParseException {
		SlbApplication app=(SlbApplication)mApplication;
		// The user object is read when the request runs, so it is sent as it stands at that
		// moment.
		return app.getApi().updateConsulantInfo(app.getUser_2());
	}
}
