/*
 * City entry with key, name, pinyin, api number and coordinates stored as strings; identity rests
 * on city_name, which hashCode, equals and isSame all compare, so city_name must be set before an
 * instance goes into a hash set or map.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class VirtualCity extends SharedPreferencesDTO<VirtualCity>{
	/**
	 * Java serialization checks this value, so changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -848818789722791210L;
	
	private String city_key;   //城市ID
	private String city_name;  //城市名称
	private String city_x ;    //城市经度
	private String city_y ;    //城市纬度
	private int city_api;      //所属api
	private String city_py;    //城市名称拼音
	
	public String getCity_key() {
		return city_key;
	}
	public void setCity_key(String city_key) {
		this.city_key = city_key;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public double getCity_x() {
		// Parses on every call: null gives 0.0, "118.78" gives 118.78, and non-numeric text throws
		// NumberFormatException.
		return city_x!=null?Double.parseDouble(city_x):0.0;
	}
	public void setCity_x(String city_x) {
		this.city_x = city_x;
	}
	public double getCity_y() {
		return city_y!=null?Double.parseDouble(city_y):0.0;
	}
	public void setCity_y(String city_y) {
		this.city_y = city_y;
	}
	public int getCity_api() {
		return city_api;
	}
	public void setCity_api(int city_api) {
		this.city_api = city_api;
	}
	public String getCity_py() {
		return city_py;
	}
	public void setCity_py(String city_py) {
		this.city_py = city_py;
	}

	@Override
	public boolean isSame(VirtualCity o) {
		String bId = o.getCity_name();
        String aId = this.getCity_name();
        // This name is the receiver of equals, so a null name here throws while a null name on o
        // gives false.
        return aId.equals(bId);
    }

	@Override
	public int hashCode() {
		return this.city_name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// The same object is equal at once; otherwise only another VirtualCity with an equal
		// city_name is, matching hashCode as hash tables require.
		boolean result = true;
		if(this != o){
			 result = false;
		   if(o!=null && (o instanceof VirtualCity)){
			   VirtualCity v =(VirtualCity)o;
			   if(this.city_name.equals(v.city_name))
				   result =  true;
		   }
		}
		return result;
	}

	

}
