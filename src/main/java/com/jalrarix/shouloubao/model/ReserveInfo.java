/*
 * Record bean on BaseBean: ids, status, name and phone as strings, pb_info and two timestamps as
 * longs, sex and customer flag as ints, each with a plain getter and setter and no checks.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

public class ReserveInfo extends BaseBean{

	private  String pb_id ;
	
	private  String pb_status;
	
	private  String pb_pid;    //新房id
	
	private  String pb_listid;
	
	private  String 	pb_name;
	
	private  String 	pb_phone;
	
	/**
	 * Held as a long and defaults to 0 until set.
	 */
	private  long pb_info;
	
	/**
	 * Both times are raw longs with no unit fixed here; nothing in this class converts or compares
	 * them.
	 */
	private  long 	create_time;
	
	private  long 	updated_time;
	
	/**
	 * Int codes default to 0 until set, so an unset record reads the same as one explicitly given
	 * 0.
	 */
	private  int pb_sex ;
	
	private  int is_customer;
	
	public String getPb_id() {
		return pb_id;
	}

	public void setPb_id(String pb_id) {
		this.pb_id = pb_id;
	}


	public String getPb_status() {
		return pb_status;
	}

	public void setPb_status(String pb_status) {
		this.pb_status = pb_status;
	}

	public String getPb_pid() {
		return pb_pid;
	}

	public void setPb_pid(String pb_pid) {
		this.pb_pid = pb_pid;
	}
	
	public String getPb_listid() {
		return pb_listid;
	}

	public void setPb_listid(String pb_listid) {
		this.pb_listid = pb_listid;
	}

	public String getPb_name() {
		return pb_name;
	}

	public void setPb_name(String pb_name) {
		this.pb_name = pb_name;
	}
	
	public String getPb_phone() {
		return pb_phone;
	}

	public void setPb_phone(String pb_phone) {
		this.pb_phone = pb_phone;
	}
	
	public long getPb_info() {
		return pb_info;
	}

	public void setPb_info(long pb_info) {
		this.pb_info = pb_info;
	}
	
	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(long updated_time) {
		this.updated_time = updated_time;
	}

	public int getPb_sex() {
		return pb_sex;
	}

	public void setPb_sex(int pb_sex) {
		this.pb_sex = pb_sex;
	}

	public int getIs_customer() {
		return is_customer;
	}

	public void setIs_customer(int is_customer) {
		this.is_customer = is_customer;
	}


	
}
