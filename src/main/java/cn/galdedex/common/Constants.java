package cn.galdedex.common;

/**
 * 全局常量
 *
 */
public class Constants {

	// 分享SDK请求，不要修改
	public static final String DESCRIPTOR = "com.umeng.share";
	// 版本升级是否提示过标志位
	public static final String VERSION_GUIDE = "version_guide";
	// SP:使用登陆的令牌为键值
	public static final String TOKEN = "usertoken";
	// SP:用户登录的名字
	public static final String LOGIN_USERNAME = "login.username";
	// SP:记录用户注册时间
	public static final String REG_DATE = "registerdate";

}
