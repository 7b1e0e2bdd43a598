/*
 * Holds app-wide state: the current user, the push service manager and a no-image flag. It also
 * has accessors for settings kept in the inherited sharedPrefsUtil: city, mobile, login
 * credentials, a notify-setup flag and keyword search history per city and search type.
 * onAppCreate sets up IMManager with TalkActivity as the callback, MenuActivity and the IM host,
 * port and upload URL, then starts it. The login settings also have static overloads that take a
 * SharedPreferences, so code can use them without the application instance.
 */
package com.jalrarix.shouloubao.application;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.sop.Constants;
import com.jalrarix.im.client.IMConfiguration;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.interfaces.OnPageReturnListener;
import com.jalrarix.shouloubao.model.Arrays;
import com.jalrarix.shouloubao.model.KeyItemArray;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.MenuActivity;
import com.jalrarix.shouloubao.ui.im.TalkActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlbApplication extends
		BaseApplicationWithMapService<HttpApi> {
	public final String KEY_CITY = "city";
	/**
	 * Values are saved under this exact key text; changing it would leave values saved earlier
	 * unread.
	 */
	public final String KEY_MOBILE = "moblie";
	/**
	 * Search-history keys also start with this prefix, so clearPrefsCache removes search history
	 * together with API cache entries.
	 */
	public final String KEY_APICACHE = "apicache_";
	public final String KEY_LAST_DATE = "last_request_date_";
	public static final String PREFERENCE_MESSAGE_NOTIFY_SETTED = "PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED";

	private User user;
	private HashMap<String, String> cityLocation;
	private OnPageReturnListener pageReturnListener;
	private static final String PREFERENCE_AUTO_LOGIN = "auto_login";
	private static final String PREFERENCE_PASSWORD = "password";
	private static final String PREFERENCE_REM_PASSWORD = "rem_password";
	private static final String PREFERENCE_USERNAME = "username";
	private final String PREFERENCE_KEYSEARCH_HISTORY = "keysearch";
	private final String SPLIT_CHAR  ="_";
	public final int CACHE_MAX_SIZE = 50;
	private boolean noImgUnact;

	/**
	 * Null until set. removePullServiceManager stops it and sets it back to null, and the push
	 * receiver does this on every connectivity change.
	 */
	private PullServiceManager pullServiceManager = null;

	private final String KEY_FIRST = "first";

	public boolean notifySetted(){
		return sharedPrefsUtil.getBoolean(
				PREFERENCE_MESSAGE_NOTIFY_SETTED, false);
	}

	public void setNotifySetted(boolean isSetted){
		sharedPrefsUtil.putBoolean(
				PREFERENCE_MESSAGE_NOTIFY_SETTED, isSetted);
	}

	/**
	 * Precondition: the city must be in cityLocation with a comma-separated value. For example,
	 * "32.0,118.7" gives {32.0, 118.7}.
	 */
	public double[] getCiytLoaction(String cityName) {
		String latlng = cityLocation.get(cityName);
		double[] locations = new double[2];
		locations[0] = Double.parseDouble(latlng.split(",")[0]);
		locations[1] = Double.parseDouble(latlng.split(",")[1]);

		return locations;
	}

	public void setCity(String city) {
		sharedPrefsUtil.putString(KEY_CITY, city);
	}
	
	public String getCity() {
		// Defaults to "nj" when unset. The city is part of every search-history key, so switching
		// city switches to a different history list.
		return sharedPrefsUtil.getString(KEY_CITY, "nj");
	}
	
	private List<Bitmap> awardPics = new ArrayList<Bitmap>();
	
	public List<Bitmap> getAwardPics() {
		// Returns the live list, not a copy, so callers' changes affect it directly.
		return awardPics;
	}
	
	public void addAwardPic(Bitmap pic) {
		this.awardPics.add(pic);
	}
	
	public String getMobile(){
		return sharedPrefsUtil.getString(KEY_MOBILE, "");
	}

	public void setMobile(String mobile){
		sharedPrefsUtil.putString(KEY_MOBILE, mobile);
	}
	
	/**
	 * 推送的server服务
	 */
	public PullServiceManager getPullServiceManager() {
		return pullServiceManager;
	}

	public void setPullServiceManager(PullServiceManager pullServiceManager) {
		this.pullServiceManager = pullServiceManager;
	}
	
	/**
	 * 移除推送server
	 */
	public void removePullServiceManager() {
		if (pullServiceManager != null) {
			// The service is stopped before the reference is dropped, so it is not left running
			// with no way to reach it.
			pullServiceManager.stopService();
			pullServiceManager = null;
		}
	}
	
    //-----------------------   关键字搜索  记录 -start- ----------------------//
	/**
	 * 获取设置关键字搜索的key
	 * @param search_type
	 */
	private String getKeyWordsSearch(String search_type){
		// For example, city "nj" and type "house" give "apicache_nj_house_keysearch".
		String key = KEY_APICACHE+getCity()+SPLIT_CHAR+search_type+SPLIT_CHAR;
		key +=PREFERENCE_KEYSEARCH_HISTORY;
		return key;
	}
	
	/**
	 * 清空搜索记录
	 * @param search_type
	 */
	public void cleanKeySearchHistroy(String search_type){
		sharedPrefsUtil.clean(getKeyWordsSearch(search_type));
	}
	
	/**
	 * 是否已存在该搜索记录
	 * @param histroy
	 * @param search_type
	 */
	public boolean hasKeyHistory(KeyItemArray histroy,String search_type){
		return sharedPrefsUtil.hasListItem(getKeyWordsSearch(search_type), histroy);
	}
	
	
	/**
	 * 删除一条搜索记录
	 * @param histroy
	 * @param search_type
	 */
	public void delKeyHistory(KeyItemArray histroy,String search_type){
		sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type), histroy);
	}

	public List<KeyItemArray> getKeySearchHistory(String search_type) throws ReflectException, JSONException{
		return sharedPrefsUtil.getListWithCast(new KeyItemArray(), getKeyWordsSearch(search_type));
	}

	public void addKeySearchHistroy(KeyItemArray histroy,String search_type) {
		// An equal entry is removed first, so adding it again moves it to the end instead of
		// making a duplicate.
		if (hasKeyHistory(histroy,search_type))
			delKeyHistory(histroy,search_type);
		int hcount = 0;
		List<KeyItemArray> histroys = null;
		try {
			histroys = sharedPrefsUtil.getListWithCast(new KeyItemArray(),
					getKeyWordsSearch(search_type));
			// If reading the list fails, hcount stays 0 and histroys stays null, so the size cap
			// below is skipped for this add.
			hcount = histroys.size();
		} catch (ReflectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Entries are appended at the end, so index 0 is the oldest. At 10 entries one is dropped
		// before the new one is added, so the list stays at 10.
		if (hcount >= 10) {
			sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type),
					histroys.get(0));
		}

		sharedPrefsUtil.addListItem(getKeyWordsSearch(search_type), histroy);
	}
	//-----------------------   关键字搜索  记录 -end- ----------------------//

	

	
	/**
	 * 清除接口缓存  key中包含apicache_的缓存数据
	 */
	public void clearPrefsCache(){
		sharedPrefsUtil.cleanContain(KEY_APICACHE);
	}
	
	/**
	 * 检查存储空间是否满了
	 * @param key
	 * @param max
	 */
	private boolean hasFull(String key, int max){
		int hcount = 0;
		try{
			// A failed read counts as 0 entries, so the list is then reported as not full.
			hcount = sharedPrefsUtil.getList(key).length();
		}catch(Exception e){
			e.printStackTrace();
		}
		return hcount >= max;
	}

	public OnPageReturnListener getPageReturnListener() {
		return pageReturnListener;
	}

	/**
	 * Despite its name, this sets the same listener that getPageReturnListener returns.
	 */
	public void setLoginReturnListener(OnPageReturnListener pageReturnListener) {
		this.pageReturnListener = pageReturnListener;
	}

	public boolean getRemPassword(){
		// The instance wrappers pass the underlying SharedPreferences to the static overloads, so
		// both paths use the same keys.
		return getRemPassword(sharedPrefsUtil.getSharedPreferences());
	}

	public void setRemPassword(boolean isrem){
		setRemPassword(sharedPrefsUtil.getSharedPreferences(),isrem);
	}

	public boolean getAutoLogin(){
		return getAutoLogin(sharedPrefsUtil.getSharedPreferences());
	}

	public void setAutoLogin(boolean isauto){
		setAutoLogin(sharedPrefsUtil.getSharedPreferences(),isauto);
	}

	public void setUserPass(String username,String password){
		setUserPass(sharedPrefsUtil.getSharedPreferences(),username,password);
	}

	public String getUsername(){
		return getUsername(sharedPrefsUtil.getSharedPreferences());
	}

	public String getPassword(){
		return getPassword(sharedPrefsUtil.getSharedPreferences());
	}

	public static void setUserPass(SharedPreferences prefsUtil,String username,String password){
		// Both values go in one edit and commit() writes them synchronously. A username never
		// saved reads back as null, while a missing password reads as "".
		prefsUtil.edit().putString(PREFERENCE_USERNAME, username).putString(PREFERENCE_PASSWORD, password).commit();
	}

	public static String getUsername(SharedPreferences prefsUtil){
		return prefsUtil.getString(PREFERENCE_USERNAME, null);
	}

	public static String getPassword(SharedPreferences prefsUtil){
		return prefsUtil.getString(PREFERENCE_PASSWORD, "");
	}

	//保存是否记住密码
	public static boolean setRemPassword(SharedPreferences preferences,
			boolean isrem) {
		return preferences.edit()
				.putBoolean(PREFERENCE_REM_PASSWORD, isrem).commit();
	}

	public static boolean getRemPassword(SharedPreferences preferences) {
		// Remember-password and auto-login both default to true until a value is saved.
		return preferences.getBoolean(PREFERENCE_REM_PASSWORD, true);
	}

	public static boolean setAutoLogin(SharedPreferences preferences,
			boolean isauto) {
		return preferences.edit()
				.putBoolean(PREFERENCE_AUTO_LOGIN, isauto).commit();
	}

	public static boolean getAutoLogin(SharedPreferences preferences) {
		return preferences.getBoolean(PREFERENCE_AUTO_LOGIN, true);
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser_2() {
		return user;
	}

	@Override
	protected void onAppCreate() {
		// A fresh empty User is set at startup, so getUser_2 is non-null unless setUser(null) is
		// called later.
		user = new User();
		// init must run before getIMManager().start(), which uses the configuration built here.
		IMManager.init(
				this,
				new IMConfiguration(TalkActivity.class.getName(),
						"com.jalrarix.im.client.slb.broadcast",
						"com.jalrarix.im.client.rent.heartbeat",
						getResources().getString(R.string.app_name),
						R.drawable.ic_notify, "1234567890", IM_HOST, IM_PORT,
						IM_UPLOAD_URL, MenuActivity.class.getName()));
		IMManager.getIMManager().start();
		Constants.setWEIXIN_APP_ID("fgj");
	}

	@Override
	protected void onAppDestory() {

	}

	@Override
	public void onAppCancel() {

	}

	@Override
	protected HttpApi instanceApi() {
		// The API shares this application's sharedPrefsUtil, so it reads and writes the same
		// preferences.
		return new HttpApi(sharedPrefsUtil, this);
	}
	
	@Override
	public boolean isEnableImg() {
		/** 增加无图模式 */
		return noImgUnact ? noImgUnact : super.isEnableImg();
	}
	
	/**
	 * 设置无图模式
	 * 
	 * @param enable
	 */
	public void setEnableNoImgModeUnact(boolean enable) {
		noImgUnact = enable;
	}
	/**
	 * These field initializers run while the object is built, before onAppCreate uses them, even
	 * though they are declared further down.
	 */
	private String IM_HOST = "im.example";
	private String IM_UPLOAD_URL = "http://im.example:8282/im-server/file_api.do";
	private int IM_PORT = 6222;
	
	/**
	 * 设置首次进入
	 */
	public void setFirst(){
		sharedPrefsUtil.putBoolean(KEY_FIRST, false);
	}
	
	@Override
	public String getCityName() {
		// Turns the stored city code, "nj" when unset, into its display name.
		return Arrays.getCityShowname(getCity());
	}

}
