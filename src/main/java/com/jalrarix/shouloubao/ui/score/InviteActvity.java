/*
 * Shows the user's invite code, invite count and QR image fetched from the server, lets the code
 * be copied to the clipboard, offers a grid of six share targets, and can submit a friend's code.
 * initData starts GetInviteInfoTask, which stores the reply's InviteInfo in mInfo. Sharing and
 * submitting both do nothing until mInfo is set. The grid position the user taps is passed
 * straight to share, so the order of itemIcons, the invite_mode names and the cases in share must
 * line up. Server replies use result 1 for success.
 */
package com.jalrarix.shouloubao.ui.score;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.image.ImageLoadedCallback;
import com.jalrarix.core.sop.ShareUtil;
import com.jalrarix.core.sop.bean.Share;
import com.jalrarix.core.sop.bean.ShareType;
import com.jalrarix.core.sop.message.SystemMessage;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.NoScrollGridView;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.InviteInfo;
import com.jalrarix.shouloubao.model.InviteResultInfo;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class InviteActvity extends BaseCommonActivity implements
		View.OnClickListener {

	private Topbar topbar;
	private SlbApplication mApp;
	private EditText codeInputEditText;
	private ImageView qrCodeView;
	private TextView inviteCodeView;
	private TextView inviteCountView;
	private NoScrollGridView noScrollGridView;
	/**
	 * Fixes both the grid's size and order: getCount uses this length, and share maps each
	 * position to its target, so reordering here changes where each tap shares to.
	 */
	private int[] itemIcons = { R.drawable.sop_wx_friend_circle_logo,
			R.drawable.sop_wx_friend_logo, R.drawable.sop_qqzone_logo,
			R.drawable.sop_sina_logo, R.drawable.sop_tencent_weibo_logo,
			R.drawable.sop_message_logo };
	/**
	 * Indexed with the same positions as itemIcons, so the invite_mode array needs at least as
	 * many entries.
	 */
	private String[] itemNames;
	private InviteInfo mInfo;
	private AdapterView.OnItemClickListener mInviteListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {
			if (mInfo != null) {
				share(pos);
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.invite_layout);
		mApp = (SlbApplication) mApplication;
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_invite);
		codeInputEditText = (EditText) findViewById(R.id.code_input);
		qrCodeView = (ImageView) findViewById(R.id.qr_code);
		inviteCodeView = (TextView) findViewById(R.id.invite_code);
		// Underlines the code text; the view is made clickable below and copies its text when
		// tapped.
		inviteCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		inviteCountView = (TextView) findViewById(R.id.invite_count);
		initShareGridView();
		inviteCodeView.setOnClickListener(this);
	}

	private void initShareGridView() {
		itemNames = getResources().getStringArray(R.array.invite_mode);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.share_gridview);
		noScrollGridView.setAdapter(new InviteModeAdapter());
		noScrollGridView.setOnItemClickListener(mInviteListener);
	}

	@Override
	protected void initData() {
		new GetInviteInfoTask(this).execute();
	}

	class GetInviteInfoTask extends
			ShaoloubaoAsyncTask<InviteResultInfo> {

		public GetInviteInfoTask(Context context) {
			super(context, R.string.text_get_invite_info);
		}

		@Override
		public void onAfterDoInBackgroup(InviteResultInfo result) {
			// A null result shows a generic request-error toast; any result other than 1 shows the
			// server's message instead.
			if (result == null) {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
				return;
			}
			if (result.getResult() == 1) {
				mInfo = result.getData();
				// A success with no data leaves mInfo null, which keeps sharing and submitting
				// disabled.
				if (mInfo == null) {
					return;
				}
				// Each field is shown only if present, so empty values leave the layout's default
				// text or image in place.
				if (!TextUtils.isEmpty(mInfo.getCode())) {
					inviteCodeView.setText(mInfo.getCode());
				}
				if (!TextUtils.isEmpty(mInfo.getNum())) {
					inviteCountView.setText(mInfo.getNum());
				}
				if (!TextUtils.isEmpty(mInfo.getCode_image())) {
					// Both callbacks are empty, so a failed image load is silent.
					setImage(qrCodeView, mInfo.getCode_image(), 1,
							new ImageLoadedCallback() {
								@Override
								public void imageLoadedSuccess() {
								}

								@Override
								public void imageLoadedFail() {
								}
							});
				}
			} else {
				ActivityUtil.showToast(context, result.getMsg());
			}
		}

		@Override
		public InviteResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().getInviteInfo(mApp.getUser_2()
					.getU_telephone());
		}

	}

	class SubmitCodeTask extends
			ShaoloubaoAsyncTask<CommonResultInfo> {

		private String code;

		public SubmitCodeTask(Context context, String code) {
			super(context, R.string.text_sending_invite_code);
			this.code = code;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result == null) {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
				return;
			}
			// Results 1 and 2 both hide the submit section; 1 shows a success toast while 2 shows
			// the server's message. Any other result keeps the section visible so the user can try
			// again.
			if (result.getResult() == 1) {
				ActivityUtil.showToast(context, R.string.msg_send_invite_code_suc);
				findViewById(R.id.submit_layout).setVisibility(View.GONE);
			} else if (result.getResult() == 2) {
				findViewById(R.id.submit_layout).setVisibility(View.GONE);
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				ActivityUtil.showToast(context, result.getMsg());
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().sendInviteCode(code);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// Submitting needs the invite info loaded, a non-empty input, and an input different
			// from the user's own code; an empty or own-code input only shows a toast.
			if (mInfo != null) {
				String code = codeInputEditText.getText().toString();
				if (TextUtils.isEmpty(code)) {
					ActivityUtil.showToast(this, "请先输入好友的邀请码！");
				} else {
					if (code.equals(mInfo.getCode())) {
						ActivityUtil.showToast(this, "不能提交自己的邀请码！");
					} else {
						new SubmitCodeTask(this, code).execute();
					}
				}
			}
			break;
		case R.id.invite_code:
			// Trimming drops surrounding whitespace before the code is placed on the clipboard.
			String text = inviteCodeView.getText().toString();
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text.trim());
			ActivityUtil.showToast(this, R.string.text_code_has_copy);
		default:
			break;
		}
	}

	class InviteModeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemIcons.length;
		}

		@Override
		public Object getItem(int position) {
			return itemIcons[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup group) {
			TextView textView = null;
			if (view == null) {
				textView = new TextView(InviteActvity.this);
				textView.setCompoundDrawablePadding(5);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				view = textView;
			} else {
				textView = (TextView) view;
			}
			// Each cell is a TextView with the icon drawn above its name, so no separate layout is
			// inflated.
			Drawable drawable = getResources().getDrawable(itemIcons[pos]);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			textView.setText(itemNames[pos]);
			return view;
		}

	}

	private void share(final int pos) {
		// Every target is given the invite info's title as its only text content.
		String content = mInfo.getTitle();
		ShareUtil util = ShareUtil.getInstance();
		util.setActivity(this);
		// Share is a single shared instance, so clearData removes fields left from an earlier
		// share before the new ones are set.
		Share share = Share.getInstance();
		share.clearData();
		util.setShare(share);
		switch (pos) {
		case 0:
		case 1:
			// Positions 0 and 1 differ only in this flag, which is true for position 0.
			share.setFriendCircle(pos == 0);
			share.setTitle(content);
			share.setDescription(content);
			share.setShareType(ShareType.TXT);
			(new Thread() {
				@Override
				public void run() {
					ShareUtil.getInstance().weixinApi();
				}
			}).start();
			break;
		// Positions 2 to 4 each pass the text to shareToApp with a different package name, leaving
		// the other string arguments empty.
		case 2:
			// QQ空间
			util.shareToApp(InviteActvity.this, "com.qzone", "", content, "",
					"");
			break;
		case 3:
			// 新浪微博
			util.shareToApp(InviteActvity.this, "com.sina.weibo", "", content,
					"", "");
			break;
		case 4:
			// 腾讯微博
			util.shareToApp(InviteActvity.this, "com.tencent.WBlog", "",
					content, "", "");
			break;
		case 5:
			SystemMessage.sendMsg(this, content);
			break;
		default:
			break;
		}
	}
}
