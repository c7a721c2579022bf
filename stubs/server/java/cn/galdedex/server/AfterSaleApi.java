// Server replacement, the stand-in for the app's server, which is not available: endpoints after an order.
package cn.galdedex.server;

import static cn.galdedex.server.Db.num;
import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The endpoints after an order: order lists and detail, deleting, refunds, reviews.
 * <p>
 * A refund ("backdraws" row: backdrawId, orderId, userId, goodsId, ticketNos, amount, score, reason,
 * state "1" processing / "2" done, applyTime) takes unused tickets of a paid order: they go to "3"
 * 退款中, the points their share of the order used return to the user at once, and the order turns
 * "4" 已退款 once none of its tickets is left unused. Each ticket is worth its share of the order
 * (unitPrice, or the prepaid part for payWay "2"); of that worth the returned points' value is
 * given back as points and the rest as money. {@link #finishRefund} is the bank's completion.
 * A deleted order keeps its row with deleted "1".
 */
public class AfterSaleApi {

	private static final Map<String, String> ORDER_STATES = Map.of("0", "待付款", "1", "已取消",
			"2", "未消费", "4", "已退款", "9", "待评价", "99", "已完成");
	private static final Map<String, String> TICKET_STATES = Map.of("1", "已使用", "2", "未使用",
			"3", "退款中", "4", "已退款");
	/** The order list's tab codes and the order state each one shows ("" for all). */
	private static final Map<String, String> LIST_STATES = Map.of("0", "", "1", "0", "2", "2", "3", "9");
	private static final List<String> DELETABLE = Arrays.asList("0", "1", "4", "9", "99");

	private final ShopServer server;
	private final Db db;

	AfterSaleApi(ShopServer server) {
		this.server = server;
		db = server.db;
		String orders = "client/member/mobileOrderWebService/";
		server.on(orders + "getOrderListByState", this::orderList);
		server.on(orders + "getInfoByOrderId", r -> orderDetail(order(r.get("orderId"))));
		server.on(orders + "deleteOrder", r -> deleteOrder(order(r.get("orderId"))));
		server.on(orders + "getBackdrawInfo", r -> new JsonPrimitive(quote(r)));
		server.on(orders + "applyBackdraw", this::applyBackdraw);
		server.on(orders + "getBackDrawListByState", this::backdrawList);
		server.on(orders + "getInfoByBackdrawId", r -> backdrawDetail(r.get("orderId")));
		server.on("client/member/commentInfoWebService/saveComment", r -> saveComment(r, true));
		server.on("client/member/commentInfoWebService/saveCommentOnlyText", r -> saveComment(r, false));
	}

	/** The refund has been paid back: its tickets turn "4" 已退款 and the refund "2" done. */
	public static void finishRefund(Db db, String backdrawId) {
		JsonObject backdraw = db.find("backdraws", "backdrawId", backdrawId);
		backdraw.addProperty("state", "2");
		for (JsonObject ticket : db.where("tickets", "orderId", str(backdraw, "orderId"))) {
			if (Arrays.asList(str(backdraw, "ticketNos").split(",")).contains(str(ticket, "ticketNo"))) {
				ticket.addProperty("state", "4");
			}
		}
	}

	private JsonObject order(String orderId) {
		JsonObject order = db.find("orders", "orderId", orderId);
		if (order == null || "1".equals(str(order, "deleted"))) {
			throw new ShopServer.Failure("订单不存在");
		}
		return order;
	}

	private List<JsonObject> orderList(Request r) {
		String userId = str(db.user(r.get("userId")), "userId");
		String state = LIST_STATES.get(r.text("state"));
		if (state == null) {
			throw new ShopServer.Failure("订单状态有误");
		}
		List<JsonObject> orders = new ArrayList<JsonObject>();
		for (JsonObject order : db.where("orders", "userId", userId)) {
			if (!"1".equals(str(order, "deleted")) && (state.isEmpty() || state.equals(str(order, "state")))) {
				orders.add(order);
			}
		}
		// newest first; the table keeps orders in the order they were made
		Collections.reverse(orders);
		orders.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "createTime"))).reversed());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject order : orders) {
			rows.add(orderInfo(order));
		}
		return Db.page(rows, r.page());
	}

	/** An order as the list and the detail read it (OrderInfo; both field families filled). */
	private JsonObject orderInfo(JsonObject order) {
		JsonObject goods = db.find("goods", "goodsId", str(order, "goodsId"));
		JsonObject info = pick(order, "orderId", "goodsId", "oflag", "unitPrice", "orderPrice",
				"totalPrice", "mobile", "state");
		info.addProperty("goodsName", str(goods, "goodsName"));
		info.addProperty("showImage", str(goods, "showImage"));
		info.addProperty("orderNumber", str(order, "orderNo"));
		info.addProperty("orderNo", str(order, "orderNo"));
		info.addProperty("orderState", str(order, "state"));
		info.addProperty("stateName", ORDER_STATES.get(str(order, "state")));
		info.addProperty("count", str(order, "quantity"));
		info.addProperty("ticketCount", str(order, "quantity"));
		info.addProperty("allPrice", str(order, "totalPrice"));
		info.addProperty("isFreePay", num(order, "totalPrice") == 0 ? "1" : "0");
		info.addProperty("payWay", "2".equals(str(order, "payWay")) ? "预付款" : "全额支付");
		String payTime = str(order, "payTime");
		if (payTime != null && !payTime.isEmpty()) {
			info.addProperty("payTimes", payTime);
		}
		return info;
	}

	/** OrderDetailData: the order, its goods, tickets, pictures and combos. */
	private JsonObject orderDetail(JsonObject order) {
		JsonObject detail = new JsonObject();
		detail.add("order", orderInfo(order));
		addGoods(detail, str(order, "goodsId"));
		detail.add("ticket", tickets(order, null));
		return detail;
	}

	private void addGoods(JsonObject detail, String goodsId) {
		JsonObject row = db.find("goods", "goodsId", goodsId);
		JsonObject goods = pick(row, "goodsId", "showImage", "originalPrice", "payment", "memberPrice",
				"isFreeBooking", "isOverdueBack", "isAnytimeBack", "recommendWord");
		goods.addProperty("name", str(row, "goodsName"));
		goods.addProperty("validEndDate", str(row, "validDate"));
		detail.add("goods", goods);
		detail.add("pictures", row.has("pictures") ? row.get("pictures").deepCopy() : new JsonArray());
		detail.add("combo", row.has("combo") ? row.get("combo").deepCopy() : new JsonArray());
	}

	/** The order's tickets (only those numbered when numbers is not null) as OrderTicket rows. */
	private JsonArray tickets(JsonObject order, List<String> numbers) {
		JsonArray out = new JsonArray();
		for (JsonObject ticket : db.where("tickets", "orderId", str(order, "orderId"))) {
			if (numbers == null || numbers.contains(str(ticket, "ticketNo"))) {
				JsonObject item = pick(ticket, "ticketNo", "state");
				item.addProperty("stateName", TICKET_STATES.get(str(ticket, "state")));
				out.add(item);
			}
		}
		return out;
	}

	private Object deleteOrder(JsonObject order) {
		if (!DELETABLE.contains(str(order, "state"))) {
			throw new ShopServer.Failure("该订单有未消费的券，不能删除");
		}
		order.addProperty("deleted", "1");
		return null;
	}

	/** The tickets named in "A1,B2,", all unused tickets of the paid order. */
	private List<JsonObject> refundTickets(JsonObject order, String ticketIds) {
		if (!"2".equals(str(order, "state"))) {
			throw new ShopServer.Failure("该订单不能退款");
		}
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		for (String no : ticketIds.split(",")) {
			if (no.trim().isEmpty()) {
				continue;
			}
			JsonObject ticket = null;
			for (JsonObject row : db.where("tickets", "orderId", str(order, "orderId"))) {
				ticket = no.trim().equals(str(row, "ticketNo")) ? row : ticket;
			}
			if (ticket == null || !"2".equals(str(ticket, "state"))) {
				throw new ShopServer.Failure("券号" + no.trim() + "不能退款");
			}
			if (!chosen.contains(ticket)) {
				chosen.add(ticket);
			}
		}
		if (chosen.isEmpty()) {
			throw new ShopServer.Failure("请选择退款券号");
		}
		return chosen;
	}

	/** {amount in cents, points} that refunding n tickets of the order gives back. */
	private long[] refund(JsonObject order, int n) {
		int quantity = (int) num(order, "quantity");
		long perTicket = "2".equals(str(order, "payWay"))
				? Math.round(num(order, "advancePrice") * 100) / quantity
				: Math.round(num(order, "unitPrice") * 100);
		long used = (long) num(order, "score"), returned = 0;
		int refunded = 0;
		for (JsonObject backdraw : db.where("backdraws", "orderId", str(order, "orderId"))) {
			returned += (long) num(backdraw, "score");
			refunded += str(backdraw, "ticketNos").split(",").length;
		}
		// the last tickets take what rounding down left of the order's points
		long points = refunded + n >= quantity ? used - returned : used * n / quantity;
		return new long[] { perTicket * n - points, points };
	}

	private static String yuan(long cents) {
		return String.format(Locale.ROOT, "%.2f", cents / 100.0);
	}

	private String quote(Request r) {
		JsonObject order = order(r.get("orderId"));
		long[] refund = refund(order, refundTickets(order, r.text("ticketId")).size());
		return yuan(refund[0]) + "$" + refund[1];
	}

	private Object applyBackdraw(Request r) {
		JsonObject user = db.user(r.get("userId"));
		JsonObject order = order(r.get("orderId"));
		if (!str(user, "userId").equals(str(order, "userId"))) {
			throw new ShopServer.Failure("订单不存在");
		}
		if (r.text("reason").trim().isEmpty()) {
			throw new ShopServer.Failure("请选择退款原因");
		}
		List<JsonObject> tickets = refundTickets(order, r.text("ticketId"));
		long[] refund = refund(order, tickets.size());
		List<String> numbers = new ArrayList<String>();
		for (JsonObject ticket : tickets) {
			ticket.addProperty("state", "3");
			numbers.add(str(ticket, "ticketNo"));
		}
		JsonObject backdraw = new JsonObject();
		backdraw.addProperty("backdrawId", db.newId("B"));
		backdraw.addProperty("orderId", str(order, "orderId"));
		backdraw.addProperty("userId", str(user, "userId"));
		backdraw.addProperty("goodsId", str(order, "goodsId"));
		backdraw.addProperty("ticketNos", String.join(",", numbers));
		backdraw.addProperty("amount", yuan(refund[0]));
		backdraw.addProperty("score", String.valueOf(refund[1]));
		backdraw.addProperty("reason", r.text("reason"));
		backdraw.addProperty("state", "1");
		backdraw.addProperty("applyTime",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		db.table("backdraws").add(backdraw);
		boolean unused = false;
		for (JsonObject ticket : db.where("tickets", "orderId", str(order, "orderId"))) {
			unused |= "2".equals(str(ticket, "state"));
		}
		if (!unused) {
			order.addProperty("state", "4");
		}
		if (refund[1] > 0) {
			user.addProperty("score", String.valueOf((long) num(user, "score") + refund[1]));
			JsonObject record = new JsonObject();
			record.addProperty("userId", str(user, "userId"));
			record.addProperty("title", "退款退还积分");
			record.addProperty("comma", "+");
			record.addProperty("score", String.valueOf(refund[1]));
			record.addProperty("activeDate", LocalDate.now().toString());
			db.table("scoreRecords").add(record);
		}
		return null;
	}

	private List<JsonObject> backdrawList(Request r) {
		String userId = str(db.user(r.get("userId")), "userId");
		String state = r.text("state");
		if (!Arrays.asList("-99", "1", "2").contains(state)) {
			throw new ShopServer.Failure("退款状态有误");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject backdraw : db.where("backdraws", "userId", userId)) {
			if ("-99".equals(state) || state.equals(str(backdraw, "state"))) {
				JsonObject order = db.find("orders", "orderId", str(backdraw, "orderId"));
				JsonObject goods = db.find("goods", "goodsId", str(backdraw, "goodsId"));
				JsonObject item = pick(goods, "goodsId", "goodsName", "showImage");
				item.addProperty("orderId", str(backdraw, "backdrawId"));
				item.addProperty("orderNumber", str(backdraw, "ticketNos"));
				item.addProperty("allPrice", str(backdraw, "amount"));
				item.addProperty("state", str(backdraw, "state"));
				item.addProperty("stateName", "2".equals(str(backdraw, "state")) ? "已完成" : "处理中");
				item.addProperty("oflag", str(order, "oflag"));
				rows.add(item);
			}
		}
		Collections.reverse(rows);
		return Db.page(rows, r.page());
	}

	/** A refund as OrderDetailData, which the refund detail relabels (payWay 券号, unitPrice 退还积分…). */
	private JsonObject backdrawDetail(String backdrawId) {
		JsonObject backdraw = db.get("backdraws", "backdrawId", backdrawId, "退款单不存在");
		JsonObject order = db.find("orders", "orderId", str(backdraw, "orderId"));
		JsonObject info = pick(order, "orderId", "orderNo", "oflag", "mobile");
		info.addProperty("orderState", str(order, "state"));
		info.addProperty("payWay", str(backdraw, "ticketNos"));
		info.addProperty("totalPrice", str(backdraw, "amount"));
		info.addProperty("unitPrice", str(backdraw, "score"));
		info.addProperty("payTimes", str(backdraw, "applyTime"));
		JsonObject detail = new JsonObject();
		detail.add("order", info);
		addGoods(detail, str(backdraw, "goodsId"));
		detail.add("ticket", tickets(order, Arrays.asList(str(backdraw, "ticketNos").split(","))));
		return detail;
	}

	/** A review of a consumed order: shown in the goods' comments, the order turns "99" 已完成. */
	private Object saveComment(Request r, boolean withPictures) {
		JsonObject user = db.user(r.get("userId"));
		JsonObject order = order(r.get("orderId"));
		if (!str(user, "userId").equals(str(order, "userId")) || !str(order, "goodsId").equals(r.get("goodsId"))) {
			throw new ShopServer.Failure("订单不存在");
		}
		if (!"9".equals(str(order, "state"))) {
			throw new ShopServer.Failure("99".equals(str(order, "state")) ? "该订单已评价" : "该订单还不能评价");
		}
		if (r.text("content").trim().length() < 10) {
			throw new ShopServer.Failure("评价至少10个字");
		}
		if (!r.text("totalScore").matches("[0-5]")) {
			throw new ShopServer.Failure("请为商品评分");
		}
		JsonObject goods = db.find("goods", "goodsId", str(order, "goodsId"));
		JsonObject comment = new JsonObject();
		String commentId = db.newId("CM");
		comment.addProperty("commentId", commentId);
		comment.addProperty("goodsId", str(goods, "goodsId"));
		comment.addProperty("merchantId", str(server.views.merchantOf(goods), "merchantId"));
		comment.addProperty("orderId", str(order, "orderId"));
		comment.addProperty("userId", str(user, "userId"));
		comment.addProperty("userName", str(user, "userName"));
		comment.addProperty("content", r.text("content"));
		comment.addProperty("totalScore", r.text("totalScore"));
		comment.addProperty("commentDate", LocalDate.now().toString());
		comment.addProperty("isOpen", "0".equals(r.get("isOpen")) ? "0" : "1");
		JsonArray pictures = new JsonArray();
		for (int i = 0; withPictures && i < 5; i++) {
			byte[] file = r.file("file" + i);
			if (file != null) {
				String path = "/upload/comment/" + commentId + "-" + i + ".jpg";
				server.serve(path, file);
				JsonObject picture = new JsonObject();
				picture.addProperty("image", "http://interface.test.shop.example" + path);
				pictures.add(picture);
			}
		}
		comment.add("commentPicture", pictures);
		db.table("comments").add(comment);
		order.addProperty("state", "99");
		return null;
	}
}
