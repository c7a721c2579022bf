// Server replacement, the stand-in for the app's server, which is not available: endpoints of the mine tab's rows.
package cn.galdedex.server;

import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The endpoints of the rows of the mine tab: tickets, cards, red envelopes, coupons, points,
 * favourites list, recommendations. Its own seed mine.json holds the card bills and more points
 * records.
 */
class MineApi {

	private static final String CARD = "client/member/wzCardWebService/";

	private final Db db;
	private final Views views;

	MineApi(ShopServer server) {
		db = server.db;
		views = server.views;
		db.load("mine.json");
		server.on("client/member/ticketWebService/getWZTicGoodsList", r -> ticketGoods(r));
		server.on("client/member/ticketWebService/getTicketInfoList", r -> tickets(r));
		server.on(CARD + "findWzCardInfo", r -> cardInfo(r));
		server.on(CARD + "bindingWzCard", r -> bind(r));
		server.on(CARD + "unBindingWzCard", r -> {
			heldCard(r).addProperty("userId", "");
			return null;
		});
		server.on(CARD + "wzBusinessDetail", r -> bills(r));
		server.on(CARD + "modifyWzCardPwd", r -> changeCardPassword(r));
		server.on("client/member/couponWebService/getRedEnvelopes",
				r -> newestFirst(rowsOf("redEnvelopes", r), "activeDate", "title", "comma", "ticketMoney", "activeDate"));
		server.on("client/member/couponWebService/getCouponList",
				r -> newestFirst(rowsOf("coupons", r), "validDate", "couponId", "name", "validDate"));
		server.on("client/member/couponWebService/getScoreRecord", r -> Db.page(
				newestFirst(rowsOf("scoreRecords", r), "activeDate", "title", "comma", "score", "activeDate"),
				r.page()));
		server.on("client/member/storeWebService/getStoreGoodsList", r -> favourites(r));
		server.on("client/member/mobileGoodsWebService/getRcommendGoods", r -> recommended(r));
	}

