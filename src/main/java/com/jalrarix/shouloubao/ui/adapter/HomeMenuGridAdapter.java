/*
 * Renders one page of the home menu as grid cells, each showing an icon and a label from a
 * HomeGridData item, with each cell sized to half the grid's height so that two rows fill it. An
 * unread-count badge appears only on the message-box cell and a new-activity marker only on the
 * activities cell, both found by comparing the item name with localized strings. The count is
 * fixed at construction, while the activity flag can change later through setHasNewActivities,
 * which redraws the cells.
 */
package com.jalrarix.shouloubao.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.HomeGridData;

import java.util.List;

public class HomeMenuGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<HomeGridData> list;
	private GridView gridView;
	/**
	 * Unread message count as text; it has no setter, so a changed count needs a new adapter.
	 */
	private String count;
	private boolean hasNewActivity;

	public HomeMenuGridAdapter(Context context, List<HomeGridData> list,
			GridView gridView, String count) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		this.count = count;
	}
	
	public void setHasNewActivities(boolean has){
		hasNewActivity = has;
		// Redraws the visible cells so the activity marker follows the new flag at once.
		notifyDataSetChanged();
	}

	class ViewHolder {
		private ImageView image;
		private TextView content;
		private View home_item;
		private TextView txt_msg_count;
		private View newActivityView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private TranslateAnimation taBlow, taLeft, taRight, taTop;

	@Override
	public View getView(int position, View pView, ViewGroup parent) {
		ViewHolder holder;
		if (pView == null) {
			pView = inflater.inflate(R.layout.home_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) pView
					.findViewById(R.id.home_item_image);
			holder.content = (TextView) pView
					.findViewById(R.id.home_item_content);
			holder.home_item = pView.findViewById(R.id.home_item);
			holder.txt_msg_count = (TextView) pView
					.findViewById(R.id.txt_msg_count);
			holder.newActivityView = pView.findViewById(R.id.new_activities);
			pView.setTag(holder);
		} else {
			holder = (ViewHolder) pView.getTag();
		}
		HomeGridData item = list.get(position);

		// Each cell gets half of the grid's current height, e.g. a 600px grid gives 300px cells;
		// before the grid is laid out getHeight() is 0.
		int h = gridView.getHeight();
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) holder.home_item
				.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, h / 2);
		} else {
			layoutParams.height = h / 2;
		}
		holder.home_item.setLayoutParams(layoutParams);
		holder.content.setText(item.getName());
		holder.image.setBackgroundResource(item.getDrawableRes());
		// The badge shows only for a non-empty count other than "0": "3" shows 3, while null, ""
		// or "0" hide it.
		if (!TextUtils.isEmpty(count) && !count.equals("0") && item.getName().equals(context.getString(R.string.text_home_message_box))) {
			holder.txt_msg_count.setVisibility(View.VISIBLE);
			holder.txt_msg_count.setText(count + "");
		} else {
			holder.txt_msg_count.setVisibility(View.GONE);
		}
		
		if(hasNewActivity && item.getName().equals(context.getString(R.string.text_home_activities))){
			holder.newActivityView.setVisibility(View.VISIBLE);
		}else{
			holder.newActivityView.setVisibility(View.GONE);
		}
		
		return pView;
	}
}
