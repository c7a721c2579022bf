/*
 * Exercises ordering and payment against the inherited test server. Two builders start
 * SubmitOrderActivity and HuoDongOrderActivity with the extras their callers pass, the tests press
 * buttons through to PayOrderActivity and PayWebViewActivity, and checks compare the screens'
 * texts with rows of the server's tables, mostly the newest order. Several order fields are often
 * joined with List.of(...).toString() so that a single comparison shows them all. In this data
 * points convert at 100 to one yuan: 500 points give 5.0, 2000 give 20.0.
 */
package cn.galdedex;

import static cn.galdedex.server.Db.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.galdedex.bean.BCMData;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.ICBCData;
import cn.galdedex.bean.SubmitData;
import cn.galdedex.server.OrderApi;
import cn.galdedex.view.activity.HuoDongOrderActivity;
import cn.galdedex.view.activity.PayOrderActivity;
import cn.galdedex.view.activity.PayWebViewActivity;
import cn.galdedex.view.activity.SubmitOrderActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J11 activity order, J27 group-buy order, J28 payment. */
public class OrderJobsTest extends ServerTestCase {

	/** SubmitOrderActivity as GoodsDetailActivity starts it, once the user's points have arrived. */
	private SubmitOrderActivity submitOrder(String goodsId) {
		JsonObject goods = server.db.find("goods", "goodsId", goodsId);
		// Goodsinfo is read from the server's goods row with Gson, so the screen gets every field
		// the row holds.
		GoodsDetailData.Goodsinfo info = new Gson().fromJson(goods, GoodsDetailData.Goodsinfo.class);
		SubmitOrderActivity screen = Robolectric.buildActivity(SubmitOrderActivity.class, new Intent()
				.putExtra("goodsId", goodsId).putExtra("info", info).putExtra("goodsName", str(goods, "goodsName")))
				.setup().get();
		// The points line fills in asynchronously; until it mentions points the screen is not
		// ready to be checked.
		waitFor("points", () -> text(screen, R.id.submitorder_tv_jifen_text).contains("积分"));
		return screen;
	}

	/** HuoDongOrderActivity as HuodongGoodsListAdapter starts it: the row's prices only, and the limit. */
	private HuoDongOrderActivity huodongOrder(String goodsId, int limit) {
		JsonObject goods = server.db.find("goods", "goodsId", goodsId);
		// Only the two prices are set, as the list row provides; the other Goodsinfo fields keep
		// their defaults.
		GoodsDetailData.Goodsinfo info = new GoodsDetailData.Goodsinfo();
		info.setMemberPrice(str(goods, "memberPrice"));
		info.setOriginalPrice(str(goods, "originalPrice"));
		// The activity tag comes from the activities row whose id is the goods' huodongId.
		String huodongId = str(goods, "huodongId");
		return Robolectric.buildActivity(HuoDongOrderActivity.class, new Intent().putExtra("goodsId", goodsId)
				.putExtra("huodongId", huodongId)
				.putExtra("huodongTag", str(server.db.find("activities", "id", huodongId), "huodongTag"))
				.putExtra("info", info).putExtra("goodsName", str(goods, "goodsName")).putExtra("limit", limit))
				.setup().get();
	}

	private JsonObject lastOrder() {
		// The last element is the newest order, since the checks expect new orders to be appended
		// at the end of the table.
		List<JsonObject> orders = server.db.table("orders");
		return orders.get(orders.size() - 1);
	}

