package cn.galdedex.server;

import static cn.galdedex.server.Db.num;
import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonObject;

import java.util.Locale;

/** The endpoints of the account: SMS codes, register, log in, passwords, profile. */
class AccountApi {

	private final Db db;

	AccountApi(ShopServer server) {
		db = server.db;
		server.on("client/member/userWebservice/getUserInfo", r -> userInfo(db.user(r.get("userId"))));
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
