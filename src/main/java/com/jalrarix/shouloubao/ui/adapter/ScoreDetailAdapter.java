/*
 * Shows score history rows with a description, a formatted record time and a signed, colored
 * score.
 */
package com.jalrarix.shouloubao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.model.ScoreDetailInfo;

public class ScoreDetailAdapter extends BaseCacheListAdapter<ScoreDetailInfo> {

	private LayoutInflater inflater;
	
	public ScoreDetailAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {

		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.score_detail_item, null);
			holder = new ViewHolder();
			holder.fromView = (TextView) view.findViewById(R.id.text_from);
			holder.timeView = (TextView) view.findViewById(R.id.text_time);
			holder.scoreView = (TextView) view.findViewById(R.id.text_score);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ScoreDetailInfo info = getItem(pos);
		holder.fromView.setText(info.getDesc());
		// The record time is formatted through TimeUtil into a full date and a 24-hour time down
		// to seconds.
		holder.timeView.setText(TimeUtil.toDateWithFormat(
				info.getRecord_time(), "yyyy-MM-dd HH:mm:ss"));
		
		// Operator type 0 means a gain, so a score of 50 shows "+50" in green; any other type
		// shows "-50" in red.
		String oper = info.getOperator_type() == 0? "+" : "-";
		// context is inherited from BaseCacheListAdapter, as it is not declared here.
		int color = info.getOperator_type() == 0?  context.getResources().getColor(R.color.cloud_green) : context.getResources().getColor(R.color.cloud_red);
		
		holder.scoreView.setText(oper + info.getScore());
		holder.scoreView.setTextColor(color);
		
		return view;
	}

	/**
	 * Holds the three text views found once per inflated row, so reused rows skip findViewById.
	 */
	private class ViewHolder {
		TextView fromView;
		TextView timeView;
		TextView scoreView;
	}
}
