/*
 * Serializable wrapper around one versionCode string, exposed through a single getter.
 */
package cn.galdedex.bean;

import java.io.Serializable;

public class VersionCode implements Serializable {
	private String versionCode;

	public String getVersionCode() {
		return versionCode;
	}
}
