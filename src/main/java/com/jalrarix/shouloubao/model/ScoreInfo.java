/*
 * Score totals for one phone: added and subtracted points as ints, with the name, avatar and
 * building shown beside them.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

public class ScoreInfo extends BaseBean{
    /**
     * Both totals are ints, 0 until set; no net score is stored, so a caller wanting one computes
     * addscore minus reducescore, e.g. 30 - 12 = 18.
     */
    private int addscore;
    private int reducescore; 
	private String phone;
	private String phone_name;
	private String avatar;
	private String building_name;



	public int getAddscore() {
		return addscore;
	}

	public void setAddscore(int addscore) {
		this.addscore = addscore;
	}

	public int getReducescore() {
		return reducescore;
	}

	public void setReducescore(int reducescore) {
		this.reducescore = reducescore;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone_name() {
		return phone_name;
	}

	public void setPhone_name(String phone_name) {
		this.phone_name = phone_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBuilding_name() {
		return building_name;
	}

	public void setBuilding_name(String building_name) {
		this.building_name = building_name;
	}


	
}
