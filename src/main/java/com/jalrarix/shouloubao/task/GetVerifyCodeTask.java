/*
 * Asks the API to send a verification code to a mobile number behind a loading dialog, and ties
 * the outcome to a VerifyCodeCount. Only a result code of 1 leaves the counter running. Every
 * other code, a null result and each of the three error hooks call its onFinish().
 */
package com.jalrarix.shouloubao.task;

import android.content.Context;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.ui.util.VerifyCodeCount;

public class GetVerifyCodeTask extends
		ShaoloubaoAsyncTask<CommonResultInfo> {
	private String mobile;
	//倒数
	private VerifyCodeCount codeCount;

	public GetVerifyCodeTask(Context context,String mobile,VerifyCodeCount codeCount) {
		super(context, R.string.msg_get_validate_loading);
		this.mobile=mobile;
		this.codeCount=codeCount;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		if(result!=null){
			// The server's message is shown in both branches; they differ only in whether the
			// counter is finished.
			if(result.getResult()==1){
				ActivityUtil.showToast(context, result.getMsg());
			}else{		
				ActivityUtil.showToast(context, result.getMsg());
				codeCount.onFinish();	
			}
		}else{
			ActivityUtil.showToast(context, R.string.msg_load_error);
			codeCount.onFinish();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return ((SlbApplication)mApplication).getApi().getVerifyCode(mobile);
	}
	
	@Override
	protected void onHttpRequestError() {
		// Each error hook runs the base handling before finishing the counter, so the base error
		// reporting is kept.
		super.onHttpRequestError();
		codeCount.onFinish();
	}
	@Override
	protected void onParseError() {
		super.onParseError();
		codeCount.onFinish();
	}
	
	@Override
	protected void onNetworkUnavailable() {
		super.onNetworkUnavailable();
		codeCount.onFinish();
	}

}
