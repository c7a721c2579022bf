// Server replacement, the stand-in for the app's server, which is not available: order and payment endpoints.
package cn.galdedex.server;

import static cn.galdedex.server.Db.num;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * The endpoints of the orders: submit, the order to pay, payment. The banks are billing services:
 * pay/icbcPay and pay/bcmPay only build the bank's form data from the order and leave it unpaid;
 * the bank's notice of payment is {@link #settle}, which pay/pay also runs for an order with
 * nothing to pay.
 */
public class OrderApi {

	static final String ICBC_MER_ID = "1103EC23401234";
	static final String ICBC_MER_ACCT = "1103020119000012345";
	static final String BCM_MERCH_NO = "301310063009501";

	private final Db db;

	OrderApi(ShopServer server) {
		db = server.db;
		server.on("client/member/mobileOrderWebService/submitOrder", this::submit);
		server.on("client/member/mobileOrderWebService/getCommonOrderInfo", r -> orderInfo(r.get("orderId")));
		server.on("pay/pay", r -> {
			JsonObject order = payable(r);
			if (money(order, "totalPrice").signum() > 0) {
				throw new ShopServer.Failure("该订单需要在线支付");
			}
			settle(db, order);
			return null;
		});
		server.on("pay/icbcPay", r -> icbc(toPay(r)));
		server.on("pay/bcmPay", r -> {
			JsonObject order = toPay(r);
			JsonObject data = new JsonObject();
			data.addProperty("merchNo", BCM_MERCH_NO);
			data.addProperty("orderNo", str(order, "orderNo"));
			data.addProperty("orderDate", str(order, "createTime").substring(0, 10).replace("-", ""));
			return data;
		});
	}

	/**
	 * The bank's notice that an order is paid: state "2" (paid, not consumed), the pay time, and one
	 * unused ticket per unit bought.
	 */
	public static void settle(Db db, JsonObject order) {
		order.addProperty("state", "2");
		order.addProperty("payTime", now("yyyy-MM-dd HH:mm:ss"));
		int quantity = (int) num(order, "quantity");
		for (int i = 0; i < quantity; i++) {
			String id = db.newId("T");
			JsonObject ticket = new JsonObject();
			ticket.addProperty("ticketId", id);
			ticket.addProperty("ticketNo", "8813" + String.format(Locale.ROOT, "%08d", Integer.parseInt(id.substring(1))));
			ticket.addProperty("orderId", str(order, "orderId"));
			ticket.addProperty("userId", str(order, "userId"));
			ticket.addProperty("goodsId", str(order, "goodsId"));
			ticket.addProperty("state", "2");
			db.table("tickets").add(ticket);
		}
	}

