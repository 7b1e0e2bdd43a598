/*
 * Shows one image per grid cell, and the item itself is the drawable resource id handed to
 * setImageResource. A recycled cell simply receives the new id, so cell order is exactly the order
 * of the list the adapter holds, and an id that is not a drawable fails at this call.
 */
package com.jalrarix.shouloubao.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.shouloubao.R;

/**
 * The smiley grid of the chat screen: one icon (a drawable id) per cell, in SmileyParser.sIconIds
 * order, whose last entry IMActivity treats as the delete key.
 */
public class FaceAdapter extends BaseCacheListAdapter<Integer> {
	private LayoutInflater inflater;

	public FaceAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_im_face, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_face)).setImageResource(getItem(position));
		return convertView;
	}
}
