/*
 * Read-only record of one bill entry: merchantNo, txnCode, txnTime, amount, inputChannel and
 * status. Each is a string returned as stored, or null when unset.
 */
package cn.galdedex.bean;

public class VipCardBillData {
	private String merchantNo;
	private String txnCode;
	private String txnTime;
	private String amount;
	private String inputChannel;
	private String status;

	public String getAmount() {
		return amount;
	}

	public String getInputChannel() {
		return inputChannel;
	}

	public String getStatus() {
		return status;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public String getTxnTime() {
		return txnTime;
	}

	public String getTxnCode() {
		return txnCode;
	}
}
