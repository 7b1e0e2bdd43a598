/*
 * A read-only reply bean that pairs the int result code with the ScoreInfo in data.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil: result code and ScoreInfo data.
 */
public class QueryScoreResult extends BaseBean {
	private int result;
	private ScoreInfo data;

	public int getResult() {
		return result;
	}

	public ScoreInfo getData() {
		return data;
	}
}
