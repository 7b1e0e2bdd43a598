/*
 * Stores one search keyword as an entry of a SharedPreferencesDTO list.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * One keyword of a search history list; two items are the same when their keywords are equal.
 */
public class KeyItemArray extends SharedPreferencesDTO<KeyItemArray> {
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public boolean isSame(KeyItemArray o) {
		// Items with a null keyword never count as the same, not even as each other, so they are
		// never treated as duplicates.
		return keyword != null && keyword.equals(o.keyword);
	}
}
