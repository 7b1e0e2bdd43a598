/*
 * Fills in a shared title bar view. The left and right buttons get a background drawable and the
 * center gets text, and each is made visible only when a value is supplied. The views that are
 * found are kept in fields, so callers can attach listeners through the getters after setUpTitle.
 */
package com.jalrarix.shouloubao.ui.util;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrarix.shouloubao.R;

public class TitleUitl {
	private Button leftBt;
	private Button rigthBt;
	private TextView center_text;
	/**
	 * A part is touched only when its id is positive; skipped parts are not looked up, so their
	 * getters return the earlier value, which is null on a fresh instance.
	 */
	public void setUpTitle(View title, int left, int center, int right) {
		if (left > 0) {
			leftBt = (Button) title.findViewById(R.id.title_left);
			leftBt.setBackgroundResource(left);
			leftBt.setVisibility(View.VISIBLE);
		}
		if (right > 0) {
			rigthBt = (Button) title.findViewById(R.id.title_right);
			rigthBt.setBackgroundResource(right);
			rigthBt.setVisibility(View.VISIBLE);
		}
		if (center > 0) {
			center_text = (TextView) title.findViewById(R.id.title_center_text);
			center_text.setText(center);
			center_text.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Same as the int version, but the center takes a literal string; null skips it, while an
	 * empty string still shows an empty label.
	 */
	public void setUpTitle(View title, int left, String center, int right) {
		if (left > 0) {
			leftBt = (Button) title.findViewById(R.id.title_left);
			leftBt.setBackgroundResource(left);
			leftBt.setVisibility(View.VISIBLE);
		}
		if (right > 0) {
			rigthBt = (Button) title.findViewById(R.id.title_right);
			rigthBt.setBackgroundResource(right);
			rigthBt.setVisibility(View.VISIBLE);
		}
		if (center != null) {
			center_text = (TextView) title.findViewById(R.id.title_center_text);
			center_text.setText(center);
			center_text.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Null until setUpTitle is called with a positive left id or setLeftBt is used.
	 */
	public Button getLeftBt() {
		return leftBt;
	}

	public void setLeftBt(Button leftBt) {
		this.leftBt = leftBt;
	}

	public Button getRigthBt() {
		return rigthBt;
	}

	public void setRigthBt(Button rigthBt) {
		this.rigthBt = rigthBt;
	}

	public TextView getCenter_text() {
		return center_text;
	}

	public void setCenter_text(TextView center_text) {
		this.center_text = center_text;
	}
	
}
