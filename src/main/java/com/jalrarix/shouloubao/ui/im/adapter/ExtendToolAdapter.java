/*
 * Supplies grid cells for a list of Integer items. Each new cell is inflated from
 * item_grid_im_extend_tool and tagged with a holder of its image and text views, and a recycled
 * cell is returned unchanged.
 */
package com.jalrarix.shouloubao.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.shouloubao.R;

public class ExtendToolAdapter extends BaseCacheListAdapter<Integer> {

	private LayoutInflater inflater;

	public ExtendToolAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_im_extend_tool,
					null);
			ViewHolder holder = new ViewHolder();
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tvTool = (TextView) convertView.findViewById(R.id.tvTool);
			convertView.setTag(holder);
		}
		
		return convertView;
	}

	/**
	 * Created once per inflated cell and stored as that cell's view tag.
	 */
	class ViewHolder {
		private ImageView iv_face;
		private TextView tvTool;
	}
}