	/** Creates an order, or resubmits the user's order awaiting payment (SubmitData). */
	private JsonObject submit(Request r) {
		JsonObject user = db.user(r.get("userId"));
		String userId = str(user, "userId");
		JsonObject order = null;
		if (r.get("orderId") != null) {
			order = db.owned("orders", "orderId", r.get("orderId"), user, "订单不存在");
			if (!"0".equals(str(order, "state"))) {
				throw new ShopServer.Failure("该订单不是待付款订单");
			}
		}
		String goodsId = r.get("goodsId") != null ? r.get("goodsId") : order == null ? null : str(order, "goodsId");
		JsonObject goods = db.get("goods", "goodsId", goodsId, "商品不存在");
		if ("0".equals(str(goods, "isSale"))) {
			throw new ShopServer.Failure("该商品已下架");
		}
		int quantity;
		try {
			quantity = Integer.parseInt(r.text("quantity").trim());
		} catch (NumberFormatException e) {
			quantity = 0;
		}
		if (quantity < 1) {
			throw new ShopServer.Failure("购买数量至少为1");
		}
		boolean isNew = order == null;
		if (isNew) {
			order = new JsonObject();
			String id = db.newId("O");
			order.addProperty("orderId", id);
			order.addProperty("orderNo", now("yyyyMMdd") + id.substring(1));
			order.addProperty("userId", userId);
			order.addProperty("state", "0");
			order.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss"));
			order.addProperty("payTime", "");
		}
		int before = isNew ? 0 : (int) num(order, "quantity");
		BigDecimal unitPrice = money(goods, "memberPrice");
		BigDecimal orderPrice = unitPrice.multiply(BigDecimal.valueOf(quantity));
		BigDecimal advancePrice = orderPrice;
		String payWay = "1";
		int score = 0;
		if (r.get("huodongId") != null || (!isNew && "2".equals(str(order, "oflag")))) {
			String huodongId = r.get("huodongId") != null ? r.get("huodongId") : str(order, "huodongId");
			JsonObject activity = db.find("activities", "id", huodongId);
			if (activity == null || !huodongId.equals(str(goods, "huodongId"))) {
				throw new ShopServer.Failure("活动商品不存在");
			}
			if (!"1".equals(r.text("payWay"))) {
				throw new ShopServer.Failure("活动商品只支持全额支付");
			}
			int limit = (int) num(activity, "limitPurchase");
			if (quantity > limit) {
				throw new ShopServer.Failure("该活动每人限购" + limit + "份");
			}
			int left = (int) num(goods, "amount") + before;
			if (quantity > left) {
				throw new ShopServer.Failure(left == 0 ? "商品已抢光" : "库存不足，仅剩" + left + "份");
			}
			goods.addProperty("amount", String.valueOf(left - quantity));
			order.addProperty("oflag", "2");
			order.addProperty("huodongId", huodongId);
			order.addProperty("huodongTag", str(activity, "huodongTag"));
		} else {
			payWay = r.text("payWay");
			String support = str(goods, "support");
			if (!"1".equals(payWay) && !"2".equals(payWay)) {
				throw new ShopServer.Failure("请选择支付方式");
			}
			if ("0".equals(support) && "2".equals(payWay)) {
				throw new ShopServer.Failure("该商品不支持预付");
			}
			if ("2".equals(support) && "1".equals(payWay)) {
				throw new ShopServer.Failure("该商品不支持全额支付");
			}
			advancePrice = money(goods, "payment").multiply(BigDecimal.valueOf(quantity));
			// points: 1 point = 0.01 yuan, at most the user's points (with those this order already
			// holds) and the payment part of the goods
			int available = (int) num(user, "score") + (isNew ? 0 : (int) num(order, "score"));
			int wanted = 0;
			if (!r.text("paymentCount").trim().isEmpty()) {
				try {
					wanted = new BigDecimal(r.text("paymentCount").trim()).movePointRight(2).intValue();
				} catch (NumberFormatException e) {
					throw new ShopServer.Failure("积分抵扣金额有误");
				}
			}
			score = Math.max(0, Math.min(wanted, Math.min(available, advancePrice.movePointRight(2).intValue())));
			changeScore(user, order, available - score, score - (isNew ? 0 : (int) num(order, "score")));
			order.addProperty("oflag", "1");
			order.addProperty("couponPassword", r.text("couponPassword"));
		}
		BigDecimal due = ("1".equals(payWay) ? orderPrice : advancePrice).subtract(BigDecimal.valueOf(score, 2));
		order.addProperty("goodsId", goodsId);
		order.addProperty("quantity", quantity);
		order.addProperty("unitPrice", text(unitPrice));
		order.addProperty("payWay", payWay);
		order.addProperty("orderPrice", text(orderPrice));
		order.addProperty("advancePrice", text(advancePrice));
		order.addProperty("totalPrice", text(due.max(BigDecimal.ZERO)));
		order.addProperty("score", String.valueOf(score));
		order.addProperty("mobile", str(user, "mobile"));
		if (isNew) {
			db.table("orders").add(order);
		}
		JsonObject data = new JsonObject();
		data.addProperty("orderNumber", str(order, "orderNo"));
		data.addProperty("isNoPayment", due.signum() > 0 ? "0" : "1");
		return data;
	}

	/** Sets the user's points and records what an order took ("-") or gave back ("+"). */
	private void changeScore(JsonObject user, JsonObject order, int left, int taken) {
		user.addProperty("score", String.valueOf(left));
		if (taken != 0) {
			JsonObject record = new JsonObject();
			record.addProperty("userId", str(user, "userId"));
			record.addProperty("title", taken > 0 ? "积分抵扣" : "积分退回");
			record.addProperty("comma", taken > 0 ? "-" : "+");
			record.addProperty("score", String.valueOf(Math.abs(taken)));
			record.addProperty("activeDate", now("yyyy-MM-dd"));
			record.addProperty("orderNo", str(order, "orderNo"));
			db.table("scoreRecords").add(record);
		}
	}

