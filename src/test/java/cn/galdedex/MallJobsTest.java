/*
 * Drives the mall screens in Robolectric against the test server's data: the mall tab, city
 * choice, business circles, streets and their merchants, member-card merchants and search. Before
 * each test, launch() starts the launch screen so the caches the mall screens read already exist.
 * Each test builds its activities with Robolectric, changes server.db where a case needs other
 * data, and waits on the views until the asynchronous answers arrive. The helpers at the end
 * locate lists by view id, read each row's first text, and tap rows the same way the app's
 * listeners count positions.
 */
package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.common.ComSharePce;
import cn.galdedex.server.ShopServer;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.activity.CircleAdetailActivity;
import cn.galdedex.view.activity.CircleBdetailActivity;
import cn.galdedex.view.activity.CircleBstreetActivity;
import cn.galdedex.view.activity.CircleInfoActivity;
import cn.galdedex.view.activity.CitySelectActivity;
import cn.galdedex.view.activity.GoodsDetailActivity;
import cn.galdedex.view.activity.HomeSearchActivity;
import cn.galdedex.view.activity.HopeActivity;
import cn.galdedex.view.activity.LaunchActivity;
import cn.galdedex.view.activity.LoginActivity;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.MerchantDetailActivity;
import cn.galdedex.view.activity.PhotoViewReadActivity;
import cn.galdedex.view.activity.SearchResGoodsActivity;
import cn.galdedex.view.activity.SearchResMerchantActivity;
import cn.galdedex.view.activity.StreetMerchantDetailActivity;
import cn.galdedex.view.activity.VipMerchantActivity;
import cn.galdedex.view.activity.WebKitActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J05, J07, J12-J17: the mall tab, city choice, business circles, member-card merchants, search. */
public class MallJobsTest extends ServerTestCase {

	/**
	 * Circle id of 南长街, the only circle whose street screen shows the member-card entry; circleB
	 * passes it as "circleId".
	 */
	private static final String NANCHANG = "01A6D8E2892AA87AE050A8C09C817C75";
	/**
	 * City id that choosing the 苏州 row must save into ComSharePce.
	 */
	private static final String SUZHOU = "5A3E0C8D3B9F4E2B8D7C6A1B2C3D4E5F";

	/** The launch caches what the mall screens read: cities, the city's filter data, the location. */
	@Before
	public void launch() {
		// setup() runs the whole create-to-resume sequence, which starts the launch's loading.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		SaveObjectTools saved = new SaveObjectTools(launch);
		// Both keys must be cached before any test runs, because the mall tab and the city list
		// read them instead of asking the server again.
		waitFor("the launch's caches", () -> saved.getObjectData("commonData") != null && saved.getObjectData("latLng") != null);
		// the first run's guide is not needed here
		shadowOf(launch).getNextStartedActivity();
	}

	@After
	public void forgetLocation() {
		// Only j07LocatedCityOutsideTheListIsRefused sets this property; clearing it after every
		// test keeps later tests from seeing 上海市 as their located city.
		System.clearProperty("galdedex.location.city");
	}

	@Test
	public void j05MallHomeShowsBannersActivitiesAndNearestCircles() {
		MainActivity main = mall();
		assertEquals("云海商城", text(main, R.id.navigation_title));
		assertEquals("无锡", text(main, R.id.navigation_city));
		assertEquals(Arrays.asList("汉堡狂欢节", "奶茶限时抢", "周末欢唱周"), rows(main.findViewById(R.id.circle_activity_list)));
		// Two preference entries are expected here; j15 expects the same count on the member-card
		// screen.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.preference__layout)).getChildCount());
		// sorted by distance: 崇安寺, 南长街, 万达广场; the endless carousel starts on the third
		assertEquals(Arrays.asList("万达广场", "崇安寺"), circles(main).subList(0, 2));

		// The circle is found among the carousel's laid-out children, so it has to be on screen;
		// 崇安寺 is the second one.
		circle(main, "崇安寺").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CircleAdetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("LM0002", intent.getStringExtra("circleId"));
		assertEquals("崇安寺", intent.getStringExtra("circleName"));
	}

