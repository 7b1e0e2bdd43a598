/*
 * City name-to-code table kept in one static LinkedHashMap: the lookup methods fill it with a
 * fixed 12-city list on first use, and initCitys(List) can replace its contents with CityInfo name
 * and key pairs, which later lookups then see.
 */
package com.jalrarix.shouloubao.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Arrays  {

	private static Map<String, String> citys;

	private static Map<String, String> cityLocation;

	public static String[] getCityShowNames() {
		if (citys == null) {
			initCitys();
		}
		return citys.keySet().toArray(new String[0]);
	}

	private static void initCitys() {
		citys = new LinkedHashMap<String, String>();
		citys.put("南京", "nj");
		citys.put("合肥", "hf");
		citys.put("无锡", "wx");
		citys.put("芜湖", "wh");
		citys.put("杭州", "hz");
		citys.put("常州", "cz");
		citys.put("苏州", "sz");
		citys.put("昆山", "ks");
		citys.put("西安", "xa");
		citys.put("重庆", "cq");
		citys.put("沈阳", "sy");
		citys.put("天津", "tj");
	} 

	/**
	 * Forward lookup from display name to code, e.g. 南京 gives nj; an unknown name gives null.
	 */
	public static String getCity(String showname) {
		if (citys == null) {
			initCitys();
		}
		return citys.get(showname);
	}

	public static String getCityShowname(String city) {
		if (citys == null) {
			initCitys();
		}
		String showname = "";
		// Scans every entry, so if two names share a code the later one wins; no match returns the
		// empty string, and city must be non-null.
		for (Map.Entry<String, String> entry : citys.entrySet()) {
			if (city.equals(entry.getValue())) {
				showname = entry.getKey();
			}
		}
		return showname;
	}

	/**
	 * Returns the first matching position, or 0 when arrays is null or value is absent, so
	 * {"a","b"} with "c" gives 0, the same as a match on "a".
	 */
	public static int parseValueToIndex(String[] arrays, String value) {
		if (arrays != null) {
			for (int i = 0; i < arrays.length; i++) {
				if (value.equals(arrays[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	public static Map<String, String> getCitys() {
		if (citys == null) {
			initCitys();
		}
		return citys;
	}

	/**
	 * Returns null, not an empty list, for a null or empty map; keys come in the map's iteration
	 * order.
	 */
	public static ArrayList mapKeyToList(Map map) {
		ArrayList list = null;
		
		if (map!=null&&!map.isEmpty()) {
			list = new ArrayList();
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				list.add(entry.getKey());
			}
		}
		
		return list;
		
	}
	
	public static void initCitys(List<CityInfo> list){
		// A null or empty list leaves the map as it was, so the built-in table stays in place when
		// nothing is passed.
		if(list==null || list.isEmpty()){
			return;
		}
		if(citys==null){
			citys = new LinkedHashMap<String, String>();
		}
		citys.clear();
		for (int i = 0; i < list.size(); i++) {
			citys.put(list.get(i).getName(), list.get(i).getKey());
		}
	}
}
