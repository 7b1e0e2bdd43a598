/*
 * Collects a new user's name, phone, password, verification code and city, and submits them
 * through RegisterTask. The verify-code button starts a 60-second VerifyCodeCount on the button
 * and requests a code with GetVerifyCodeTask. The city comes back from SelectCityActivity through
 * onActivityResult, which updates both the label and the application's city. onDestroy cancels any
 * running countdown.
 */
package com.jalrarix.shouloubao.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.CityInfo;
import com.jalrarix.shouloubao.task.GetVerifyCodeTask;
import com.jalrarix.shouloubao.task.RegisterTask;
import com.jalrarix.shouloubao.ui.SelectCityActivity;
import com.jalrarix.shouloubao.ui.util.VerifyCodeCount;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class RegisterActivity extends BaseCommonActivity implements
		OnClickListener {

	private EditText realNameEditText,phoneEditText, passwordEditText,verfiyCodeEditText;
	private TextView selectCityView;
	private Button getVerifyButton;
	private SlbApplication mApp;
	/**
	 * Last city returned by SelectCityActivity. It is sent back to that screen on each launch and
	 * stays null until a city is picked.
	 */
	private CityInfo cityInfo;
	/**
	 * Kept as a field so onDestroy can cancel it; each new code request replaces it.
	 */
	private VerifyCodeCount count;
	private Topbar topbar;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_register);

		realNameEditText = (EditText) findViewById(R.id.real_name);
		phoneEditText = (EditText) findViewById(R.id.phone_num);
		passwordEditText = (EditText) findViewById(R.id.password);
		verfiyCodeEditText = (EditText) findViewById(R.id.verify_code);
		selectCityView = (TextView) findViewById(R.id.register_city);
		getVerifyButton = (Button) findViewById(R.id.get_verifycode);

		selectCityView.setOnClickListener(this);
		getVerifyButton.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			register();
			break;
		case R.id.get_verifycode:
			getVerifyCode();
			break;
		case R.id.register_city:
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra(SelectCityActivity.SELECT_RESULT, cityInfo);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		} else if (mobile.length() != 11) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		} else {
			// Counts down 60000 ms in 1000 ms ticks on the button. The countdown starts before the
			// request and is handed to the task.
			count = new VerifyCodeCount(60000, 1000, getVerifyButton);
			count.start();
			new GetVerifyCodeTask(this, mobile, count).execute();
		}
	}

	/**
	 * The checks run in order: name, password, phone, code, city. The first failure shows its
	 * toast and stops, and the phone length is not checked again here.
	 */
	private void register() {

		String name = realNameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String phone = phoneEditText.getText().toString();
		String city = selectCityView.getText().toString();
		String verifycode = verfiyCodeEditText.getText().toString();

		if (TextUtils.isEmpty(name)) {
			ActivityUtil.showToast(this, "请填写您的真实姓名");
			return;
		} else if (strLength(name) < 4 || strLength(name) > 16) {
			ActivityUtil.showToast(this, "姓名长度不符");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的密码");
			return;
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
			return;
		}

		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
			return;
		}
		if (TextUtils.isEmpty(verifycode)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
			return;
		}
		// The label keeps its placeholder text until onActivityResult sets a city name, so
		// matching the placeholder means no city was chosen.
		if (city.equals(getString(R.string.text_please_select))) {
			ActivityUtil.showToast(this, "请选择您的城市");
			return;
		}
		new RegisterTask(this,name, password, phone, verifycode).execute();
	}
	
	/**
	 * Characters matching the regex range count as 2 and all others as 1. For example, "张三" gives
	 * 4, "张三ab" gives 6 and "Tom" gives 3; register requires 4 to 16. Null or empty input returns
	 * 0.
	 */
	public int strLength(String str){

		
		int valueLength = 0;  
		String chinese = "[\u0391-\uFFE5]";  
		//获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1  
		if(!TextUtils.isEmpty(str)){
			
			for (int i = 0; i < str.length(); i++) {  
				//获取一个字符  
				String temp = str.substring(i, i + 1);  
				//判断是否为中文字符  
				if (temp.matches(chinese)) {  
					//中文字符长度为2  
					valueLength += 2;  
				} else {  
					//其他字符长度为1  
					valueLength += 1;  
				}  
			}  
			return valueLength;  
		}
		return valueLength;  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen city updates the label and also changes the application-wide city through
		// mApp.setCity.
		if (resultCode != RESULT_CANCELED) {
			if (data != null) {
				cityInfo = (CityInfo) data.getSerializableExtra(SelectCityActivity.SELECT_RESULT);
				if (cityInfo != null) {
					selectCityView.setText(cityInfo.getName());
					mApp.setCity(cityInfo.getKey());
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer ticks against the button of a destroyed screen.
		if (count != null)
			count.cancel();
		super.onDestroy();
	}
}
