/*
 * Read-only record of a user's account fields, each returned as stored and null when unset. They
 * cover ids, contact details, token, counts, score, register date, coupn1, coupn2 and head url.
 * Counts and score are strings, so callers parse them. email and userMail are separate fields with
 * separate getters, and so are userId and userName.
 */
package cn.galdedex.bean;

public class UserInfo {
	private String userId;
	private String mobile;
	private String email;
	private String token;
	private String ticNum;
	private String giftNum;
	private String isBundle;
	private String userName;
	private String userMail;
	private String sex;
	private String registerDate;
	private String score;
	private String cardNum;
	private String coupn1;
	private String coupn2;
	private String headUrl;

	public String getRegisterDate() {
		return registerDate;
	}

	public String getEmail() {
		return email;
	}

	public String getScore() {
		return score;
	}

	public String getTicNum() {
		return ticNum;
	}

	public String getGiftNum() {
		return giftNum;
	}

	public String getIsBundle() {
		return isBundle;
	}

	public String getCardNum() {
		return cardNum;
	}

	public String getCoupn1() {
		return coupn1;
	}

	public String getCoupn2() {
		return coupn2;
	}

	public String getUserId() {
		return userId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getSex() {
		return sex;
	}

	public String getUserMail() {
		return userMail;
	}

	public String getToken() {
		return token;
	}
}
