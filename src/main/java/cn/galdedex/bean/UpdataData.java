/*
 * Read-only record of versionDesc, versionCode, versionState and url strings. versionCode stays
 * text, so any numeric comparison happens in callers.
 */
package cn.galdedex.bean;

public class UpdataData {
	private String versionDesc;
	private String versionCode;
	private String versionState;
	private String url;

	public String getVersionDesc() {
		return versionDesc;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionState() {
		return versionState;
	}

	public String getUrl() {
		return url;
	}
}
