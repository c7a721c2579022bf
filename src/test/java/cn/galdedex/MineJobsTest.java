/*
 * Drives the "mine" screens end to end under Robolectric, against the server held in the inherited
 * server field. Each test logs a seed user in, builds an activity and waits for its asynchronous
 * load. It then checks the rows the screen shows and, where the action writes, the server's
 * tables. Where a parent must reload after a child screen finishes, the child's intent is peeked
 * before next() builds the child, so the same intent can be handed back with receiveResult. The
 * toast helpers reset ShadowToast before acting, so waiting on the latest toast waits on that
 * action's own answer.
 */
package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.EncodingHandler;
import cn.galdedex.server.Db;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.activity.GiftCardAddActivity;
import cn.galdedex.view.activity.GoodsDetailActivity;
import cn.galdedex.view.activity.IntegralActivity;
import cn.galdedex.view.activity.IntegralRecordActivity;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.MineFavoriteActivity;
import cn.galdedex.view.activity.MineGiftCardActivity;
import cn.galdedex.view.activity.MineRedPaperActivity;
import cn.galdedex.view.activity.MineSallTicketActivity;
import cn.galdedex.view.activity.MineTicketsActivity;
import cn.galdedex.view.activity.MineTicketsDetailActivity;
import cn.galdedex.view.activity.MineVipCardActivity;
import cn.galdedex.view.activity.MineWzCardActivity;
import cn.galdedex.view.activity.OrderDetailActivity;
import cn.galdedex.view.activity.RecommendGoodsActivity;
import cn.galdedex.view.activity.ResetPassActivity;
import cn.galdedex.view.activity.VipCardBandingActivity;
import cn.galdedex.view.activity.VipCardBillActivity;
import cn.galdedex.view.activity.VipCardInfoActivity;
import cn.galdedex.view.activity.WebKitActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J45-J52: tickets, member and gift cards, red envelopes, coupons, points, favourites, recommendations. */
public class MineJobsTest extends ServerTestCase {

	/**
	 * The card password these tests send for the seed cards; the wrong-password case sends a
	 * different value.
	 */
	private static final String PASS = "888888";
	/**
	 * A seed member card that no user has bound, so binding it succeeds; tests that need it bound
	 * set its userId directly in the server's row.
	 */
	private static final String FREE_MEMBER_CARD = "6200000000000001";

	@Test
	public void ticketsGroupUnusedTicketsByGoodsAndEachShowsItsQrCode() throws Exception {
		login("U0001");
		MineTicketsActivity tickets = Robolectric.buildActivity(MineTicketsActivity.class).setup().get();
		ListView list = listOf(tickets, R.id.minewuzhouquan_listview);
		// the used ticket of G003 stays out
		assertEquals(Arrays.asList("IMAX电影票 共 2 张 有效期：2027-02-28", "经典牛肉汉堡套餐 共 1 张 有效期：2027-01-31"),
				rows(list));

		// Positions given to performItemClick count header rows, so adding getHeaderViewsCount()
		// picks the first group, the two IMAX tickets, and the detail screen lists that group's
		// codes.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		MineTicketsDetailActivity detail = next(tickets, MineTicketsDetailActivity.class);
		ListView codes = listOf(detail, R.id.minewuzhouquan_listview);
		assertEquals(Arrays.asList("IMAX电影票 券号：881200020001 有效期：2027-02-28",
				"IMAX电影票 券号：881200020002 有效期：2027-02-28"), rows(codes));
		ImageView qr = (ImageView) row(codes, 1).findViewById(R.id.ticketdetail_item_pic);
		// The expected QR code is built the same way, 200 dp converted to pixels for this screen,
		// and compared pixel by pixel with sameAs.
		Bitmap expected = EncodingHandler.createQRCode("881200020002", Common.dip2px(detail, 200));
		assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().sameAs(expected));

