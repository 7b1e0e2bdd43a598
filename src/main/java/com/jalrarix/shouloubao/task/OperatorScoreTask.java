/*
 * Reports a score operation of a given type for the current user's account, with a description and
 * a customer. The customer is recorded locally when the server accepts the operation.
 */
package com.jalrarix.shouloubao.task;

import android.content.Context;
import android.text.TextUtils;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.ui.util.ScoreUtils;

public class OperatorScoreTask extends
	CommonAsyncTask<CommonResultInfo> {
	private int type;
	private String desc;
	private String customer;
		
	public OperatorScoreTask(Context context,int type,String desc,String customer) {
		super(context);
		this.type=type;
		this.desc=desc;
		this.customer=customer;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		if(result!=null){
			// Codes 1 and 6 are handled the same way; other codes and a null result are ignored.
			if(1==result.getResult()){
				replyAddScoreSuc();
			}else if(6==result.getResult()){
				replyAddScoreSuc();
			}	
		}	
	}
	
	private void replyAddScoreSuc(){
		// Only type 2 with a non-empty customer is recorded, through ScoreUtils.addReplyCustomer.
		if(type==2 && !TextUtils.isEmpty(customer)){
			ScoreUtils.addReplyCustomer(context,customer);
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,HtppApiException, HttpParseException {
		SlbApplication mApp=(SlbApplication)mApplication;
		// The account comes from getUser_2() when the request runs, not at construction.
		return mApp.getApi().operatorScore(type, mApp.getUser_2().getU_account(), desc, customer);
	}
}
