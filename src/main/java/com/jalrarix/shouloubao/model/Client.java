/*
 * Customer record with id, name, phone, status, add time, refresh count and intention fields, held
 * as plain accessor pairs; isSame, required by the SharedPreferencesDTO base, treats two records
 * as one customer when their c_id strings are equal.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class Client extends SharedPreferencesDTO<Client>  {

	private String c_id;// 客户ID

	/**
	 * Stays 0 until setC_type is called.
	 */
	private int c_type;
	private String c_name;
	private String c_phone;
	private String c_status;// 状态
	private String c_addtime;// 新增时间
	/**
	 * Held as an int, unlike the string fields around it, so it defaults to 0.
	 */
	private int refreshcount;// 刷新次数
	private String c_intentionDist;// 意向区域
	private String c_intentionType;// 意向类型
	private String c_intentionRoom;// 房间
	private String c_intentionPrice;// 价格
	private String c_intentionArea;// 面积
	private String c_remark;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_phone() {
		return c_phone;
	}

	public void setC_phone(String c_phone) {
		this.c_phone = c_phone;
	}

	public String getC_status() {
		return c_status;
	}

	public void setC_status(String c_status) {
		this.c_status = c_status;
	}

	public String getC_addtime() {
		return c_addtime;
	}

	public void setC_addtime(String c_addtime) {
		this.c_addtime = c_addtime;
	}

	public int getRefreshcount() {
		return refreshcount;
	}

	public void setRefreshcount(int refreshcount) {
		this.refreshcount = refreshcount;
	}

	public String getC_intentionDist() {
		return c_intentionDist;
	}

	public void setC_intentionDist(String c_intentionDist) {
		this.c_intentionDist = c_intentionDist;
	}

	public String getC_intentionType() {
		return c_intentionType;
	}

	public void setC_intentionType(String c_intentionType) {
		this.c_intentionType = c_intentionType;
	}

	public String getC_intentionRoom() {
		return c_intentionRoom;
	}

	public void setC_intentionRoom(String c_intentionRoom) {
		this.c_intentionRoom = c_intentionRoom;
	}

	public String getC_intentionPrice() {
		return c_intentionPrice;
	}

	public void setC_intentionPrice(String c_intentionPrice) {
		this.c_intentionPrice = c_intentionPrice;
	}

	public String getC_intentionArea() {
		return c_intentionArea;
	}

	public void setC_intentionArea(String c_intentionArea) {
		this.c_intentionArea = c_intentionArea;
	}

	public String getC_remark() {
		return c_remark;
	}

	public void setC_remark(String c_remark) {
		this.c_remark = c_remark;
	}

	public int getC_type() {
		return c_type;
	}

	public void setC_type(int c_type) {
		this.c_type = c_type;
	}

	@Override
	public boolean isSame(Client o) {
		// The argument's id is the receiver of equals, so a null id on o throws
		// NullPointerException while a null id on this only yields false; e.g. ids "17" and "17"
		// match, "17" and "017" don't.
		String aId = o.getC_id();
		String bId = this.getC_id();
		return aId.equals(bId);
	}

	

}