	/** The user's unused tickets ("2"), one row per goods with their count (TicketItem). */
	private JsonArray ticketGoods(Request r) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JsonObject ticket : unusedTickets(r)) {
			counts.merge(str(ticket, "goodsId"), 1, Integer::sum);
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			JsonObject goods = db.find("goods", "goodsId", entry.getKey());
			JsonObject item = new JsonObject();
			item.addProperty("goodsId", entry.getKey());
			item.addProperty("goodsName", str(goods, "goodsName"));
			item.addProperty("ticketNos", String.valueOf(entry.getValue()));
			item.addProperty("deadLine", str(goods, "validDate"));
			out.add(item);
		}
		return out;
	}

	/** The user's unused tickets of one goods (TicketDetailItem). */
	private JsonArray tickets(Request r) {
		JsonArray out = new JsonArray();
		for (JsonObject ticket : unusedTickets(r)) {
			if (!r.text("goodsId").equals(str(ticket, "goodsId"))) {
				continue;
			}
			JsonObject goods = db.find("goods", "goodsId", str(ticket, "goodsId"));
			JsonObject item = pick(ticket, "ticketNo", "orderId");
			item.addProperty("goodsName", str(goods, "goodsName"));
			item.addProperty("deadLine", str(goods, "validDate"));
			item.addProperty("qrCodeImage", "http://img.shop.example/qrcode/" + str(ticket, "ticketNo") + ".png");
			out.add(item);
		}
		return out;
	}

	private List<JsonObject> unusedTickets(Request r) {
		List<JsonObject> unused = new ArrayList<JsonObject>();
		for (JsonObject ticket : rowsOf("tickets", r)) {
			if ("2".equals(str(ticket, "state"))) {
				unused.add(ticket);
			}
		}
		return unused;
	}

	/** The bound member card as one object (null when none), or the bound gift cards as an array. */
	private Object cardInfo(Request r) {
		JsonArray cards = new JsonArray();
		for (JsonObject card : rowsOf("cards", r)) {
			if (r.text("type").equals(str(card, "type"))) {
				cards.add(pick(card, "cardNo", "balance", "status", "expiredDate", "activedDate", "hotReason",
						"cardPlace"));
			}
		}
		if ("MemberCard".equals(r.get("type"))) {
			return cards.size() == 0 ? null : cards.get(0);
		}
		return cards;
	}

	/** Binds a card of the type asked for after checking its password; one member card a user. */
	private Object bind(Request r) {
		String userId = str(db.user(r.get("userId")), "userId");
		String type = r.text("type");
		JsonObject card = db.find("cards", "cardNo", r.text("cardNo"));
		if (card == null || !type.equals(str(card, "type"))) {
			throw new ShopServer.Failure("MemberCard".equals(type) ? "会员卡号不存在" : "礼品卡号不存在");
		}
		if (!r.text("passWord").equals(str(card, "passWord"))) {
			throw new ShopServer.Failure("卡密码错误");
		}
		String holder = str(card, "userId");
		if (userId.equals(holder)) {
			throw new ShopServer.Failure("您已绑定该卡");
		}
		if (holder != null && !holder.isEmpty()) {
			throw new ShopServer.Failure("该卡已被其他用户绑定");
		}
		if ("MemberCard".equals(type)) {
			for (JsonObject mine : db.where("cards", "userId", userId)) {
				if (type.equals(str(mine, "type"))) {
					throw new ShopServer.Failure("您已绑定会员卡，请先解绑");
				}
			}
		}
		card.addProperty("userId", userId);
		return null;
	}

	/** The card of cardNo if the user holds it. */
	private JsonObject heldCard(Request r) {
		return db.owned("cards", "cardNo", r.text("cardNo"), db.user(r.get("userId")), "您未绑定该卡");
	}

	/** The card's transactions, newest first, by pages (VipCardBillData). */
	private List<JsonObject> bills(Request r) {
		List<JsonObject> bills = newestFirst(db.where("cardBills", "cardNo", str(heldCard(r), "cardNo")),
				"txnTime", "merchantNo", "txnCode", "txnTime", "amount", "inputChannel", "status");
		return Db.page(bills, r.page());
	}

	private Object changeCardPassword(Request r) {
		JsonObject card = heldCard(r);
		if (!r.text("pwd").equals(str(card, "passWord"))) {
			throw new ShopServer.Failure("原密码错误");
		}
		card.addProperty("passWord", r.text("newPwd"));
		return null;
	}

	/** The user's favourite goods, the latest added first, by pages (GoodsItem). */
	private JsonArray favourites(Request r) {
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonObject store : rowsOf("stores", r)) {
			JsonObject row = db.find("goods", "goodsId", str(store, "goodsId"));
			if (row != null && r.text("type").equals(str(store, "type") == null ? "1" : str(store, "type"))) {
				goods.add(0, row);
			}
		}
		return views.goodsItems(Db.page(goods, r.page()), null);
	}

	/**
	 * Goods on sale for the user: first those of the categories the user has ordered from, then the
	 * others, each part nearest first.
	 */
	private JsonArray recommended(Request r) {
		Set<String> ordered = new TreeSet<String>();
		for (JsonObject order : rowsOf("orders", r)) {
			JsonObject goods = db.find("goods", "goodsId", str(order, "goodsId"));
			if (goods != null) {
				ordered.add(str(goods, "categoryId"));
			}
		}
		List<JsonObject> liked = new ArrayList<JsonObject>(), others = new ArrayList<JsonObject>();
		for (JsonObject goods : db.table("goods")) {
			if ("1".equals(str(goods, "isSale"))) {
				(ordered.contains(str(goods, "categoryId")) ? liked : others).add(goods);
			}
		}
		String location = r.get("location");
		views.sortByDistance(liked, location);
		views.sortByDistance(others, location);
		liked.addAll(others);
		return views.goodsItems(Db.page(liked, r.page()), location);
	}

	/** The rows of a table that belong to the request's user (refused for an unknown user). */
	private List<JsonObject> rowsOf(String table, Request r) {
		return db.where(table, "userId", str(db.user(r.get("userId")), "userId"));
	}

	/** Copies of the rows with the given keys, sorted by a date key, newest first. */
	private static List<JsonObject> newestFirst(List<JsonObject> rows, String date, String... keys) {
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			sorted.add(pick(row, keys));
		}
		sorted.sort(Comparator.comparing((JsonObject row) -> String.valueOf(str(row, date))).reversed());
		return sorted;
	}
}
