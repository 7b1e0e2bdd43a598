/*
 * ViewPager adapter over its own list; each page is the View built by getAdapterView, added to and
 * removed from the pager directly.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// One page per list item, built by getAdapterView; notifyDataSetChanged rebuilds every page.
public abstract class BaseCacheListPagerAdapter<T> extends PagerAdapter {
	private final List<T> list = new ArrayList<T>();

	public BaseCacheListPagerAdapter(Context context) {
	}

	public abstract View getAdapterView(PagerAdapter adapter, View container, int position);

	public T getItem(int position) {
		return list.get(position);
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is returned as the page's key object, which is why isViewFromObject compares by
		// identity; it must have no parent yet, or addView throws.
		View view = getAdapterView(this, container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as gone, so the pager destroys and re-instantiates its pages on each
		// data change.
		return POSITION_NONE;
	}
}