	@Test
	public void j05FailedFirstLoadShowsTheFailureViewAndRetryLoads() {
		// ComSharePce is read by MainActivity when it is created, so the city id has to be set
		// before buildActivity.
		ComSharePce prefs = new ComSharePce(RuntimeEnvironment.getApplication());
		// An id the server does not know gives the refusal toast and the failure view on the first
		// load.
		prefs.setCityID("UNKNOWN");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the failure view", () -> shown(main, R.id.loading_fail));
		assertEquals("暂不支持此地区", ShadowToast.getTextOfLatestToast());

		// The retry reads the preferences again, so changing the id between the failure and the
		// tap is enough to make the reload succeed.
		prefs.setCityID("369C4B22656D450A9161B5FC089EDB75");
		main.findViewById(R.id.loading_reloading2).performClick();
		waitFor("the circles", () -> shown(main, R.id.circle_list));
		assertFalse(shown(main, R.id.loading_view));
	}

	@Test
	public void j07ChosenCityIsSavedAndReloadsTheMallTab() {
		MainActivity main = mall();
		main.findViewById(R.id.navigation_city).performClick();
		// The city button starts the picker with startActivityForResult; the same intent is used
		// below both to build the picker and to return its result.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class, pick).setup().get();
		ListView list = select.findViewById(R.id.country_lvcountry);
		// rows() takes the first text of each row, which in this list is the section letter; the
		// city name is in the row's sectionTextView.
		assertEquals(Arrays.asList("C", "S", "W"), rows(list));
		assertEquals("苏州", ((TextView) row(list, 1).findViewById(R.id.sectionTextView)).getText().toString());

		// the seed writes 苏州 as "苏州市": the list shows it without 市 and the choice still matches
		click(list, 1);
		ComSharePce prefs = new ComSharePce(select);
		assertEquals(SUZHOU, prefs.getCityID());
		assertEquals("苏州", prefs.getCityName());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertTrue(select.isFinishing());

		// Robolectric does not hand the picker's result back on its own; it is delivered by hand
		// so MainActivity reads the saved 苏州 and reloads.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("苏州", text(main, R.id.navigation_city));
		waitFor("苏州's circles", () -> circles(main).contains("观前街"));
		// 苏州 has no activities, so the activity section stays hidden after the reload.
		assertFalse(shown(main, R.id.circle_activity_view));

		// a chosen city that fails to load gives the failure view
		online(main, false);
		// The network is turned off first, so the reload that follows the chosen city fails and
		// the failure view appears.
		main.findViewById(R.id.navigation_city).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor("the failure view", () -> shown(main, R.id.loading_fail));
	}

