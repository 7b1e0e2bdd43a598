/*
 * Base tab activity: onCreate hands straight to preparedCreate, and addTab adds a tab with a
 * custom indicator view whose content is the activity started by the given Intent.
 */
package com.jalrarix.core.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class BaseTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preparedCreate(savedInstanceState);
	}

	// sets the content view and adds the tabs
	protected abstract void preparedCreate(Bundle savedInstanceState);

	protected void addTab(String tag, View indicator, Intent content) {
		getTabHost().addTab(getTabHost().newTabSpec(tag).setIndicator(indicator).setContent(content));
	}
}
