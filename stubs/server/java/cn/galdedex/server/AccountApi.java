// Server replacement, the stand-in for the app's server, which is not available: account endpoints.
package cn.galdedex.server;

import static cn.galdedex.server.Db.num;
import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** The endpoints of the account: SMS codes, register, log in, passwords, profile. */
class AccountApi {

	/** How long an SMS code stays good. */
	static final long CODE_MILLIS = 5 * 60 * 1000;

	private final ShopServer server;
	private final Db db;
	private final Random random = new Random();
	/** Users whose current mobile passed its code, until this time: the first step of a mobile change. */
	private final Map<String, Long> oldMobileVerified = new HashMap<String, Long>();

	AccountApi(ShopServer server) {
		this.server = server;
		db = server.db;
		server.on("client/userLoginWebservice/getRegVariCode", r -> sendCode(r.text("mobile")));
		server.on("client/userLoginWebservice/registrationUserByMobile", this::register);
		server.on("client/userLoginWebservice/login", this::login);
		server.on("client/userLoginWebservice/restPassword", this::restPassword);
		server.on("client/member/userWebservice/getUserInfo", r -> userInfo(db.user(r.get("userId"))));
		server.on("client/member/userWebservice/resetPwd", this::resetPwd);
		server.on("client/member/userWebservice/changeUserName", this::changeUserName);
		server.on("client/member/userWebservice/modifyMail", this::modifyMail);
		server.on("client/member/userWebservice/modifySex", this::modifySex);
		server.on("client/member/userWebservice/uploadHeadImage", this::uploadHeadImage);
		server.on("client/member/userWebservice/veriOldVariCode", this::veriOldVariCode);
		server.on("client/member/userWebservice/modifyMobile", this::modifyMobile);
	}

	/**
	 * "Sends" a 6-digit code to the mobile: no SMS service exists, so the code is kept in the table
	 * smsCodes ({mobile, code, expires}), where a test reads it as the phone would.
	 */
	private Object sendCode(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw new ShopServer.Failure("手机号码格式不正确");
		}
		db.table("smsCodes").removeIf(row -> mobile.equals(str(row, "mobile")));
		JsonObject row = new JsonObject();
		row.addProperty("mobile", mobile);
		row.addProperty("code", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
		row.addProperty("expires", System.currentTimeMillis() + CODE_MILLIS);
		db.table("smsCodes").add(row);
		return null;
	}

	/** Checks and uses up the code sent to the mobile. */
	private void useCode(String mobile, String code) {
		JsonObject row = db.find("smsCodes", "mobile", mobile);
		if (row == null || num(row, "expires") < System.currentTimeMillis()) {
			throw new ShopServer.Failure("验证码已失效，请重新获取");
		}
		if (!str(row, "code").equals(code)) {
			throw new ShopServer.Failure("验证码错误");
		}
		db.table("smsCodes").remove(row);
	}

	private Object register(Request r) {
		String mobile = r.text("mobile");
		if (db.find("users", "mobile", mobile) != null) {
			throw new ShopServer.Failure("该手机号已注册");
		}
		useCode(mobile, r.text("variCode"));
		JsonObject user = new JsonObject();
		user.addProperty("userId", db.newId("U"));
		user.addProperty("mobile", mobile);
		user.addProperty("userName", mobile);
		user.addProperty("passWord", r.text("passWord"));
		user.addProperty("email", "");
		user.addProperty("sex", "1");
		user.addProperty("headUrl", "");
		user.addProperty("registerDate", LocalDate.now().toString());
		user.addProperty("score", "0");
		user.addProperty("referrer", r.text("referrer"));
		db.table("users").add(user);
		return null;
	}

	/** userName is what the user typed: the mobile or the user name. */
	private Object login(Request r) {
		String name = r.text("userName");
		JsonObject user = db.find("users", "mobile", name);
		if (user == null) {
			user = db.find("users", "userName", name);
		}
		if (user == null) {
			throw new ShopServer.Failure("用户不存在");
		}
		if (!r.text("passWord").equals(str(user, "passWord"))) {
			throw new ShopServer.Failure("密码错误");
		}
		user.addProperty("token", UUID.randomUUID().toString());
		JsonObject info = userInfo(user);
		info.addProperty("token", str(user, "token"));
		return info;
	}

	private Object restPassword(Request r) {
		JsonObject user = db.find("users", "mobile", r.text("mobile"));
		if (user == null) {
			throw new ShopServer.Failure("该手机号未注册");
		}
		useCode(r.text("mobile"), r.text("variCode"));
		user.addProperty("passWord", r.text("passWord"));
		return null;
	}

