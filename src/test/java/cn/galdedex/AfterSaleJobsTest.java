/*
 * Robolectric tests of the after-sale screens against the ServerTestCase server: order lists by
 * state, order detail, refund application and the refund list, and reviews with photos. Each case
 * logs in or edits `server.db` rows, opens a screen, waits for its answer, then taps views and
 * checks either the started Intent or the rows the server wrote. Order and refund lists are tab
 * pages found through their ViewPager fragment tags, so `page`, `list`, `rows`, `row` and `count`
 * all read what those pages draw now. `refund()` chains OrderDetailActivity to
 * ApplyRefundActivity, and `applyRefund()` carries on to ApplySuccessActivity. The refund-list
 * tests then build on that path.
 */
package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.galdedex.bean.OrderDetailData;
import cn.galdedex.bean.SubmitData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.server.AfterSaleApi;
import cn.galdedex.server.Db;
import cn.galdedex.view.activity.ApplyRefundActivity;
import cn.galdedex.view.activity.ApplySuccessActivity;
import cn.galdedex.view.activity.BackOrderDetailActivity;
import cn.galdedex.view.activity.GoodsDetailActivity;
import cn.galdedex.view.activity.ImageTextActivity;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.MineBackOrderActivity;
import cn.galdedex.view.activity.MineOrderActivity;
import cn.galdedex.view.activity.OrderDetailActivity;
import cn.galdedex.view.activity.PayOrderActivity;
import cn.galdedex.view.activity.PublishedDiscussActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J39-J44: my orders, order detail, refunds and their list, reviews. */
public class AfterSaleJobsTest extends ServerTestCase {

	@Test
	public void orderListShowsOrdersByStateAndStartsPayReviewAndDetail() {
		login("U0001");
		MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
		// Tab 0 is the page of all orders.
		ListView all = list(orders, 0);
		waitFor("all orders", () -> rows(all).size() == 4);
		// Each entry is a row's visible texts joined by "|". The last part is the action label
		// that the order's state gives.
		assertEquals(List.of("经典牛肉汉堡套餐|总价：19.9元　数量：1|未消费", "小笼包一笼|总价：12元　数量：1|评价",
				"IMAX电影票|总价：90元　数量：2|未消费", "老街火锅双人套餐|总价：256元　数量：2|付款"), rows(all));

		// The action button of the unpaid order starts PayOrderActivity with a SubmitData parcel
		// plus unit price, total and count as strings.
		row(all, "老街火锅").findViewById(R.id.adapter_order_item_opera).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		SubmitData order = pay.getParcelableExtra("orderID");
		assertEquals("201612010001", order.getOrderNumber());
		assertEquals("0", order.getIsNoPayment());
		assertEquals("老街火锅双人套餐", pay.getStringExtra("goodsName"));
		assertEquals("128.00", pay.getStringExtra("mDingjia"));
		assertEquals("40.00", pay.getStringExtra("mAllMoney"));
		assertEquals("2", pay.getStringExtra("mCount"));

		// The image tap opens goods detail for the IMAX order, while the 汉堡 order's image starts
		// nothing.
		row(all, "IMAX").findViewById(R.id.adapter_order_item_pic).performClick();
		assertEquals("G008", next(orders, GoodsDetailActivity.class).getIntent().getStringExtra("goodsId"));
		row(all, "汉堡").findViewById(R.id.adapter_order_item_pic).performClick();
		assertNull(shadowOf(orders).getNextStartedActivity());
		// A tap on the row itself opens OrderDetailActivity with the order id and its type, both
		// as strings.
		row(all, "汉堡").performClick();
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("O1004", detail.getStringExtra("orderId"));
		assertEquals("2", detail.getStringExtra("orderType"));

		((ViewGroup) orders.findViewById(R.id.indicator_tabs)).getChildAt(3).performClick();
		ListView toReview = list(orders, 3);
		// A tab's page loads only after it is selected, so the rows are waited for.
		waitFor("orders to review", () -> rows(toReview).size() == 1);
		row(toReview, "小笼包").findViewById(R.id.adapter_order_item_opera).performClick();
		Intent review = next(orders, PublishedDiscussActivity.class).getIntent();
		assertEquals("G003", review.getStringExtra("goodsId"));
		assertEquals("O1003", review.getStringExtra("orderId"));
	}