		// Clicking the second code opens the order that ticket belongs to.
		codes.performItemClick(null, codes.getHeaderViewsCount() + 1, 0);
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("O1002", order.getStringExtra("orderId"));
	}

	@Test
	public void ticketListsOfAUserWithoutTicketsAndOfNoUser() {
		login("U0002");
		MineTicketsActivity empty = Robolectric.buildActivity(MineTicketsActivity.class).setup().get();
		waitFor("no data", () -> shown(empty, R.id.loading_nodata));

		// An ID written straight into preferences, which the server does not know, is refused:
		// failure state plus the log-in toast.
		new ComSharePce(RuntimeEnvironment.getApplication()).setUserID("U9999");
		MineTicketsActivity stranger = Robolectric.buildActivity(MineTicketsActivity.class).setup().get();
		waitFor("the refusal", () -> shown(stranger, R.id.loading_fail));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberCardIsBoundFromTheCardsHubAndShown() {
		login("U0001");
		MineWzCardActivity hub = Robolectric.buildActivity(MineWzCardActivity.class).setup().get();
		hub.findViewById(R.id.mine_huiyuanka).performClick();
		MineVipCardActivity vip = next(hub, MineVipCardActivity.class);
		// U0001 starts with no member card, so the screen shows the bind form rather than card
		// data.
		waitFor("the bind form", () -> shown(vip, R.id.wuzhoucard_ly_bangding));

		vip.findViewById(R.id.wuzhoucard_btn_banding).performClick();
		// Peeked rather than taken, so the same request can be answered with receiveResult once
		// the bind screen has finished.
		Intent request = shadowOf(vip).peekNextStartedActivity();
		VipCardBandingActivity bind = next(vip, VipCardBandingActivity.class);
		type(bind, R.id.wuzhoucard_edt_no, FREE_MEMBER_CARD);
		type(bind, R.id.wuzhoucard_edt_pass, PASS);
		click(bind, "绑定");
		waitFor("the binding", bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The bind is checked on the server as well: the card row now carries the user's ID.
		assertEquals("U0001", Db.str(card(FREE_MEMBER_CARD), "userId"));

		// Returning RESULT_OK to the card screen makes it load again and switch from the form to
		// the card data.
		shadowOf(vip).receiveResult(request, Activity.RESULT_OK, null);
		waitFor("the card", () -> shown(vip, R.id.wuzhoucard_ly_data));
		// The sixteen-digit number is masked: the first five and last five digits are kept, with
		// six asterisks between them.
		assertEquals("62000******00001", text(vip, R.id.wuzhou_no));
		assertEquals("账号余额： 300.00元", text(vip, R.id.wuzhou_jine));
	}

	@Test
	public void bindingChecksInputAndTheServerRefusesWrongCards() {
		login("U0001");
		VipCardBandingActivity bind = Robolectric.buildActivity(VipCardBandingActivity.class).setup().get();
		// The two empty-field answers come from the screen itself, before any request; the next
		// three come from the server.
		assertEquals("请输入账号", bindWith(bind, "", ""));
		assertEquals("请输入密码", bindWith(bind, FREE_MEMBER_CARD, ""));
		assertEquals("卡密码错误", bindWith(bind, FREE_MEMBER_CARD, "123456"));
		assertEquals("该卡已被其他用户绑定", bindWith(bind, "6200000000000002", PASS));
		// A gift-card number is not a member card, hence the not-found answer.
		assertEquals("会员卡号不存在", bindWith(bind, "6300000000000002", PASS));

		// The rows are live, so editing them changes the server's next answer: U0001 now holds a
		// card and 6200000000000002 is free, so the bind is refused because a user may hold only
		// one member card, and the free card stays unbound.
		card(FREE_MEMBER_CARD).addProperty("userId", "U0001");
		card("6200000000000002").addProperty("userId", "");
		assertEquals("您已绑定会员卡，请先解绑", bindWith(bind, "6200000000000002", PASS));
		assertEquals("", Db.str(card("6200000000000002"), "userId"));

		bind.findViewById(R.id.wuzhoucard_how_get).performClick();
		Intent help = shadowOf(bind).getNextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://interface.test.cardservice.example/help/wuzhouCardDes.html", help.getStringExtra("url"));
	}

	@Test
	public void memberCardDetailUnbinds() {
		login("U0002");
		MineVipCardActivity vip = Robolectric.buildActivity(MineVipCardActivity.class).setup().get();
		waitFor("the card", () -> shown(vip, R.id.wuzhoucard_ly_data));

		// U0002's seed card is 6200000000000002, so the data layout shows at once and its row
		// opens the detail screen.
		vip.findViewById(R.id.wuzhoucard_lyre_data).performClick();
		Intent request = shadowOf(vip).peekNextStartedActivity();
		VipCardInfoActivity info = next(vip, VipCardInfoActivity.class);
		assertEquals("会员卡详情", text(info, R.id.navigation_title));
		assertEquals("卡号：62000******00002", text(info, R.id.wuzhoucard_txt_no));
		assertEquals("售卡地点：崇安寺服务台", text(info, R.id.wuzhoucard_txt_shoucarloc));
		click(info, "解绑");
		waitFor("the unbinding", info::isFinishing);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", Db.str(card("6200000000000002"), "userId"));

		// With the card unbound, the card screen reloads into the bind form.
		shadowOf(vip).receiveResult(request, Activity.RESULT_OK, null);
		waitFor("the bind form", () -> shown(vip, R.id.wuzhoucard_ly_bangding));
	}

	@Test
	public void memberCardBillsPageByTwenty() throws Exception {
		login("U0001");
		// Bound directly in the data so U0001 has a card whose 26 bill records split into pages of
		// 20 and 6.
		card(FREE_MEMBER_CARD).addProperty("userId", "U0001");
		MineVipCardActivity vip = Robolectric.buildActivity(MineVipCardActivity.class).setup().get();
		waitFor("the card", () -> shown(vip, R.id.wuzhoucard_ly_data));
		vip.findViewById(R.id.wuzhou_txt_xiaofei_jilv).performClick();
		VipCardBillActivity bills = next(vip, VipCardBillActivity.class);

		PullToRefreshListView pull = (PullToRefreshListView) bills.findViewById(R.id.recordsconsumption_listview);
		// The adapter is null until the first answer arrives, hence the null check before
		// counting.
		waitFor("the first page", () -> adapter(pull.getRefreshableView()) != null
				&& adapter(pull.getRefreshableView()).getCount() == 20);
		assertEquals("消费 8.00元 2016-09-05 12:24:00 成功 M001", rows(pull.getRefreshableView()).get(0));
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		// Loading the next page adds the last 6 rows, 20 + 6 = 26, and the mode drops to
		// PULL_FROM_START because no further page remains.
		pull(pull, true);
		waitFor("the last page", () -> adapter(pull.getRefreshableView()).getCount() == 26);
		assertEquals("充值 500.00元 2016-01-01 10:00:00 成功 M001", rows(pull.getRefreshableView()).get(25));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

		// The card screen was created before offline(), so it can still open the bill screen; the
		// new bill screen cannot reach the server and shows the failure state.
		offline();
		vip.findViewById(R.id.wuzhou_txt_xiaofei_jilv).performClick();
		VipCardBillActivity failed = next(vip, VipCardBillActivity.class);
		waitFor("the failure", () -> shown(failed, R.id.loading_fail));
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberCardPasswordChangesOnlyWithTheCurrentOne() {
		login("U0002");
		MineVipCardActivity vip = Robolectric.buildActivity(MineVipCardActivity.class).setup().get();
		waitFor("the card", () -> shown(vip, R.id.wuzhoucard_ly_data));
		vip.findViewById(R.id.wuzhou_txt_xiugai_pass).performClick();
		ResetPassActivity reset = next(vip, ResetPassActivity.class);

		type(reset, R.id.resetpassword_et_currentpsw, "111111");
		type(reset, R.id.resetpassword_et_newpass1, "666666");
		type(reset, R.id.resetpassword_et_newpass2, "666667");
		// The mismatch between the two new passwords is refused before the current password is
		// looked at.
		assertEquals("密码和确认密码不一致,请重新输入密码！", submit(reset));
		type(reset, R.id.resetpassword_et_newpass2, "666666");
		// With matching new passwords the server then rejects the wrong current one.
		assertEquals("原密码错误", submit(reset));

		type(reset, R.id.resetpassword_et_currentpsw, PASS);
		assertEquals("修改成功", submit(reset));
		assertTrue(reset.isFinishing());
		// The server stores the new password in the form Common.encryptToDES gives, so the
		// expected value is computed with the same helper.
		assertEquals(Common.encryptToDES("666666"), Db.str(card("6200000000000002"), "passWord"));
	}

	@Test
	public void giftCardsAreListedAddedAndOpened() {
		login("U0001");
		MineWzCardActivity hub = Robolectric.buildActivity(MineWzCardActivity.class).setup().get();
		hub.findViewById(R.id.mine_lipinka).performClick();
		MineGiftCardActivity gifts = next(hub, MineGiftCardActivity.class);
		ListView list = listOf(gifts, R.id.gift_listview);
		// U0001's one gift card, masked like member cards, followed by its balance.
		assertEquals(Arrays.asList("63000******00001 卡内余额：100.00"), rows(list));

		gifts.findViewById(R.id.navigation_tv_right).performClick();
		Intent add = shadowOf(gifts).peekNextStartedActivity();
		GiftCardAddActivity adding = next(gifts, GiftCardAddActivity.class);
		type(adding, R.id.wuzhoucard_edt_no, "6300000000000002");
		type(adding, R.id.wuzhoucard_edt_pass, PASS);
		click(adding, "添加");
		waitFor("the binding", adding::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		shadowOf(gifts).receiveResult(add, Activity.RESULT_OK, null);
		// The count leaves out header and footer views and waits until the reload shows the second
		// card.
		waitFor("the new card", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertEquals("63000******00002 卡内余额：200.00", rows(list).get(1));

		// Offset 1 after the headers is the newly added card at index 1.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		VipCardInfoActivity info = next(gifts, VipCardInfoActivity.class);
		// unbinding there is the member card's (memberCardDetailUnbinds)
		assertEquals("礼品卡详情", text(info, R.id.navigation_title));
		// The gift card opens the same info screen as member cards, titled and filled for the gift
		// card.
		assertEquals("账号余额：200.00元", text(info, R.id.wuzhoucard_txt_yue));
	}

	@Test
	public void giftCardRulesNoDataAndRefusals() {
		login("U0002");
		MineGiftCardActivity gifts = Robolectric.buildActivity(MineGiftCardActivity.class).setup().get();
		waitFor("no data", () -> shown(gifts, R.id.loading_nodata));

		GiftCardAddActivity adding = Robolectric.buildActivity(GiftCardAddActivity.class).setup().get();
		// The first two refusals are local checks on empty fields.
		click(adding, "添加");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(adding, R.id.wuzhoucard_edt_no, "6300000000000001");
		click(adding, "添加");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(adding, R.id.wuzhoucard_edt_pass, PASS);
		// 6300000000000001 is U0001's gift card, so U0002 is refused.
		click(adding, "添加");
		waitFor("the refusal", () -> "该卡已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
		// A member-card number is not a gift card.
		type(adding, R.id.wuzhoucard_edt_no, FREE_MEMBER_CARD);
		click(adding, "添加");
		waitFor("the refusal", () -> "礼品卡号不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void redEnvelopesOpenFromTheMineTabWithTheTotal() {
		login("U0001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The profile loads asynchronously, so the test waits until the red-envelope line shows
		// the total.
		waitFor("the profile", () -> "红包：5.00元".equals(text(main, R.id.mine_tv_redpaper)));

		main.findViewById(R.id.mine_redpaper).performClick();
		MineRedPaperActivity red = next(main, MineRedPaperActivity.class);
		ListView list = ((PullToRefreshListView) red.findViewById(R.id.mineredpaper_listview)).getRefreshableView();
		// The total is shown at once; the two entries, −5.00 and +10.00, add up to the same 5.00.
		assertEquals("红包\n5.00", text(red, R.id.redpaper_total));
		waitFor("the envelopes", () -> rows(list).size() == 2);
		assertEquals(Arrays.asList("-5.00 下单使用 日期：2016-07-01", "+10.00 新用户红包 日期：2016-06-01"), rows(list));

		red.findViewById(R.id.redpaper_notice).performClick();
		Intent help = shadowOf(red).getNextStartedActivity();
		assertEquals("红包说明", help.getStringExtra("title"));
		assertEquals("http://interface.test.app.example/help/redEnvelopeDes.html", help.getStringExtra("url"));
	}

	@Test
	public void couponsShowTheDataOrTheNoDataState() {
		login("U0001");
		MineSallTicketActivity coupons = Robolectric.buildActivity(MineSallTicketActivity.class).setup().get();
		// U0001 has coupons, so the list itself becomes visible; U0002 has none and gets the empty
		// state.
		waitFor("the data state", () -> shown(coupons, R.id.minesallticket_listview));

		login("U0002");
		MineSallTicketActivity none = Robolectric.buildActivity(MineSallTicketActivity.class).setup().get();
		waitFor("no data", () -> shown(none, R.id.loading_nodata));
	}

	@Test
	public void pointsShowTheScoreAndTheRecordPagesByTwenty() throws Exception {
		login("U0001");
		// The score is written to preferences before the screen is built and shown without a wait,
		// so it is read from there rather than from the server.
		new ComSharePce(RuntimeEnvironment.getApplication()).setUserIntegral("500");
		IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		assertEquals("500", text(points, R.id.integral_nowscore));
		points.findViewById(R.id.integral_rl_explain).performClick();
		assertEquals("http://api.example/help/memberScore.html",
				shadowOf(points).getNextStartedActivity().getStringExtra("url"));

		points.findViewById(R.id.integral_rl_record).performClick();
		IntegralRecordActivity record = next(points, IntegralRecordActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) record.findViewById(R.id.integralrecord_listview);
		// Points records page like the bills: 20 rows first, 26 after the next page, with the same
		// mode changes.
		waitFor("the first page", () -> rows(pull.getRefreshableView()).size() == 20);
		assertEquals("+400 消费积分 日期：2016-12-02", rows(pull.getRefreshableView()).get(0));
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		pull(pull, true);
		waitFor("the last page", () -> rows(pull.getRefreshableView()).size() == 26);
		assertEquals("+100 注册赠送 日期：2015-06-01", rows(pull.getRefreshableView()).get(25));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
	}

	@Test
	public void favouritesPageByTwentyFollowTheStoreAndEnd() throws Exception {
		login("U0001");
		MineFavoriteActivity favourites = Robolectric.buildActivity(MineFavoriteActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) favourites.findViewById(R.id.minefavorite_listview);
		ListView list = listOf(favourites, R.id.minefavorite_listview);
		assertEquals(Arrays.asList("茶馆下午茶 【清名桥】一壶茶配四样茶点 58.00元 88.00元 预付10.00元"), rows(list));

		// Adds 21 copies of G009 as goods F2 to F22, each stored as a type "1" favourite of U0001,
		// so U0001 has 22 favourites in all.
		for (int i = 2; i <= 22; i++) {
			JsonObject goods = server.db.find("goods", "goodsId", "G009").deepCopy();
			goods.addProperty("goodsId", "F" + i);
			server.db.table("goods").add(goods);
			JsonObject store = new JsonObject();
			store.addProperty("userId", "U0001");
			store.addProperty("goodsId", "F" + i);
			store.addProperty("type", "1");
			server.db.table("stores").add(store);
		}
		// Reloading from the start brings the first 20 favourites newest first, F22 at the top;
		// the adapter's items are goodsIds.
		pull(pull, false);
		waitFor("the new favourites", () -> rows(list).size() == 20);
		assertEquals("F22", adapter(list).getItem(0));

		pull(pull, true);
		// The second page holds the remaining two: F2 at index 20 and the seed favourite at index
		// 21.
		waitFor("the second page", () -> rows(list).size() == 22);
		assertEquals("F2", adapter(list).getItem(20));
		// A third request finds nothing more: the end toast shows and loading from the end is
		// switched off.
		pull(pull, true);
		waitFor("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

		// Row 21 is the seed favourite, whose goodsId is G002.
		list.performItemClick(null, list.getHeaderViewsCount() + 21, 0);
		Intent goods = shadowOf(favourites).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("G002", goods.getStringExtra("goodsId"));

		// U0002 has no favourites, so the screen shows the empty state.
		login("U0002");
		MineFavoriteActivity none = Robolectric.buildActivity(MineFavoriteActivity.class).setup().get();
		waitFor("no data", () -> shown(none, R.id.loading_nodata));
	}

	@Test
	public void recommendationsPutTheUsersCategoriesFirstNearestFirst() {
		login("U0001");
		// A location saved under "latLng" before the screen starts; the nearest-first ordering
		// depends on it.
		new SaveObjectTools(RuntimeEnvironment.getApplication()).saveData("120.3050,31.5620", "latLng");
		RecommendGoodsActivity recommend = Robolectric.buildActivity(RecommendGoodsActivity.class).setup().get();
		ListView list = listOf(recommend, R.id.minewuzhouquan_listview);
		List<String> ids = new ArrayList<String>();
		// Reads the adapter's goodsId items rather than row texts, so the order can be compared by
		// ID.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ids.add((String) adapter(list).getItem(i));
		}
		// ordered from: hotpot, snacks, cinema; G010 is off the shelf
		assertEquals(Arrays.asList("G001", "G003", "G004", "G008", "G011", "G002", "G007", "G005", "G006", "G009"), ids);
	}

	// ---- helpers

	/** Screens created from now on reach no server: their proxy port is a closed one. */
	private static void offline() throws IOException {
		// Port 0 lets the system pick a free port, and try-with-resources closes the socket again,
		// so the port written to http.proxyPort has nothing listening and connections through it
		// fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
	}

	/**
	 * Returns the server's own row, so addProperty on it changes what the server answers next.
	 */
	private JsonObject card(String cardNo) {
		return server.db.find("cards", "cardNo", cardNo);
	}

	private static String bindWith(VipCardBandingActivity bind, String cardNo, String pass) {
		type(bind, R.id.wuzhoucard_edt_no, cardNo);
		type(bind, R.id.wuzhoucard_edt_pass, pass);
		// Reset first so the wait below ends on the toast this click raises, not one left from an
		// earlier call; local checks toast at once and server answers arrive later, and either
		// ends the same wait.
		ShadowToast.reset();
		click(bind, "绑定");
		waitFor("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String submit(ResetPassActivity reset) {
		// Same reset-then-wait pattern as bindWith, returning whichever toast the submit produced
		// first.
		ShadowToast.reset();
		reset.findViewById(R.id.resetpassword_btn_submit).performClick();
		waitFor("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the button with this text (the layouts wire these with android:onClick). */
	private static void click(Activity activity, String label) {
		// FIND_VIEWS_WITH_TEXT gathers views whose text contains the label, ignoring case; only
		// the first Button among them is clicked, so a plain TextView with the same words is
		// passed over, and no Button at all ends in an AssertionError.
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof android.widget.Button) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** The list of a pull-to-refresh list view, once its first answer has filled it. */
	private static ListView listOf(Activity activity, int id) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// Waits for at least one row, so this suits only lists that get data; empty results are
		// checked through loading_nodata instead.
		waitFor("the list", () -> shown(activity, id) && !rows(list).isEmpty());
		return list;
	}

	/** Each row's texts, joined by blanks. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// The adapter is checked on every turn, giving an empty list while none is set; trim
		// removes the blanks left by empty texts at either end.
		for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
			rows.add(String.join(" ", texts(row(list, i))).trim());
		}
		return rows;
	}
}
