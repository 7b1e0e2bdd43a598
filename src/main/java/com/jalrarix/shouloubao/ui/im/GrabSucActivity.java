/*
 * Shows the details of a grabbed reservation and offers to add that person as a customer. The
 * ReserveInfo arrives as a serializable intent extra in preparedCreate. initView and initData fill
 * the name, phone and date from it. The add button starts AddCustomerTask, which sends the
 * reservation id to the API and closes the screen when the server reports result 1.
 */
package com.jalrarix.shouloubao.ui.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.ReserveInfo;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GrabSucActivity extends BaseCommonActivity {
	/**
	 * Intent extra key under which callers must put a ReserveInfo; initData reads from it without
	 * a null check.
	 */
	public static final String INTENT_RESULT = "grab_result";
	private TextView nameView;
	private TextView phoneView;
	private TextView dateView;
	private Button addButton;
	private Topbar topbar;
	private SlbApplication mApp;
	private ReserveInfo info;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.grab_suc_layout);
		mApp = (SlbApplication) mApplication;
		info = (ReserveInfo) getIntent().getSerializableExtra(INTENT_RESULT);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("抢单");
		nameView = (TextView) findViewById(R.id.name);
		phoneView = (TextView) findViewById(R.id.phone);
		dateView = (TextView) findViewById(R.id.date);
		addButton = (Button) findViewById(R.id.add_to_manager);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click starts a separate task, so repeated taps send repeated requests.
				new AddCustomerTask(GrabSucActivity.this).execute();
			}
		});
	}

	@Override
	protected void initData() {
		nameView.setText(info.getPb_name() + " "
				+ (info.getPb_sex() == 0 ? "女士" : "先生"));
		phoneView.setText(info.getPb_phone());
		dateView.setText(getTime(info));
		// The add button appears only when is_customer is 0, meaning the person is not yet a
		// customer.
		addButton.setVisibility(info.getIs_customer() == 0 ? Button.VISIBLE
				: Button.GONE);
	}

	private String getTime(ReserveInfo info) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		// The stored value is read as seconds since the epoch; the 1000L factor makes the
		// multiplication long, so large second counts don't overflow int.
		return format.format(new Date(info.getPb_info() * 1000L));
	}

	class AddCustomerTask extends ShaoloubaoAsyncTask<CommonResultInfo> {

		public AddCustomerTask(Context context) {
			super(context, R.string.text_add_loading);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				// Only result 1 closes the screen; the server message is shown as a toast either
				// way.
				if (r.getResult() == 1)
					finish();
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				// A null result shows the generic load-error toast and keeps the screen open.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().addReserveCustomer(info.getPb_id());
		}

	}
}
