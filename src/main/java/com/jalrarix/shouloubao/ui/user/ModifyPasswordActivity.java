/*
 * Lets a signed-in user change their password. Tapping the topbar's right button calls modify,
 * which checks both fields locally and then sends the old and new passwords with the current user
 * id through ModifyPwdTask. The task closes the screen when the server reports success.
 */
package com.jalrarix.shouloubao.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordActivity extends BaseCommonActivity {

	private Topbar topbar;
	private EditText oldEditText, newEditText;
	private OnClickListener buttonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			modify();
		}
	};
	private SlbApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_password_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_password_modify);
		topbar.setRightButton(R.string.text_save);

		oldEditText = (EditText) findViewById(R.id.old_pwd);
		newEditText = (EditText) findViewById(R.id.password);

		topbar.setRightListener(buttonListener);
	}

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
	}

	/**
	 * The checks run in order and stop at the first failure: old password present, new password
	 * present, then new password length.
	 */
	private void modify() {
		String old = oldEditText.getText().toString();
		String password = newEditText.getText().toString();

		if (TextUtils.isEmpty(old)) {
			ActivityUtil.showToast(this, "请输入旧密码");
			return;
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请输入新密码");
			return;
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
			return;
		}

		new ModifyPwdTask(this, old, password).execute();
	}

	class ModifyPwdTask extends ShaoloubaoAsyncTask<CommonResultInfo> {

		private String oldPwd, newPwd;

		public ModifyPwdTask(Context context, String oldPwd, String newPwd) {
			super(context, R.string.text_password_modifying);
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
		}

		/**
		 * A result of 1 finishes the activity, but the server message is still shown either way. A
		 * null result, which comes from the encoding exception below, shows a generic load error.
		 */
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				if (result.getResult() == 1) {
					finish();
				}
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			CommonResultInfo info;
			// The user id comes from the application's current user, so this screen relies on a
			// user having been set at login.
			try {
				info = mApp.getApi().modifyUserPassword(
						mApp.getUser_2().getU_id(), oldPwd, newPwd);
			} catch (UnsupportedEncodingException e) {
				info = null;
				e.printStackTrace();
			}
			return info;
		}

	}
}
