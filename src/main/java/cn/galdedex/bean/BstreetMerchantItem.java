/*
 * Holds one street merchant's strings with getters only. They are filled by deserialization and
 * are null for a missing key.
 */
package cn.galdedex.bean;

/**
 * A merchant row of a B-circle street (projectWebService/getMerchantList). Every getter may
 * return null.
 */
public class BstreetMerchantItem {
	private String merchantId;
	private String merchantName;
	private String landmarkName;
	private String classifyName;
	/**
	 * The distance is text, so any sorting or arithmetic must parse it first.
	 */
	private String range;
	private String signboard;
	/**
	 * The codes are compared as text, so "1", "2" and "3" must arrive as those exact strings.
	 */
	private String protocolType;

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getLandmarkName() {
		return landmarkName;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public String getRange() {
		return range;
	}

	/**
	 * The merchant image URL.
	 */
	public String getSignboard() {
		return signboard;
	}

	/**
	 * "1" group-buy, "2" stored-value card, "3" both.
	 */
	public String getProtocolType() {
		return protocolType;
	}
}
