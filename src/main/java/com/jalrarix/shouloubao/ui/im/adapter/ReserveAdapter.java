/*
 * Lists ReserveInfo entries that the current user can try to grab. Each row shows a partly hidden
 * phone number, a date and a button whose state depends on pb_status. Tapping the button either
 * opens GrabSucActivity for an entry the current user already holds or runs GrabTask. GrabTask
 * asks the API to grab the entry and, on success, marks it as the user's and refreshes the list.
 * The current user's id comes from the SlbApplication passed to the constructor.
 */
package com.jalrarix.shouloubao.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.ReserveInfo;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.im.GrabSucActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveAdapter extends BaseCacheListAdapter<ReserveInfo> {

	private LayoutInflater inflater;
	private SlbApplication mApp;
	public ReserveAdapter(Context context, SlbApplication app) {
		super(context);
		inflater = LayoutInflater.from(context);
		mApp=app;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.reserve_list_item, null);
			holder = new ViewHolder();
			holder.bgView = view.findViewById(R.id.bg_image);
			holder.contentTextView = (TextView) view.findViewById(R.id.content);
			holder.grabButton = (Button) view.findViewById(R.id.grab);
			holder.lineView = view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ReserveInfo info = getItem(pos);
		// pb_status is "0" for an unclaimed entry and otherwise holds a user id, which is compared
		// against the current user's u_id.
		holder.contentTextView.setText(context.getString(R.string.text_yy_content, getHidePhone(info), getTime(info)));
		if(info.getPb_status().equals("0")){//未抢
			holder.lineView.setVisibility(View.GONE);
			holder.bgView.setVisibility(View.VISIBLE);
			holder.grabButton.setEnabled(true);
			holder.grabButton.setBackgroundResource(R.drawable.btn_grab);
			holder.grabButton.setText(R.string.text_grab);
		}else if(info.getPb_status().equals(mApp.getUser_2().getU_id())){//抢中了
			holder.lineView.setVisibility(View.GONE);
			holder.bgView.setVisibility(View.VISIBLE);
			holder.grabButton.setEnabled(true);
			// For the current user's entries, is_customer picks the background: 0 gives the detail
			// style, and anything else reuses the grab style.
			holder.grabButton.setBackgroundResource(info.getIs_customer()==0?R.drawable.btn_grab_detail:R.drawable.btn_grab);
			holder.grabButton.setText(R.string.text_grab_detail);
		}else{//被别人抢了
			holder.lineView.setVisibility(View.VISIBLE);
			holder.bgView.setVisibility(View.INVISIBLE);
			// Entries taken by someone else get a disabled grey button, a visible line and an
			// invisible background that still keeps its space.
			holder.grabButton.setEnabled(false);
			holder.grabButton.setBackgroundResource(R.drawable.btn_gray_bg);
			holder.grabButton.setText(R.string.text_has_grab);
		}
		// A new listener carrying the position is attached on every bind, replacing the one a
		// recycled row had.
		holder.grabButton.setOnClickListener(new ClickListener(pos));
		return view;
	}
	
	/**
	 * The current user's own entries show the full number, and numbers shorter than 5 characters
	 * are shown as is. Otherwise characters 3 and 4 become "**": 13812345678 becomes 138**345678,
	 * and 12345 becomes 123**.
	 */
	private String getHidePhone(ReserveInfo info){
		return info.getPb_status().equals(mApp.getUser_2().getU_id())?info.getPb_phone()
				:info.getPb_phone().length()<5?info.getPb_phone():
				new StringBuilder(info.getPb_phone().substring(0, 3)).append("**").append(info.getPb_phone().substring(5)).toString();
	}
	
	/**
	 * pb_info is multiplied by 1000 before building the Date, so it is read as seconds. The
	 * pattern gives year, month and day with Chinese unit characters.
	 */
	private String getTime(ReserveInfo info){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(info.getPb_info()*1000L));
	}
	
	private class ViewHolder {
		View bgView;
		TextView contentTextView;
		View lineView;
		Button grabButton;
	}
	
	class ClickListener implements View.OnClickListener{
		
		private int pos;
		
		public ClickListener(int pos){
			this.pos=pos;
		}
		
		@Override
		public void onClick(View v) {
			// The item is fetched when the button is tapped, using the position captured at bind
			// time.
			ReserveInfo info = getItem(pos);
			if(info.getPb_status().equals(mApp.getUser_2().getU_id())){//抢中了
		        //抢单结果
				Intent intent=new Intent(context,GrabSucActivity.class);
				intent.putExtra(GrabSucActivity.INTENT_RESULT, info);
				context.startActivity(intent);
			}else{
				// Reached for unclaimed entries, because buttons of entries held by others are
				// disabled at bind time.
				GrabTask task = new GrabTask(context, info);
				task.execute();
			}
		}
	}
	
	class GrabTask extends ShaoloubaoAsyncTask<CommonResultInfo>{

		private ReserveInfo info;
		
		public GrabTask(Context context, ReserveInfo _info) {
			super(context, R.string.text_grab_loading);
			this.info = _info;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if(r!=null){
				// Result 1 means the grab succeeded; any other result shows the server's message
				// as a toast.
				if(r.getResult()==1){
					Intent intent=new Intent(context,GrabSucActivity.class);
					intent.putExtra(GrabSucActivity.INTENT_RESULT, info);
					context.startActivity(intent);
					// Writing the user's id into pb_status and notifying makes the row rebind in
					// the grabbed-by-me state and sends later taps to GrabSucActivity.
					info.setPb_status(((SlbApplication)mApplication).getUser_2().getU_id());
					notifyDataSetChanged();
				}else{//抢单失败
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				// A null result shows the generic load-error toast.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}			
		}

		@Override
		public CommonResultInfo onDoInBackgroup()throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// Sends the entry's pb_id through the application's API. Network, API and parse
			// failures propagate as the declared exceptions.
			return ((SlbApplication)mApplication).getApi().grabReserve(info.getPb_id());
		}
	}
}
