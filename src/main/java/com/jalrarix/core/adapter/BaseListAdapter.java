/*
 * BaseAdapter over a private ArrayList that callers fill through addAll, clear or the live list
 * from getList.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// A list adapter over its own list; changing the list does not notify, callers do.
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private final List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	// the live list
	public List<T> getList() {
		return list;
	}

	public void addAll(Collection<? extends T> items) {
		// A null collection is ignored rather than throwing.
		if (items != null)
			list.addAll(items);
	}

	public void clear() {
		list.clear();
	}
}
