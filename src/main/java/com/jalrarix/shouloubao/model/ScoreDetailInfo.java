/*
 * One score entry: the score as a string, its int type, a long record time and a description, plus
 * the operator kind and display fields for name, avatar and building.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

public class ScoreDetailInfo extends BaseBean{

       /**
        * Kept as text, unlike ScoreInfo's int totals, so callers parse it before any arithmetic.
        */
       private String score;
	   private String id;
	   private String phone;
	   /**
	    * score_type and operator_type are bare int codes; this class defines no named values for
	    * them.
	    */
	   private int score_type;
	   /**
	    * Raw long with no unit fixed here; 0 until set.
	    */
	   private long record_time;
	   private String desc;
	   private int operator_type;  // 标识登陆人是用户还是处长
	   private String phone_name;

       private String avatar;

       private String building_name;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getScore_type() {
		return score_type;
	}

	public void setScore_type(int score_type) {
		this.score_type = score_type;
	}

	public long getRecord_time() {
		return record_time;
	}

	public void setRecord_time(long record_time) {
		this.record_time = record_time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getOperator_type() {
		return operator_type;
	}

	public void setOperator_type(int operator_type) {
		this.operator_type = operator_type;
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
