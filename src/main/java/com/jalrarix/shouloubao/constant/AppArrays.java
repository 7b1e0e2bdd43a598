/*
 * Static city tables: getCityShowname builds the citys map on first use by pairing localCity codes
 * with the getLocalCityNames list by index, then maps a code back to its display name.
 */
package com.jalrarix.shouloubao.constant;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppArrays {

	public static List<String> localCityName;
	public static Map<String, String> citys;
	public static Context context;
	public static int fromNet = 0;
	public static Map<String, String> cityLocation;

	public static String default_tel = "400-0000-000";
	
	public static String[] editMenu = new String[] { "删除" };

	public static String [] localCity ={"nj", "hf", "wx", "wh", "hz", "cz", "sz", "ks", "xa", "cq"};
	
	/**
	 * Builds a fresh list on each call and also stores it in localCityName, which getCityShowname
	 * reads next; it holds 11 names against the 10 codes in localCity.
	 */
	public static List<String> getLocalCityNames() {

		localCityName = new ArrayList<String>();
		localCityName.add("南京");
		localCityName.add("合肥");
		localCityName.add("无锡");
		localCityName.add("芜湖");
		localCityName.add("杭州");
		localCityName.add("常州");
		localCityName.add("苏州");
		localCityName.add("昆山");
		localCityName.add("西安");
		localCityName.add("重庆");
		localCityName.add("沈阳");
		return localCityName;
	}

	public static Map<String, String> getCitys() {
		return citys;
	}

	public static String[] getCityShowNames() {
		return citys.keySet().toArray(new String[0]);
	}

	public static String getCityShowname(String city) {
		String showname = "";
		if (citys == null) {
			getLocalCityNames();
			citys = new LinkedHashMap<String, String>();
			// The loop runs over localCity, so only the first 10 names get a code and the last
			// name stays out of the map; LinkedHashMap keeps this order.
			for (int i = 0; i < localCity.length; i++)
				citys.put(localCityName.get(i), localCity[i]);
		}
		// Scans every entry, so hz gives 杭州; an unknown code returns the empty string, and city
		// must not be null since equals is called on it.
		for (Map.Entry<String, String> entry : citys.entrySet()) {
			if (city.equals(entry.getValue())) {
				showname = entry.getKey();
			}
		}
		return showname;
	}

	public static String getCityKey(String citypy) {
		return null;
	}
}
