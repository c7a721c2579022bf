/*
 * Robolectric tests that drive the mall's activity screens against the in-process server of
 * ServerTestCase. Each case first edits rows in `server.db` to set the activity's start time,
 * amounts, comments or page sizes. It then opens a screen with the same extras the activity grid
 * passes, waits until the loading view goes away, and checks view texts and the Intents that taps
 * start. Countdown ticks and redraws come from idling or advancing the paused main looper by hand,
 * so timing is deterministic. The goods lists live inside a PullToRefreshListView, so every row
 * helper and `pullUp` go through its inner ListView and count its header rows.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.activity.HuoDongGoodsActivity;
import cn.galdedex.view.activity.HuoDongHanbaoActivity;
import cn.galdedex.view.activity.HuoDongNaichaActivity;
import cn.galdedex.view.activity.HuoDongOrderActivity;
import cn.galdedex.view.activity.ImageTextActivity;
import cn.galdedex.view.activity.LoginActivity;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.MerchantDetailActivity;
import cn.galdedex.view.activity.MoreDiscussActivity;
import cn.galdedex.view.activity.PhotoViewReadActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J06, J08-J10: the mall's activities, their goods lists and the activity goods detail. */
public class ActivityJobsTest extends ServerTestCase {

	/** The extras CircleFragment's activity grid passes. */
	private static <T extends Activity> T open(Class<T> screen, String title, String tag, String huodongId, int limit) {
		// All four grid extras are set; "back" is never put here, so screens opened this way see
		// it absent, unlike the splash path tested further down.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title)
				.putExtra("tag", tag).putExtra("huodongId", huodongId).putExtra("limit", limit);
		// setup() runs create, start, resume and visible, so the screen is laid out and has sent
		// its first request before this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Whether the view's own visibility is VISIBLE, whatever its parents' (unlike shown). */
	private static boolean visible(Activity activity, int id) {
		// A missing id makes findViewById return null and the call throws, so a wrong id fails the
		// test instead of reading as hidden.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void waitLoaded(Activity activity) {
		// The loading view leaving VISIBLE is taken as the sign that the first answer has been
		// drawn, whether it holds data, no data or a failure.
		waitFor("the answer", () -> !visible(activity, R.id.loading_view));
	}

	private static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the Intent it returns, so each tap's start can be read
		// once; a second read, or a tap that started nothing, gives null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Compared by class name because a started Intent carries only a ComponentName, not the
		// Class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A goods row of a list screen, as its adapter draws it. */
	private static View row(Activity activity, int position) {
		// The PullToRefreshListView only wraps the ListView that holds the adapter's rows, so rows
		// are read from the refreshable view.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.huodonggoods_listview)).getRefreshableView();
		return row(list, position);
	}

	private static void tapRow(Activity activity, int position) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.huodonggoods_listview)).getRefreshableView();
		// Item positions in a ListView include header rows, so goods position 0 comes after the
		// headers; without the offset the tap would land on a header.
		int at = list.getHeaderViewsCount() + position;
		// No row view is passed: the screen's item listener gets only the position and an id equal
		// to it.
		list.performItemClick(null, at, at);
	}

	private static void assertOrderExtras(Intent order, String goodsId, String huodongId, String tag, String name,
			int limit, String price) {
		assertEquals(goodsId, order.getStringExtra("goodsId"));
		assertEquals(huodongId, order.getStringExtra("huodongId"));
		assertEquals(tag, order.getStringExtra("huodongTag"));
		assertEquals(name, order.getStringExtra("goodsName"));
		assertEquals(limit, order.getIntExtra("limit", -1));
		// The price is checked inside the Serializable Goodsinfo stored under "info", not in a
		// string extra; another type under that key fails the cast.
		assertEquals(price, ((GoodsDetailData.Goodsinfo) order.getSerializableExtra("info")).getMemberPrice());
	}

	@Test
	public void j06_gridTapOpensTheScreenOfTheActivityTag() {
		// The grid is filled from the server's answer, so its adapter is null or short until that
		// arrives; the wait needs all three activities.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.circle_activity_list);
		waitFor("the activity grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		// Array index matches grid position: position 0 opens HuoDongHanbaoActivity, 1
		// HuoDongNaichaActivity, 2 HuoDongGoodsActivity, and the extras rows below line up the
		// same way.
		Class<?>[] screens = { HuoDongHanbaoActivity.class, HuoDongNaichaActivity.class, HuoDongGoodsActivity.class };
		String[][] extras = { { "汉堡狂欢节", "hamburg_002", "HD001" }, { "奶茶限时抢", "milky_tea_001", "HD002" },
				{ "周末欢唱周", "weekend_003", "HD003" } };
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, i);
			Intent intent = started(main, screens[i]);
			assertEquals(extras[i][0], intent.getStringExtra("title"));
			assertEquals(extras[i][1], intent.getStringExtra("tag"));
			assertEquals(extras[i][2], intent.getStringExtra("huodongId"));
			// Expected limits by position: 0 gives 2, 1 gives 1, 2 gives 3. These are the same
			// limits the later tests pass to open() for each activity.
			assertEquals(i == 0 ? 2 : i == 1 ? 1 : 3, intent.getIntExtra("limit", -1));
			// The grid never sets "back", unlike the splash-style Intent in
			// listsPageByTwentyShowNoDataAndRefuseUnknownActivities.
			assertFalse(intent.hasExtra("back"));
		}
	}

	@Test
	public void j08_milkTeaCountsDownToItsStartThenSells() {
		login("U0001");
		// addProperty replaces the existing value on the stored row, so the server answers that
		// HD002 starts 90 seconds from now.
		server.db.find("activities", "id", "HD002").addProperty("startsInSeconds", 90);
		HuoDongNaichaActivity tea = open(HuoDongNaichaActivity.class, "奶茶限时抢", "milky_tea_001", "HD002", 1);
		waitLoaded(tea);
		// One idle lets the countdown's first tick draw before its digits are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当日还剩：160份", text(tea, R.id.huodong_amount));
		assertTrue(visible(tea, R.id.activity_run));
		assertEquals("即将开始", text(tea, R.id.sales_timer_lab));
		// 90 s from the server's start: 0 days 00:01:2x
		assertEquals("0", text(tea, R.id.sales_timer_d));
		assertEquals("00", text(tea, R.id.sales_timer_h));
		assertEquals("01", text(tea, R.id.sales_timer_m));
		// Before the start, the row's button is disabled, so no order can start from it.
		Button buy = (Button) row(tea, 0).findViewById(R.id.goods_item_buy);
		assertEquals("即将开抢", buy.getText().toString());
		assertFalse(buy.isEnabled());

		// idleFor moves the paused looper's clock 90 seconds ahead and runs every tick queued in
		// that span. The countdown reaches zero and the screen switches to its running state,
		// hiding activity_run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals("活动进行中", text(tea, R.id.activity_end));
		assertFalse(visible(tea, R.id.activity_run));
		// The rows are redrawn on the switch, so the row and its button are fetched again instead
		// of reusing the pre-start button.
		View first = row(tea, 0);
		assertEquals("珍珠奶茶大杯", ((TextView) first.findViewById(R.id.goods_item_name)).getText().toString());
		buy = (Button) first.findViewById(R.id.goods_item_buy);
		assertEquals("立即购买", buy.getText().toString());
		buy.performClick();
		// The limit 1 comes from the open() extras and 6.00 from G005's member price; the order
		// Intent passes both through.
		assertOrderExtras(started(tea, HuoDongOrderActivity.class), "G005", "HD002", "milky_tea_001", "珍珠奶茶大杯", 1, "6.00");

		// A tap on the row itself, not its button, opens HuoDongHanbaoActivity with the goods' own
		// name as title and its goodsId.
		tapRow(tea, 1);
		Intent detail = started(tea, HuoDongHanbaoActivity.class);
		assertEquals("水果茶中杯", detail.getStringExtra("title"));
		assertEquals("G006", detail.getStringExtra("goodsId"));
		assertEquals("HD002", detail.getStringExtra("huodongId"));
		assertEquals(1, detail.getIntExtra("limit", -1));
	}

	@Test
	public void j09_genericListShowsItsGoodsAndOpensOrderAndDetail() {
		// No login yet: the list loads without a user, and only the buy tap checks for one.
		HuoDongGoodsActivity week = open(HuoDongGoodsActivity.class, "周末欢唱周", "weekend_003", "HD003", 3);
		waitLoaded(week);
		assertEquals("进行中", text(week, R.id.activity_end));
		View first = row(week, 0);
		assertEquals("KTV欢唱三小时", ((TextView) first.findViewById(R.id.goods_item_name)).getText().toString());
		assertEquals("剩30", ((TextView) first.findViewById(R.id.goods_item_amount)).getText().toString());
		assertEquals("2027-05-31", ((TextView) first.findViewById(R.id.goods_item_date)).getText().toString());
		Button buy = (Button) first.findViewById(R.id.goods_item_state);
		assertEquals("立即购买", buy.getText().toString());

		// The first tap without a session starts LoginActivity and no order; after login the same
		// button starts the order.
		buy.performClick();
		started(week, LoginActivity.class);
		login("U0001");
		buy.performClick();
		assertOrderExtras(started(week, HuoDongOrderActivity.class), "G007", "HD003", "weekend_003", "KTV欢唱三小时", 3, "99.00");

		tapRow(week, 0);
		Intent detail = started(week, HuoDongHanbaoActivity.class);
		assertEquals("KTV欢唱三小时", detail.getStringExtra("title"));
		assertEquals("G007", detail.getStringExtra("goodsId"));
		assertEquals(3, detail.getIntExtra("limit", -1));
	}

	@Test
	public void j10_detailShowsTheActivityGoodsAndOpensWhatEachTapNames() {
		for (String id : new String[] { "CMA1", "CMA2" }) {
			// deepCopy keeps the stored CM4 row unchanged while the copy gets a new id, score and
			// empty pictures.
			JsonObject comment = server.db.find("comments", "commentId", "CM4").deepCopy();
			comment.addProperty("commentId", id);
			comment.addProperty("totalScore", "CMA1".equals(id) ? "3" : "4");
			comment.add("commentPicture", new JsonArray());
			// With the two copies and CM4, G004 has three comments, so the list holds 3 rows and
			// the more-comments link shows; MoreDiscussActivity later gets 3 in all and 2 good.
			server.db.table("comments").add(comment);
		}
		// from the grid: no goodsId, the server answers the activity's first goods
		HuoDongHanbaoActivity burger = open(HuoDongHanbaoActivity.class, "汉堡狂欢节", "hamburg_002", "HD001", 2);
		waitLoaded(burger);
		assertEquals("汉堡狂欢节", text(burger, R.id.navigation_title));
		assertEquals("19.90元", text(burger, R.id.order_txt_now_price));
		assertEquals("35.00元", text(burger, R.id.order_txt_original_price));
		assertEquals("还剩50份", text(burger, R.id.order_txt_prepay_price));
		assertEquals("崇安汉堡屋", text(burger, R.id.order_txt_name));
		assertTrue(text(burger, R.id.hanbao_des).startsWith("汉堡狂欢节"));
		ListView comments = (ListView) burger.findViewById(R.id.order_listview_pinlun);
		assertEquals(3, comments.getAdapter().getCount());
		assertTrue(visible(burger, R.id.order_txt_moredis));

		burger.findViewById(R.id.order_but_buy).performClick();
		// Without a login the buy tap both toasts and starts LoginActivity; started() below
		// consumes that start.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		started(burger, LoginActivity.class);
		login("U0001");
		burger.findViewById(R.id.order_but_buy).performClick();
		assertOrderExtras(started(burger, HuoDongOrderActivity.class), "G004", "HD001", "hamburg_002", "经典牛肉汉堡套餐", 2, "19.90");

		// The picture URLs reach PhotoViewReadActivity as a Serializable list;
		// detailWithoutPicturesOpensNoViewer checks that an empty list starts nothing.
		burger.findViewById(R.id.hanbao_img).performClick();
		assertEquals(Arrays.asList("http://img.shop.example/goods/g004-1.jpg"),
				started(burger, PhotoViewReadActivity.class).getSerializableExtra("pictures"));
		burger.findViewById(R.id.layou_left).performClick();
		// The merchant id comes from the goods the server answered, not from any extra of this
		// screen.
		assertEquals("M004", started(burger, MerchantDetailActivity.class).getStringExtra("merchantId"));
		burger.findViewById(R.id.order_txt_moredis).performClick();
		Intent more = started(burger, MoreDiscussActivity.class);
		assertEquals("G004", more.getStringExtra("goodsId"));
		assertEquals("3", more.getStringExtra("mAllComment"));
		assertEquals("2", more.getStringExtra("mGoodComment"));
		burger.findViewById(R.id.order_txtpic_detail).performClick();
		Intent pictures = started(burger, ImageTextActivity.class);
		assertEquals("经典牛肉汉堡套餐", pictures.getStringExtra("goodsName"));
		assertTrue(pictures.getBooleanExtra("huodong", false));

		// The call button opens a dialog listing phone numbers; tapping the first row starts
		// ACTION_DIAL, which only fills the dialer and needs no call permission.
		burger.findViewById(R.id.order_ly_call).performClick();
		AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
		ListView numbers = (ListView) phones.findViewById(R.id.dialog_phone_list);
		numbers.performItemClick(null, 0, 0);
		// Read without started(): an ACTION_DIAL Intent names no component, so started() would
		// fail on getComponent.
		Intent dial = shadowOf(burger).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0510-82222221", dial.getDataString());
	}

	@Test
	public void detailWithoutPicturesOpensNoViewer() {
		// An empty pictures array leaves nothing for the viewer, so the image tap must start no
		// activity.
		server.db.find("goods", "goodsId", "G004").add("pictures", new JsonArray());
		HuoDongHanbaoActivity burger = open(HuoDongHanbaoActivity.class, "汉堡狂欢节", "hamburg_002", "HD001", 2);
		waitLoaded(burger);
		burger.findViewById(R.id.hanbao_img).performClick();
		assertNull(shadowOf(burger).getNextStartedActivity());
	}

	@Test
	public void startTimeAndRemainingAmountsDecideWhatCanBeBought() {
		// not started: the detail's buy button shows the goods' state; milk tea hides the amount
		HuoDongHanbaoActivity tea = open(HuoDongHanbaoActivity.class, "奶茶限时抢", "milky_tea_001", "HD002", 1);
		waitLoaded(tea);
		assertEquals("即将开抢", text(tea, R.id.order_but_buy));
		assertFalse(tea.findViewById(R.id.order_but_buy).isEnabled());
		assertFalse(visible(tea, R.id.order_txt_prepay_price));

		// started: no countdown, every goods buyable
		server.db.find("activities", "id", "HD002").addProperty("startsInSeconds", 0);
		HuoDongNaichaActivity list = open(HuoDongNaichaActivity.class, "奶茶限时抢", "milky_tea_001", "HD002", 1);
		waitLoaded(list);
		assertEquals("进行中", text(list, R.id.activity_end));
		assertFalse(visible(list, R.id.activity_run));
		assertTrue(row(list, 1).findViewById(R.id.goods_item_buy).isEnabled());

		// what orders took is gone from the counts; none left means sold out
		server.db.find("goods", "goodsId", "G005").addProperty("amount", "0");
		server.db.find("goods", "goodsId", "G004").addProperty("amount", "0");
		// A fresh screen is opened because amounts are read only when a screen loads.
		list = open(HuoDongNaichaActivity.class, "奶茶限时抢", "milky_tea_001", "HD002", 1);
		waitLoaded(list);
		assertEquals("当日还剩：60份", text(list, R.id.huodong_amount));
		assertEquals("已抢光", ((Button) row(list, 0).findViewById(R.id.goods_item_buy)).getText().toString());
		// HD001's detail shows G004, whose amount is now 0, so it reads 0 left and its buy button
		// is disabled.
		HuoDongHanbaoActivity burger = open(HuoDongHanbaoActivity.class, "汉堡狂欢节", "hamburg_002", "HD001", 2);
		waitLoaded(burger);
		assertEquals("还剩0份", text(burger, R.id.order_txt_prepay_price));
		assertEquals("已抢光", text(burger, R.id.order_but_buy));
		assertFalse(burger.findViewById(R.id.order_but_buy).isEnabled());
	}

	@Test
	public void listsPageByTwentyShowNoDataAndRefuseUnknownActivities() {
		JsonObject ktv = server.db.find("goods", "goodsId", "G007");
		// Twenty copies of G007 give HD003 21 goods: one full page of 20, then one row on page 2.
		for (int i = 1; i <= 20; i++) {
			JsonObject more = ktv.deepCopy();
			more.addProperty("goodsId", "G07" + i);
			server.db.table("goods").add(more);
		}
		HuoDongGoodsActivity week = open(HuoDongGoodsActivity.class, "周末欢唱周", "weekend_003", "HD003", 3);
		waitLoaded(week);
		PullToRefreshListView pull = (PullToRefreshListView) week.findViewById(R.id.huodonggoods_listview);
		ListView list = pull.getRefreshableView();
		Adapter goods = adapter(list);
		assertEquals(20, goods.getCount());
		// BOTH while more pages may follow; after page 2 comes back short the screen drops to
		// PULL_FROM_START, so pulling up is no longer offered.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		pullUp(pull);
		waitFor("page 2", () -> goods.getCount() == 21);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

		// a city without the activity's merchants
		new ComSharePce(RuntimeEnvironment.getApplication()).setCityID("5A3E0C8D3B9F4E2B8D7C6A1B2C3D4E5F");
		HuoDongGoodsActivity empty = open(HuoDongGoodsActivity.class, "周末欢唱周", "weekend_003", "HD003", 3);
		waitFor("no data", () -> visible(empty, R.id.loading_nodata));

		// an activity that is gone, opened as the splash does (back=false): back goes to the mall
		Intent splash = new Intent(RuntimeEnvironment.getApplication(), HuoDongNaichaActivity.class)
				.putExtra("title", "奶茶").putExtra("tag", "milky_tea_001").putExtra("huodongId", "HD009")
				.putExtra("back", false);
		// HD009 is not in the activities table, so the server refuses it.
		HuoDongNaichaActivity gone = Robolectric.buildActivity(HuoDongNaichaActivity.class, splash).setup().get();
		waitFor("the refusal", () -> visible(gone, R.id.loading_fail));
		assertEquals("活动不存在或已结束", ShadowToast.getTextOfLatestToast());
		// onKeyDown is called on the screen itself, so its own back handling runs: with back=false
		// it starts MainActivity and finishes.
		gone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(gone, MainActivity.class);
		assertTrue(gone.isFinishing());
	}

	@Test
	public void milkTeaLeftOnPageTwoReloadsFromPageOne() {
		// Twenty copies of G005 plus the two milk tea goods give 22 rows once page 2 is loaded (20
		// and 2).
		for (int i = 1; i <= 20; i++) {
			JsonObject more = server.db.find("goods", "goodsId", "G005").deepCopy();
			more.addProperty("goodsId", "G05" + i);
			server.db.table("goods").add(more);
		}
		// No "limit" extra is put, so the screen runs on whatever default it takes when the extra
		// is absent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuoDongNaichaActivity.class)
				.putExtra("title", "奶茶限时抢").putExtra("tag", "milky_tea_001").putExtra("huodongId", "HD002");
		// The controller is kept so the lifecycle can be driven again after page 2 has loaded.
		ActivityController<HuoDongNaichaActivity> screen = Robolectric.buildActivity(HuoDongNaichaActivity.class, intent).setup();
		HuoDongNaichaActivity tea = screen.get();
		waitLoaded(tea);
		PullToRefreshListView list = (PullToRefreshListView) tea.findViewById(R.id.huodonggoods_listview);
		Adapter goods = adapter(list.getRefreshableView());
		pull(list, true);
		waitFor("page 2", () -> goods.getCount() == 22);

		// Stopping and coming back makes the screen reload from page 1, so the adapter holds 20
		// again instead of 22 or 42.
		screen.pause().stop().restart().start().resume();
		waitLoaded(tea);
		assertEquals(20, goods.getCount());
	}

	/** The user's pull-up at the end of the list. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Scrolls 200 px at a time and idles so new rows lay out, until the last row is visible.
		// The 50-step cap ends the loop if the list stops scrolling.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		// A synthetic drag: down at y 400, ten moves of 60 px upward to y -200, then up. An upward
		// drag with the list at its end is what the library reads as a pull from the end.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 400 - i * 60, 0));
		}
		// ACTION_UP releases the pull; the 600 px drag is long enough here for the library to
		// start its refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, -200, 0));
	}
}