	@Test
	public void j27GroupBuyOrderWithPointsGoesToPayment() {
		login("U0001");
		SubmitOrderActivity screen = submitOrder("G001");
		// One unit costs 20.00 before points; the 500 points the user holds are worth 5.0.
		assertEquals("使用500积分抵扣5.0元", text(screen, R.id.submitorder_tv_jifen_text));
		assertEquals("总价是：20.00", text(screen, R.id.payorder_tv_totsal));
		assertEquals("138****0001", text(screen, R.id.submitorder_tv_usertel));

		// Plus raises the quantity to 2 and the checkbox applies the points: 2 × 20.00 − 5.0 =
		// 35.0.
		click(screen, R.id.submitorder_ibtn_plus);
		click(screen, R.id.submitorder_cbox_sel);
		assertEquals("总价是：35.0", text(screen, R.id.payorder_tv_totsal));
		click(screen, R.id.submitorder_btn_submit);

		PayOrderActivity pay = next(screen, PayOrderActivity.class);
		JsonObject order = lastOrder();
		assertEquals("订单号：" + str(order, "orderNo"), text(pay, R.id.payorder_tv_orderno));
		assertEquals("应付金额：¥35.0", text(pay, R.id.payorder_tv_allmoney));
		assertEquals("数量：2", text(pay, R.id.payorder_tv_count));
		assertTrue(screen.isFinishing());
		// The stored order: orderPrice 256.00 is 2 × 128.00, advancePrice 40.00 is 2 × 20.00,
		// totalPrice 35.00 is after points, and score is the 500 points spent.
		assertEquals("[1, 2, 0, 256.00, 40.00, 35.00, 500]", List.of(str(order, "oflag"), str(order, "payWay"),
				str(order, "state"), str(order, "orderPrice"), str(order, "advancePrice"), str(order, "totalPrice"),
				str(order, "score")).toString());
		// All points are gone, and the newest score record reads "-" plus "500".
		assertEquals("0", str(server.db.find("users", "userId", "U0001"), "score"));
		JsonObject record = server.db.table("scoreRecords").get(server.db.table("scoreRecords").size() - 1);
		assertEquals("-500", str(record, "comma") + str(record, "score"));
	}

	@Test
	public void j27QuantityAndPaymentRules() {
		login("U0001");
		SubmitOrderActivity screen = submitOrder("G003");
		// support "0": full payment only
		assertEquals(View.GONE, screen.findViewById(R.id.submitorder_tb_yufu).getVisibility());
		EditText number = screen.findViewById(R.id.submitorder_et_number);
		// A quantity of 0 is refused with a toast and reset to 1; minus at 1 then leaves it at 1.
		number.setText("0");
		assertEquals("请您选择的数据至少为1", ShadowToast.getTextOfLatestToast());
		assertEquals("1", number.getText().toString());
		click(screen, R.id.submitorder_ibtn_reduce);
		assertEquals("1", number.getText().toString());

		// the points the server holds count, not those the screen read earlier
		server.db.find("users", "userId", "U0001").addProperty("score", "200");
		// The order records 200 points, the server's current value, and payWay 1 for full payment.
		click(screen, R.id.submitorder_cbox_sel);
		click(screen, R.id.submitorder_btn_submit);
		next(screen, PayOrderActivity.class);
		assertEquals("[1, 200, 10.00]", List.of(str(lastOrder(), "payWay"), str(lastOrder(), "score"),
				str(lastOrder(), "totalPrice")).toString());

		// G002's screen hides the quane option.
		assertEquals(View.GONE, submitOrder("G002").findViewById(R.id.submitorder_tb_quane).getVisibility());
	}

	@Test
	public void j11ActivityOrderWithinLimitLowersTheRemainingAmount() {
		login("U0001");
		HuoDongOrderActivity screen = huodongOrder("G007", 3);
		assertEquals("KTV欢唱三小时", text(screen, R.id.submit_name));
		assertEquals("138****0001", text(screen, R.id.submitorder_tv_usertel));
		// Minus starts disabled because the quantity starts at 1.
		assertFalse(screen.findViewById(R.id.submitorder_ibtn_reduce).isEnabled());
		click(screen, R.id.submitorder_ibtn_plus);
		// an emptied quantity: plus and minus leave it as it is
		type(screen, R.id.submitorder_et_number, "");
		click(screen, R.id.submitorder_ibtn_plus);
		click(screen, R.id.submitorder_ibtn_reduce);
		assertEquals("", text(screen, R.id.submitorder_et_number));
		// From 2, plus reaches the limit of 3, which disables it; 3 × 99.00 gives 297.0.
		type(screen, R.id.submitorder_et_number, "2");
		click(screen, R.id.submitorder_ibtn_plus);
		assertFalse(screen.findViewById(R.id.submitorder_ibtn_plus).isEnabled());
		assertEquals("¥297.0", text(screen, R.id.submitorder_tv_heji));
		click(screen, R.id.submitorder_btn_submit);

		PayOrderActivity pay = next(screen, PayOrderActivity.class);
		assertEquals("KTV欢唱三小时", text(pay, R.id.payorder_tv_goodsname));
		assertEquals("单价：¥99.00", text(pay, R.id.payorder_tv_unitprice));
		assertEquals("应付金额：¥297.0", text(pay, R.id.payorder_tv_allmoney));
		JsonObject order = lastOrder();
		// Activity orders carry oflag 2 where group-buy orders carry 1, plus the activity's ID and
		// tag; state 0 is awaiting payment.
		assertEquals("[2, HD003, weekend_003, 297.00, 0]", List.of(str(order, "oflag"), str(order, "huodongId"),
				str(order, "huodongTag"), str(order, "totalPrice"), str(order, "state")).toString());
		// The goods' stock falls by the 3 ordered, to 27.
		assertEquals("27", str(server.db.find("goods", "goodsId", "G007"), "amount"));
	}

