/*
 * Lets a user reset a password by phone. One button asks for a verification code for the entered
 * number and starts a 60-second countdown on that button. The submit button checks the phone, code
 * and password fields, then runs a background task that sends them to the server along with the
 * stored user's real name, if there is one. A result of 1 closes the screen, and the server's
 * message is shown in every case.
 */
package com.jalrarix.shouloubao.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.RegexUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.task.GetVerifyCodeTask;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.util.VerifyCodeCount;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.io.UnsupportedEncodingException;

/**
 * 忘记密码
 *
 */
public class ResetPwdActivity extends BaseCommonActivity implements
		View.OnClickListener {
	private Topbar topbar;

	private EditText phoneEditText;
	private EditText codeEditText;
	private EditText passwordEditText;
	private Button getCodeButton;
	/**
	 * A new countdown replaces this one on each valid code request, and that instance is also
	 * handed to GetVerifyCodeTask.
	 */
	private VerifyCodeCount count;

	private SlbApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reset_pwd_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_password_reset);
		phoneEditText = (EditText) findViewById(R.id.phone_num);
		codeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		getCodeButton = (Button) findViewById(R.id.get_verifycode);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			resetPassword();
			break;

		case R.id.get_verifycode:
			getVerifyCode();
			break;

		default:
			break;
		}
	}

	private void resetPassword() {
		String password = passwordEditText.getText().toString();
		String phone = phoneEditText.getText().toString();
		String code = codeEditText.getText().toString();
		// Stays null when the application holds no user, and is then passed to the task as null.
		String name = null;
		if (mApp.getUser_2() != null) {
			name = mApp.getUser_2().getU_truename();
		}

		// Checks run in field order and stop at the first failure, so at most one toast appears
		// per tap.
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的密码");
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		} else {
			new UpdatePasswordTask(ResetPwdActivity.this, phone, name, code,
					password).execute();
		}

	}

	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		} else if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		} else {
			// 60000 ms in total with a 1000 ms tick on the code button; the countdown starts
			// before the request is sent.
			count = new VerifyCodeCount(60000, 1000, getCodeButton);
			count.start();
			new GetVerifyCodeTask(this, mobile, count).execute();
		}
	}

	class UpdatePasswordTask extends ShaoloubaoAsyncTask<CommonResultInfo> {
		private String name;
		private String phone;
		private String code;
		private String password;

		public UpdatePasswordTask(Context context, String phone, String name,
				String code, String password) {
			super(context, R.string.text_password_reseting);
			this.phone = phone;
			this.name = name;
			this.code = code;
			this.password = password;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// A result of 1 finishes the activity, and any other result leaves the form open; the
			// server message is toasted either way.
			if (r != null) {
				if (r.getResult() == 1) {
					ResetPwdActivity.this.finish();
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				// A null result comes from onDoInBackgroup when the API returns null or an
				// UnsupportedEncodingException was caught and result was left null.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			CommonResultInfo result = null;
			try {
				// The API takes name before phone, while this task's constructor takes phone
				// before name.
				result = mApp.getApi().updatePassword(name, phone,
						code, password);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

}
