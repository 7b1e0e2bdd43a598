/*
 * Acts only as a pass-through: on creation it opens TalkActivity with type TYPE_YY, clearing any
 * activities above an existing TalkActivity, then finishes itself so it never stays on the back
 * stack.
 */
package com.jalrarix.shouloubao.apn;

import android.content.Intent;
import android.os.Bundle;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.shouloubao.ui.im.TalkActivity;

public class APNActivity extends BaseCommonActivity {

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		Intent intent = new Intent(this, TalkActivity.class);
		intent.putExtra(TalkActivity.INTENT_TYPE, TalkActivity.TYPE_YY);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}
}
