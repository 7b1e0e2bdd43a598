/*
 * Shows a web page inside the app with a top bar and a loading indicator. Callers may pass a title
 * and a page address as extras under INTENT_TITLE and INTENT_LOADFILE. initData reads them, keeps
 * the layout's title when none is given and falls back to DEFAULT_URL when no address is given.
 * The WebViewClient hides the progress bar when a page finishes and decides what link taps do.
 */
package com.jalrarix.shouloubao.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class AppRecommendActivity extends BaseCommonActivity {
	private Topbar topbar;
	public static String INTENT_TITLE = "title";
	public static String INTENT_LOADFILE = "loadFile";
	private WebView webView;
	private ProgressBar progress;
	private final String DEFAULT_URL = "http://apps.example/client/?app=fgj&type=android";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		webView = (WebView) findViewById(R.id.webview);
		progress = (ProgressBar) findViewById(R.id.progress);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景
		// JavaScript runs in loaded pages, and text whose charset the page does not declare is
		// decoded as gb2312.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("gb2312");

		webView.setWebViewClient(new WebViewClient() {// 加载时菊花显示控制
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// INVISIBLE keeps the bar's layout space, so the page does not shift when
						// it disappears.
						progress.setVisibility(View.INVISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every link navigation is handed to another app through ACTION_VIEW; a
						// link no app opens is ignored. Returning true keeps this WebView on its
						// current page.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						return true;
					}
				});

	}

	private String title;
	private String loadFile;

	@Override
	protected void initData() {
		// A missing extra reads as null. TextUtils.isEmpty treats null and "" alike, so either one
		// leaves the layout title, or the default address, in place. Example: SettingsActivity
		// passes both extras, so both are used.
		if (null != getIntent()) {
			title = getIntent().getStringExtra(INTENT_TITLE);
			loadFile = getIntent().getStringExtra(INTENT_LOADFILE);
		}
		if (!TextUtils.isEmpty(title)) {
			topbar.setTitle(title);
		}
		if (TextUtils.isEmpty(loadFile)) {
			loadFile = DEFAULT_URL;
		}
		webView.loadUrl(loadFile);
	}
}
