/*
 * Customer form data: each intention has display text (c_intentionDist, c_intentionType,
 * c_intentionRoom) and a matching id string ending in Id, and three BaseInfo lists, one per
 * intention kind, are carried alongside. The text and the id of a pair have separate setters, so
 * code that changes one must set the other too. Unlike Client, there is no c_type field.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

import java.util.List;

public class Custombaseinfo extends SharedPreferencesDTO<Custombaseinfo> {
    private String c_id;//客户ID

    private String c_name;
    private String c_phone;
    private String c_status;//状态
    private String c_addtime;//新增时间
    /**
     * The one int field, so it reads 0 until set; every other customer field here is a String and
     * stays null until set.
     */
    private int refreshcount;//刷新次数
    private String c_intentionDist;//意向区域
    private String c_intentionType;//意向类型
    private String c_intentionRoom;//房间
    private String c_intentionPrice;//价格
    private String c_intentionArea;//面积
    private String c_remark;
    /**
     * Each id field pairs with the text field of the same name without the Id suffix; no code here
     * keeps the two in step.
     */
    private String c_intentionDistId;//意向区域ID
    private String c_intentionTypeId;//意向类型ID
    private String c_intentionRoomId;//意向房间ID
    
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

    public String getC_addtime() {
        return c_addtime;
    }

    public void setC_addtime(String c_addtime) {
        this.c_addtime = c_addtime;
    }

    public String getC_status() {
        return c_status;
    }

    public void setC_status(String c_status) {
        this.c_status = c_status;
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

    /**
     * @return the config_dist
     */
    public List<BaseInfo> getConfig_dist() {
        // Returns the stored list itself, not a copy, so a caller's edits change this object; null
        // until a list is set.
        return config_dist;
    }

    /**
     * @param config_dist the config_dist to set
     */
    public void setConfig_dist(List<BaseInfo> config_dist) {
        // Keeps the caller's list by reference, so later changes to that list show through here.
        this.config_dist = config_dist;
    }

    /**
     * @return the config_type
     */
    public List<BaseInfo> getConfig_type() {
        // Same reference rules as the district list.
        return config_type;
    }

    /**
     * @param config_type the config_type to set
     */
    public void setConfig_type(List<BaseInfo> config_type) {
        // Stored by reference, like the district list.
        this.config_type = config_type;
    }

    /**
     * @return the config_room
     */
    public List<BaseInfo> getConfig_room() {
        return config_room;
    }

    /**
     * @param config_room the config_room to set
     */
    public void setConfig_room(List<BaseInfo> config_room) {
        this.config_room = config_room;
    }

	/**
	 * Option lists for district, type and room, declared after their accessors, which Java allows.
	 */
	private List<BaseInfo> config_dist;
    private List<BaseInfo> config_type;
    private List<BaseInfo> config_room;
	
	/**
	 * @return 意向区域Id
	 */
	public String getC_intentionDistId() {
		return c_intentionDistId;
	}

	/**
	 * @param c_intentionDistId 意向区域Id
	 */
	public void setC_intentionDistId(String c_intentionDistId) {
		this.c_intentionDistId = c_intentionDistId;
	}

	/**
	 * @return 意向类型ID
	 */
	public String getC_intentionTypeId() {
		return c_intentionTypeId;
	}

	/**
	 * @param c_intentionTypeId 意向类型ID
	 */
	public void setC_intentionTypeId(String c_intentionTypeId) {
		this.c_intentionTypeId = c_intentionTypeId;
	}

	/**
	 * @return 意向房间ID
	 */
	public String getC_intentionRoomId() {
		return c_intentionRoomId;
	}

	/**
	 * @param c_intentionRoomId 意向房间ID
	 */
	public void setC_intentionRoomId(String c_intentionRoomId) {
		this.c_intentionRoomId = c_intentionRoomId;
	}

	@Override
	public boolean isSame(Custombaseinfo o) {
		return false;
	}
    
}
