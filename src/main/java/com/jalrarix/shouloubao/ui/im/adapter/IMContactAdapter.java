/*
 * Binds each IMModel conversation to a contact row that shows a shortened customer label, the last
 * message's time and preview, and an unread badge. getView recycles rows through a ViewHolder kept
 * in the view tag, so each value it sets overwrites what the row showed for an earlier item.
 */
package com.jalrarix.shouloubao.ui.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.im.model.IMModel;

public class IMContactAdapter extends BaseCacheListAdapter<IMModel> {
	
	 private LayoutInflater	inflater;

	public IMContactAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_im_contact, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_msg_count_layout =  convertView.findViewById(R.id.tv_msg_count_layout);
			holder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		IMModel model = getItem(position);
		// Only the first five characters of the contact are shown, upper-cased after the fixed
		// prefix. For example, "abc123xyz" is shown as the prefix plus "ABC12", and "ab1" as the
		// prefix plus "AB1".
		if(model.getContact().length() > 5){
			holder.tv_name.setText("客户" + model.getContact().substring(0, 5).toUpperCase());
		}else{
			holder.tv_name.setText("客户" + model.getContact().toUpperCase());
		}
		
		// The start time is divided by 1000 before TimeUtil formats it, the same scaling the
		// message rows use.
		holder.tv_time.setText(TimeUtil.toDateWithFormat(model.getLastMessage().getStarttime()/1000L,"yyyy-MM-dd HH:mm:ss"));
		MessageDto dto = model.getLastMessage();
		
		// 0: text, 1: image, 2: voice
		if(dto.getType()==0){
			// Empty or null text is passed through untouched; only non-empty text goes through
			// SmileyParser.strToSmiley.
			holder.tv_msg.setText(TextUtils.isEmpty(model.getLastMessage().getMessage())?model.getLastMessage().getMessage():SmileyParser.getInstance(context).strToSmiley(model.getLastMessage().getMessage()));
		}else if(dto.getType()==1){
			holder.tv_msg.setText("[图片]");
		}else if(dto.getType()==2){
			holder.tv_msg.setText("[语音]");
		}
		
		// The badge never shows more than two characters: 3 unread shows "3", and 12 shows "9+".
		// INVISIBLE rather than GONE keeps the badge's space in the row when nothing is unread.
		if(model.getUnreadcount()>0){
			holder.tv_msg_count_layout.setVisibility(View.VISIBLE);
			holder.tv_msg_count.setText(model.getUnreadcount()>9 ? "9+" : model.getUnreadcount()+"");
		}else{
			holder.tv_msg_count_layout.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	 class ViewHolder {
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_msg;
		private View     tv_msg_count_layout;
		private TextView tv_msg_count;
	}

}