	@Test
	public void longPressDeletesOnlyClosedOrders() {
		login("U0001");
		MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
		ListView all = list(orders, 0);
		waitFor("all orders", () -> rows(all).size() == 4);

		row(all, "IMAX").performLongClick();
		// null means no dialog was shown at all in this test, so a long press on an order that is
		// not closed offers no deletion.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// consumed, so lifting the finger opens no detail as well
		assertTrue(row(all, "小笼包").performLongClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除此订单?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming deletes the order on the server and reloads the list from 4 rows to 3.
		waitFor("the deletion", () -> rows(all).size() == 3);
		assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());

		// deleting a tab's only order leaves the tab's no-data view
		((ViewGroup) orders.findViewById(R.id.indicator_tabs)).getChildAt(1).performClick();
		ListView unpaid = list(orders, 1);
		waitFor("the unpaid order", () -> rows(unpaid).size() == 1);
		row(unpaid, "老街火锅").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// When a tab's only order is deleted, the page swaps its list for the no-data view and
		// sets the list GONE.
		waitFor("the no-data view", () -> page(orders, 1).findViewById(R.id.loading_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page(orders, 1).findViewById(R.id.fragment_order_listview).getVisibility());
	}

	@Test
	public void orderListPagesByTwentyAndRefusesAStranger() throws Exception {
		login("U0001");
		// Seventeen copies of O1003 plus the user's four orders make 21, one past a page of 20.
		for (int i = 0; i < 17; i++) {
			JsonObject copy = server.db.find("orders", "orderId", "O1003").deepCopy();
			copy.addProperty("orderId", "O2" + i);
			server.db.table("orders").add(copy);
		}
		MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
		ListView all = list(orders, 0);
		// The PullToRefreshListView that wraps the inner ListView sits two parents up from it.
		PullToRefreshListView allPull = (PullToRefreshListView) all.getParent().getParent();
		waitFor("the first page", () -> count(all) == 20);
		pull(allPull, true);
		waitFor("the second page", () -> count(all) == 21);
		pull(allPull, true);
		// The third pull asks for page 3, which is empty: the screen toasts and keeps its 21 rows.
		waitFor("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(21, count(all));

		// An unknown user id in preferences makes the server refuse, so the page shows its failure
		// view and asks for a login.
		new ComSharePce(orders).setUserID("U9");
		MineOrderActivity stranger = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
		waitFor("the refusal", () -> page(stranger, 0).findViewById(R.id.loading_fail).getVisibility() == View.VISIBLE);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderDetailShowsTicketsAndStartsTheRefund() {
		// No login here: the detail loads by orderId alone.
		OrderDetailActivity detail = detail("O1002");
		assertEquals("IMAX电影票", text(detail, R.id.orderdetail_txt_name));
		assertEquals("售价：45.00元", text(detail, R.id.orderdetail_txt_price));
		assertEquals("有效期至：2027-02-28", text(detail, R.id.orderdetail_validdate));
		assertEquals("订单号：201612020002\n购买手机号：13800000001\n付款时间：2016-12-02 10:05:00\n付款方式：全额支付\n数量：2\n总价：90.00",
				text(detail, R.id.order_txt_info));
		// One ticket row per unit bought (count 2), each with its number and state.
		assertEquals(List.of("881200020001|未使用", "881200020002|未使用"), rows(detail.findViewById(R.id.order_trick_listview)));
		// A paid order has no pay button.
		assertEquals(View.GONE, detail.findViewById(R.id.order_btn_payment).getVisibility());
		detail.findViewById(R.id.layout_order_view).performClick();
		assertEquals("G008", shadowOf(detail).getNextStartedActivity().getStringExtra("goodsId"));
		detail.findViewById(R.id.order_txtpic_detail).performClick();
		assertEquals(ImageTextActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		detail.findViewById(R.id.order_btn_refund).performClick();
		Intent refund = next(detail, ApplyRefundActivity.class).getIntent();
		assertEquals("O1002", refund.getStringExtra("orderId"));
		// The refund screen gets the order's tickets as a parcelable list, so it can draw them
		// without asking again.
		ArrayList<OrderDetailData.OrderTicket> tickets = refund.getParcelableArrayListExtra("refundTicketlist");
		assertEquals(2, tickets.size());
	}

	@Test
	public void orderDetailOffersTheActionOfItsState() {
		OrderDetailActivity unpaid = detail("O1001");
		unpaid.findViewById(R.id.order_btn_payment).performClick();
		Intent pay = next(unpaid, PayOrderActivity.class).getIntent();
		assertEquals("201612010001", ((SubmitData) pay.getParcelableExtra("orderID")).getOrderNumber());
		assertEquals("40.00", pay.getStringExtra("mAllMoney"));
		assertEquals("2", pay.getStringExtra("mCount"));

		OrderDetailActivity consumed = detail("O1003");
		// A consumed order hides refund and offers the review button.
		assertEquals(View.GONE, consumed.findViewById(R.id.order_btn_refund).getVisibility());
		consumed.findViewById(R.id.order_btn_discuss).performClick();
		assertEquals("O1003", next(consumed, PublishedDiscussActivity.class).getIntent().getStringExtra("orderId"));

		// A total of "0" makes the order free: the notice shows and refund is hidden.
		server.db.find("orders", "orderId", "O1004").addProperty("totalPrice", "0");
		OrderDetailActivity free = detail("O1004");
		assertEquals(View.VISIBLE, free.findViewById(R.id.order_txt_shuoming).getVisibility());
		assertEquals(View.GONE, free.findViewById(R.id.order_btn_refund).getVisibility());
		// a reply without the total: not taken as free
		server.db.find("orders", "orderId", "O1004").remove("totalPrice");
		assertEquals(View.VISIBLE, detail("O1004").findViewById(R.id.order_btn_refund).getVisibility());

		// An id the server does not know ends in the no-data view.
		OrderDetailActivity unknown = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", "O9")).setup().get();
		waitFor("the refusal", () -> unknown.findViewById(R.id.loading_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void refundQuotesTheCheckedTicketsAndApplies() {
		login("U0001");
		ApplyRefundActivity apply = refund("O1002");
		assertEquals(List.of("买多了/买错了", "计划有变，没时间消费", "预约不上", "去过了，不太满意", "其他"),
				rows(apply.findViewById(R.id.refund_reason_list)));
		// Ticking a ticket asks the server for a quote, so its text is waited for.
		ticket(apply, 0).performClick();
		waitFor("the quote", () -> text(apply, R.id.apply_tv_jinge).equals("退款金额：45.00元  退还积分：0"));
		((ListView) apply.findViewById(R.id.refund_reason_list)).getChildAt(1).performClick();
		apply.findViewById(R.id.refund_btn_sure).performClick();
		next(apply, ApplySuccessActivity.class);

		// This test applies once, so the backdraws table holds only that application.
		JsonObject backdraw = server.db.table("backdraws").get(0);
		assertEquals("881200020001", Db.str(backdraw, "ticketNos"));
		assertEquals("计划有变，没时间消费", Db.str(backdraw, "reason"));
		assertEquals("45.00", Db.str(backdraw, "amount"));
		// Applying changes the ticket's and the order's states on the server; finishRefund later
		// moves both to "4".
		assertEquals("3", Db.str(server.db.find("tickets", "ticketNo", "881200020001"), "state"));
		assertEquals("2", Db.str(server.db.find("orders", "orderId", "O1002"), "state"));
	}

	@Test
	public void refundNeedsReasonAndTicketAndQuotesThePointsShare() {
		login("U0001");
		// With score 301 and one of two tickets ticked, the quote returns 150 points: half of 301
		// with the fraction dropped.
		server.db.find("orders", "orderId", "O1002").addProperty("score", "301");
		ApplyRefundActivity apply = refund("O1002");
		// The checks run in order: reason first, then ticket.
		apply.findViewById(R.id.refund_btn_sure).performClick();
		assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
		((ListView) apply.findViewById(R.id.refund_reason_list)).getChildAt(0).performClick();
		apply.findViewById(R.id.refund_btn_sure).performClick();
		assertEquals("请选择退款券号", ShadowToast.getTextOfLatestToast());
		ticket(apply, 1).performClick();
		waitFor("the quote", () -> text(apply, R.id.apply_tv_jinge).equals("退款金额：43.50元  退还积分：150"));
		ticket(apply, 1).performClick();
		// Asserted without waiting, so unticking the last ticket shows the zero quote on screen
		// without any request.
		assertEquals("退款金额：0元", text(apply, R.id.apply_tv_jinge));

		// a ticked row scrolled into another ticket's view shows that ticket unticked
		ticket(apply, 0).performClick();
		waitFor("the quote", () -> !text(apply, R.id.apply_tv_jinge).equals("退款金额：0元"));
		ListView tickets = apply.findViewById(R.id.refund_ticket_list);
		// Calls getView for position 1 with row 0's view as convertView, as the ListView does when
		// scrolling. The adapter must set the box from ticket 1's own state and not keep row 0's
		// tick.
		View recycled = tickets.getAdapter().getView(1, tickets.getChildAt(0), tickets);
		assertFalse(((CheckBox) recycled.findViewById(R.id.adapter_refund_ticket_sel)).isChecked());
	}

	@Test
	public void refundSuccessLeadsToTheOrdersOrBackToTheFirstTab() {
		login("U0001");
		// The controller is kept so main can be paused on tab 2 and resumed after the success
		// screen.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentTabHost tabs = main.get().findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		main.pause();
		ApplyRefundActivity apply = refund("O1002");
		ApplySuccessActivity success = Robolectric.buildActivity(ApplySuccessActivity.class).setup().get();
		assertEquals("退款成功", text(success, R.id.navigation_title));
		// Continue-buying finishes both the refund and success screens and marks a flag in
		// ComSharePce; main reads the flag on resume, goes to tab 0 and clears it.
		success.findViewById(R.id.refundsuccess_btn_continuebuy).performClick();
		assertTrue(apply.isFinishing() && success.isFinishing());
		main.resume();
		assertEquals(0, tabs.getCurrentTab());
		assertFalse(new ComSharePce(success).isRefundsuccess());

		ApplySuccessActivity again = Robolectric.buildActivity(ApplySuccessActivity.class).setup().get();
		// See-order finishes the success screen and opens MineOrderActivity instead.
		again.findViewById(R.id.refundsuccess_btn_seeorder).performClick();
		assertTrue(again.isFinishing());
		next(again, MineOrderActivity.class);
	}

	@Test
	public void refundListShowsTheRefundAndItsDetail() {
		login("U0001");
		// Ticket index 1 of O1002 is 881200020002, the number the row and detail show.
		applyRefund("O1002", 1);
		MineBackOrderActivity refunds = Robolectric.buildActivity(MineBackOrderActivity.class).setup().get();
		ListView all = list(refunds, 0);
		waitFor("the refunds", () -> rows(all).size() == 1);
		assertEquals(List.of("IMAX电影票|券号：881200020002|金额：￥45.00    处理中"), rows(all));

		row(all, "IMAX").performClick();
		BackOrderDetailActivity detail = next(refunds, BackOrderDetailActivity.class);
		// The application time is set by the server when it is applied, so only the text before it
		// is compared.
		waitFor("the detail", () -> text(detail, R.id.order_txt_info).startsWith("订单号：201612020002\n券号：881200020002\n退款金额：45.00\n退还积分：0\n申请时间："));
		assertEquals("退款详情", text(detail, R.id.navigation_title));
		assertEquals(List.of("881200020002|退款中"), rows(detail.findViewById(R.id.order_trick_listview)));
	}

	@Test
	public void finishedRefundMovesToTheDoneTab() {
		login("U0001");
		applyRefund("O1004", 0);
		// The refund is finished straight on the server's data, since no screen here does that.
		AfterSaleApi.finishRefund(server.db, Db.str(server.db.table("backdraws").get(0), "backdrawId"));
		assertEquals("4", Db.str(server.db.find("tickets", "ticketNo", "881200040001"), "state"));
		assertEquals("4", Db.str(server.db.find("orders", "orderId", "O1004"), "state"));

		MineBackOrderActivity refunds = Robolectric.buildActivity(MineBackOrderActivity.class).setup().get();
		// Once finished, the in-process tab (1) is empty and the refund is listed under tab 2.
		waitFor("no refund in process", () -> page(refunds, 1).findViewById(R.id.loading_nodata).getVisibility() == View.VISIBLE);
		((ViewGroup) refunds.findViewById(R.id.indicator_tabs)).getChildAt(2).performClick();
		ListView done = list(refunds, 2);
		waitFor("the done refund", () -> rows(done).size() == 1);
		assertEquals(List.of("经典牛肉汉堡套餐|券号：881200040001|金额：￥19.90    已完成"), rows(done));
		row(done, "汉堡").findViewById(R.id.adapter_backorder_item_pic).performClick();
		assertNull(shadowOf(refunds).getNextStartedActivity());
	}

	@Test
	public void reviewWithAPhotoShowsInTheGoodsComments() throws IOException {
		login("U0001");
		PublishedDiscussActivity review = review();
		GridView photos = addPhoto(review);
		// One photo gives two cells: the photo and the add cell.
		assertEquals(2, photos.getAdapter().getCount());
		((RatingBar) review.findViewById(R.id.publish_rtb_fenshu)).setRating(4);
		((CheckBox) review.findViewById(R.id.publish_cb_niming)).setChecked(true);
		((EditText) review.findViewById(R.id.publish_et_content)).setText("小笼包皮薄汁多，值得再来。");
		review.findViewById(R.id.activity_selectimg_send).performClick();
		waitFor("the review", review::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		JsonObject comment = server.db.where("comments", "goodsId", "G003").get(0);
		assertEquals("小笼包皮薄汁多，值得再来。", Db.str(comment, "content"));
		assertEquals("4", Db.str(comment, "totalScore"));
		// Ticking the anonymous box stores isOpen as "0".
		assertEquals("0", Db.str(comment, "isOpen"));
		String picture = comment.getAsJsonArray("commentPicture").get(0).getAsJsonObject().get("image").getAsString();
		// The stored picture is a URL; fetching it gives back the uploaded bytes 7, 8, 9.
		try (InputStream in = new URL(picture).openStream()) {
			assertEquals(List.of((byte) 7, (byte) 8, (byte) 9), toList(in.readAllBytes()));
		}
		// A finished review moves O1003 to state "99", which the next test relies on when it
		// refuses a second review.
		assertEquals("99", Db.str(server.db.find("orders", "orderId", "O1003"), "state"));
	}

	@Test
	public void reviewNeedsTenCharactersAndIsTakenOnce() throws IOException {
		login("U0001");
		PublishedDiscussActivity review = review();
		EditText content = review.findViewById(R.id.publish_et_content);
		// Nine characters padded by spaces to 11: the refusal shows that the length is counted
		// after trimming.
		content.setText(" 九个字九个字九个字 ");
		review.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("评价至少10个字", ShadowToast.getTextOfLatestToast());
		GridView photos = addPhoto(review);
		// The long-click listener is called directly with cell 0, the photo, which raises the
		// delete dialog.
		photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除此图片", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the photo removed", () -> photos.getAdapter().getCount() == 1);
		// Exactly ten characters pass the length check.
		content.setText("十个字十个字十个字十");
		review.findViewById(R.id.activity_selectimg_send).performClick();
		waitFor("the review", review::isFinishing);
		assertEquals(0, server.db.where("comments", "goodsId", "G003").get(0).getAsJsonArray("commentPicture").size());

		// A second review of O1003 is refused by the server; the screen stays open.
		PublishedDiscussActivity again = review();
		((EditText) again.findViewById(R.id.publish_et_content)).setText("十个字十个字十个字十");
		again.findViewById(R.id.activity_selectimg_send).performClick();
		waitFor("the refusal", () -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void reviewKeepsItsPhotosWhenRecreatedWhileTheCameraIsUp() throws IOException {
		login("U0001");
		ActivityController<PublishedDiscussActivity> controller = Robolectric.buildActivity(PublishedDiscussActivity.class,
				new Intent().putExtra("goodsId", "G003").putExtra("orderId", "O1003")).setup();
		GridView photos = addPhoto(controller.get());
		// With one photo added, cell 1 is the add cell, and tapping it opens the photo-source
		// popup.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		// the camera's file:// output is sent as it is: Robolectric has no media provider to scan it for target 22
		ApplicationInfo app = controller.get().getApplicationInfo();
		app.targetSdkVersion = 30;
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		app.targetSdkVersion = 22;
		// EXTRA_OUTPUT names the file the camera would write; writing bytes there stands in for
		// the shot.
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(shot.getPath()).toPath(), new byte[] { 4, 5, 6 });

		// recreate destroys and rebuilds the activity. The earlier photo and the pending output
		// file must survive through saved state for the result to add the second picture.
		PublishedDiscussActivity review = controller.recreate().get();
		shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) review.findViewById(R.id.publish_et_content)).setText("小笼包皮薄汁多，值得再来。");
		review.findViewById(R.id.activity_selectimg_send).performClick();
		waitFor("the review", review::isFinishing);
		assertEquals(2, server.db.where("comments", "goodsId", "G003").get(0).getAsJsonArray("commentPicture").size());
	}

	private PublishedDiscussActivity review() {
		return Robolectric.buildActivity(PublishedDiscussActivity.class,
				new Intent().putExtra("goodsId", "G003").putExtra("orderId", "O1003")).setup().get();
	}

	/** Picks a photo of bytes 7, 8, 9 from the gallery, as the add cell offers. */
	private static GridView addPhoto(PublishedDiscussActivity review) throws IOException {
		GridView photos = review.findViewById(R.id.discuss_gv_pic);
		// With no photos, cell 0 is the add cell; its tap opens a popup window whose gallery entry
		// starts a pick for result.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 7, 8, 9 });
		// Answers the pending gallery request with a file Uri of the temp photo.
		shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		return photos;
	}

	private OrderDetailActivity detail(String orderId) {
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", orderId)).setup().get();
		// The info text stays empty until the order's answer is drawn.
		waitFor("the order", () -> text(detail, R.id.order_txt_info).length() > 0);
		return detail;
	}

	private ApplyRefundActivity refund(String orderId) {
		OrderDetailActivity detail = detail(orderId);
		detail.findViewById(R.id.order_btn_refund).performClick();
		return next(detail, ApplyRefundActivity.class);
	}

	/** Applies for the refund of one ticket of the order through its screens. */
	private void applyRefund(String orderId, int ticket) {
		ApplyRefundActivity apply = refund(orderId);
		ticket(apply, ticket).performClick();
		// The quote's text names the points returned only once the server has answered.
		waitFor("the quote", () -> text(apply, R.id.apply_tv_jinge).contains("退还积分"));
		((ListView) apply.findViewById(R.id.refund_reason_list)).getChildAt(4).performClick();
		apply.findViewById(R.id.refund_btn_sure).performClick();
		next(apply, ApplySuccessActivity.class);
	}

	private static CheckBox ticket(Activity apply, int position) {
		// Only on-screen rows have children, so position counts from the first visible row.
		return ((ListView) apply.findViewById(R.id.refund_ticket_list)).getChildAt(position)
				.findViewById(R.id.adapter_refund_ticket_sel);
	}

	/** The page of a tab of MineOrderActivity / MineBackOrderActivity. */
	private static View page(FragmentActivity activity, int tab) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page not
		// yet created gives null and the call throws.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.indicator_pager + ":" + tab).getView();
	}

	private static ListView list(FragmentActivity activity, int tab) {
		return ((PullToRefreshListView) page(activity, tab).findViewById(R.id.fragment_order_listview)).getRefreshableView();
	}

	/** The visible texts of each row on screen, joined by "|" (header and footer rows left out). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The child index plus the first visible position gives the adapter position, which is
			// used to leave out header and footer rows.
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
				rows.add(String.join("|", texts(list.getChildAt(i))));
			}
		}
		return rows;
	}

	/** The number of rows the list holds, on screen or not. */
	private static int count(ListView list) {
		// Counts through the adapter, so rows scrolled off screen are included.
		return adapter(list).getCount();
	}

	private static View row(ListView list, String text) {
		// Only on-screen children are searched, and there is no bound. A text that is on no row
		// only stops once getChildAt runs past the last child.
		for (int i = 0;; i++) {
			if (String.join("|", texts(list.getChildAt(i))).contains(text)) {
				return list.getChildAt(i);
			}
		}
	}

	/**
	 * Boxed into a List so assertEquals compares contents; arrays would be compared by reference.
	 */
	private static List<Byte> toList(byte[] bytes) {
		List<Byte> list = new ArrayList<Byte>();
		for (byte b : bytes) {
			list.add(b);
		}
		return list;
	}
}
