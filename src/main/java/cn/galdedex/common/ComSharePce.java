/*
 * Wraps one private SharedPreferences file that holds the signed-in user's profile, login flag,
 * chosen city and a few app flags. Each setter opens its own editor and commits at once, so values
 * are on disk before the call returns, and each getter supplies a fixed default when the key is
 * missing. setLoginStatus(false) also clears the user ID, resets the points to "0" and clears the
 * token stored under Constants.TOKEN, so signing out needs no other cleanup.
 */
package cn.galdedex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储更多设置数据
 *
 */
public class ComSharePce {

    /**
     * These strings are the keys in the preferences file; renaming one orphans values that are
     * already stored under the old key.
     */
    public static final String UserID       = "userID";
    public static final String UserSex      = "userSex";
    public static final String UserName     = "userName";
    public static final String UserMobile   = "userMobile";
    public static final String UserEmail    = "userEmail";
    public static final String UserHeader   = "userHeader";
    public static final String UserIntegral = "userIntegral";
    public static final String CityName     = "CityName";
    public static final String CItyID       = "cityID";
    public static final String IsLogin      = "loginFlag";

    private SharedPreferences preferences;

    public ComSharePce(Context context) {
	// Every instance opens the same "wuzhou" file, so separate ComSharePce objects read and write
	// shared values.
	preferences = context.getSharedPreferences("wuzhou",
		Context.MODE_PRIVATE);
    }

    public void setCityName(String cityName) {
	// 去掉城市名末尾的“市”
	if (cityName != null && cityName.endsWith("市")) {
	    cityName = cityName.substring(0, (cityName.length() - 1));
	}
	// commit writes to disk synchronously and its boolean result is ignored, so a failed write
	// goes unreported.
	preferences.edit().putString(CityName, cityName).commit();
    }

    public void setString(String key, String value) {
	preferences.edit().putString(key, value).commit();
    }

    /**
     * Missing string keys come back as "", never null, so callers can call string methods on the
     * result directly.
     */
    public String getString(String key) {
	return preferences.getString(key, "");
    }

    public void setInt(String key, int value) {
	preferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
	return preferences.getInt(key, 0);
    }

    public String getCityName() {
	// Until a city is saved, 无锡 is returned, and getCityID likewise returns its built-in ID, so a
	// new install always has a city.
	return preferences.getString(CityName, "无锡");
    }

    public void setCityID(String cityID) {
	preferences.edit().putString(CItyID, cityID).commit();
    }

    public String getCityID() {
	return preferences.getString(CItyID, "369C4B22656D450A9161B5FC089EDB75");
    }

    /** 设置登录状态 */
    public void setLoginStatus(boolean status) {
	preferences.edit().putBoolean(IsLogin, status).commit();
	// Signing in only sets the flag; signing out also wipes the identity data, so getUserID
	// returns "" and getUserIntegral returns "0" after it.
	if (!status) {
	    // Putting null for a key removes it from SharedPreferences, which is why the getters fall
	    // back to their defaults afterwards.
	    preferences.edit().putString(UserID, null).commit();
	    preferences.edit().putString(UserIntegral, "0").commit();
	    preferences.edit().putString(Constants.TOKEN, null).commit();
	}
    }

    /** 返回登录状态 */
    public boolean getLoginStatus() {
	return preferences.getBoolean(IsLogin, false);
    }

    /** 设置用户ID */
    public void setUserID(String userId) {
	preferences.edit().putString(UserID, userId).commit();
    }

    /** 获取用户ID */
    public String getUserID() {
	return preferences.getString(UserID, "");
    }

    /** 设置用户名 */
    public void setUserName(String userName) {
	preferences.edit().putString(UserName, userName).commit();
    }

    /** 获取用户名 */
    public String getUserName() {
	return preferences.getString(UserName, "");
    }

    /** 设置性别 */
    public void setUserSex(String userSex) {
	preferences.edit().putString(UserSex, userSex).commit();
    }

    /** 获取性别 */
    public String getUserSex() {
	return preferences.getString(UserSex, "");
    }

    /** 设置手机号 */
    public void setUserMobile(String userMobile) {
	preferences.edit().putString(UserMobile, userMobile).commit();
    }

    /** 返回手机号 */
    public String getUserMobile() {
	return preferences.getString(UserMobile, "");
    }

    /** 设置电子邮箱 */
    public void setUserEmail(String userEmail) {
	preferences.edit().putString(UserEmail, userEmail).commit();
    }

    /** 返回电子邮箱 */
    public String getUserEmail() {
	return preferences.getString(UserEmail, "");
    }

    /** 设置用户头像 */
    public void setUserHeader(String userHeader) {
	preferences.edit().putString(UserHeader, userHeader).commit();
    }

    /** 获取用户头像 */
    public String getUserHeader() {
	return preferences.getString(UserHeader, "");
    }

    /** 设置用户积分 */
    public void setUserIntegral(String userIntegral) {
	preferences.edit().putString(UserIntegral, userIntegral).commit();
    }

    /** 获取用户积分 */
    public String getUserIntegral() {
	return preferences.getString(UserIntegral, "0");
    }

    /** 添加是否版本更新感叹号的key,获取版本code */
    public String getVersionKey(String key) {
	// "-100" is returned for a key that was never marked, which lets callers tell an unseen
	// version key apart from any stored value.
	return preferences.getString(key, "-100");
    }

    public void setVersionKey(String key) {
	// Stores the key as its own value, so after marking, getVersionKey(key) returns the key itself
	// instead of "-100".
	preferences.edit().putString(key, key).commit();
    }

    /**
     * 标志购买券是否退款成功的标志
     *
     * @return
     */
    public boolean isRefundsuccess() {
	// This flag is stored under a literal key that is not among the constants above, and it
	// defaults to false.
	return preferences.getBoolean("isRefundsuccess", false);
    }

    public void setIsRefundsuccess(boolean isRefundsuccess) {
	preferences.edit().putBoolean("isRefundsuccess", isRefundsuccess)
		.commit();
    }
}
