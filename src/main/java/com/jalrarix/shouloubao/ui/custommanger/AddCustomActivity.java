/*
 * An Android form screen for entering a customer's name, phone, intended district, property type,
 * room type, price, area and remark. initData builds three bottom popup lists and starts
 * GetCustomConfig; when that task returns, it fills the lists and only then makes the three
 * choosers clickable. If the launching intent carries a non-empty c_id, GetCustomDetail loads that
 * record and initUI pre-fills the form. The selected option ids are shared fields: a popup click
 * or initUI writes them, and addCustomerTask reads them on submit. Submitting broadcasts a list
 * refresh and closes the screen, and the title's right button fills name and phone from the system
 * contact picker.
 */
package com.jalrarix.shouloubao.ui.custommanger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.constant.App;
import com.jalrarix.shouloubao.model.BaseInfo;
import com.jalrarix.shouloubao.model.CustomResultInfo;
import com.jalrarix.shouloubao.ui.util.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AddCustomActivity extends BaseCommonActivity {
	/**
	 * Intent extra key read in initData; a non-empty value makes the screen load and show an
	 * existing customer.
	 */
	public static String INTENT_C_ID = "c_id";// 传进来的

	private Button title_left;
	private Button title_right;
	private TextView title_center_text, ed_c_intentionDist,
			ed_c_intentionRoom, ed_c_intentionType;
	private EditText ed_name, ed_num, ed_c_intentionPrice, ed_c_intentionArea,
			ed_c_remark;
	private Button btn_submit;
	/** 区域下拉框 */
	private MyDistrictPopView districtpopWindow;
	/** 区域List */
	private List<BaseInfo> config_dist;
	private KeyCacheListAdapter<BaseInfo> choseDistrictAdapter;
	/** 物业类型下拉框 */
	private MyConfig_typeView config_typeWindow;
	/** 物业类型List */
	private List<BaseInfo> config_type;
	private KeyCacheListAdapter<BaseInfo> choseTypetAdapter;
	/** 居室类型下拉框 */
	private MyConfig_roomView config_roomWindow;
	/** 居室类型类型List */
	private List<BaseInfo> config_room;
	private KeyCacheListAdapter<BaseInfo> choseRoomtAdapter;

	/**
	 * Inflated separately from the layout passed to setContentView, and used only as the anchor
	 * view for showAtLocation.
	 */
	private View parentView;
	/**
	 * Scratch holder for the item last tapped in any of the three popup lists; it is overwritten
	 * on every pick.
	 */
	private BaseInfo hk_baseinfo;
	/**
	 * Ids of the chosen district, type and room, sent by addCustomerTask; each stays null until a
	 * popup pick or initUI sets it.
	 */
	private String c_intentionDistId, c_intentionTypeId, c_intentionRoomId;
	/** 变灰蒙版 */
	private View black_alpha_view;

	private SlbApplication mApp;

	/**
	 * Set from the contact picker result; the last phone row read wins.
	 */
	private String contactName;
	private String contactNum;
	/**
	 * Null when the screen is opened without the extra; passed unchanged to the submit call.
	 */
	private String c_id;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// Only the anchor for the popups; the on-screen views come from the setContentView call
		// below.
		parentView = LayoutInflater.from(this).inflate(
				R.layout.addcustom_layout, null);
		setContentView(R.layout.addcustom_layout);
		mApp = (SlbApplication) mApplication;
	}

	/**
	 * 调用手机系统通讯录API接口
	 */
	private void startContact() {
		// Request code 0; onActivityResult does not check the request code, so any OK result is
		// read as a picked contact.
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns another result code and leaves name and number untouched.
		if (resultCode == Activity.RESULT_OK) {

			// 查询联系人相关内容
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();

			// 获取联系人姓名
			this.contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			// 获取联系人ID
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			// 获取联系人电话号码
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);

			// Each phone row overwrites contactNum and both fields, so a contact with numbers A
			// and B ends with B shown. A contact with no phone rows sets neither field, not even
			// the name.
			while (phone.moveToNext()) {
				this.contactNum = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				ed_name.setText(contactName);
				ed_num.setText(contactNum);
			}
			// The phone cursor comes from contentResolver.query, not managedQuery, so it must be
			// closed here.
			phone.close();
		}

	}

	@Override
	protected void initView() {
		title_left = (Button) findViewById(R.id.title_left);
		title_right = (Button) findViewById(R.id.title_right);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		black_alpha_view = findViewById(R.id.black_alpha_view);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_num = (EditText) findViewById(R.id.ed_num);
		ed_c_intentionDist = (TextView) findViewById(R.id.ed_c_intentionDist);
		ed_c_intentionType = (TextView) findViewById(R.id.ed_c_intentionType);
		ed_c_intentionRoom = (TextView) findViewById(R.id.ed_c_intentionRoom);
		ed_c_intentionPrice = (EditText) findViewById(R.id.ed_c_intentionPrice);
		ed_c_intentionArea = (EditText) findViewById(R.id.ed_c_intentionArea);
		ed_c_remark = (EditText) findViewById(R.id.ed_c_remark);

		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startContact();
			}
		});
		// 头部标题
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only an exactly empty string is rejected; a name of spaces passes. The phone is
				// checked only after the name passes.
				if (ed_name.getText().toString().equals("")) {
					showToast(R.string.txt_input_name);
				} else if (ed_num.getText().toString().equals("")) {
					showToast(R.string.txt_input_phone);
				} else {

					// A new task instance is needed per click because an AsyncTask-style task runs
					// once.
					new addCustomerTask(AddCustomActivity.this).execute();
				}

			}
		});
	}

	/**
	 * Builds the three popups the same way: a ListView with an adapter keyed by an App constant,
	 * full screen width and one third of the screen height (a 1920-pixel screen gives 640).
	 * Focusable is set and outside touch is off. The adapters start empty and are filled by
	 * GetCustomConfig.
	 */
	private void initPop() {
		districtpopWindow = new MyDistrictPopView(AddCustomActivity.this);
		config_typeWindow = new MyConfig_typeView(AddCustomActivity.this);
		config_roomWindow = new MyConfig_roomView(AddCustomActivity.this);

		ListView chooseDistricList = new ListView(this);
		chooseDistricList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		chooseDistricList.setSelector(R.drawable.bg_list_condition_grade);
		chooseDistricList.setDivider(getResources()
				.getDrawable(R.drawable.divider_line));
		choseDistrictAdapter = new KeyCacheListAdapter<BaseInfo>(this, App.HK_DICTRIC_HOUSE);
		choseDistrictAdapter.setNoSearch_Prefix(true);
		chooseDistricList.setAdapter(choseDistrictAdapter);

		chooseDistricList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				// Shows the name and stores the id of the tapped item. It removes the compound
				// drawables the TextView had, then dismisses the popup, whose override also hides
				// the grey mask.
				hk_baseinfo = choseDistrictAdapter.getItem(position);
				ed_c_intentionDist.setText(hk_baseinfo.getName());
				c_intentionDistId = hk_baseinfo.getId();
				ed_c_intentionDist.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				districtpopWindow.dismiss();
			}
		});
		this.districtpopWindow.setAnimationStyle(R.style.AnimationFade);
		this.districtpopWindow.setWidth(mApplication.getScreenWidth());
		this.districtpopWindow.setHeight(mApplication.getScreenHeight() / 3);
		this.districtpopWindow.setContentView(chooseDistricList);
		this.districtpopWindow.setFocusable(true);
		this.districtpopWindow.setTouchable(true);
		this.districtpopWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.bg_grade_normal));
		this.districtpopWindow.setOutsideTouchable(false);

		ListView chooseTypeList = new ListView(this);
		chooseTypeList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		chooseTypeList.setSelector(R.drawable.bg_list_condition_grade);
		chooseTypeList.setDivider(getResources()
				.getDrawable(R.drawable.divider_line));
		choseTypetAdapter = new KeyCacheListAdapter<BaseInfo>(this, App.HK_TYPE_HOUSE);
		choseTypetAdapter.setNoSearch_Prefix(true);
		chooseTypeList.setAdapter(choseTypetAdapter);
		chooseTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				hk_baseinfo = choseTypetAdapter.getItem(position);
				ed_c_intentionType.setText(hk_baseinfo.getName());
				c_intentionTypeId = hk_baseinfo.getId();
				ed_c_intentionType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				// The district popup is dismissed here as well as the type popup; both overrides
				// only hide the mask again.
				districtpopWindow.dismiss();
				config_typeWindow.dismiss();
			}

		});

		this.config_typeWindow.setAnimationStyle(R.style.AnimationFade);
		this.config_typeWindow.setWidth(mApplication.getScreenWidth());
		this.config_typeWindow.setHeight(mApplication.getScreenHeight() / 3);
		this.config_typeWindow.setContentView(chooseTypeList);
		this.config_typeWindow.setFocusable(true);
		this.config_typeWindow.setTouchable(true);
		this.config_typeWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_grade_normal));
		this.config_typeWindow.setOutsideTouchable(false);

		ListView chooseRoomList = new ListView(this);
		chooseRoomList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		chooseRoomList.setSelector(R.drawable.bg_list_condition_grade);
		chooseRoomList.setDivider(getResources()
				.getDrawable(R.drawable.divider_line));
		choseRoomtAdapter = new KeyCacheListAdapter<BaseInfo>(this, App.HK_ROOM_HOUSE);
		choseRoomtAdapter.setNoSearch_Prefix(true);
		chooseRoomList.setAdapter(choseRoomtAdapter);
		chooseRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				hk_baseinfo = choseRoomtAdapter.getItem(position);
				ed_c_intentionRoom.setText(hk_baseinfo.getName());
				c_intentionRoomId = hk_baseinfo.getId();
				ed_c_intentionRoom.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				districtpopWindow.dismiss();
				config_roomWindow.dismiss();
			}

		});

		this.config_roomWindow.setAnimationStyle(R.style.AnimationFade);
		this.config_roomWindow.setWidth(mApplication.getScreenWidth());
		this.config_roomWindow.setHeight(mApplication.getScreenHeight() / 3);
		this.config_roomWindow.setContentView(chooseRoomList);
		this.config_roomWindow.setFocusable(true);
		this.config_roomWindow.setTouchable(true);
		this.config_roomWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_grade_normal));
		this.config_roomWindow.setOutsideTouchable(false);
	}

	/**
	 * Called only after the config lists load successfully, so tapping a chooser before that, or
	 * after a failed load, does nothing.
	 */
	private void initChooseViewListener() {
		ed_c_intentionDist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				districtpopWindow.showAtLocation(parentView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// The mask stays visible until one of the popup subclasses' dismiss hides it
				// again.
				black_alpha_view.setVisibility(View.VISIBLE);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		ed_c_intentionType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				config_typeWindow.showAtLocation(parentView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				black_alpha_view.setVisibility(View.VISIBLE);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		ed_c_intentionRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				config_roomWindow.showAtLocation(parentView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				black_alpha_view.setVisibility(View.VISIBLE);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	/**
	 * Any dismiss of this popup also hides the grey mask, so every close path clears it.
	 */
	class MyConfig_typeView extends PopupWindow {

		public MyConfig_typeView(Context context) {
			super(context);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			black_alpha_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Same mask-hiding dismiss as the type popup, for the room list.
	 */
	class MyConfig_roomView extends PopupWindow {

		public MyConfig_roomView(Context context) {
			super(context);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			black_alpha_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Same mask-hiding dismiss, for the district list.
	 */
	class MyDistrictPopView extends PopupWindow {

		public MyDistrictPopView(Context context) {
			super(context);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			black_alpha_view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// Must run before GetCustomConfig delivers, because that callback adds items to the
		// adapters created in initPop.
		initPop();
		new GetCustomConfig(this).execute();
		c_id = getIntent().getStringExtra(INTENT_C_ID);
		CorePreferences.DEBUG("c_id:::" + c_id);
		// When c_id is present, the detail task runs alongside the config task; either may finish
		// first, since neither depends on the other's fields.
		if (c_id != null && !TextUtils.isEmpty(c_id)) {
			new GetCustomDetail(this).execute();
		}

	}

	private class GetCustomConfig extends CommonAsyncTask<CustomResultInfo> {

		/**
		 * Built when the task is constructed, using the context passed to the base constructor.
		 */
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.dialog);

		public GetCustomConfig(Context context) {
			super(context);
			// The loading text shown while the config request runs.
			this.loadingresid = R.string.sub_custom_config;
			initLoadDialog(loadingresid);
		}

		private void initLoadDialog(int resid) {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = 0;
				}
			}
			// The dialog is attached to the base task only for a non-zero resid argument.
			if (resid != 0) {
				dialog.setResId(resid);
				this.setLoadingDialog(dialog);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		public void onAfterDoInBackgroup(CustomResultInfo custombaseinfo) {
			// On a null result the lists stay empty and the choosers never get click listeners.
			if (custombaseinfo == null) {
				Toast.makeText(AddCustomActivity.this, R.string.msg_load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// addAll appends; the adapters are created once in initPop, so this fills an empty
				// list. The code assumes getData is non-null.
				config_dist = custombaseinfo.getData().getConfig_dist();
				choseDistrictAdapter.addAll(config_dist);
				choseDistrictAdapter.notifyDataSetChanged();
				config_type = custombaseinfo.getData().getConfig_type();
				choseTypetAdapter.addAll(config_type);
				choseTypetAdapter.notifyDataSetChanged();
				config_room = custombaseinfo.getData().getConfig_room();
				choseRoomtAdapter.addAll(config_room);
				choseRoomtAdapter.notifyDataSetChanged();
				// Choosers become active only at this point, once all three lists have items.
				initChooseViewListener();
			}
		}

		@Override
		public CustomResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Its return value is what onAfterDoInBackgroup receives; the declared exceptions
			// route to the error callbacks below.
			return ((SlbApplication) mApplication).getApi().getCustomConfig();
		}

		@Override
		protected void onNetworkUnavailable() {
			// A config failure leaves the form open, but the choosers stay inactive.
			Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_LONG)
					.show();
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
		}

		@Override
		protected void onParseError() {
			super.onParseError();
		}

	}

	/**
	 * Loads an existing customer for c_id; any failure closes the screen, because there is no
	 * record to edit.
	 */
	private class GetCustomDetail extends CommonAsyncTask<CustomResultInfo> {

		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.dialog);

		public GetCustomDetail(Context context) {
			super(context);
			// Generic loading text, unlike the config task's own message.
			this.loadingresid = R.string.loading;
			initLoadDialog(loadingresid);
		}

		private void initLoadDialog(int resid) {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = 0;
				}
			}
			if (resid != 0) {
				dialog.setResId(resid);
				this.setLoadingDialog(dialog);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		public void onAfterDoInBackgroup(CustomResultInfo client) {
			// A response whose data has an empty c_id counts as a failed load, the same as a null
			// result.
			if (client == null || TextUtils.isEmpty(client.getData().getC_id())) {
				Toast.makeText(AddCustomActivity.this, R.string.msg_load_error,
						Toast.LENGTH_SHORT).show();
				AddCustomActivity.this.finish();
			} else {
				// Pre-filling happens only after the record's c_id is confirmed non-empty.
				initUI(client);
			}
		}

		@Override
		public CustomResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads the c_id field that initData set before executing this task.
			return ((SlbApplication) mApplication).getApi().getCustomDetail(
					c_id);
		}

		@Override
		protected void onNetworkUnavailable() {
			Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_LONG)
					.show();
			// A network failure here closes the screen instead of leaving an empty edit form.
			AddCustomActivity.this.finish();
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			// Runs the base handling first, then closes the screen.
			AddCustomActivity.this.finish();
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			// Same as the HTTP error path: base handling, then close.
			AddCustomActivity.this.finish();
		}

	}

	/**
	 * Copies the loaded record into the form and sets the three ids too. Resubmitting without
	 * touching the choosers sends the stored ids rather than null.
	 */
	private void initUI(CustomResultInfo clientInfo) {
		ed_name.setText(clientInfo.getData().getC_name());
		ed_num.setText(clientInfo.getData().getC_phone());
		ed_c_intentionPrice
				.setText(clientInfo.getData().getC_intentionPrice());
		ed_c_intentionArea.setText(clientInfo.getData().getC_intentionArea());
		ed_c_remark.setText(clientInfo.getData().getC_remark());
		ed_c_intentionDist
				.setText(clientInfo.getData().getC_intentionDist());
		ed_c_intentionType.setText(clientInfo.getData().getC_intentionType());
		ed_c_intentionRoom.setText(clientInfo.getData().getC_intentionRoom());
		
		c_intentionDistId = clientInfo.getData().getC_intentionDistId();
		c_intentionTypeId = clientInfo.getData().getC_intentionTypeId();
		c_intentionRoomId = clientInfo.getData().getC_intentionRoomId();
		
		// Switches the title and button text to the detail wording; the contact picker button is
		// hidden so the loaded name and phone are not replaced.
		title_center_text.setText("客户详情");
		btn_submit.setText("确认提交");
		title_right.setVisibility(View.GONE);

	}

	private class addCustomerTask extends
			CommonAsyncTask<CommonResultInfo> {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.dialog);

		public addCustomerTask(Context context) {
			super(context);
			// Loading text shown while the form is being submitted.
			this.loadingresid = R.string.sub_custom;
			initLoadDialog(loadingresid);
		}

		private void initLoadDialog(int resid) {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = 0;
				}
			}
			if (resid != 0) {
				dialog.setResId(resid);
				this.setLoadingDialog(dialog);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A null result, such as after an encoding failure, leaves the screen open with
			// nothing shown here.
			if (result != null) {
				AddCustomActivity.this.showToast(result.getMsg());
				// Broadcasts App.INTENT_ACTION_REFRESHLIST so any registered receiver can reload
				// its list before this screen closes.
				context.sendBroadcast(new Intent(App.INTENT_ACTION_REFRESHLIST));
				AddCustomActivity.this.finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Debug log of the three selected ids just before they are sent.
			CorePreferences.DEBUG("c_intentionDist+c_intentionType+c_intentionRoom"
					+ c_intentionDistId + "******" + c_intentionTypeId
					+ "******" + c_intentionRoomId);
			CommonResultInfo info;
			try {
				// Field values are read when the request runs, so they reflect the form at submit
				// time. c_id is null for a screen opened without the extra.
				info = mApp.getApi().addCustomerTask(
						c_id,
						ed_name.getText().toString(),
						ed_num.getText().toString(), c_intentionDistId,
						c_intentionTypeId, c_intentionRoomId, ed_c_intentionPrice.getText()
								.toString(), ed_c_intentionArea.getText()
								.toString(), ed_c_remark.getText().toString());

			} catch (UnsupportedEncodingException e) {
				// An encoding failure is logged and becomes a null result, which
				// onAfterDoInBackgroup ignores.
				e.printStackTrace();
				info = null;
			}
			return info;

		}

		@Override
		protected void onNetworkUnavailable() {
			// On a network failure the form stays open with its input, so the user can submit
			// again.
			Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_LONG)
					.show();
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
		}

		@Override
		protected void onParseError() {
			super.onParseError();
		}

	}

}