	@Test
	public void j11ActivityOrderRefusals() {
		login("U0001");
		HuoDongOrderActivity screen = huodongOrder("G007", 3);
		((EditText) screen.findViewById(R.id.submitorder_et_number)).setText("4");
		// 4 exceeds the per-person limit of 3, so the server refuses.
		click(screen, R.id.submitorder_btn_submit);
		waitForToast("该活动每人限购3份");

		// Stock is cut to 1 in the live row, so asking for 2 is refused with the remaining count.
		server.db.find("goods", "goodsId", "G007").addProperty("amount", "1");
		((EditText) screen.findViewById(R.id.submitorder_et_number)).setText("2");
		click(screen, R.id.submitorder_btn_submit);
		waitForToast("库存不足，仅剩1份");
		// Neither refusal added an order; the table still holds its 4 seed rows.
		assertEquals(4, server.db.table("orders").size());

		// a login the server no longer knows
		server.db.table("users").remove(server.db.find("users", "userId", "U0001"));
		// With the user's row gone, the same submit is refused as not logged in.
		click(screen, R.id.submitorder_btn_submit);
		waitForToast("请先登录");
	}

	@Test
	public void existingOrdersShowGetCommonOrderInfoAndResubmit() {
		login("U0001");
		// BackOrderDetailActivity's 立即支付 of a group-buy order awaiting payment
		SubmitOrderActivity screen = Robolectric.buildActivity(SubmitOrderActivity.class,
				new Intent().putExtra("orderId", "O1001").putExtra("goodsName", "老街火锅双人套餐")).setup().get();
		// The screen is filled from the server's record of O1001, so the test waits for the price
		// to appear.
		waitFor("order", () -> text(screen, R.id.submitorder_tv_price).length() > 0);
		assertEquals("2", text(screen, R.id.submitorder_et_number));
		assertEquals("总价是：40.0", text(screen, R.id.payorder_tv_totsal));
		// Submitting the existing order reuses it: the pay screen shows its number and the table
		// still holds 4 rows.
		click(screen, R.id.submitorder_btn_submit);
		PayOrderActivity pay = next(screen, PayOrderActivity.class);
		assertEquals("订单号：201612010001", text(pay, R.id.payorder_tv_orderno));
		assertEquals(4, server.db.table("orders").size());

		// an activity order, already paid: shown read-only, not submitted again
		HuoDongOrderActivity huodong = Robolectric.buildActivity(HuoDongOrderActivity.class,
				new Intent().putExtra("orderId", "O1004").putExtra("goodsName", "经典牛肉汉堡套餐")).setup().get();
		waitFor("order", () -> text(huodong, R.id.submitorder_tv_heji).length() > 0);
		assertEquals("[1, ¥19.90, ¥19.90]", List.of(text(huodong, R.id.submitorder_et_number),
				text(huodong, R.id.submitorder_tv_price), text(huodong, R.id.submitorder_tv_heji)).toString());
		assertFalse(huodong.findViewById(R.id.submitorder_ibtn_plus).isEnabled());
		// A paid order is refused, and G004's stock stays at 50.
		click(huodong, R.id.submitorder_btn_submit);
		waitForToast("该订单不是待付款订单");
		assertEquals("50", str(server.db.find("goods", "goodsId", "G004"), "amount"));
	}

