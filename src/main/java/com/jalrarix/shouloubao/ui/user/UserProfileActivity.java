/*
 * Shows the signed-in user's profile and approval state, and opens screens for editing, approval,
 * buildings, score, invitations and password change. initData draws the user held by the
 * application, then GetUserProfileTask reloads the user from the server, passes it to the
 * application through setUser and redraws it with fillView. The u_autostatus value decides both
 * the labels shown and which actions are allowed. Child screens opened for a result trigger the
 * same reload when they return without being cancelled.
 */
package com.jalrarix.shouloubao.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.model.UserResultInfo;
import com.jalrarix.shouloubao.task.GetScoreTask;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.buildmanager.AddBuildingsActivity;
import com.jalrarix.shouloubao.ui.score.InviteActvity;
import com.jalrarix.shouloubao.ui.score.MyScoreActivity;
import com.jalrarix.shouloubao.ui.util.CircularImage;
import com.jalrarix.shouloubao.ui.util.CustomDialogUtil;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class UserProfileActivity extends BaseCommonActivity implements
		View.OnClickListener {
	private Topbar topbar;

	private TextView nameView, phoneView, companyView, buildingsView, approveView, contactView, myScoreView;

	private LinearLayout levelLayout;

	private ImageView approveArrow;
	private CircularImage headView;

	private User mUser;
	private SlbApplication mApp;

	/**
	 * The number of stars fillLevelView draws each time, whether lit or dark.
	 */
	private final int MAX_LEVEL = 5;

	/**
	 * Put in front of the user's u_tel400 value in the contact line, only when that value is
	 * non-empty.
	 */
	private final String TEL_400 = "400-8181-365,";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_profile_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_user_profile);

		nameView = (TextView) findViewById(R.id.name);
		headView = (CircularImage) findViewById(R.id.head);
		phoneView = (TextView) findViewById(R.id.phone);
		companyView = (TextView) findViewById(R.id.company);
		contactView = (TextView) findViewById(R.id.contact);
		levelLayout = (LinearLayout) findViewById(R.id.level_layout);
		// Draws five dark stars, so the row is full before any user data is shown.
		fillLevelView(0);
		approveView = (TextView) findViewById(R.id.approve);
		approveArrow = (ImageView) findViewById(R.id.approve_arrow);
		buildingsView = (TextView) findViewById(R.id.buildings);
		myScoreView = (TextView) findViewById(R.id.txt_my_score);

		approveView.setOnClickListener(this);
		headView.setOnClickListener(this);
		buildingsView.setOnClickListener(this);
		findViewById(R.id.profile_layout).setOnClickListener(this);
		findViewById(R.id.modify_password).setOnClickListener(this);
		findViewById(R.id.my_score).setOnClickListener(this);
		findViewById(R.id.invite).setOnClickListener(this);
		// The score starts out showing 0.
		myScoreView.setText(getString(R.string.my_score_value, 0));
	}
	
	/**
	 * mApp is read here, so it must already be set by initData, or this call throws a
	 * NullPointerException.
	 */
	@Override
	protected void onResume() {
		// Runs on every resume with a stored user, so the score is reloaded each time the screen
		// comes back.
		if (mApp.getUser_2() != null)
			new GetScoreTask(UserProfileActivity.this, myScoreView).execute();
		super.onResume();
	}

	/**
	 * The stored user is shown at once, then refresh() fetches from the server and overwrites it.
	 * Without a stored user nothing is shown or fetched.
	 */
	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
		if (mApp.getUser_2() != null) {
			mUser = mApp.getUser_2();
			fillView(mUser);
			refresh();
		}

	}

	private void refresh() {
		// The id comes from the application's stored user, not from mUser.
		String uid = mApp.getUser_2().getU_id();
		new GetUserProfileTask(UserProfileActivity.this, uid).execute();
	}

	private void fillView(User user) {
		nameView.setText(user.getU_truename());
		fillLevelView(user.getU_level());
		phoneView.setText(new StringBuilder()
				.append(getString(R.string.text_phone_num))
				.append(user.getU_telephone()).toString());
		companyView.setText(TextUtils.isEmpty(user.getU_corp()) ? ""
				: user.getU_corp());
		// The contact line is the label, followed by TEL_400 and u_tel400 when u_tel400 is set;
		// otherwise it is the label alone.
		contactView.setText(new StringBuilder()
				.append(getString(R.string.text_user_contact))
				.append(TextUtils.isEmpty(user.getU_tel400()) ? "" : (TEL_400 + user.getU_tel400())).toString());
		if (!TextUtils.isEmpty(user.getU_house())) {
			buildingsView.setText(user.getU_house());
		} else {
			buildingsView.setText("");
		}

		// Without a head image URL, the view keeps the image it already shows.
		if (!TextUtils.isEmpty(user.getU_headimg())) {
			setImage(headView, user.getU_headimg(), R.drawable.head_default,
					1);
		}
		// Status 1 means approved (contact line shown, arrow hidden) and 2 means pending (both
		// hidden). -1 means failed, and any other value means not approved; in both of these the
		// arrow is shown and the contact line is hidden.
		if (user.getU_autostatus() == 1) {
			approveView.setText(R.string.text_has_approved);
			approveArrow.setVisibility(View.GONE);
			contactView.setVisibility(View.VISIBLE);
		} else if (user.getU_autostatus() == 2) {
			approveView.setText(R.string.text_approving);
			approveArrow.setVisibility(View.GONE);
			contactView.setVisibility(View.GONE);
		} else if (user.getU_autostatus() == -1) {
			approveView.setText(R.string.text_approved_fail);
			approveArrow.setVisibility(View.VISIBLE);
			contactView.setVisibility(View.GONE);
		} else{
			approveView.setText(R.string.text_no_approve);
			approveArrow.setVisibility(View.VISIBLE);
			contactView.setVisibility(View.GONE);
		}
	}

	private void fillLevelView(int level) {
		// Clearing first keeps repeated calls from stacking extra stars. For level 3, stars 1 to 3
		// are lit and stars 4 and 5 are dark; a level of 0 or below gives all dark stars, and a
		// level above 5 gives all lit stars.
		levelLayout.removeAllViews();
		for (int i = 1; i <= MAX_LEVEL; i++) {
			ImageView star = new ImageView(this);
			star.setPadding(2, 2, 2, 2);
			star.setImageResource(i <= level ? R.drawable.star_light
					: R.drawable.star_drak);
			levelLayout.addView(star);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_score:
			// The score screen opens only when the status is 1; otherwise a toast is shown and the
			// method returns without opening anything.
			if (mUser.getU_autostatus() != 1) {
				ActivityUtil.showToast(UserProfileActivity.this,
						R.string.msg_no_approve_not_use);
				return;
			}
			Intent intent = new Intent(UserProfileActivity.this,
					MyScoreActivity.class);
			startActivity(intent);
			break;
		case R.id.profile_layout:
			// intent was declared in the my_score case, and switch cases share one scope, so the
			// later cases assign it again.
			intent = new Intent(UserProfileActivity.this,
					EditUserProfileActivity.class);
			// Request code 1: coming back with any result except RESULT_CANCELED reloads the
			// profile.
			intent.putExtra("user", mUser);
			startActivityForResult(intent, 1);
			break;

		case R.id.buildings:
			bindBuilds();
			break;

		case R.id.approve:
			// Approval can start only when the status is neither approved nor pending, and only
			// after a building is bound, which is judged by the buildings text being non-empty.
			if (mUser.getU_autostatus() != 1 && mUser.getU_autostatus() != 2) {

				if (TextUtils.isEmpty(buildingsView.getText().toString())) {
					ActivityUtil.showToast(UserProfileActivity.this,
							R.string.text_bind_build_first);
				} else {
					intent = new Intent(UserProfileActivity.this,
							ApproveActivity.class);
					startActivityForResult(intent, 2);
				}
			}
			break;

		case R.id.modify_password:
			intent = new Intent(UserProfileActivity.this,
					ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.invite:
			// As with my_score, invitations are blocked unless the status is 1.
			if (mUser.getU_autostatus() != 1) {
				ActivityUtil.showToast(UserProfileActivity.this,
						R.string.msg_no_approve_not_use);
				return;
			}
			intent = new Intent(UserProfileActivity.this, InviteActvity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void bindBuilds() {
		// Changing a building that is already shown while the status is approved or pending first
		// asks for confirmation in a dialog. With no building shown, or with any other status,
		// AddBuildingsActivity opens directly.
		if (!TextUtils.isEmpty(buildingsView.getText().toString())
				&& (mUser.getU_autostatus() == 1 || mUser.getU_autostatus() == 2)) {

			CustomDialogUtil.showCustomerDialog(UserProfileActivity.this,
					R.string.app_title, R.string.text_bind_build_prompt,
					R.string.dialog_button_ok, R.string.dialog_button_cancel,
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							Intent intent = new Intent(
									UserProfileActivity.this,
									AddBuildingsActivity.class);
							startActivityForResult(intent, 3);
						}

						@Override
						public void onNegative(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		} else {
			Intent intent = new Intent(UserProfileActivity.this,
					AddBuildingsActivity.class);
			startActivityForResult(intent, 3);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning with RESULT_CANCELED skips the reload for every request code.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		// Request codes 1 (profile edit), 2 (approval) and 3 (buildings) all trigger the same
		// server reload.
		switch (requestCode) {
		case 1:
			refresh();
			break;
		case 2:
			refresh();
			break;
		case 3:
			refresh();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class GetUserProfileTask extends ShaoloubaoAsyncTask<UserResultInfo> {
		private String uid;

		public GetUserProfileTask(Context context, String uid) {
			super(context, R.string.text_user_info_loading);
			this.uid = uid;
		}

		@Override
		public void onAfterDoInBackgroup(UserResultInfo r) {
			if (r != null) {
				// On success, the fresh user replaces mUser and is given to the application with
				// setUser before the views are redrawn.
				if (1 == r.getResult()) {
					mUser = r.getData();
					mApp.setUser(mUser);
					fillView(mUser);
					return;
				}
				// When the result is not 1, the server's message is toasted and the current view
				// is left unchanged.
				ActivityUtil.showToast(context, r.getMsg());
				return;
			}
			// A null result from the API shows a generic load error.
			ActivityUtil.showToast(context, R.string.msg_load_error);
		}

		@Override
		public UserResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().getUserProfile(uid);
		}

	}

}
