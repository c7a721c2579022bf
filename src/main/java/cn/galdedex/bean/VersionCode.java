package cn.galdedex.bean;

import java.io.Serializable;

/**
 * Has no explicit serialVersionUID, so Java derives one from the class shape.
 */
public class VersionCode implements Serializable {
	private String versionCode;

	public String getVersionCode() {
		return versionCode;
	}
}
