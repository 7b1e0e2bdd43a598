/*
 * Shows a web page whose title and URL come from the launch intent extras INTENT_TITLE and
 * INTENT_LOADFILE. initView turns on JavaScript, sets UTF-8 as the default text encoding, keeps
 * navigation inside the view, and exposes an inner object to page scripts. initData then starts
 * loading. A progress dialog is shown when loading begins and dismissed in onPageFinished.
 */
package com.jalrarix.shouloubao.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.ui.util.CustomProgressDialog;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlGetActivity extends BaseCommonActivity {
	private String title;
	private String url;
	public static String INTENT_TITLE = "title";
	public static String INTENT_LOADFILE = "loadFile";
	private Topbar topbar;
	private WebView webView;
	private CustomProgressDialog progressDialog;
	private House365JavaScriptInterface house365js;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.url_get_layout);
		progressDialog = new CustomProgressDialog(this, R.style.dialog);
		progressDialog.setResId(R.string.loading);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		 webView.getSettings().setDefaultTextEncodingName("utf-8"); 
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load followed links itself instead of handing
				// them to another app.
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		house365js = new House365JavaScriptInterface();
		// Page scripts reach getDeviceInfo and isLogin through this object under the registered
		// name.
		webView.addJavascriptInterface(house365js, "house365js");
	}

	@Override
	protected void initData() {

		if (getIntent() != null) {

			title = getIntent().getStringExtra(INTENT_TITLE);
			url = getIntent().getStringExtra(INTENT_LOADFILE);
		}

		// A missing extra leaves the layout's default title, or loads nothing and never shows the
		// dialog.
		if (title != null) {
			topbar.setTitle(title);
		}

		if (url != null) {
			webView.loadUrl(url);
			progressDialog.show();
		}

	}

	class House365JavaScriptInterface {
		public static final int REQUEST_LOGIN = 1;

		private HashMap<String, String> values = new HashMap<String, String>();
		/**
		 * The cast runs when the object is built in initView, so the outer mApplication must
		 * already be set by then.
		 */
		private SlbApplication mApp = (SlbApplication) mApplication;

		public House365JavaScriptInterface() {
		}

		/**
		 * Returns a form-encoded query string of deviceid, phone, city, v and app_channel, in
		 * UTF-8, so spaces become plus signs. phone is empty when no user is stored.
		 */
		public String getDeviceInfo() {
			List<NameValuePair> olist = new ArrayList<NameValuePair>();

			olist.add(new BasicNameValuePair("deviceid", mApp.getDeviceId_2()));
			olist.add(new BasicNameValuePair("phone", mApp.getUser_2() == null ? ""
					: mApp.getUser_2().getU_account()));
			olist.add(new BasicNameValuePair("city", mApp.getCity()));
			olist.add(new BasicNameValuePair("v", mApp.getVersion()));
			olist.add(new BasicNameValuePair("app_channel",CorePreferences.getInstance(mApplication).getCoreConfig().getAnalyseChannel()));

			return URLEncodedUtils.format(olist, "UTF-8");
		}

		public boolean isLogin() {

			// A user counts as logged in exactly when getUser_2 returns a non-null user.
			return mApp.getUser_2() != null;
		}

	}

}
