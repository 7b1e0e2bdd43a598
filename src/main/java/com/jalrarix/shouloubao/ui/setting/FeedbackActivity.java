/*
 * Collects feedback text and an optional phone number, and the top bar's right button submits
 * them. submit checks the fields in order and starts a FeedbackTask only when both checks pass.
 */
package com.jalrarix.shouloubao.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.RegexUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.task.FeedbackTask;
import com.jalrarix.shouloubao.ui.view.Topbar;

import org.apache.commons.lang.StringUtils;

public class FeedbackActivity extends BaseCommonActivity {

	private Topbar topbar;
	private EditText contentEditText;
	private EditText phoneEditText;
	private SlbApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feedback_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_feedback);
		topbar.setRightButton(getString(R.string.text_submit));
		contentEditText = (EditText) findViewById(R.id.et_feedback);
		phoneEditText = (EditText) findViewById(R.id.et_mobile);
		topbar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
	}

	private void submit() {
		String content = contentEditText.getText().toString();
		String phone = phoneEditText.getText().toString();
		// Content is required. commons-lang isEmpty is true only for null or "", so content made
		// only of spaces passes this check.
		if (StringUtils.isEmpty(content)) {
			showToast(R.string.text_feedback_null);
			contentEditText.setText("");
			contentEditText.requestFocus();
		} else if (!StringUtils.isEmpty(phone)
				&& !RegexUtil.isNumberWithLen(phone, 11)) {
			showToast(R.string.text_validate_mobile);
			phoneEditText.requestFocus();
		} else {
			new FeedbackTask(this, content, phone).execute();
		}
	}
}
