/*
 * Settings menu: shows the current version and sends each row's tap through onClick to a screen or
 * an action. Feedback and About open their activities, and the app recommendation row opens
 * AppRecommendActivity with a title and an address. The version check row runs UpgradeTask, and
 * logout asks for confirmation first. Confirming logout clears the stored user, disconnects IM,
 * broadcasts the logged-out action and opens LoginActivity marked as coming from logout.
 */
package com.jalrarix.shouloubao.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.UpgradeTask;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.ui.user.LoginActivity;
import com.jalrarix.shouloubao.ui.util.CustomDialogUtil;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class SettingsActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private Topbar topbar;
	private TextView curVersonView;
	private CheckBox pushMsgCheckBox;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private SlbApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_setting);
		curVersonView = (TextView) findViewById(R.id.cur_verson);
		pushMsgCheckBox = (CheckBox) findViewById(R.id.push_msg);
		checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		};

		pushMsgCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.check_verson).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.app_recomment).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
		// mApp.getVersion() is appended to the label string as it is.
		curVersonView.setText(getString(R.string.text_cur_verson)
				+ mApp.getVersion());
	}

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback:
			// intent is declared in this case but is in scope for the whole switch block, so later
			// cases reuse it after assigning their own value.
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.check_verson:
			new UpgradeTask(this, false).execute();
			break;
		case R.id.about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.app_recomment:
			intent = new Intent(this, AppRecommendActivity.class);
			intent.putExtra(AppRecommendActivity.INTENT_TITLE, getResources()
					.getString(R.string.text_app_recommend));
			// This is the same address as AppRecommendActivity's DEFAULT_URL, so the same page
			// opens whether or not this extra is given.
			intent.putExtra(
					AppRecommendActivity.INTENT_LOADFILE,
					"http://apps.example/client/?app=fgj&type=android");
			startActivity(intent);
			break;
        case R.id.logout:
			logout();
			break;
		default:
			break;
		}
	}

    private void logout() {
        // Nothing is cleared until the user picks the positive button. The negative button only
        // dismisses the dialog.
        CustomDialogUtil.showCustomerDialog(this, R.string.app_title,
                R.string.confirm_exit_info, R.string.dialog_button_exit,
                R.string.dialog_button_cancel, new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The user is cleared and IM is disconnected before the broadcast is sent,
                        // so the session is already ended when INTENT_ACTION_LOGGED_OUT goes out.
                        mApp.setUser(null); // 清空登录用户
                        IMManager.getIMManager().disconnect(); // 断开IM
                        // 发送注销广播
                        Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
                        sendBroadcast(intent);
                        // 跳到登录页
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        // Marks this launch of LoginActivity with "fromLogout" set to true.
                        intent.putExtra("fromLogout", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }
}
