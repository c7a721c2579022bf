/*
 * Holds a single tn string, which getOrderNo returns unchanged.
 */
package cn.galdedex.bean;

public class UnionPayData {
	private String tn;

	public String getOrderNo() {
		return tn;
	}
}
