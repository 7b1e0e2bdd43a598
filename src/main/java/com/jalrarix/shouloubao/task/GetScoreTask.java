/*
 * Fetches the current user's score record by account and writes the net score into a TextView.
 * Only result codes 1 and -2 produce output; a null result or any other code changes nothing.
 */
package com.jalrarix.shouloubao.task;

import android.content.Context;
import android.widget.TextView;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.QueryScoreResult;

public class GetScoreTask extends
		CommonAsyncTask<QueryScoreResult> {
	private TextView textView;
	public GetScoreTask(Context context,TextView textView) {
		super(context);
		this.textView=textView;
	}

	@Override
	public void onAfterDoInBackgroup(QueryScoreResult result) {
		if(result!=null){
			if(1==result.getResult() && result.getData()!=null){
				// The net score is addscore minus reducescore; for example, 150 and 30 give 120,
				// which is formatted into the my_score_value string.
				textView.setText(context.getString(R.string.my_score_value, result.getData().getAddscore()-result.getData().getReducescore()));
			}else if(-2==result.getResult()){
				// Code -2 shows a fixed message asking the user to correct the device's system
				// time.
				ActivityUtil.showToast(context,"您的系统时间不对， 会影响积分功能的使用，请修改");
			}
		}		
	}

	@Override
	public QueryScoreResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		SlbApplication mApp=(SlbApplication)mApplication;
		return mApp.getApi().queryScoreInfo(mApp.getUser_2().getU_account());
	}
}
