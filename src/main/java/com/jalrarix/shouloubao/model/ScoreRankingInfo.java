/*
 * One row of a score ranking, with every field, including the scores and px, held as a String.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

public class ScoreRankingInfo extends BaseBean{

    /**
     * Scores are text, so sorting them as strings puts "9" after "10"; parse them to numbers
     * before comparing or adding.
     */
    private String  score;
    private String  addscore;  
    private String  reducescore;
	/**
	 * Text as well, not a long like the time fields in ScoreDetailInfo.
	 */
	private String  lastupdate;
	private String  phone_name;
	private String  building_name;
	private String  avatar;
	/**
	 * Only plain accessors; nothing here derives it from the score fields.
	 */
	private String  px;


	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}

	public String getPhone_name() {
		return phone_name;
	}

	public void setPhone_name(String phone_name) {
		this.phone_name = phone_name;
	}

	public String getBuilding_name() {
		return building_name;
	}

	public void setBuilding_name(String building_name) {
		this.building_name = building_name;
	}

	public String getAddscore() {
		return addscore;
	}

	public void setAddscore(String addscore) {
		this.addscore = addscore;
	}

	public String getReducescore() {
		return reducescore;
	}

	public void setReducescore(String reducescore) {
		this.reducescore = reducescore;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPx() {
		return px;
	}

	public void setPx(String px) {
		this.px = px;
	}


}
