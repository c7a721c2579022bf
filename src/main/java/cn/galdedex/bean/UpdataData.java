package cn.galdedex.bean;

/**
 * Every field is a string and may be null. versionCode is not parsed here.
 */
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