	@Test
	public void j07LocatedCityOutsideTheListIsRefused() {
		// Read as the located city; the header shows it without 市, and since it is not in the
		// list, tapping it is refused and the picker stays open.
		System.setProperty("galdedex.location.city", "上海市");
		CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		waitFor("the located city", () -> "上海".equals(text(select, R.id.head_tv_location)));
		select.findViewById(R.id.head_tv_location).performClick();
		assertEquals("暂不支持此地区", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
	}

	@Test
	public void j12CircleListsMerchantsByDistanceAndTheAreaFilterSwitchesCircle() {
		CircleAdetailActivity circle = circleA("LM0002", "崇安寺", null);
		ListView list = list(circle);
		// Three is the number of merchants in 崇安寺.
		waitFor("the merchants", () -> rows(list).size() == 3);
		assertEquals(Arrays.asList("星光KTV", "崇安汉堡屋", "一点甜奶茶"), rows(list));

		// the area button opens the hot circles: 全部商圈, 南长街, 崇安寺, 万达广场; a row scrolled
		// into the highlighted one's view is not highlighted, the current circle in another's is
		circle.findViewById(R.id.merchant_area).performClick();
		// The area popup is the newest popup window, so popupList has to be called after the tap
		// that opens it.
		ListView areas = popupList(R.id.listView2);
		View chonganView = areas.getAdapter().getView(2, null, areas);
		View nanchangView = areas.getAdapter().getView(1, null, areas);
		// Row 3 drawn into the recycled view of row 2, the current circle, gets the plain color,
		// and row 2 drawn into row 1's view gets the highlight, so the adapter has to set the
		// color both ways whenever a view is reused.
		assertEquals(0xff333333, color(areas.getAdapter().getView(3, chonganView, areas)));
		assertEquals(0xffff4800, color(areas.getAdapter().getView(2, nanchangView, areas)));
		// Row 3 is 万达广场; choosing it renames the area button and loads that circle's merchants
		// into the same list.
		click(popupList(R.id.listView2), 3);
		assertEquals("万达广场", text(circle, R.id.merchant_area));
		waitFor("万达广场's merchants", () -> rows(list).equals(Arrays.asList("万达影城", "蠡湖假日酒店")));

		// The goods tab reuses the merchant list view, so rows(list) then reads goods names, still
		// for 万达广场.
		circle.findViewById(R.id.circle_title_goods).performClick();
		waitFor("the goods", () -> rows(list).equals(Arrays.asList("IMAX电影票", "湖景大床房一晚")));
		click(list, 1);
		Intent intent = shadowOf(circle).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("G009", intent.getStringExtra("goodsId"));
	}

	@Test
	public void j12CategoryIncludesItsChildrenAndSortWaysOrderTheGoods() {
		CircleAdetailActivity circle = circleA("LM0002", "崇安寺", null);
		ListView list = list(circle);
		waitFor("the merchants", () -> rows(list).size() == 3);
		circle.findViewById(R.id.circle_title_goods).performClick();
		waitFor("the goods by distance", () -> rows(list).equals(Arrays.asList("KTV欢唱三小时", "经典牛肉汉堡套餐", "珍珠奶茶大杯", "水果茶中杯")));

		circle.findViewById(R.id.merchant_sort).performClick();
		// Row 1 of the sort popup is "价格最低"; the chosen row's label replaces the button text, and
		// below, row 2 orders by sales.
		click(popupList(R.id.listView1), 1);
		assertEquals("价格最低", text(circle, R.id.merchant_sort));
		waitFor("the cheapest first", () -> rows(list).equals(Arrays.asList("珍珠奶茶大杯", "水果茶中杯", "经典牛肉汉堡套餐", "KTV欢唱三小时")));

		circle.findViewById(R.id.merchant_sort).performClick();
		click(popupList(R.id.listView1), 2);
		waitFor("the most sold first", () -> rows(list).equals(Arrays.asList("珍珠奶茶大杯", "经典牛肉汉堡套餐", "水果茶中杯", "KTV欢唱三小时")));

		// 美食 → 全部: the category with its children 快餐 and 甜点饮品, without the KTV
		circle.findViewById(R.id.merchant_category).performClick();
		// The category popup has two levels: row 1 of listView1 is 美食, then row 0 of its second
		// level is 全部, which covers 美食 together with its child categories.
		click(popupList(R.id.listView1), 1);
		click(popupList(R.id.listView2), 0);
		assertEquals("美食", text(circle, R.id.merchant_category));
		waitFor("美食 only", () -> rows(list).equals(Arrays.asList("珍珠奶茶大杯", "经典牛肉汉堡套餐", "水果茶中杯")));
	}

	@Test
	public void j12MerchantPagesEndWithNoMoreData() {
		// 22 copies of M009 moved into LM0002 give 3 + 22 = 25 merchants, enough for one full page
		// of 20 and a second page of 5.
		for (int i = 0; i < 22; i++) {
			JsonObject copy = server.db.find("merchants", "merchantId", "M009").deepCopy();
			copy.addProperty("merchantId", "MX" + i);
			copy.addProperty("landMarkId", "LM0002");
			server.db.table("merchants").add(copy);
		}
		CircleAdetailActivity circle = circleA("LM0002", "崇安寺", null);
		ListView list = list(circle);
		// 20 is the size of a full page; a page that comes back full allows another pull from the
		// end.
		waitFor("page 1", () -> rows(list).size() == 20);
		// true asks for the next page; with 25 merchants the second page adds 5.
		pull(refresh(circle), true);
		waitFor("page 2", () -> rows(list).size() == 25);
		pull(refresh(circle), true);
		// The third pull finds nothing more, shows the toast and adds no rows.
		waitFor("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, rows(list).size());
		// After the end, pulling from the end is turned off and only pulling from the start stays.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refresh(circle).getMode());
	}

	@Test
	public void j13StreetsLeadToAStreetMerchantWithPicturesAndPhones() {
		CircleBdetailActivity streets = circleB(NANCHANG);
		View grid = streets.findViewById(R.id.gridView1);
		// The street grid fills asynchronously; the circle has three streets.
		waitFor("the streets", () -> rows(grid).size() == 3);
		assertEquals(Arrays.asList("南长街北段", "南长街南段", "清名桥"), rows(grid));
		// Row 2 is 清名桥, which opens its street screen with the street name as the title.
		click((AdapterView<?>) grid, 2);

		CircleBstreetActivity street = next(streets, CircleBstreetActivity.class);
		assertEquals("清名桥", text(street, R.id.navigation_title));
		ListView list = list(street);
		waitFor("the street's merchants", () -> rows(list).size() == 1);
		click(list, 0);

		StreetMerchantDetailActivity merchant = next(street, StreetMerchantDetailActivity.class);
		waitFor("the merchant", () -> "清名桥茶馆".equals(text(merchant, R.id.merchant_txt_name1)));
		assertEquals("甜点饮品", text(merchant, R.id.merchant_txt_name2));
		assertEquals("无锡市梁溪区清名桥8号", text(merchant, R.id.merchant_txt_address));
		waitFor("the pictures", () -> shown(merchant, R.id.merchant_listview_pictxt));

		merchant.findViewById(R.id.merchant_ry_pic).performClick();
		PhotoViewReadActivity album = next(merchant, PhotoViewReadActivity.class);
		waitFor("the album", () -> "1/1".equals(text(album, R.id.photoviewread_Tv)));

		merchant.findViewById(R.id.merchant_txt_phone).performClick();
		// The phone tap opens a dialog listing the merchant's numbers; row 0 dials the first one.
		ListView phones = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_phone_list);
		click(phones, 0);
		Intent dial = shadowOf(merchant).getNextStartedActivity();
		assertEquals("tel:0510-81111112", dial.getDataString());
	}

	@Test
	public void j13MemberCardEntryOnlyOnNanchangAndItListsCardMerchants() {
		// LM0002 is not NANCHANG, so the member-card entry stays hidden there.
		CircleBdetailActivity other = circleB("LM0002");
		assertFalse(shown(other, R.id.fengqingjie));

		CircleBdetailActivity streets = circleB(NANCHANG);
		assertTrue(shown(streets, R.id.fengqingjie));
		streets.findViewById(R.id.circle_vip_card).performClick();
		CircleAdetailActivity cards = next(streets, CircleAdetailActivity.class);
		// The member-card route opens the circle screen with flag "1"; circleA passes a null flag,
		// so its screens get the ordinary merchant list.
		assertEquals("1", cards.getIntent().getStringExtra("flag"));
		// 南长小吃铺 takes no member card
		waitFor("the card merchants", () -> rows(list(cards)).equals(Arrays.asList("老街火锅", "清名桥茶馆")));
	}

	@Test
	public void j13RefusalsAndTheStreetRetry() {
		// An unknown circle id is answered with the 商圈不存在 toast.
		circleB("NOWHERE");
		waitFor("the refusal", () -> "商圈不存在".equals(ShadowToast.getTextOfLatestToast()));

		JsonObject st01 = server.db.find("streets", "streetId", "ST01");
		// Removing ST01 from the server's table makes the first load refuse the street; it is
		// added back before the retry so the second load succeeds.
		server.db.table("streets").remove(st01);
		CircleBstreetActivity street = Robolectric.buildActivity(CircleBstreetActivity.class,
				new Intent().putExtra("streetId", "ST01").putExtra("name", "南长街北段")).setup().get();
		waitFor("the refusal", () -> "街道不存在".equals(ShadowToast.getTextOfLatestToast()));
		server.db.table("streets").add(st01);
		street.findViewById(R.id.loading_reloading2).performClick();
		waitFor("the merchants", () -> rows(list(street)).equals(Arrays.asList("老街火锅")));

		StreetMerchantDetailActivity merchant = Robolectric.buildActivity(StreetMerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "M999")).setup().get();
		waitFor("the refusal", () -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused merchant leaves the name empty.
		assertEquals("", text(merchant, R.id.merchant_txt_name1));
		// no number to show
		merchant.findViewById(R.id.merchant_txt_phone).performClick();
		// With no merchant loaded there are no numbers, so the tap must not open a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void j13PicturesAnsweredAsNullHideTheSection() throws ReflectiveOperationException {
		// getDeclaredMethod also finds non-public methods, and setAccessible lets the call go
		// through even if `on` is not public.
		Method on = ShopServer.class.getDeclaredMethod("on", String.class, ShopServer.Endpoint.class);
		on.setAccessible(true);
		// `on` is given the pictures path and an Endpoint that returns null for every request, so
		// the screen gets a null pictures answer.
		on.invoke(server, "client/mobileMerchantWebService/getMerchantPictures", (ShopServer.Endpoint) r -> null);
		StreetMerchantDetailActivity merchant = Robolectric.buildActivity(StreetMerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "M002")).setup().get();
		// The merchant's details are still expected to load after the picture section is hidden,
		// so a null pictures answer must not stop the rest of the screen.
		waitFor("the pictures hidden", () -> merchant.findViewById(R.id.merchant_listview_pictxt).getVisibility() == View.GONE);
		waitFor("the merchant", () -> "清名桥茶馆".equals(text(merchant, R.id.merchant_txt_name1)));
	}