	/** An order as the order screens read it again (SubmitOrderData). */
	private JsonObject orderInfo(String orderId) {
		JsonObject order = db.get("orders", "orderId", orderId, "订单不存在");
		JsonObject goods = db.find("goods", "goodsId", str(order, "goodsId"));
		JsonObject user = db.find("users", "userId", str(order, "userId"));
		JsonObject info = Db.pick(order, "orderNo", "goodsId", "unitPrice", "orderPrice", "advancePrice",
				"payWay", "score", "huodongId", "huodongTag", "couponPassword");
		info.addProperty("id", orderId);
		info.addProperty("amount", String.valueOf((int) num(order, "quantity")));
		info.addProperty("userScore", String.valueOf((int) num(user, "score")));
		info.add("goodsName", goods.get("goodsName"));
		info.add("payment", goods.get("payment"));
		info.add("support", goods.get("support"));
		info.add("isAnytimeBack", goods.get("isAnytimeBack"));
		info.add("isOverdueBack", goods.get("isOverdueBack"));
		info.add("isFreeBooking", goods.get("isFreeBooking"));
		info.add("endTime", goods.get("validDate"));
		return info;
	}

	/** The user's order named by orderNo, awaiting payment. */
	private JsonObject payable(Request r) {
		JsonObject order = db.owned("orders", "orderNo", r.get("orderNo"), db.user(r.get("userId")), "订单不存在");
		if (!"0".equals(str(order, "state"))) {
			throw new ShopServer.Failure("该订单不是待付款订单");
		}
		return order;
	}

	/** A payable order with an amount for a bank. */
	private JsonObject toPay(Request r) {
		JsonObject order = payable(r);
		if (money(order, "totalPrice").signum() <= 0) {
			throw new ShopServer.Failure("该订单无需支付");
		}
		return order;
	}

	/** The ICBC WAP B2C form of an order (ICBCData): the order data, signed, and the certificate. */
	private JsonObject icbc(JsonObject order) {
		JsonObject goods = db.find("goods", "goodsId", str(order, "goodsId"));
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\" standalone=\"no\"?><B2CReq>"
				+ "<interfaceName>ICBC_WAPB_B2C</interfaceName><interfaceVersion>1.0.0.6</interfaceVersion>"
				+ "<orderInfo><orderDate>" + str(order, "createTime").replaceAll("[^0-9]", "") + "</orderDate>"
				+ "<orderid>" + str(order, "orderNo") + "</orderid>"
				+ "<amount>" + money(order, "totalPrice").movePointRight(2).intValue() + "</amount>"
				+ "<installmentTimes>1</installmentTimes><curType>001</curType>"
				+ "<merID>" + ICBC_MER_ID + "</merID><merAcct>" + ICBC_MER_ACCT + "</merAcct></orderInfo>"
				+ "<message><goodsName>" + str(goods, "goodsName") + "</goodsName>"
				+ "<goodsNum>" + (int) num(order, "quantity") + "</goodsNum></message></B2CReq>";
		byte[] tran = xml.getBytes(StandardCharsets.UTF_8);
		JsonObject data = new JsonObject();
		data.addProperty("interfaceName", "ICBC_WAPB_B2C");
		data.addProperty("interfaceVersion", "1.0.0.6");
		data.addProperty("tranData", Base64.getEncoder().encodeToString(tran));
		// Here merSignMsg is only the Base64 of a SHA-256 digest of tranData, and merCert is only
		// Base64 text naming the merchant. The ICBC B2C interface expects merSignMsg to be a
		// signature of tranData made with the merchant's private key, and merCert to be the
		// merchant's certificate.
		data.addProperty("merSignMsg", Base64.getEncoder().encodeToString(sha256(tran)));
		data.addProperty("merCert", Base64.getEncoder().encodeToString(
				("CN=" + ICBC_MER_ID + ",O=galdedex").getBytes(StandardCharsets.UTF_8)));
		return data;
	}

	private static byte[] sha256(byte[] bytes) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BigDecimal money(JsonObject row, String key) {
		String value = str(row, key);
		return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
	}

	private static String text(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}
}