	private Object resetPwd(Request r) {
		JsonObject user = db.user(r.get("userId"));
		if (!r.text("passWord").equals(str(user, "passWord"))) {
			throw new ShopServer.Failure("当前密码错误");
		}
		user.addProperty("passWord", r.text("newPassWord"));
		return null;
	}

	private Object changeUserName(Request r) {
		JsonObject user = db.user(r.get("userId"));
		String name = r.text("userName").trim();
		if (name.isEmpty() || name.length() > 30) {
			throw new ShopServer.Failure("用户名须为1-30个字符");
		}
		JsonObject holder = db.find("users", "userName", name);
		if (holder != null && holder != user) {
			throw new ShopServer.Failure("该用户名已被使用");
		}
		user.addProperty("userName", name);
		return null;
	}

	private Object modifyMail(Request r) {
		JsonObject user = db.user(r.get("userId"));
		if (!r.text("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new ShopServer.Failure("邮箱格式不正确");
		}
		user.addProperty("email", r.text("email"));
		return null;
	}

	private Object modifySex(Request r) {
		JsonObject user = db.user(r.get("userId"));
		if (!"0".equals(r.get("sex")) && !"1".equals(r.get("sex"))) {
			throw new ShopServer.Failure("性别不正确");
		}
		user.addProperty("sex", r.get("sex"));
		return null;
	}

	/** Keeps the picture, serves it under a new path and answers its URL, a JSON string. */
	private Object uploadHeadImage(Request r) {
		JsonObject user = db.user(r.get("userId"));
		byte[] picture = r.file("file");
		if (picture == null || picture.length == 0) {
			throw new ShopServer.Failure("请选择图片");
		}
		String path = "/upload/head/" + db.newId(str(user, "userId") + "-") + ".jpg";
		server.serve(path, picture);
		user.addProperty("headUrl", "http://img.shop.example" + path);
		return new JsonPrimitive(str(user, "headUrl"));
	}

	/** The first step of a mobile change: the code sent to the user's current mobile. */
	private Object veriOldVariCode(Request r) {
		JsonObject user = db.user(r.get("userId"));
		if (!r.text("mobile").equals(str(user, "mobile"))) {
			throw new ShopServer.Failure("手机号码与账户不符");
		}
		useCode(r.text("mobile"), r.text("variCode"));
		oldMobileVerified.put(str(user, "userId"), System.currentTimeMillis() + CODE_MILLIS);
		return null;
	}

	/** The second step: the code sent to the new mobile, after the current one passed. */
	private Object modifyMobile(Request r) {
		JsonObject user = db.user(r.get("userId"));
		Long verified = oldMobileVerified.get(str(user, "userId"));
		if (verified == null || verified < System.currentTimeMillis()) {
			throw new ShopServer.Failure("请先验证原手机号");
		}
		String mobile = r.text("mobile");
		if (db.find("users", "mobile", mobile) != null) {
			throw new ShopServer.Failure("该手机号已被绑定");
		}
		useCode(mobile, r.text("variCode"));
		oldMobileVerified.remove(str(user, "userId"));
		user.addProperty("mobile", mobile);
		return null;
	}

	/** The profile with the counts of the mine tab (UserInfo). */
	private JsonObject userInfo(JsonObject user) {
		String userId = str(user, "userId");
		JsonObject info = pick(user, "userId", "userName", "email", "sex", "mobile", "headUrl",
				"registerDate", "score");
		info.addProperty("userMail", str(user, "email"));
		int tickets = 0;
		for (JsonObject ticket : db.where("tickets", "userId", userId)) {
			tickets += "2".equals(str(ticket, "state")) ? 1 : 0;
		}
		info.addProperty("ticNum", String.valueOf(tickets));
		int memberCards = 0, giftCards = 0;
		for (JsonObject card : db.where("cards", "userId", userId)) {
			if ("MemberCard".equals(str(card, "type"))) {
				memberCards++;
			} else {
				giftCards++;
			}
		}
		info.addProperty("isBundle", memberCards > 0 ? "1" : "0");
		info.addProperty("cardNum", String.valueOf(memberCards));
		info.addProperty("giftNum", String.valueOf(giftCards));
		double envelopes = 0;
		for (JsonObject envelope : db.where("redEnvelopes", "userId", userId)) {
			envelopes += ("-".equals(str(envelope, "comma")) ? -1 : 1) * num(envelope, "ticketMoney");
		}
		info.addProperty("coupn1", String.format(Locale.ROOT, "%.2f", envelopes));
		info.addProperty("coupn2", String.valueOf(db.where("coupons", "userId", userId).size()));
		return info;
	}
}
