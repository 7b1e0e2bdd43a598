package com.jalrarix.core.util;

import com.jalrarix.core.constant.CorePreferences;

/** Paging state of a pull-to-refresh list: refresh reloads from page 1, otherwise the next page. */
public class RefreshInfo {
	public boolean refresh = true;
	public int page = 1;
	private int avgpage = CorePreferences.avgpage;

	public int getAvgpage() {
		return avgpage;
	}

	public void setAvgpage(int avgpage) {
		this.avgpage = avgpage;
	}
}
