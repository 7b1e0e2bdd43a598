package com.jalrarix.core.sop.bean;

/** The content of the next share; one shared instance. */
public class Share {
	private static final Share instance = new Share();
	private boolean friendCircle;
	private String title;
	private String description;
	private ShareType shareType;

	public static Share getInstance() {
		return instance;
	}

	public void clearData() {
		friendCircle = false;
		title = null;
		description = null;
		shareType = null;
	}

	public boolean isFriendCircle() {
		return friendCircle;
	}

	public void setFriendCircle(boolean friendCircle) {
		this.friendCircle = friendCircle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}
}
