package com.jalrarix.shouloubao.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.model.ScoreRankingInfo;

/**
 * Ranking rows: place (px), avatar, consultant name and score of the period.
 */
public class ScoreRankingAdapter extends BaseCacheListAdapter<ScoreRankingInfo> {
	private LayoutInflater inflater;

	public ScoreRankingAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.score_ranking_item, null);
			holder = new ViewHolder();
			holder.rankingView = (TextView) view.findViewById(R.id.ranking);
			holder.avatarView = (ImageView) view.findViewById(R.id.image);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.scoreView = (TextView) view.findViewById(R.id.score);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ScoreRankingInfo info = getItem(pos);
		holder.rankingView.setText(info.getPx());
		holder.nameView.setText(info.getPhone_name());
		holder.scoreView.setText(info.getScore());
		holder.avatarView.setImageResource(R.drawable.head_default);
		if (!TextUtils.isEmpty(info.getAvatar())) {
			setCacheImageWithoutDef(holder.avatarView, info.getAvatar(), 1);
		}
		return view;
	}

	private class ViewHolder {
		TextView rankingView, nameView, scoreView;
		ImageView avatarView;
	}
}
