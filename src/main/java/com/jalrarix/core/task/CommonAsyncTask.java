package com.jalrarix.core.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalrarix.core.R;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.view.LoadingDialog;

// Runs onDoInBackgroup on a worker thread and hands its result, or the failure, to the UI thread.
public abstract class CommonAsyncTask<T> extends AsyncTask<Object, Integer, Object> {
	protected Context context;
	protected BaseApplicationWithMapService<?> mApplication;
	// loading text of the dialog; 0 shows no dialog
	protected int loadingresid;
	private LoadingDialog loadingDialog;

	public CommonAsyncTask(Context context) {
		this.context = context;
		mApplication = (BaseApplicationWithMapService<?>) context.getApplicationContext();
	}

	public abstract T onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
			HttpParseException;

	public abstract void onAfterDoInBackgroup(T result);

	protected void setLoadingDialog(LoadingDialog dialog) {
		loadingDialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		if (loadingDialog != null && loadingresid != 0)
			loadingDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			return onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			return e;
		} catch (HtppApiException e) {
			return e;
		} catch (HttpParseException e) {
			return e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		if (result instanceof NetworkUnavailableException)
			onNetworkUnavailable();
		else if (result instanceof HtppApiException)
			onHttpRequestError();
		else if (result instanceof HttpParseException)
			onParseError();
		else
			onAfterDoInBackgroup((T) result);
	}

	protected void onNetworkUnavailable() {
		Toast.makeText(context, R.string.text_network_unavailable, Toast.LENGTH_SHORT).show();
	}

	protected void onHttpRequestError() {
		Toast.makeText(context, R.string.text_http_request_error, Toast.LENGTH_SHORT).show();
	}

	protected void onParseError() {
		Toast.makeText(context, R.string.text_http_parse_error, Toast.LENGTH_SHORT).show();
	}
}
