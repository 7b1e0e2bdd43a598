/*
 * Inflates a fixed title-bar layout into itself. It exposes setters for the title, the right
 * button's text and the click handlers of both buttons.
 */
package com.jalrarix.shouloubao.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.shouloubao.R;

/**
 * Title bar of the screens: a back button (finishes the activity unless replaced), the title and
 * a right button that stays hidden until setRightButton is called.
 */
public class Topbar extends RelativeLayout {
	private Button leftButton, rightButton;
	private TextView titleView;

	public Topbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_layout, this);
		// Set after super, so this fixed opaque colour replaces any background given in XML.
		setBackgroundColor(0xFF2D8CF0);
		leftButton = (Button) findViewById(R.id.back);
		rightButton = (Button) findViewById(R.id.right_button);
		titleView = (TextView) findViewById(R.id.title);
		// The default back action casts the context to Activity, so the bar must be inflated with
		// an activity context or a tap throws. setLeftListener replaces this handler entirely.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setRightButton(int resId) {
		// Resolves the string and then follows the same path as the text overload, which also
		// shows the button.
		setRightButton(getContext().getString(resId));
	}

	public void setRightButton(String text) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Only sets the handler; the button stays invisible until setRightButton has been called.
	 */
	public void setRightListener(View.OnClickListener l) {
		rightButton.setOnClickListener(l);
	}

	public void setLeftListener(View.OnClickListener l) {
		leftButton.setOnClickListener(l);
	}
}
