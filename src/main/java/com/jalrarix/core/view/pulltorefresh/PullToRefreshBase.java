package com.jalrarix.core.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * Wraps a list between a header and a footer that open as the user pulls down at the top or up at
 * the bottom; releasing past their full height starts a refresh (attribute pullmode picks the ends).
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onHeaderRefresh();

		void onFooterRefresh();
	}

	private static final int MODE_TOP = 1, MODE_BOTTOM = 2;
	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	protected final T refreshableView;
	private final View header, footer, arrow, headerProgress, footerProgress;
	private final TextView headerText, footerText;
	private final int headerHeight, footerHeight, touchSlop, mode;
	private int state = IDLE;
	private boolean atHeader, dragging;
	private float downY;
	private OnRefreshListener listener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.pullmode });
		mode = a.getInt(0, MODE_TOP | MODE_BOTTOM);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footer = inflater.inflate(R.layout.pull_to_item_footer, this, false);
		arrow = header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		footerProgress = footer.findViewById(R.id.more_progress);
		footerText = (TextView) footer.findViewById(R.id.more);
		headerHeight = measureHeight(header);
		footerHeight = measureHeight(footer);
		refreshableView = createRefreshableView(context);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context);

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the header refreshing without calling the listener. */
	public void showRefreshView() {
		if (state != REFRESHING)
			startRefresh(true, false);
	}

	public void onRefreshComplete() {
		state = IDLE;
		setHeight(header, 0);
		setHeight(footer, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			dragging = false;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
			startDrag(e.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			dragging = false;
			return true;
		}
		float dy = e.getY() - downY;
		if (!dragging && action == MotionEvent.ACTION_MOVE)
			startDrag(dy);
		if (!dragging)
			return true;
		if (action == MotionEvent.ACTION_MOVE) {
			int h = (int) Math.max(0, (atHeader ? dy : -dy) / 2);
			setHeight(atHeader ? header : footer, h);
			setState(h >= (atHeader ? headerHeight : footerHeight) ? RELEASE : PULL);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			if (state == RELEASE && action == MotionEvent.ACTION_UP)
				startRefresh(atHeader, true);
			else
				onRefreshComplete();
		}
		return true;
	}

	private void startDrag(float dy) {
		if (state == REFRESHING)
			return;
		if (dy > touchSlop && (mode & MODE_TOP) != 0 && isAtTop())
			atHeader = dragging = true;
		else if (dy < -touchSlop && (mode & MODE_BOTTOM) != 0 && isAtBottom()) {
			atHeader = false;
			dragging = true;
		}
	}

	private void startRefresh(boolean top, boolean notify) {
		atHeader = top;
		setHeight(top ? header : footer, top ? headerHeight : footerHeight);
		setState(REFRESHING);
		if (notify && listener != null) {
			if (top)
				listener.onHeaderRefresh();
			else
				listener.onFooterRefresh();
		}
	}

	private void setState(int s) {
		state = s;
		int progress = s == REFRESHING ? View.VISIBLE : View.GONE;
		if (atHeader) {
			arrow.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
			arrow.setRotation(s == RELEASE ? 180 : 0);
			headerProgress.setVisibility(progress);
			headerText.setText(s == REFRESHING ? R.string.pull_to_refresh_refreshing_label
					: s == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		} else {
			footerProgress.setVisibility(progress);
			footerText.setText(s == REFRESHING ? R.string.pull_to_refresh_refreshing_label
					: s == RELEASE ? R.string.pull_to_load_more_release_label : R.string.pull_to_load_more_label);
		}
	}

	private boolean isAtTop() {
		T v = refreshableView;
		if (v.getChildCount() == 0)
			return true;
		return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	private boolean isAtBottom() {
		T v = refreshableView;
		if (v.getChildCount() == 0)
			return true;
		return v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
	}

	private static int measureHeight(View v) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		return v.getMeasuredHeight();
	}

	private static void setHeight(View v, int h) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp.height != h) {
			lp.height = h;
			v.setLayoutParams(lp);
		}
	}
}
