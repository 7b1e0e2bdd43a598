/*
 * Shows a form for one customer's name, number, intended district, type, room, price, area and
 * remark, and saves it through the application's API. initData reads the customer id from the
 * launching intent. Pressing save starts addCustomerTask, which reads every field, sends them with
 * that id, and closes the screen when the server answers with result 1. The left title button just
 * finishes the activity.
 */
package com.jalrarix.shouloubao.ui.custommanger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.ui.util.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

public class CustomDetailActivity extends BaseCommonActivity{
	/**
	 * Intent extra key for the customer id. getStringExtra returns null when the launcher did not
	 * set it, and that null is then sent as the id.
	 */
	public static String INTENT_C_ID = "c_id";
	public String c_id;
	private Button title_left;
	private Button title_right;
	private Button btn_submit;
	
	private EditText ed_name;
	private EditText ed_num;
	
	private TextView ed_c_intentionDist;
	private TextView ed_c_intentionType;
	private TextView ed_c_intentionRoom;
	
	private EditText ed_c_intentionPrice;
	private EditText ed_c_intentionArea;
	private EditText ed_c_remark;


	private SlbApplication mApp;
	@Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.custom_detai_layout);
        // Cast once here so the save task can reach getApi() through mApp.
        mApp = (SlbApplication) mApplication;
        
    }

    @Override
    protected void initView() {
    	
    	title_left = (Button) findViewById(R.id.title_left);
    	title_right = (Button) findViewById(R.id.title_right);
    	btn_submit= (Button) findViewById(R.id.btn_save);
    	
    	ed_name= (EditText) findViewById(R.id.ed_name);
    	ed_num= (EditText) findViewById(R.id.ed_num);
    	
    	ed_c_intentionDist= (TextView) findViewById(R.id.ed_c_intentionDist);
    	ed_c_intentionType= (TextView) findViewById(R.id.ed_c_intentionType);
    	ed_c_intentionRoom= (TextView) findViewById(R.id.ed_c_intentionRoom);
    	
    	ed_c_intentionPrice= (EditText) findViewById(R.id.ed_c_intentionPrice);
    	ed_c_intentionArea= (EditText) findViewById(R.id.ed_c_intentionArea);
    	ed_c_remark= (EditText) findViewById(R.id.ed_c_remark);
    	
    	title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDetailActivity.this.finish();				
			}
		});
    	
    	btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new addCustomerTask(CustomDetailActivity.this).execute();
			}
		});
    }
    
    

    @Override
    protected void initData() {
    	// Read once here and sent unchanged by every save.
    	c_id=getIntent().getStringExtra(INTENT_C_ID);
    }
    private class addCustomerTask extends CommonAsyncTask<CommonResultInfo>{
    	/**
    	 * Field initializers run after super(context) returns, so this.context here holds whatever
    	 * the base constructor set.
    	 */
    	CustomProgressDialog dialog = new CustomProgressDialog(this.context, R.style.dialog);

		public addCustomerTask(Context context) {
			super(context);
			this.loadingresid = R.string.loading;
			initLoadDialog(loadingresid);
		}
		
		/**
		 * Attaches the progress dialog, labelled by resid, only when resid is non-zero.
		 */
		private void initLoadDialog(int resid) {
			if (context instanceof Activity && ((Activity) context).isFinishing()){
				loadingresid = 0;
			}
			if (resid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// Only result code 1 counts as saved. A null result or any other code leaves the form
			// open and shows no message.
			if (result != null && result.getResult() == 1) {
				showToast("保存成功");
				CustomDetailActivity.this.finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			CommonResultInfo result = null;
			// If the encoding exception is caught, result stays null, which onAfterDoInBackgroup
			// treats as a silent failure.
			try {
				// Arguments follow the API's order: id, name, number, district, type, room, price,
				// area, remark. Each one is the field's current text.
				result = mApp.getApi().addCustomerTask(c_id,ed_name.getText().toString(),
						ed_num.getText().toString(),
						ed_c_intentionDist.getText().toString(),
						ed_c_intentionType.getText().toString(),
						ed_c_intentionRoom.getText().toString(),
		    	    	ed_c_intentionPrice.getText().toString(),
		    	    	ed_c_intentionArea.getText().toString(),
		    	    	ed_c_remark.getText().toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onNetworkUnavailable() {
			// Shows a long toast when no network is available.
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
