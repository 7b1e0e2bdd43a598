/*
 * Has only getters, so title, img_url and activity_url are filled in without setters and callers
 * only read them.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * One activity of the score server's list: title, image and the page it opens.
 */
public class ActivitiesInfo extends BaseBean {
	private String title;
	private String img_url;
	private String activity_url;

	public String getTitle() {
		return title;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getActivity_url() {
		return activity_url;
	}
}
