/*
 * Shows a list of plain strings in one of two layouts chosen by type: 1 gives the city-selection
 * row with a check mark, and any other value gives the normal choice row. In the city list the
 * check mark is shown only on the row whose text equals the application's current city name.
 */
package com.jalrarix.shouloubao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;

public class NormalSearchAdapter extends BaseListAdapter<String> {

	private LayoutInflater inflater;
	private SlbApplication application;
	private int type;// 用于标识这个Adpater是用来显示城市列表还是用来显示楼盘:1表示城市列表
	
	public NormalSearchAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Needed for the city list's check mark; with the one-argument constructor application stays
	 * null and no city is ever marked.
	 */
	public NormalSearchAdapter(Context context, SlbApplication application) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.application = application;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			// The layout is fixed when a row is first inflated and reused rows keep it, so type
			// should be set before rows are created.
			if (type == 1) {// 1为城市选择列表
				convertView = inflater.inflate(R.layout.select_city_item,
						parent, false);
				holder.text_choose_momo = (TextView) convertView.findViewById(R.id.city);
				holder.city_chose = (ImageView) convertView
						.findViewById(R.id.selected);
			} else {
				convertView = inflater.inflate(R.layout.item_normal_choose,
						parent, false);
				holder.text_choose_momo = (TextView) convertView
						.findViewById(R.id.text_choose_momo);
			}
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		String momo = getItem(position);
		holder.text_choose_momo.setText(momo);

		// 如果是城市选择列表，将选中的城市标识
		if (type == 1) {
			// An exact string match: a row whose text equals the current city shows the mark,
			// while a null application or null city name hides it.
			if (application != null && application.getCityName() != null
					&& application.getCityName().equals(momo)) {
				holder.city_chose.setVisibility(View.VISIBLE);
			} else {
				holder.city_chose.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView text_choose_momo;
		private ImageView city_chose;
	}

}
