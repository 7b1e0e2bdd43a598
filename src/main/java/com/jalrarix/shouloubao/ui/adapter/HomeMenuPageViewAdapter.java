/*
 * Feeds a pager of home menu pages, where each page is a list of HomeGridData shown in its own
 * grid. Each page view is inflated fresh with a new HomeMenuGridAdapter that receives the message
 * count and news flag held here. Taps are passed to HomeMenu together with the user and context.
 */
package com.jalrarix.shouloubao.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalrarix.core.adapter.BaseCacheListPagerAdapter;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.HomeGridData;
import com.jalrarix.shouloubao.ui.HomeMenu;

import java.util.List;

public class HomeMenuPageViewAdapter extends BaseCacheListPagerAdapter<List<HomeGridData>> {
	private LayoutInflater layoutInflater;
	private HomeMenu homeMenu;
	private User user;
	private Context context;
	private String count;
	private boolean hasNews;
	
	public HomeMenuPageViewAdapter(Context context,HomeMenu homeMenu,User user) {
		super(context);
		this.homeMenu=homeMenu;
		this.user=user;
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
	}
	
	/**
	 * Only stores the count; pages built afterwards by getAdapterView pass it on to their grid
	 * adapters.
	 */
	public void setMsgCount(String count){
		this.count = count;
		notifyDataSetChanged();
	}
	
	public void setHasNews(boolean has){
		hasNews = has;
		notifyDataSetChanged();
	}
	
	@Override
	public View getAdapterView(PagerAdapter adapter, View container, int position) {
		View view= layoutInflater.inflate(R.layout.item_menu_grid, null);
		GridView gridView=(GridView) view.findViewById(R.id.menu_grid);
		final List<HomeGridData> list = getItem(position);
		HomeMenuGridAdapter homeMenuGridAdapter=new HomeMenuGridAdapter(context,list,gridView,count);
		homeMenuGridAdapter.setHasNewActivities(hasNews);
		gridView.setAdapter(homeMenuGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the tapped cell within the page's own list, not the pager
				// position, which it hides.
				homeMenu.onItemClick(list.get(position), user, context);
			}
		});
		return view;
	}

}
