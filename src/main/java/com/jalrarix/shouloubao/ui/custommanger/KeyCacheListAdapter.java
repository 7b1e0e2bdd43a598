/*
 * Binds cached BaseInfo rows into a two-text-view list row, showing each item's id and name.
 * getView reuses inflated rows through a ViewHolder kept in the view tag, then picks a binding
 * branch by keyType. In each branch, the first row can be shown as a search prompt instead of a
 * plain name. setNoSearch_Prefix turns that prompt off.
 */
package com.jalrarix.shouloubao.ui.custommanger;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.constant.App;
import com.jalrarix.shouloubao.model.BaseInfo;

public class KeyCacheListAdapter<T> extends BaseCacheListAdapter<T> {
	private LayoutInflater inflater;
	private int keyType;
	/**
	 * Prepended to the quoted name of the search-prompt row, e.g. name "abc" is shown as 搜索'abc'.
	 */
	private String SEARCH_PREFIX = "搜索";


	/**
	 * When true, the first row always shows its plain name even if its id is "-1".
	 */
	private boolean noSearch_Prefix;
	  
	  
	public int getKeyType() {
		return keyType;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}
	  

	  public boolean isNoSearch_Prefix() {
		return noSearch_Prefix;
	}

	public void setNoSearch_Prefix(boolean noSearch_Prefix) {
		this.noSearch_Prefix = noSearch_Prefix;
	}

	/**
	 * keyType selects the branch in getView; a value matching no case leaves a row's text as
	 * inflated or as last bound.
	 */
	public KeyCacheListAdapter(Context context,int keyType) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.keyType =keyType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row to recycle, so a new one is inflated and its holder is
		// stored in the tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout's root params are not applied against the
			// list.
			convertView = inflater.inflate(R.layout.keysearch_item, null);
			holder.t_id = (TextView) convertView.findViewById(R.id.h_id);
			holder.t_name = (TextView) convertView.findViewById(R.id.h_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (keyType) {
		case App.HK_DICTRIC_HOUSE:
			BaseInfo hk_disbaseinfo = (BaseInfo) getItem(position);
			holder.t_id.setText(hk_disbaseinfo.getId());
			// The prompt form is used only for position 0 with id exactly "-1"; a "-1" id at any
			// other position shows the plain name.
			if (!noSearch_Prefix && position == 0 && !TextUtils.isEmpty(hk_disbaseinfo.getId()) && (hk_disbaseinfo.getId().equals("-1"))) {
				holder.t_name.setText(SEARCH_PREFIX + "'"
						+ hk_disbaseinfo.getName() + "'");
			}else{
				holder.t_name.setText(hk_disbaseinfo.getName());
			}
			break;
		case App.HK_TYPE_HOUSE:
			BaseInfo hk_typebaseinfo = (BaseInfo) getItem(position);
			holder.t_id.setText(hk_typebaseinfo.getId());
			if (!noSearch_Prefix && position == 0 && !TextUtils.isEmpty(hk_typebaseinfo.getId()) && hk_typebaseinfo.getId().equals("-1")) {
				holder.t_name.setText(SEARCH_PREFIX + "'"
						+ hk_typebaseinfo.getName() + "'");
			}else{
				holder.t_name.setText(hk_typebaseinfo.getName());
			}
		case App.HK_ROOM_HOUSE:
			BaseInfo hk_roombaseinfo = (BaseInfo) getItem(position);
			holder.t_id.setText(hk_roombaseinfo.getId());
			if (!noSearch_Prefix && position == 0 && !TextUtils.isEmpty(hk_roombaseinfo.getId()) && (hk_roombaseinfo.getId().equals("-1"))) {
				holder.t_name.setText(SEARCH_PREFIX + "'"
						+ hk_roombaseinfo.getName() + "'");
			}else{
				holder.t_name.setText(hk_roombaseinfo.getName());
			}
			break;
		}
		return convertView;
	}

	/**
	 * Caches the two child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView t_id;
		private TextView t_name;
	}
	
}
