/*
 * Fills one ranking row per ScoreRankingInfo. px, phone_name and score go into three text views.
 * The avatar is loaded from the item's image address through the base adapter's image cache, and
 * only when that address is not empty.
 */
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
		if (view == null) {
			view = inflater.inflate(R.layout.score_ranking_item, null);
		}
		ScoreRankingInfo info = getItem(pos);
		((TextView) view.findViewById(R.id.ranking)).setText(info.getPx());
		((TextView) view.findViewById(R.id.name)).setText(info.getPhone_name());
		((TextView) view.findViewById(R.id.score)).setText(info.getScore());
		ImageView avatar = (ImageView) view.findViewById(R.id.image);
		// Reset to the default head first, because a recycled row still shows the previous item's
		// avatar; rows with an empty avatar keep this default.
		avatar.setImageResource(R.drawable.head_default);
		if (!TextUtils.isEmpty(info.getAvatar())) {
			setCacheImageWithoutDef(avatar, info.getAvatar(), 1);
		}
		return view;
	}
}