	@Test
	public void j14CircleInfoShowsTheCircleDialsAndOpensTheMap() {
		CircleBdetailActivity streets = circleB(NANCHANG);
		waitFor("the streets", () -> rows(streets.findViewById(R.id.gridView1)).size() == 3);
		streets.findViewById(R.id.boqi_img).performClick();
		CircleInfoActivity info = next(streets, CircleInfoActivity.class);
		assertEquals("南长街", text(info, R.id.navigation_title));
		assertEquals("招商电话：0510-80000001/0510-80000002", text(info, R.id.txt_gong_phone));
		assertEquals("南长街是运河边的老街，有美食、茶馆和手作小店。", text(info, R.id.txt_gong_context));

		info.findViewById(R.id.txt_gong_phone).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_phone_list), 1);
		assertEquals("tel:0510-80000002", shadowOf(info).getNextStartedActivity().getDataString());

		info.findViewById(R.id.txt_gong_adder).performClick();
		Intent map = shadowOf(info).getNextStartedActivity();
		// The map intent's data must begin with a marker query at the circle's coordinates
		// 31.5620,120.3050; the rest of the string is not checked.
		assertTrue(map.getDataString(), map.getDataString().startsWith("http://api.map.baidu.com/marker?location=31.5620,120.3050"));
	}

	@Test
	public void j14CoverWithoutACircleOpensNothing() {
		CircleAdetailActivity circle = circleA("LM0002", "崇安寺", null);
		waitFor("the merchants", () -> rows(list(circle)).size() == 3);
		circle.findViewById(R.id.merchant_area).performClick();
		// Row 0 is 全部商圈, which is not a single circle, so the cover has nothing to open.
		click(popupList(R.id.listView2), 0);
		waitFor("全部商圈's merchants", () -> rows(list(circle)).size() > 3);
		circle.findViewById(R.id.circle_img).performClick();
		// getNextStartedActivity returns null when no activity was started, which is how "opens
		// nothing" is checked.
		assertNull(shadowOf(circle).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) circle.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, and then the info image starts
		// nothing either.
		shadowOf(cm).setActiveNetworkInfo(null);
		CircleBdetailActivity offline = circleB(NANCHANG);
		offline.findViewById(R.id.boqi_img).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void j15MemberCardMerchantsFilterByCircleAndOpenTheMerchant() {
		MainActivity main = mall();
		main.findViewById(R.id.circle_vip_card).performClick();
		VipMerchantActivity vip = next(main, VipMerchantActivity.class);
		ListView list = list(vip);
		// Four merchants in the city take the member card.
		waitFor("the card merchants", () -> rows(list).size() == 4);
		assertEquals(Arrays.asList("一点甜奶茶", "老街火锅", "清名桥茶馆", "万达影城"), rows(list));
		assertEquals("会员卡9.5折", ((TextView) row(list, 0).findViewById(R.id.merchant_item_mincost)).getText().toString());
		assertEquals(2, ((ViewGroup) vip.findViewById(R.id.preference__layout)).getChildCount());

		vip.findViewById(R.id.merchant_area).performClick();
		// Row 3 is 万达广场 here as well, which leaves only 万达影城.
		click(popupList(R.id.listView2), 3);
		waitFor("万达广场's card merchants", () -> rows(list).equals(Arrays.asList("万达影城")));
		click(list, 0);
		Intent intent = shadowOf(vip).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("M007", intent.getStringExtra("merchantId"));

		vip.findViewById(R.id.navigation_btn_right).performClick();
		HomeSearchActivity search = next(vip, HomeSearchActivity.class);
		assertTrue(search.getIntent().getBooleanExtra("isVip", false));
		// LM0003 is the circle chosen through row 3 above; the search button passes the current
		// circle and the member-card mode on to the search screen.
		assertEquals("LM0003", search.getIntent().getStringExtra("landMarkId"));
	}

	@Test
	public void j16FinancePageAndTheVoicePageBehindTheLogin() {
		MainActivity main = mall();
		main.findViewById(R.id.circle_rongzi).performClick();
		HopeActivity hope = next(main, HopeActivity.class);
		assertEquals("五洲动产金融", text(hope, R.id.navigation_title));
		hope.findViewById(R.id.navigation_back).performClick();
		assertTrue(hope.isFinishing());

		main.findViewById(R.id.circle_haoshengyin).performClick();
		// Without a login the voice page is refused with a toast and the login screen is started
		// instead.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(main, LoginActivity.class);

		// After login, the user id is added to the voice page's URL as userId.
		login("U0001");
		main.findViewById(R.id.circle_haoshengyin).performClick();
		WebKitActivity web = next(main, WebKitActivity.class);
		assertEquals("云海好声音", text(web, R.id.navigation_title));
		assertEquals("https://interface.test.shop.example/voice/voiceApply.jsp?userId=U0001",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void j17GoodsSearchKeepsHistoryAndListsTheCircleGoods() {
		HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class,
				new Intent().putExtra("landMarkId", "LM0002").putExtra("isGoods", true)).setup().get();
		search.findViewById(R.id.navigation_btn_search).performClick();
		assertEquals("搜索数据不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.navigation_edit_search)).setText("茶");
		// The same search button is tapped again after 茶 is typed; this time it opens the goods
		// results in LM0002 instead of the empty-search toast.
		search.findViewById(R.id.navigation_btn_search).performClick();
		SearchResGoodsActivity result = next(search, SearchResGoodsActivity.class);
		ListView list = list(result);
		// 茶馆下午茶 lies in 南长街, not in this circle
		waitFor("the goods", () -> rows(list).equals(Arrays.asList("珍珠奶茶大杯", "水果茶中杯")));
		click(list, 1);
		Intent intent = shadowOf(result).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("G006", intent.getStringExtra("goodsId"));

		// The goods search history is stored under "goodsData", separately from the merchant
		// history.
		assertEquals(Arrays.asList("茶"), new SaveObjectTools(search).getObjectData("goodsData"));
		// The new activity has no landMarkId; its history list shows the stored 茶 because it reads
		// the same store.
		search = Robolectric.buildActivity(HomeSearchActivity.class, new Intent().putExtra("isGoods", true)).setup().get();
		assertEquals(Arrays.asList("茶"), rows(search.findViewById(R.id.search_listview)));
	}

	@Test
	public void j17HistoryPerModeNewestFirstAtMost15AndCleared() {
		HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		EditText input = search.findViewById(R.id.navigation_edit_search);
		// Merchant mode (no isGoods) stores under "merchantData"; each tap puts the word first.
		for (int i = 1; i <= 16; i++) {
			input.setText("词" + i);
			search.findViewById(R.id.navigation_btn_search).performClick();
		}
		// The asserts trace to 14 stored words: after 16 searches 词16 down to 词3 remain; searching
		// 词10 again moves it to the front without a duplicate, keeping 14 with 词3 last.
		input.setText("词10");
		search.findViewById(R.id.navigation_btn_search).performClick();
		@SuppressWarnings("unchecked")
		List<String> history = (List<String>) new SaveObjectTools(search).getObjectData("merchantData");
		// 14 words plus the clear row at position 14 make the 15 rows the test name counts.
		assertEquals(14, history.size());
		assertEquals(Arrays.asList("词10", "词16", "词15"), history.subList(0, 3));
		assertEquals("词3", history.get(13));
		assertNull(new SaveObjectTools(search).getObjectData("goodsData"));

		ListView list = Robolectric.buildActivity(HomeSearchActivity.class).setup().get().findViewById(R.id.search_listview);
		assertEquals(14, rows(list).size());
		// Position 14 lies one past the 14 words; a tap on it empties the stored history, as the
		// next assert reads back.
		list.getAdapter().getView(14, null, list).performClick();
		assertEquals(0, ((List<?>) new SaveObjectTools(search).getObjectData("merchantData")).size());
	}

	@Test
	public void j17MerchantSearchFromTheCardListKeepsToCardMerchantsAndPages() {
		// isVip limits the results to member-card merchants whose names contain 茶.
		Intent vip = new Intent().putExtra("name", "茶").putExtra("isVip", true);
		SearchResMerchantActivity cards = Robolectric.buildActivity(SearchResMerchantActivity.class, vip).setup().get();
		waitFor("the card merchants", () -> rows(list(cards)).equals(Arrays.asList("一点甜奶茶", "清名桥茶馆")));
		click(list(cards), 1);
		assertEquals("M002", shadowOf(cards).getNextStartedActivity().getStringExtra("merchantId"));

		SearchResMerchantActivity none = Robolectric.buildActivity(SearchResMerchantActivity.class,
				new Intent().putExtra("name", "汉堡").putExtra("isVip", true)).setup().get();
		// No card merchant matches 汉堡, so the no-data view is shown instead of a list.
		waitFor("no data", () -> shown(none, R.id.loading_nodata));

		// 21 copies of M002 keep its street, so ST03 has 1 + 21 = 22 matches: a full page of 20,
		// then 2.
		for (int i = 0; i < 21; i++) {
			JsonObject copy = server.db.find("merchants", "merchantId", "M002").deepCopy();
			copy.addProperty("merchantId", "MX" + i);
			server.db.table("merchants").add(copy);
		}
		SearchResMerchantActivity street = Robolectric.buildActivity(SearchResMerchantActivity.class,
				new Intent().putExtra("name", "茶").putExtra("streetId", "ST03")).setup().get();
		// A full first page leaves both pulls on, which is Mode.BOTH.
		waitFor("page 1", () -> rows(list(street)).size() == 20);
		assertEquals(PullToRefreshBase.Mode.BOTH, refresh(street).getMode());
		pull(refresh(street), true);
		waitFor("page 2", () -> rows(list(street)).size() == 22);
		// The short second page of 2 ends the paging, so pulling from the end is turned off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refresh(street).getMode());
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity mall() {
		// Waits until the activity section is shown and the carousel has laid out at least one
		// circle, so callers can read both at once.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the mall home", () -> shown(main, R.id.circle_activity_view) && !circles(main).isEmpty());
		return main;
	}

	/**
	 * flag may be null; these screens then open without the member-card flag.
	 */
	private static CircleAdetailActivity circleA(String id, String name, String flag) {
		Intent intent = new Intent().putExtra("circleId", id).putExtra("circleName", name).putExtra("flag", flag);
		return Robolectric.buildActivity(CircleAdetailActivity.class, intent).setup().get();
	}

	private static CircleBdetailActivity circleB(String id) {
		Intent intent = new Intent().putExtra("circleId", id).putExtra("circleName", "南长街");
		return Robolectric.buildActivity(CircleBdetailActivity.class, intent).setup().get();
	}

	private static List<String> circles(MainActivity main) {
		// Only attached children are read, so the list holds the circles currently laid out, not
		// the adapter's whole data.
		RecyclerView carousel = main.findViewById(R.id.circle_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < carousel.getChildCount(); i++) {
			names.add(((TextView) carousel.getChildAt(i).findViewById(R.id.circle_item_name)).getText().toString());
		}
		return names;
	}

	private static View circle(MainActivity main, String name) {
		RecyclerView carousel = main.findViewById(R.id.circle_list);
		// indexOf and getChildAt use the same child order, so the index found by name is that
		// circle's view.
		return carousel.getChildAt(circles(main).indexOf(name));
	}

	private static PullToRefreshBase<?> refresh(Activity activity) {
		// Each screen has one pull-to-refresh list under one of these two ids; the category id is
		// tried first, then the search id.
		View view = activity.findViewById(R.id.categorygoods_listview);
		return (PullToRefreshBase<?>) (view != null ? view : activity.findViewById(R.id.search_listview));
	}

	private static ListView list(Activity activity) {
		// The refreshable view inside the pull-to-refresh wrapper is the plain ListView that the
		// rows and clicks work on.
		return (ListView) refresh(activity).getRefreshableView();
	}

	private static int color(View row) {
		return ((TextView) row.findViewById(R.id.pop_tv_name)).getCurrentTextColor();
	}

	/** A list of the latest popup window. */
	private static ListView popupList(int id) {
		// Always the newest popup, so after a two-level choice the second level is found in
		// whichever popup opened last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The first shown text of each data row: its name. */
	private static List<String> rows(View view) {
		AdapterView<?> list = (AdapterView<?>) view;
		List<String> rows = new ArrayList<String>();
		// The adapter is read again for each row; with no adapter set the result is an empty list,
		// and a row with no text gives null.
		for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
			List<String> texts = texts(row(list, i));
			rows.add(texts.isEmpty() ? null : texts.get(0));
		}
		return rows;
	}

	/** A tap on a list row (header rows count, as in the app's listeners). */
	private static void click(AdapterView<?> list, int position) {
		// Header rows shift positions: in a ListView with one header, row 1 is tapped at 2; other
		// adapter views keep the given position.
		int at = list instanceof ListView ? position + ((ListView) list).getHeaderViewsCount() : position;
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}
}
