/*
 * A plain mutable bean with a setter for each field, so a cell is built empty and then filled;
 * drawableRes holds a drawable resource id.
 */
package com.jalrarix.shouloubao.ui;

/**
 * One cell of the home grid: its label, icon and HomeMenu type.
 */
public class HomeGridData {
	private String name;
	private int drawableRes;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDrawableRes() {
		return drawableRes;
	}

	public void setDrawableRes(int drawableRes) {
		this.drawableRes = drawableRes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
