/*
 * Supplies one row per BuildingInfo to a list, showing only its h_name in the name view of
 * building_list_item. A recycled row is relabelled rather than rebuilt, so every call must set the
 * text again or the row would keep the previous building's name.
 */
package com.jalrarix.shouloubao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.model.BuildingInfo;

/**
 * Rows of the consultant's bound buildings in house management.
 */
public class BuildingAdapter extends BaseCacheListAdapter<BuildingInfo> {
	private LayoutInflater inflater;

	public BuildingAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		if (view == null) {
			view = inflater.inflate(R.layout.building_list_item, null);
		}
		((TextView) view.findViewById(R.id.name)).setText(getItem(pos).getH_name());
		return view;
	}
}