	@Test
	public void j28BankPaymentHandsTheFormToPayWebViewAndLeavesTheOrderUnpaid() {
		login("U0001");
		// as MineOrderListAdapter's 付款 starts it for the seed order awaiting payment
		PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, new Intent()
				.putExtra("orderID", new SubmitData("201612010001", "0")).putExtra("goodsName", "老街火锅双人套餐")
				.putExtra("mDingjia", "128.00").putExtra("mAllMoney", "40.00").putExtra("mCount", "2")).setup().get();
		ListView methods = pay.findViewById(R.id.payorder_lv_paytype);
		// Two bank methods are listed, and the confirm button stays hidden while there is
		// something to pay.
		assertEquals(2, methods.getAdapter().getCount());
		assertEquals(View.GONE, pay.findViewById(R.id.payorder_btn_confirm).getVisibility());

		shadowOf(methods).performItemClick(0);
		Intent icbc = next(pay, PayWebViewActivity.class).getIntent();
		assertEquals("icbcpay", icbc.getStringExtra("from"));
		// The ICBC form's tranData is Base64 text carrying the order number and the amount in
		// hundredths: 40.00 becomes 4000.
		String tranData = new String(Base64.getDecoder().decode(
				((ICBCData) icbc.getParcelableExtra("data")).getTranData()), StandardCharsets.UTF_8);
		assertTrue(tranData, tranData.contains("<orderid>201612010001</orderid><amount>4000</amount>"));

		shadowOf(methods).performItemClick(1);
		PayWebViewActivity bcmPage = next(pay, PayWebViewActivity.class);
		BCMData bcm = bcmPage.getIntent().getParcelableExtra("data");
		assertEquals("bcmpay", bcmPage.getIntent().getStringExtra("from"));
		// The BCM form carries the order number and order date.
		assertEquals("201612010001/20161201", bcm.getOrderNo() + "/" + bcm.getOrderDate());
		JsonObject order = server.db.find("orders", "orderNo", "201612010001");
		// Opening a bank page does not pay the order; it stays in state 0.
		assertEquals("0", str(order, "state"));

		// back from the bank's page closes the payment screen
		shadowOf(pay).receiveResult(icbc, Activity.RESULT_OK, null);
		// A result from the bank page finishes the payment screen.
		assertTrue(pay.isFinishing());

		// once the bank has told the server, the order is not paid again
		OrderApi.settle(server.db, order);
		// After OrderApi.settle on the row, a new payment screen built from the same intent is
		// refused.
		PayOrderActivity again = Robolectric.buildActivity(PayOrderActivity.class, pay.getIntent()).setup().get();
		shadowOf((ListView) again.findViewById(R.id.payorder_lv_paytype)).performItemClick(0);
		waitForToast("该订单不是待付款订单");
	}

	@Test
	public void j28OrderWithNothingToPayIsConfirmedThroughPayPay() {
		login("U0001");
		server.db.find("users", "userId", "U0001").addProperty("score", "5000");
		SubmitOrderActivity screen = submitOrder("G001");
		// With 5000 points the deduction stops at 2000, worth 20.0, the whole price of one unit.
		assertEquals("使用2000积分抵扣20.0元", text(screen, R.id.submitorder_tv_jifen_text));
		click(screen, R.id.submitorder_cbox_sel);
		click(screen, R.id.submitorder_btn_submit);

		PayOrderActivity pay = next(screen, PayOrderActivity.class);
		// With nothing left to pay the methods list is hidden and only the confirm button remains.
		assertEquals(View.GONE, pay.findViewById(R.id.payorder_lv_paytype).getVisibility());
		click(pay, R.id.payorder_btn_confirm);
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		JsonObject order = lastOrder();
		// The order is state 2 with total 0.00 and 2000 points, one ticket is issued for it, and
		// 5000 − 2000 leaves 3000 points.
		assertEquals("[2, 0.00, 2000]", List.of(str(order, "state"), str(order, "totalPrice"), str(order, "score"))
				.toString());
		assertEquals(1, server.db.where("tickets", "orderId", str(order, "orderId")).size());
		assertEquals("3000", str(server.db.find("users", "userId", "U0001"), "score"));
	}
}
