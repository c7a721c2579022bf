package cn.galdedex.bean;

/**
 * amount and txnTime are kept as raw strings. No getter parses them or supplies a default.
 */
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
