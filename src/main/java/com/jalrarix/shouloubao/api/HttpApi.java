/*
 * Wraps the app's remote calls as typed Java methods: each one records an analytics event, builds
 * request parameters, sends them through the inherited getWithObject or postWithObject helpers,
 * and maps the reply into a model object. Requests go to three hosts. The version check sends only
 * "app". The main user, house, customer and reserve endpoint picks its action from a "method"
 * parameter and gets api_key, version, device id and city from addCommonParams. The score and
 * invite endpoint needs a time-stamped MD5 "secret" built from method, phone and time. Replies
 * that carry a JSON array in their data field become lists through getWithList.
 */
package com.jalrarix.shouloubao.api;

import android.text.TextUtils;

import com.jalrarix.app.analyse.HouseAnalyse;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.HttpAPIAdapter;
import com.jalrarix.core.http.MD5Util;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.store.SharedPreferencesUtil;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.ActivitiesInfo;
import com.jalrarix.shouloubao.model.BuildingInfo;
import com.jalrarix.shouloubao.model.BuildingResultInfo;
import com.jalrarix.shouloubao.model.CityInfo;
import com.jalrarix.shouloubao.model.Client;
import com.jalrarix.shouloubao.model.CustomResultInfo;
import com.jalrarix.shouloubao.model.InviteResultInfo;
import com.jalrarix.shouloubao.model.QueryScoreResult;
import com.jalrarix.shouloubao.model.ReserveInfo;
import com.jalrarix.shouloubao.model.ScoreDetailInfo;
import com.jalrarix.shouloubao.model.ScoreRankingInfo;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.model.UserResultInfo;
import com.jalrarix.shouloubao.model.buildDetailResultInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class HttpApi extends HttpAPIAdapter {

	/**
	 * Preferences helper handed in by the caller and kept for as long as this client exists.
	 */
	private SharedPreferencesUtil mPrefs;
	/**
	 * Application object read on every request for city, version, device id and the current user,
	 * so each call picks up the values current at that moment.
	 */
	private SlbApplication mApplication;
	/**
	 * Endpoint for the update check in getAppNewVersion only.
	 */
	private String versionUrl = "http://app.homeapp.example/ver.php";
	/**
	 * Main endpoint; the "method" parameter each caller adds, such as "user.login" or
	 * "customer.bespeak", chooses the server action.
	 */
	private String baseUrl = "https://newhouse.homeapp.example/api/advisor/usertmp.php";
	/**
	 * Endpoint for score, invite and activity calls, all of which send a "secret" signature of
	 * method, channel, phone and time.
	 */
	private String scoreUrl = "http://score.m.homeapp.example/index.php";
	/**
	 * Sent as "api_key" by both the list and multipart versions of addCommonParams.
	 */
	private final String API_KEY = "android";

	/**
	 * The application object goes both to the base adapter and to a field here, because the
	 * common-parameter helpers read city, version and device id from it.
	 */
	public HttpApi(SharedPreferencesUtil mPrefs, SlbApplication mApplication) {
		super(mApplication);
		this.mPrefs = mPrefs;
		this.mApplication = mApplication;
	}

	/**
	 * Sends a GET with app=fgj and maps the reply to VersionInfo. Any failure, network errors
	 * included, is passed to CorePreferences.ERROR and this returns null, so callers must handle a
	 * null result rather than an exception.
	 */
	@Override
	public VersionInfo getAppNewVersion() {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("app", "fgj"));
		VersionInfo appVersion = null;
		try {
			appVersion = getWithObject(versionUrl, olist, new VersionInfo());
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		return appVersion;
	}

	/**
	 * Sets "pagesize" to CorePreferences.avgpage as a string; when avgpage is 10 the value sent is
	 * "10".
	 */
	private void addPageInfo(Map<String, String> params) {
		params.put("pagesize", CorePreferences.avgpage + "");
	}

	/**
	 * List form of the page-size helper; getBindingHouseList uses it, so that list's page size
	 * follows avgpage and not the caller.
	 */
	private void addPageInfo(List<NameValuePair> olist) {
		olist.add(new BasicNameValuePair("pagesize", CorePreferences.avgpage
				+ ""));
	}

	/**
	 * Map form of the common parameters: it sends the version under "v", where the list form uses
	 * "ver", and it does not call setEncode.
	 */
	private void addCommonParams(Map<String, String> params) {
		params.put("city", mApplication.getCity());
		params.put("api_key", API_KEY);
		params.put("v", mApplication.getVersion());
		params.put("deviceid", mApplication.getDeviceId_2());
	}

	/**
	 * Sets the encoding to UTF-8 before appending api_key, ver, deviceid and city. These are
	 * appended after the caller's own pairs, so the method-specific values come first in the list.
	 */
	private void addCommonParams(List<NameValuePair> olist) {
		setEncode("UTF-8");
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication
				.getDeviceId_2()));
		olist.add(new BasicNameValuePair("city", mApplication.getCity()));
	}

	/**
	 * Adds api_key, v, deviceid and city as text parts encoded with CHARENCODE. Charset.forName
	 * can throw an unchecked charset exception, and the StringBody constructor can throw
	 * UnsupportedEncodingException, which this passes to the caller.
	 */
	private void addCommonParams(MultipartEntity entity)
			throws UnsupportedEncodingException {
		setEncode("UTF-8");
		entity.addPart("api_key", new StringBody(API_KEY, Charset
				.forName(CHARENCODE)));
		entity.addPart("v", new StringBody(mApplication.getVersion(), Charset
				.forName(CHARENCODE)));
		entity.addPart("deviceid", new StringBody(mApplication.getDeviceId_2(),
				Charset.forName(CHARENCODE)));
		entity.addPart("city", new StringBody(mApplication.getCity(), Charset
				.forName(CHARENCODE)));
	}

	/**
	 * Turns a JSON array string into a list of the type of t. Only t's class is used: one new
	 * object is filled per array element. A null or empty string gives an empty list, never null.
	 */
	public <T> List<T> getWithList(String result, T t) throws HtppApiException {
		List<T> list = new ArrayList<T>();
		if (!TextUtils.isEmpty(result)) {
			try {
				// Parsing happens inside the try, so invalid JSON ends up wrapped in
				// HtppApiException rather than escaping as a JSON exception.
				JSONArray aJsonArray = new JSONArray(result);
				if (aJsonArray != null) {
					for (int i = 0; i < aJsonArray.length(); i++) {
						// ReflectUtil.copy fills a new instance of t's runtime class from element
						// i; the array must hold objects, because getJSONObject fails on any other
						// element.
						T n = (T) ReflectUtil.copy(t.getClass(), aJsonArray
								.getJSONObject(i));
						list.add(n);
					}
				}
			} catch (Exception e) {
				// Any parse or copy failure drops the elements already built and raises one
				// HtppApiException that keeps the original cause.
				throw new HtppApiException("getWithList occurs exception", e);
			}
		}
		return list;
	}

	/**
	 * 获取客户列表
	 * 
	 * @param keyword
	 * @param page
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<Client> getCustomerList(String keyword, int page)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Every public call first reports an event name and group to HouseAnalyse, before any
		// network work, so the event is recorded even if the request then fails.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"getCustomerList", "houseManager");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getCustomerList"));
		// The uid comes from the logged-in user; getU_id is called on the result of getUser_2, so
		// this needs a current user object to be present.
		list.add(new BasicNameValuePair("uid", mApplication.getUser_2()
				.getU_id()));
		list.add(new BasicNameValuePair("keyword", keyword));
		// Page size here is fixed at "20" instead of coming from addPageInfo, so the list's page
		// length does not follow CorePreferences.avgpage.
		list.add(new BasicNameValuePair("pagesize", "20"));
		list.add(new BasicNameValuePair("page", page + ""));
		addCommonParams(list);
		CommonResultInfo result = getWithObject(baseUrl, list,
				new CommonResultInfo());
		// The reply's data field holds the customer array as a string, which getWithList turns
		// into Client objects; if data is empty the result is an empty list.
		return getWithList(result.getData(), new Client());
	}

	/**
	 * 经纬度坐标转换城市
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws JSONException
	 * @throws HttpParseException
	 */
	public CommonResultInfo getCoordConvertCity(double lat, double lng)
			throws HtppApiException, NetworkUnavailableException, JSONException,
			HttpParseException {
		// Converts coordinates to a city through a different host from baseUrl, while still
		// sending the common parameters.
		HouseAnalyse
				.onCallAPI(mApplication.getApplicationContext(),
						"coordConverttoCity", "user");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.coordConverttoCity"));
		// The doubles are converted with string concatenation, so 31.5 is sent as "31.5", and very
		// small values can appear in exponent form such as "1.0E-4".
		list.add(new BasicNameValuePair("lat", lat + ""));
		list.add(new BasicNameValuePair("lng", lng + ""));
		addCommonParams(list);
		String mtapiUrl = "http://mtapi.homeapp.example";
		return getWithObject(mtapiUrl, list, new CommonResultInfo());
	}

	/**
	 * Credentials go as a multipart POST body rather than as query pairs. The reply is mapped to
	 * UserResultInfo.
	 */
	public UserResultInfo login(String userName, String userPassword)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"房管家登录", "");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("user.login", Charset
				.forName(CHARENCODE)));
		entity.addPart("username", new StringBody(userName, Charset
				.forName(CHARENCODE)));
		entity.addPart("password", new StringBody(userPassword, Charset
				.forName(CHARENCODE)));
		// Common parts are added after the login fields; the order of parts is the only difference
		// from the list-based calls.
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new UserResultInfo());
	}

	/**
	 * Asks the server to send a verification code to the given phone; register and updatePassword
	 * then use that code in their "autocode" field.
	 */
	public CommonResultInfo getVerifyCode(String phone)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取验证码",
				"");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.getAutoCode"));
		list.add(new BasicNameValuePair("phone", phone));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * Registers through a multipart POST with name, phone, password and the code from
	 * getVerifyCode; every argument is encoded straight into a StringBody, so none of them is
	 * optional.
	 */
	public UserResultInfo register(String name, String phone, String pwd,
			String code) throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		HouseAnalyse
				.onCallAPI(mApplication.getApplicationContext(), "房管家注册", "");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("user.register", Charset
				.forName(CHARENCODE)));
		entity.addPart("truename", new StringBody(name, Charset
				.forName(CHARENCODE)));
		entity.addPart("phone", new StringBody(phone, Charset
				.forName(CHARENCODE)));
		entity.addPart("password", new StringBody(pwd, Charset
				.forName(CHARENCODE)));
		entity.addPart("autocode", new StringBody(code, Charset
				.forName(CHARENCODE)));
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new UserResultInfo());
	}

	/**
	 * 加载用户信息
	 * 
	 * @param userId
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public UserResultInfo getUserProfile(String userId) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"获取用户信息", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.getUserinfo"));
		list.add(new BasicNameValuePair("uid", userId));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new UserResultInfo());
	}

	/**
	 * Multipart update of the profile. uid, name and phone are always sent; corp, houseId and img
	 * are added only when they are non-null, so passing null leaves those fields out of the
	 * request.
	 */
	public CommonResultInfo updateUserProfile(String uid, String name,
			String phone, String corp, String houseId, File img)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"更新用户信息", "");

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("user.updateUserInfo", Charset
				.forName(CHARENCODE)));
		entity.addPart("uid", new StringBody(uid, Charset.forName(CHARENCODE)));
		entity.addPart("truename", new StringBody(name, Charset
				.forName(CHARENCODE)));
		entity.addPart("phone", new StringBody(phone, Charset
				.forName(CHARENCODE)));
		if (corp != null) {
			entity.addPart("corp", new StringBody(corp, Charset
					.forName(CHARENCODE)));
		}
		if (houseId != null) {
			entity.addPart("houseid", new StringBody(houseId, Charset
					.forName(CHARENCODE)));
		}
		if (img != null) {
			// The image file is sent as a file part named "heading".
			entity.addPart("heading", new FileBody(img));
		}
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new CommonResultInfo());
	}

	/**
	 * Resets a password through a phone verification code instead of the old password; name is
	 * optional and is sent as "truename" only when non-null.
	 */
	public CommonResultInfo updatePassword(String name, String phone,
			String code, String pwd) throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"重置密码", "");

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("user.resetPassword", Charset
				.forName(CHARENCODE)));
		if (name != null) {
			entity.addPart("truename", new StringBody(name, Charset
					.forName(CHARENCODE)));
		}
		entity.addPart("phone", new StringBody(phone, Charset
				.forName(CHARENCODE)));
		entity.addPart("autocode", new StringBody(code, Charset
				.forName(CHARENCODE)));
		entity.addPart("newpassword", new StringBody(pwd, Charset
				.forName(CHARENCODE)));
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new CommonResultInfo());
	}

	/**
	 * 修改旧密码
	 * 
	 * @param uid
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 * @throws IllegalCharsetNameException
	 * @throws UnsupportedCharsetException
	 * @throws UnsupportedEncodingException
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo modifyUserPassword(String uid, String oldPwd,
			String newPwd) throws IllegalCharsetNameException,
			UnsupportedCharsetException, UnsupportedEncodingException,
			HtppApiException, NetworkUnavailableException, HttpParseException {
		// Changes a password for a known uid by sending the old and new values as parts named
		// "old" and "new".
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"修改密码", "");

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("user.updatePassword", Charset
				.forName(CHARENCODE)));
		entity.addPart("uid", new StringBody(uid, Charset.forName(CHARENCODE)));
		entity.addPart("old", new StringBody(oldPwd, Charset
				.forName(CHARENCODE)));
		entity.addPart("new", new StringBody(newPwd, Charset
				.forName(CHARENCODE)));
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new CommonResultInfo());
	}

	/**
	 * 添加证件照
	 * 
	 * @param uid
	 * @param type
	 * @param img
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 * @throws UnsupportedEncodingException
	 */
	public CommonResultInfo authentication(String uid, int type, File img)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		// Uploads an ID photo; type is sent as its decimal string, so 2 becomes "2", and img is a
		// required file part.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"添加证件照", "");

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("user.authentication", Charset
				.forName(CHARENCODE)));
		entity.addPart("uid", new StringBody(uid, Charset.forName(CHARENCODE)));
		entity.addPart("type", new StringBody(type + "", Charset
				.forName(CHARENCODE)));
		entity.addPart("img", new FileBody(img));
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new CommonResultInfo());
	}

	/**
	 * Posts the feedback text as "content" together with a contact phone.
	 */
	public CommonResultInfo feedback(String feedback, String phone)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"意见反馈", "");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("user.commitOpinion", Charset
				.forName(CHARENCODE)));
		entity.addPart("content", new StringBody(feedback, Charset
				.forName(CHARENCODE)));
		entity.addPart("phone", new StringBody(phone, Charset
				.forName(CHARENCODE)));
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new CommonResultInfo());
	}

	/**
	 * 绑定楼盘
	 * 
	 * @param uid
	 * @param hId
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo bindingHouse(String uid, String hId)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// GET request that links house h_id to user uid; the reply is only a CommonResultInfo
		// status.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"绑定楼盘", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.bindingHouse"));
		list.add(new BasicNameValuePair("uid", uid));
		list.add(new BasicNameValuePair("h_id", hId));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * 关联楼盘列表
	 * 
	 * @param page
	 * @param page_size
	 * @param keyword
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<BuildingInfo> getLegendHouseList(int page, int page_size,
			String keyword) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Suggestion search for houses by keyword. Page and page size come from the caller, so
		// this list's paging does not depend on avgpage.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"关键字联想楼盘列表", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getLegendHOuseList"));
		list.add(new BasicNameValuePair("page", page + ""));
		list.add(new BasicNameValuePair("pagesize", page_size + ""));
		// Leaves "keyword" out entirely when it is null or empty, instead of sending an empty
		// value.
		if (!TextUtils.isEmpty(keyword)) {
			list.add(new BasicNameValuePair("keyword", keyword));
		}
		addCommonParams(list);
		BuildingResultInfo result = getWithObject(baseUrl, list,
				new BuildingResultInfo());
		List<BuildingInfo> buInfos = new ArrayList<BuildingInfo>();
		// A null result or null data gives an empty list. The data is copied into a new list, so
		// the caller gets its own ArrayList.
		if (null != result && null != result.getData()) {
			buInfos.addAll(result.getData());
		}
		return buInfos;
	}

	/**
	 * 获取绑定楼盘列表
	 * 
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<BuildingInfo> getBindingHouseList(String uid, int page,
			int pagesize) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Lists the houses bound to uid. The pagesize argument is not placed in the request; the
		// page size comes from addPageInfo instead.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"获取绑定楼盘列表", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getBindingHouseList"));
		list.add(new BasicNameValuePair("uid", uid));
		list.add(new BasicNameValuePair("page", page + ""));
		// Adds "pagesize" from CorePreferences.avgpage.
		addPageInfo(list);
		addCommonParams(list);
		BuildingResultInfo result = getWithObject(baseUrl, list,
				new BuildingResultInfo());
		List<BuildingInfo> buInfos = new ArrayList<BuildingInfo>();
		if (null != result && null != result.getData()) {
			buInfos.addAll(result.getData());
		}
		return buInfos;
	}

	/**
	 * Fetches the detail for house h_id as seen by uid, mapped into buildDetailResultInfo.
	 */
	public buildDetailResultInfo getHouseDetail(String uid, String hId)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"获取楼盘详情", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getHouseDetail"));
		list.add(new BasicNameValuePair("uid", uid));
		list.add(new BasicNameValuePair("h_id", hId));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new buildDetailResultInfo());
	}

	/**
	 * 获取客户详情
	 * 
	 * @param c_id
	 *            客户id
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CustomResultInfo getCustomDetail(String c_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Fetches one customer by c_id; uid is taken from the current user rather than from a
		// parameter.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"获取客户详情", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getCustomerDetail"));
		list.add(new BasicNameValuePair("c_id", c_id));
		list.add(new BasicNameValuePair("uid", mApplication.getUser_2()
				.getU_id()));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CustomResultInfo());
	}

	/**
	 * 获取客户基本数据
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CustomResultInfo getCustomConfig() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Fetches the customer reference data with only the method name and the common parameters.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"获取客户基础数据", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getConfig"));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CustomResultInfo());
	}

	/**
	 * 添加修改客户信息
	 * 
	 * @param c_id
	 *            客户ID
	 * @param c_name
	 *            客户名称
	 * @param c_phone
	 *            客户电话
	 * @param c_intentionDist
	 *            意向区域
	 * @param c_intentionType
	 *            意向类型
	 * @param c_intentionRoom
	 *            意向户型
	 * @param c_intentionPrice
	 *            意向价格
	 * @param c_intentionArea
	 *            意向面积
	 * @param c_remark
	 *            客户备注
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 * @throws UnsupportedEncodingException
	 */
	public CommonResultInfo addCustomerTask(String c_id, String c_name,
			String c_phone, String c_intentionDist, String c_intentionType,
			String c_intentionRoom, String c_intentionPrice,
			String c_intentionArea, String c_remark) throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		// Sends a customer record as a multipart POST. Each field is added only when its string is
		// non-empty, so null and "" both leave the field out and the server receives only what the
		// caller supplied.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"添加客户", "");

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody("customer.addCustomer", Charset
				.forName(CHARENCODE)));
		if (!TextUtils.isEmpty(c_id) && c_id != null) {
			entity.addPart("c_id", new StringBody(c_id, Charset
					.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_name) && c_name != null) {
			entity.addPart("c_name", new StringBody(c_name, Charset
					.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_phone) && c_phone != null) {
			entity.addPart("c_phone", new StringBody(c_phone, Charset
					.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_intentionDist) && c_intentionDist != null) {
			// The three intention values go under keys with an "Id" suffix (c_intentionDistId,
			// c_intentionTypeId, c_intentionRoomId), unlike price and area.
			entity.addPart("c_intentionDistId", new StringBody(
					c_intentionDist, Charset.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_intentionType) && c_intentionType != null) {
			entity.addPart("c_intentionTypeId", new StringBody(
					c_intentionType, Charset.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_intentionRoom) && c_intentionRoom != null) {
			entity.addPart("c_intentionRoomId", new StringBody(
					c_intentionRoom, Charset.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_intentionPrice) && c_intentionPrice != null) {
			entity.addPart("c_intentionPrice", new StringBody(
					c_intentionPrice, Charset.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_intentionArea) && c_intentionArea != null) {
			entity.addPart("c_intentionArea", new StringBody(c_intentionArea,
					Charset.forName(CHARENCODE)));
		}
		if (!TextUtils.isEmpty(c_remark) && c_remark != null) {
			entity.addPart("c_remark", new StringBody(c_remark, Charset
					.forName(CHARENCODE)));
		}
		// The current user's id is attached as "uid" only when it is non-empty; getUser_2 must
		// still return an object, since getU_id is called on it.
		if (!TextUtils.isEmpty(mApplication.getUser_2().getU_id())) {
			entity.addPart("uid", new StringBody(mApplication.getUser_2()
					.getU_id(), Charset.forName(CHARENCODE)));
		}
		addCommonParams(entity);
		return postWithObject(baseUrl, entity, new CommonResultInfo());
	}

	/**
	 * 获取邀请详情
	 * 
	 * @param phone
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public InviteResultInfo getInviteInfo(String phone)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Reads invite details for a phone from the score host. method and phone are put into the
		// map before addInvieCommonParams, because the secret it computes reads both from the map.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"getInviteDetail", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getInviteDetail");
		params.put("phone", phone);
		addInvieCommonParams(params);
		return getWithObject(scoreUrl, params, new InviteResultInfo());
	}

	/**
	 * 提交邀请码
	 * 
	 * @param code
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo sendInviteCode(String code) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"saveInviteRecord", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "saveInviteRecord");
		// The phone comes from the current user's account, so the code is recorded against whoever
		// is logged in.
		params.put("phone", mApplication.getUser_2().getU_account());
		params.put("code", code);
		addInvieCommonParams(params);
		return getWithObject(scoreUrl, params, new CommonResultInfo());
	}

	/**
	 * 获取积分明细
	 * 
	 * @param phone
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<ScoreDetailInfo> getScoreDetails(String phone, int page,
			int pageSize) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Pages through the score records for phone; data is a JSON array string that becomes
		// ScoreDetailInfo objects.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"queryRecord", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "queryRecord");
		params.put("phone", phone);
		params.put("page", page + "");
		params.put("pagesize", pageSize + "");
		addScoreCommonParams(params);

		CommonResultInfo object = getWithObject(scoreUrl, params,
				new CommonResultInfo());
		return getWithList(object.getData(), new ScoreDetailInfo());
	}

	public List<ScoreRankingInfo> getScoreRankingList(int requesType,
			int page, int pageSize) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// requesType 0 selects the weekly ranking; any other value, 1 or -1 included, selects the
		// daily ranking. The chosen name serves as both analytics event and method.
		String method = requesType == 0 ? "getWeekRank" : "getDayRank";
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				method, "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("phone", mApplication.getUser_2().getU_account());
		// building_id is sent only when the current user has a non-empty house id, so users
		// without a house get an unfiltered ranking.
		if (!TextUtils.isEmpty(mApplication.getUser_2().getU_houseid()))
			params.put("building_id", mApplication.getUser_2().getU_houseid());
		params.put("page", page + "");
		params.put("pagesize", pageSize + "");
		addScoreCommonParams(params);

		CommonResultInfo object = getWithObject(scoreUrl, params,new CommonResultInfo());
		return getWithList(object.getData(), new ScoreRankingInfo());
	}

	/**
	 * 积分操作
	 * 
	 * @param type
	 * @param phone
	 * @param desc
	 * @param extendid
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo operatorScore(int type, String phone, String desc,
			String extendid) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Records a score change of the given type for phone. building_id and extendid are added
		// only when non-empty, and they are not part of the secret.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"index", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "index");
		params.put("phone", phone);
		params.put("type", type + "");
		params.put("desc", desc);
		if (!TextUtils.isEmpty(mApplication.getUser_2().getU_houseid()))
			params.put("building_id", mApplication.getUser_2().getU_houseid());
		if (!TextUtils.isEmpty(extendid)) {
			params.put("extendid", extendid);
		}
		addScoreCommonParams(params);

		return getWithObject(scoreUrl, params, new CommonResultInfo());
	}

	/**
	 * Reads the score summary for phone into QueryScoreResult.
	 */
	public QueryScoreResult queryScoreInfo(String phone)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"query", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "query");
		params.put("phone", phone);
		addScoreCommonParams(params);
		return getWithObject(scoreUrl, params, new QueryScoreResult());
	}

	/**
	 * Pushes user profile fields to the score host. Avatar, building name and building id are sent
	 * only when non-empty; status is the string form of getU_autostatus.
	 */
	public CommonResultInfo updateConsulantInfo(User user)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"user", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "user");
		params.put("phone", user.getU_account());
		params.put("name", user.getU_truename());
		if (!TextUtils.isEmpty(user.getU_headimg())) {
			params.put("avatar", user.getU_headimg());
		}
		if (!TextUtils.isEmpty(user.getU_house())) {
			params.put("building_name", user.getU_house());
		}
		if (!TextUtils.isEmpty(user.getU_houseid())) {
			params.put("building_id", user.getU_houseid());
		}
		params.put("status", user.getU_autostatus() + "");
		addScoreCommonParams(params);
		return getWithObject(scoreUrl, params, new CommonResultInfo());
	}

	/**
	 * 获取活动列表
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<ActivitiesInfo> getActivitiesList() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Builds its signed parameters inline with c=mark instead of calling addScoreCommonParams,
		// which would overwrite "c" with "operator". It also sends city, which is not covered by
		// the secret.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"getActivitiesList", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("c", "mark");
		params.put("method", "index");
		params.put("channel", "1");
		params.put("deviceid", mApplication.getDeviceId_2());
		params.put("city", mApplication.getCity());
		params.put("phone", mApplication.getUser_2().getU_account());
		// Unix time in whole seconds, made before the secret because the secret reads it back from
		// the map; a clock reading of 1999 ms gives "1".
		params.put("time", (System.currentTimeMillis() / 1000) + "");
		// MD5 of the fixed prefix followed by method, channel, phone and time in that order. For
		// method "index", phone P and time T the input is
		// "SIGN_SALTmethod=index&channel=1&phone=P&time=T".
		params.put("secret", MD5Util.GetMD5Code("SIGN_SALTmethod="
				+ params.get("method") + "&channel=1&phone="
				+ params.get("phone") + "&time=" + params.get("time")));
		params.put("client", "fgj");
		CommonResultInfo resultInfo = getWithObject(scoreUrl, params,
				new CommonResultInfo());
		return getWithList(resultInfo.getData(), new ActivitiesInfo());
	}

	/**
	 * 是否有新的活动
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo checkHasNewActivities() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Same signing as getActivitiesList with method "checknew", but without city; the reply is
		// returned as is, not turned into a list.
		HouseAnalyse.onCallAPI(this.mApplication.getApplicationContext(),
				"checknew", "score");
		Map<String, String> params = new HashMap<String, String>();
		params.put("c", "mark");
		params.put("method", "checknew");
		params.put("channel", "1");
		params.put("deviceid", mApplication.getDeviceId_2());
		params.put("phone", mApplication.getUser_2().getU_account());
		params.put("time", (System.currentTimeMillis() / 1000) + "");
		params.put("secret", MD5Util.GetMD5Code("SIGN_SALTmethod="
				+ params.get("method") + "&channel=1&phone="
				+ params.get("phone") + "&time=" + params.get("time")));
		params.put("client", "fgj");
		return getWithObject(scoreUrl, params, new CommonResultInfo());
	}

	/**
	 * Adds c=operator, channel, time and client, then signs. The caller must already have put
	 * method and phone: a missing value is joined as the text "null" and changes the signature. It
	 * also overwrites any "c", "channel", "time", "client" or "secret" the caller set.
	 */
	private void addScoreCommonParams(Map<String, String> params) {
		setEncode("UTF-8");
		params.put("c", "operator");
		params.put("channel", "1");
		// Time must be stored before the secret line, which reads it back through
		// params.get("time"); putting it afterwards would sign "null" instead of the time sent.
		params.put("time", (System.currentTimeMillis() / 1000) + "");
		params.put("client", "fgj");
		// The signed string always uses channel=1, matching the "channel" value put just above; if
		// the two differ, the request no longer matches its signature.
		params.put("secret", MD5Util.GetMD5Code("SIGN_SALTmethod="
				+ params.get("method") + "&channel=1&phone="
				+ params.get("phone") + "&time=" + params.get("time")));
	}

	/**
	 * Same signing rules as addScoreCommonParams, except that c is "invite"; method and phone must
	 * already be in the map.
	 */
	private void addInvieCommonParams(Map<String, String> params) {
		setEncode("UTF-8");
		params.put("c", "invite");
		params.put("channel", "1");
		params.put("time", (System.currentTimeMillis() / 1000) + "");
		params.put("client", "fgj");
		params.put("secret", MD5Util.GetMD5Code("SIGN_SALTmethod="
				+ params.get("method") + "&channel=1&phone="
				+ params.get("phone") + "&time=" + params.get("time")));
	}

	/**
	 * 获取城市信息
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<CityInfo> getCitys() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Requests the city list with only the method parameter and no common parameters, then
		// maps the data array to CityInfo objects.
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),
				"getCity", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.city"));
		CommonResultInfo info = getWithObject(baseUrl, list,
				new CommonResultInfo());
		return getWithList(info.getData(), new CityInfo());
	}

	/**
	 * Lists reservation requests for the current user; data is a JSON array string turned into
	 * ReserveInfo objects.
	 */
	public List<ReserveInfo> getReserveList() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),
				"customer.bespeak", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.bespeak"));
		list.add(new BasicNameValuePair("uid", mApplication.getUser_2()
				.getU_id()));
		addCommonParams(list);
		CommonResultInfo info = getWithObject(baseUrl, list,
				new CommonResultInfo());
		return getWithList(info.getData(), new ReserveInfo());
	}

	/**
	 * Claims reservation pb_id for the current user.
	 */
	public CommonResultInfo grabReserve(String id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),
				"customer.grabbespeak", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.grabbespeak"));
		list.add(new BasicNameValuePair("pb_id", id));
		list.add(new BasicNameValuePair("uid", mApplication.getUser_2()
				.getU_id()));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * Turns reservation pb_id into a customer of the current user.
	 */
	public CommonResultInfo addReserveCustomer(String id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),
				"customer.addcumbespeak", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.addcumbespeak"));
		list.add(new BasicNameValuePair("pb_id", id));
		list.add(new BasicNameValuePair("uid", mApplication.getUser_2()
				.getU_id()));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * ids goes as one "bespeakids" value; the caller builds the string for several reservations,
	 * since this method sends it unchanged.
	 */
	public CommonResultInfo deleteReserve(String ids) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),
				"customer.delbespeak", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.delbespeak"));
		list.add(new BasicNameValuePair("bespeakids", ids));
		list.add(new BasicNameValuePair("uid", mApplication.getUser_2()
				.getU_id()));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
}
