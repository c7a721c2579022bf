package cn.galdedex.bean;

public class UnionPayData {
	private String tn;

	/**
	 * Returns the tn field, the only field in this class.
	 */
	public String getOrderNo() {
		return tn;
	}
}
