/*
 * Shows the user's usable and total score, fetched by account through GetScoreTask, and links to
 * ranking, detail and rules screens. initView first shows zeros. fillView replaces them only when
 * the reply has result 1 and non-null data; any other reply, including null, leaves the zeros and
 * shows no message.
 */
package com.jalrarix.shouloubao.ui.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.QueryScoreResult;
import com.jalrarix.shouloubao.model.ScoreInfo;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.UrlGetActivity;

public class MyScoreActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private SlbApplication mApp;
	private ScoreInfo scoreInfo;
	private TextView usableScoreView;
	private TextView totalScoreView;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_score_layout);
		mApp = (SlbApplication) mApplication;
	}

	@Override
	protected void initView() {
		usableScoreView = (TextView) findViewById(R.id.usable_score);
		totalScoreView = (TextView) findViewById(R.id.total_score);
		// The back view closes this screen through finish.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.score_ranking).setOnClickListener(this);
		findViewById(R.id.score_detail).setOnClickListener(this);
		findViewById(R.id.score_rule).setOnClickListener(this);
		usableScoreView.setText("0");
		// The total string resource takes the total as a format argument, here 0 until data
		// arrives.
		totalScoreView.setText(getString(R.string.text_total_score, 0));
	}

	@Override
	protected void initData() {
		new GetScoreTask(this).execute();
	}

	class GetScoreTask extends
			ShaoloubaoAsyncTask<QueryScoreResult> {

		public GetScoreTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(QueryScoreResult result) {
			if (result == null || 1 != result.getResult()
					|| result.getData() == null) {
				return;
			}
			// The reply's data is kept in scoreInfo, which fillView reads.
			scoreInfo = result.getData();
			fillView();
		}

		@Override
		public QueryScoreResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().queryScoreInfo(mApp.getUser_2()
					.getU_account());
		}

	}

	private void fillView() {
		// Usable score is additions minus deductions, and total is additions alone: addscore 120
		// and reducescore 30 show 90 usable and a total of 120.
		usableScoreView.setText(""
				+ (scoreInfo.getAddscore() - scoreInfo.getReducescore()));
		totalScoreView.setText(getString(R.string.text_total_score,
				scoreInfo.getAddscore()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.score_ranking:
			// The ranking and detail screens get no extras, and this screen is not finished, so
			// back returns here.
			Intent intent = new Intent(MyScoreActivity.this,
					ScoreRankingActivity.class);
			startActivity(intent);
			break;
		case R.id.score_detail:
			intent = new Intent(MyScoreActivity.this, ScoreDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.score_rule:
			// The rules page is a fixed link passed unchanged to UrlGetActivity as the page to
			// load.
			String url = "http://score.m.realty.example/index.php?c=mark&method=markrules";
			intent = new Intent(MyScoreActivity.this, UrlGetActivity.class);
			intent.putExtra(UrlGetActivity.INTENT_TITLE,
					getString(R.string.title_score_rule));
			intent.putExtra(UrlGetActivity.INTENT_LOADFILE, url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
