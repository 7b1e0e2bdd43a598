/*
 * Shows a logo screen that, on first launch, slides the logo up after a delay to reveal the login
 * form, then signs the user in and moves on to the main menu. onWindowFocusChanged schedules
 * startLoading, and when that animation ends it starts startLoginViewAnim. When the activity is
 * opened with the fromLogout extra, initData jumps straight to the final layout and no animation
 * runs. Credentials go through LoginTask in the background. On success, or when RegisterActivity
 * returns a phone and password, loginSuccess saves the user name, starts MenuActivity, resets the
 * IM and push connections and finishes this screen.
 */
package com.jalrarix.shouloubao.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.im.client.IMAccount;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.apn.PushServiceUtil;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.Arrays;
import com.jalrarix.shouloubao.model.UserResultInfo;
import com.jalrarix.shouloubao.task.ScoreUpdateInfoTask;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.CityChangeActivity;
import com.jalrarix.shouloubao.ui.MenuActivity;
import com.jalrarix.shouloubao.ui.util.CustomProgressDialog;
import com.jalrarix.shouloubao.ui.util.TelUtil;

import java.io.UnsupportedEncodingException;

public class LoginActivity extends BaseCommonActivity implements
		OnClickListener {

	private TextView cityView, registerButton, resetButton;
	private ImageView nameClearButton, pwdClearButton;
	private EditText nameEditText, passwordEditText;
	private SlbApplication mApp;
	private View logoView, loginView, serverPhoneView;
	/**
	 * Final top margin of the logo once the form is shown. It is the target both of the intro
	 * animation and of the fromLogout shortcut in initData.
	 */
	private final int MARGIN = 120;
	/**
	 * Top margin from the layout, captured in initView before anything changes it. startLoading
	 * uses it to move the logo exactly by MARGIN - logoTopMargin; for a layout margin of 300 that
	 * is a shift of -180.
	 */
	private int logoTopMargin;
	/**
	 * isFirst keeps the intro from being scheduled more than once. isFromLogout skips the intro.
	 * isFocus stays false until a field's focus first changes, so setText calls in onResume don't
	 * make the clear buttons appear.
	 */
	private boolean isFirst = true, isFromLogout = false, isFocus = false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Window focus can come and go many times, for example with dialogs or on returning from
		// other screens, but the check runs the intro only on the first gain. The 2000 ms delay
		// leaves the logo text visible before the slide starts.
		if (isFirst && !isFromLogout) {
			logoView.postDelayed(new Runnable() {
				@Override
				public void run() {
					startLoading();
				}
			}, 2000);
			isFirst = false;
		}
	}

	@Override
	protected void initView() {
		logoView = findViewById(R.id.logo_layout);
		loginView = findViewById(R.id.login_layout);
		serverPhoneView = findViewById(R.id.server_phone);
		// initData reads the views found here, so this method has to run before it.
		LayoutParams lp = (LayoutParams) logoView.getLayoutParams();
		logoTopMargin = lp.topMargin;
		nameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		cityView = (TextView) findViewById(R.id.city);
		nameClearButton = (ImageView) findViewById(R.id.name_clear);
		pwdClearButton = (ImageView) findViewById(R.id.pwd_clear);
		registerButton = (TextView) findViewById(R.id.register);
		registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		resetButton = (TextView) findViewById(R.id.reset_password);
		resetButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		nameEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);

		nameClearButton.setOnClickListener(this);
		pwdClearButton.setOnClickListener(this);
		serverPhoneView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);

		nameEditText.setOnFocusChangeListener(focusChangeListener);
		passwordEditText.setOnFocusChangeListener(focusChangeListener);
	}

	/**
	 * While a field has focus, its hint is blanked and its clear button is shown only if the field
	 * holds text; losing focus restores the hint and hides the button.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			isFocus = true;
			switch (v.getId()) {
			case R.id.username:
				nameEditText.setHint(hasFocus ? "" : getString(R.string.text_username));
				if (hasFocus && !TextUtils.isEmpty(nameEditText.getText().toString())) {
					nameClearButton.setVisibility(View.VISIBLE);
				} else {
					nameClearButton.setVisibility(View.GONE);
				}
				break;
			case R.id.password:
				passwordEditText.setHint(hasFocus ? "" : getString(R.string.text_password));
				if (hasFocus && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
					pwdClearButton.setVisibility(View.VISIBLE);
				} else {
					pwdClearButton.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Switches the clear button of whichever field currently has focus. Before the first focus
		// change isFocus is false, so text set by code alone leaves the buttons hidden.
		@Override
		public void afterTextChanged(Editable s) {
			if (isFocus) {
				if (nameEditText.isFocused()) {
					if (TextUtils.isEmpty(nameEditText.getText().toString())) {
						nameClearButton.setVisibility(View.GONE);
					} else {
						nameClearButton.setVisibility(View.VISIBLE);
					}
				} else if (passwordEditText.isFocused()) {
					if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
						pwdClearButton.setVisibility(View.GONE);
					} else {
						pwdClearButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
		cityView.setText(mApp.getCityName());

		if (getIntent() != null) {
			isFromLogout = getIntent().getBooleanExtra("fromLogout", false);
		}
		// Puts the screen straight into the state the two intro animations would otherwise reach:
		// logo at MARGIN, logo text hidden, form and phone link visible.
		if (isFromLogout) {
			LayoutParams lp = (LayoutParams) logoView
					.getLayoutParams();
			lp.topMargin = MARGIN;
			logoView.setLayoutParams(lp);
			findViewById(R.id.logo_text).setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
			serverPhoneView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_clear:
			nameEditText.setText("");
			break;
		case R.id.pwd_clear:
			passwordEditText.setText("");
			break;
		case R.id.login:
			login();
			break;
		case R.id.reset_password:
			Intent intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.register:
			intent = new Intent(this, RegisterActivity.class);
			// The result of this launch is handled in onActivityResult, which does not check the
			// request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.city:
			startActivity(new Intent(this, CityChangeActivity.class));
			break;
		case R.id.server_phone:
			TelUtil.showCallDialog("400-000-0000", R.string.title_call,
					this, null);
			break;
		default:
			break;
		}
	}

	private void login() {
		// The check has no trimming, so a field holding only spaces passes it and is sent to the
		// server.
		if (TextUtils.isEmpty(nameEditText.getText().toString())
				|| TextUtils.isEmpty(passwordEditText.getText().toString())) {
			ActivityUtil.showToast(this, getString(R.string.msg_input_full_info));
			return;
		}

		String name = nameEditText.getText().toString();
		String password = passwordEditText.getText().toString();

		new LoginTask(LoginActivity.this, name, password).execute();
	}

	/**
	 * The base task is given the progress message resource. onDoInBackgroup makes the API call,
	 * and onAfterDoInBackgroup handles the reply, where a result of 1 means success and anything
	 * else shows the server's message.
	 */
	class LoginTask extends ShaoloubaoAsyncTask<UserResultInfo> {
		CustomProgressDialog dialog = new CustomProgressDialog(this.context,
				R.style.dialog);
		private String userName;
		private String password;

		public LoginTask(Context context, String name, String pwd) {
			super(context, R.string.msg_is_logining);
			userName = name;
			password = pwd;
		}

		@Override
		public void onAfterDoInBackgroup(UserResultInfo result) {
			if (1 == result.getResult()) {
				ActivityUtil.showToast(LoginActivity.this,
						getString(R.string.msg_login_suc));
				mApp.setUser(result.getData());
				// The city stored in the user's profile replaces the one chosen on this screen.
				mApp.setCity(Arrays.getCity(result.getData().getU_city()));
				loginSuccess(userName, password);
			} else {
				ActivityUtil.showToast(LoginActivity.this, result.getMsg());
			}
		}

		@Override
		public UserResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			UserResultInfo info;
			// Only UnsupportedEncodingException is caught here, and it turns into a null result;
			// the network, API and parse exceptions are left to the base task.
			try {
				info = mApp.getApi()
						.login(userName, password);
			} catch (UnsupportedEncodingException e) {
				info = null;
				e.printStackTrace();
			}
			return info;
		}
	}

	/**
	 * Persists only the user name. Any stored password entry is removed, so pwd is never written,
	 * and commit writes the change synchronously.
	 */
	private void saveLoginInfo(String userName, String pwd) {
		SharedPreferences sp = this.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		Editor spe = sp.edit();
		spe.putString("userName", userName);
		spe.remove("password");
		spe.commit();
	}

	private String getSavedUserName() {
		return this.getSharedPreferences("login_info", MODE_PRIVATE)
				.getString("userName", "");
	}

	private String getSavedPassword() {
		return this.getSharedPreferences("login_info", MODE_PRIVATE)
				.getString("password", "");
	}

	@Override
	protected void onResume() {
		// Refills the fields every time the screen comes back, so a city picked in
		// CityChangeActivity shows up, and any text typed before leaving is replaced. Once
		// saveLoginInfo has run, the password key is gone and the field gets the empty default.
		cityView.setText(Arrays.getCityShowname(mApp.getCity()));
		nameEditText.setText(getSavedUserName());
		passwordEditText.setText(getSavedPassword());
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-cancelled result that carries data logs in with the returned phone and password by
		// calling loginSuccess directly, without running LoginTask.
		if (resultCode != RESULT_CANCELED) {
			if (data != null) {
				String phone = data.getStringExtra("phone");
				String password = data.getStringExtra("password");
				nameEditText.setText(phone);
				passwordEditText.setText(password);
				loginSuccess(phone, password);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The order matters. The name is saved and the menu started first; the old IM session is
	 * disconnected before the new account is set; IM login runs on a new thread rather than the UI
	 * thread; the previous push manager is removed before a new push service starts. finish keeps
	 * Back from returning here.
	 */
	private void loginSuccess(String userName, String password) {
		saveLoginInfo(userName, password);
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);

		IMManager.getIMManager().disconnect();
		IMManager.getIMManager().setAccount(
				new IMAccount(mApp.getUser_2().getU_id() + "|"
						+ "fgj", "IM_PASSWORD_PLACEHOLDER"));
		new Thread() {

			@Override
			public void run() {
				IMManager.getIMManager().login(true);
			}

		}.start();
		mApp.removePullServiceManager();
		PushServiceUtil pushServiceUtil = new PushServiceUtil();

		pushServiceUtil.startPNService(this, mApp, 3, mApp.getUser_2().getU_id(), "IM_PASSWORD_PLACEHOLDER");
		new ScoreUpdateInfoTask(this).execute();
		finish();
	}

	private void startLoading() {
		// Moves the logo vertically from 0 to MARGIN - logoTopMargin over 2000 ms, overshooting
		// and settling back. fillAfter holds it there until onAnimationEnd swaps the visual offset
		// for a real margin.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, MARGIN
				- logoTopMargin);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(2000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				findViewById(R.id.logo_text).setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The animation is cleared before the margin is applied. Otherwise the filled
				// translation would stay on top of the new margin and the logo would move twice
				// the distance.
				logoView.clearAnimation();
				LayoutParams lp = (LayoutParams) logoView.getLayoutParams();
				lp.topMargin = MARGIN;
				logoView.setLayoutParams(lp);
				startLoginViewAnim();
			}
		});
		logoView.startAnimation(animation);
	}

	/**
	 * Runs the loading_anim resource on the form. The form becomes visible when the animation
	 * starts, and the server phone link appears only when it ends.
	 */
	private void startLoginViewAnim() {
		Animation animation = AnimationUtils.loadAnimation(LoginActivity.this,
				R.anim.loading_anim);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				loginView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loginView.clearAnimation();
				serverPhoneView.setVisibility(View.VISIBLE);
			}
		});
		loginView.startAnimation(animation);
	}
}
