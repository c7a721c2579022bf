/*
 * Robolectric tests that drive the group-buy screens against the test server in ServerTestCase:
 * home goods list, category browsing, goods detail, picture-text detail, comments, merchants and
 * the picture viewer. Each test edits server.db rows or the app's saved values (location under
 * "latLng", filter data under "commonData", login and city in ComSharePce), then builds an
 * activity and waits on the UI. The private helpers at the end build detail and merchant screens,
 * copy seed goods, fetch common data and tap popup lists. Started activities are read with
 * getNextStartedActivity, which consumes each intent, so assertions must follow the order in which
 * taps started them.
 */
package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galdedex.bean.CommonData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.activity.GoodsCategoryActivity;
import cn.galdedex.view.activity.GoodsDetailActivity;
import cn.galdedex.view.activity.HomeSearchActivity;
import cn.galdedex.view.activity.ImageTextActivity;
import cn.galdedex.view.activity.LoginActivity;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.MerchantDetailActivity;
import cn.galdedex.view.activity.MerchantDiscussActivity;
import cn.galdedex.view.activity.MerchantInfoActivty;
import cn.galdedex.view.activity.MoreCategoryActivity;
import cn.galdedex.view.activity.MoreDiscussActivity;
import cn.galdedex.view.activity.PhotoViewReadActivity;
import cn.galdedex.view.activity.SubmitOrderActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18-J26: the group-buy tab, goods and categories, goods detail, merchants, comments, pictures. */
public class GoodsJobsTest extends ServerTestCase {

	/**
	 * City ids used as stored values: WUXI goes into the common-data request, and SUZHOU is set as
	 * the current city for the bank-strip test.
	 */
	private static final String WUXI = "369C4B22656D450A9161B5FC089EDB75";
	private static final String SUZHOU = "5A3E0C8D3B9F4E2B8D7C6A1B2C3D4E5F";

	@Test
	public void homeListsGoodsByPageAndOpensShortcutsSearchAndDetail() throws Exception {
		// Adds 20 copies of G003 so the home list has more than one page, 20 rows a page as the
		// waits below show.
		copyGoods("G003", 20);
		// A saved location makes the list ordered by distance, which is what puts G001 in the
		// first row.
		new SaveObjectTools(RuntimeEnvironment.getApplication()).saveData("120.3050,31.5620", "latLng");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab's fragment is attached asynchronously, so the list view may not exist until this
		// wait succeeds.
		waitFor("the group-buy tab", () -> main.findViewById(R.id.preference_listview) != null);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.preference_listview);
		Adapter rows = adapter(list.getRefreshableView());
		// The first page is full at 20 rows although more goods exist, which is what lets the
		// pulls below ask for page 2.
		waitFor("page 1", () -> rows.getCount() == 20);
		assertEquals("团购", text(main, R.id.navigation_title));
		assertEquals("G001", rows.getItem(0)); // nearest first
		assertEquals(View.VISIBLE, main.findViewById(R.id.bank_layout).getVisibility());

		// a page lost on the network comes with the next pull
		online(main, false);
		// Pull-up while offline: this request for page 2 fails and adds no rows.
		pull(list, true);
		// A fixed one-second wait, since a lost page gives nothing to observe; it only lets the
		// failed request finish before going back online.
		long lost = System.currentTimeMillis() + 1000;
		waitFor("the lost page", () -> System.currentTimeMillis() > lost);
		online(main, true);
		pull(list, true);
		// Reaching 25 rows, not more, shows the lost page 2 was asked for again rather than
		// skipped: 20 plus the 5 remaining goods.
		waitFor("page 2", () -> rows.getCount() == 25);
		pull(list, true);
		// A third pull-up finds nothing more, so the toast appears and pull-up paging is turned
		// off, leaving only pull-down.
		waitFor("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		// Pull-down reloads page 1 from scratch: the rows go back to 20 and both pull directions
		// are enabled again.
		pull(list, false);
		waitFor("page 1 again", () -> rows.getCount() == 20);
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

		// a chosen city that fails to load gives the failure view and its retry
		online(main, false);
		main.findViewById(R.id.navigation_city).performClick();
		// Returns RESULT_OK with no data to the city picker started by the city tap; with the
		// network off, the reload it triggers fails.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor("the failure view", () -> shown(main, R.id.loading_fail));
		online(main, true);
		// The retry button reloads the list once the network is back, replacing the failure view
		// with the list.
		click(main, R.id.loading_reloading2);
		waitFor("the goods again", () -> shown(main, R.id.preference_listview));

		main.findViewById(R.id.perference_ly_hotel).performClick();
		// The hotel shortcut opens the category screen with the fixed category id and name it
		// carries.
		Intent hotel = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsCategoryActivity.class.getName(), hotel.getComponent().getClassName());
		assertEquals("C04", hotel.getStringExtra("categoryId"));
		assertEquals("酒店", hotel.getStringExtra("categoryName"));
		main.findViewById(R.id.perference_ly_more).performClick();
		assertEquals(MoreCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.navigation_btn_right).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeSearchActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("isGoods", false));
		// Positions in a ListView count header views, so the header count is the position of the
		// first goods row.
		list.getRefreshableView().performItemClick(null, list.getRefreshableView().getHeaderViewsCount(), 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("G001", detail.getStringExtra("goodsId"));
		assertEquals("老街火锅双人套餐", detail.getStringExtra("goodsName"));
	}

	@Test
	public void homeOfACityWithoutBankOffersHidesTheBankStrip() {
		// Choosing this city before MainActivity is built makes the home list load that city's
		// goods, a single row.
		new ComSharePce(RuntimeEnvironment.getApplication()).setCityID(SUZHOU);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitFor("the group-buy tab", () -> main.findViewById(R.id.preference_listview) != null);
		Adapter rows = adapter(((PullToRefreshListView) main.findViewById(R.id.preference_listview)).getRefreshableView());
		waitFor("the goods", () -> rows.getCount() == 1);
		assertEquals("G011", rows.getItem(0));
		// The bank strip is hidden when the loaded city has no bank offers, unlike the first test
		// where it is visible.
		assertEquals(View.GONE, main.findViewById(R.id.bank_layout).getVisibility());
	}

	@Test
	public void moreCategoriesPutTheHotOnesFirstAndOpenTheirGoods() throws Exception {
		// The category screens read the saved filter data, so it must be saved before the activity
		// is built.
		saveCommonData();
		MoreCategoryActivity more = Robolectric.buildActivity(MoreCategoryActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.morecategory_listview);
		// Five rows: the hot-category row first, then the category rows, which are filled once the
		// saved data is read.
		waitFor("the hot row", () -> list.getAdapter().getCount() == 5);
		// Each row holds a grid; row 0 is the hot row, whose four items are subcategories taken
		// from several categories.
		AdapterView<?> hot = grid(list, 0);
		assertEquals("热门分类", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.morecategory_item_categroy)).getText());
		assertEquals(4, hot.getAdapter().getCount()); // 火锅, 快餐, KTV, 快捷酒店
		// Position 2 of the hot grid is KTV, so the category screen opens with its subcategory id
		// C0201.
		hot.performItemClick(null, 2, 0);
		assertCategory(more, "C0201", "KTV");

		AdapterView<?> food = grid(list, 1);
		// In a category's grid, position 0 stands for the whole category (C01) and later positions
		// for its subcategories (C0101 at position 1).
		food.performItemClick(null, 0, 0);
		assertCategory(more, "C01", "美食");
		food.performItemClick(null, 1, 0);
		assertCategory(more, "C0101", "火锅");
		// The all-categories header opens the category screen with an empty id and the name 全部分类.
		more.findViewById(R.id.morecategory_tv).performClick();
		assertCategory(more, "", "全部分类");
	}

	@Test
	public void goodsOfACategoryFollowAreaSortAndCategoryFilters() throws Exception {
		saveCommonData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsCategoryActivity.class)
				.putExtra("categoryId", "C01").putExtra("categoryName", "美食");
		GoodsCategoryActivity screen = Robolectric.buildActivity(GoodsCategoryActivity.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.categorygoods_listview);
		Adapter rows = adapter(list.getRefreshableView());
		waitFor("the goods", () -> rows.getCount() > 0);
		// The header shows the current position with a fixed 当前位置: prefix; only the prefix is
		// checked because the address part varies.
		assertTrue(text(screen, R.id.merchant_tv_mylocation).startsWith("当前位置:"));

		// Each filter button opens a popup with two lists; choose taps the first list (a district,
		// a category) and then the second (an area, a subcategory).
		screen.findViewById(R.id.merchant_area).performClick();
		choose(0, 2); // 梁溪区
		choose(1, 2); // 南禅寺
		// Choosing the area replaces the rows with that area's three goods.
		waitFor("goods of 南禅寺", () -> ids(rows).size() == 3);
		screen.findViewById(R.id.merchant_sort).performClick();
		choose(0, 1); // 价格最低
		// The sort keeps the area filter: the same three goods, now cheapest first, and the sort
		// button takes the chosen label.
		waitFor("cheapest first", () -> ids(rows).equals(List.of("G003", "G002", "G001")));
		assertEquals("价格最低", text(screen, R.id.merchant_sort));
		screen.findViewById(R.id.merchant_category).performClick();
		choose(0, 1); // 美食
		choose(1, 1); // 火锅
		// Choosing a subcategory narrows the list to G001 and retitles the screen with the
		// subcategory name.
		waitFor("hot pot only", () -> ids(rows).equals(List.of("G001")));
		assertEquals("火锅", text(screen, R.id.navigation_title));

		list.getRefreshableView().performItemClick(null, list.getRefreshableView().getHeaderViewsCount(), 0);
		assertEquals("G001", shadowOf(screen).getNextStartedActivity().getStringExtra("goodsId"));
	}

	@Test
	public void categoryLoadsThatFailShowTheFailureOrAskThePageAgain() throws Exception {
		saveCommonData();
		// Twenty extra G001 copies make the category's first page full, so a later pull-up asks
		// for page 2.
		copyGoods("G001", 20);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsCategoryActivity.class)
				.putExtra("categoryId", "C01").putExtra("categoryName", "美食");
		GoodsCategoryActivity screen = Robolectric.buildActivity(GoodsCategoryActivity.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.categorygoods_listview);
		Adapter rows = adapter(list.getRefreshableView());
		waitFor("page 1", () -> rows.getCount() == 20);
		// the server refuses a distance without the location
		SaveObjectTools saved = new SaveObjectTools(screen);
		Object at = saved.getObjectData("latLng");
		// With no saved location, a distance filter has nothing to send and that load fails.
		saved.saveData(null, "latLng");
		screen.findViewById(R.id.merchant_area).performClick();
		choose(0, 0);
		// Row 3 of the second list is the 10 km distance choice, which needs the location cleared
		// above.
		choose(1, 3); // 附近 10km
		waitFor("the failure view", () -> shown(screen, R.id.loading_fail));
		// Retrying locates again, so the same distance filter now loads and the list replaces the
		// failure view.
		click(screen, R.id.loading_reloading2); // locates again
		waitFor("page 1 within 10km", () -> shown(screen, R.id.categorygoods_listview));

		// Clearing the location again makes the next page request fail before it is sent, reported
		// with a toast instead of the failure view.
		saved.saveData(null, "latLng");
		// Resetting toasts first makes the wait below see only a toast shown by this pull.
		ShadowToast.reset();
		pull(list, true);
		waitForToast("定位失败，无法按距离查找");
		saved.saveData(at, "latLng");
		pull(list, true);
		// With the location restored, the same pull-up gets page 2, taking the count past 20.
		waitFor("page 2", () -> rows.getCount() > 20);
	}

	@Test
	public void goodsDetailShowsTheGoodsKeepsItAsFavouriteSharesAndBuys() {
		login("U0001");
		GoodsDetailActivity detail = detail("G001");
		assertEquals("老街火锅双人套餐", text(detail, R.id.order_goods_merchatName));
		View prices = detail.findViewById(R.id.order_buy_top);
		// The price strip is searched inside order_buy_top because the same view ids appear
		// elsewhere in the layout.
		assertEquals("198.00元", ((TextView) prices.findViewById(R.id.order_txt_original_price)).getText().toString());
		assertEquals("预付20.00元", ((TextView) prices.findViewById(R.id.order_txt_prepay_price)).getText().toString());
		assertEquals("已售320件", text(detail, R.id.goods_salescount));
		assertEquals("老街火锅", text(detail, R.id.order_txt_name));
		assertEquals("3个评论", text(detail, R.id.order_all_comment));
		assertEquals("2个好评", text(detail, R.id.order_good_comment));
		assertEquals("周末需提前一天预约", text(detail, R.id.order_txt_nofity));
		// The notice text is built from headed sections, each item on a line starting with a
		// bullet and a full-width space, joined by CRLF.
		assertEquals("有效期\r\n•　2027-06-30前有效\r\n使用规则\r\n•　每桌限用一张", text(detail, R.id.goodsdetail_tv_xuzhi));
		// The more-comments link is visible because G001 has comments.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_txt_moredis).getVisibility());

		detail.findViewById(R.id.navigation_btn_favorite).performClick();
		waitFor("kept", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Two stored rows after keeping: U0001 already keeps G002 in the seed data, and G001 is
		// the second.
		assertEquals(2, server.db.where("stores", "userId", "U0001").size());
		detail.findViewById(R.id.navigation_btn_favorite).performClick();
		waitFor("dropped", () -> "已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.db.where("stores", "userId", "U0001").size());

		detail.findViewById(R.id.navigation_btn_share).performClick();
		// Sharing wraps a send intent in a chooser; its text is the goods name, merchant name and
		// description, one per line.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("老街火锅双人套餐\n老街火锅\n锅底现熬，菜品新鲜",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// Buy opens the order screen with the goods id and name the detail was built with.
		prices.findViewById(R.id.order_but_buy).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("G001", buy.getStringExtra("goodsId"));
		assertEquals("老街火锅双人套餐", buy.getStringExtra("goodsName"));
	}

	@Test
	public void favouriteNeedsALoginAndAKnownUserAndDetailShowsItKept() {
		GoodsDetailActivity detail = detail("G002");
		// Without a login, the favourite tap opens the login screen and stores nothing.
		detail.findViewById(R.id.navigation_btn_favorite).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// Logged in as a user the server does not know: the request is refused and no stored row
		// is added.
		new ComSharePce(detail).setLoginStatus(true);
		new ComSharePce(detail).setUserID("U9999");
		detail.findViewById(R.id.navigation_btn_favorite).performClick();
		// The refusal is seen only as the favourite button being visible again, so the wait is on
		// the button and not on a toast.
		waitFor("the refusal", () -> detail.findViewById(R.id.navigation_btn_favorite).getVisibility() == View.VISIBLE);
		assertTrue(server.db.where("stores", "userId", "U9999").isEmpty());

		login("U0001"); // U0001 keeps G002 in the seed: the icon is on, a tap drops it
		GoodsDetailActivity kept = detail("G002");
		// The icon is already on for a kept goods, so the first tap drops it, leaving U0001 with
		// no stored rows.
		kept.findViewById(R.id.navigation_btn_favorite).performClick();
		waitFor("dropped", () -> "已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.db.where("stores", "userId", "U0001").isEmpty());
	}

	@Test
	public void offShelfGoodsCannotBeBoughtFullPayGoodsShowTheDiscountAndUnknownGoodsFail() {
		login("U0001");
		GoodsDetailActivity off = detail("G010");
		Button buy = (Button) off.findViewById(R.id.order_buy_top).findViewById(R.id.order_but_buy);
		// An off-shelf goods shows 商品已下架 on the buy button and its tap starts no activity.
		assertEquals("商品已下架", buy.getText().toString());
		buy.performClick();
		assertNull(shadowOf(off).getNextStartedActivity());

		GoodsDetailActivity fullPay = detail("G003");
		// For a full-pay goods the prepay slot shows the discount instead of a prepaid amount, and
		// the comment section is hidden because it has none.
		assertEquals("7.5折", ((TextView) fullPay.findViewById(R.id.order_buy_top).findViewById(R.id.order_txt_prepay_price)).getText().toString());
		assertEquals(View.GONE, fullPay.findViewById(R.id.detail_ly_pinglun).getVisibility());

		GoodsDetailActivity unknown = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goodsId", "G999")).setup().get();
		// An unknown goods id gives the failure view, not the detail.
		waitFor("the failure view", () -> shown(unknown, R.id.loading_fail));
	}

	@Test
	public void pictureTextDetailShowsCombosAndCaptionedPicturesAndBuys() {
		login("U0001");
		GoodsDetailActivity detail = detail("G001");
		detail.findViewById(R.id.order_txtpic_detail).performClick();
		// next, from ServerTestCase, returns the activity opened by the tap as an instance of the
		// given class.
		ImageTextActivity pictures = next(detail, ImageTextActivity.class);
		ListView list = (ListView) pictures.findViewById(R.id.goodsdetails_listview_pictxt);
		// The picture rows come from a later load, so the adapter is null until it arrives.
		waitFor("the pictures", () -> list.getAdapter() != null);
		assertEquals("锅底", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.merchantdetails_txt_txt)).getText().toString());
		// One combo row for G001, and the same prepaid price as the detail screen.
		assertEquals(1, ((ListView) pictures.findViewById(R.id.goodsdetails_order_listview)).getAdapter().getCount());
		assertEquals("预付20.00元", text(pictures, R.id.order_txt_prepay_price));

		pictures.findViewById(R.id.order_but_buy).performClick();
		Intent buy = shadowOf(pictures).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("G001", buy.getStringExtra("goodsId"));
		assertEquals("老街火锅双人套餐", buy.getStringExtra("goodsName"));
	}

	@Test
	public void pictureTextDetailHidesEmptySectionsAndShowsNoDataForAnUnknownGoods() {
		ImageTextActivity plain = Robolectric.buildActivity(ImageTextActivity.class,
				new Intent().putExtra("goodsId", "G002")).setup().get();
		// For a goods with no combos and no captioned pictures, both sections are hidden once the
		// answer arrives.
		waitFor("the answer", () -> plain.findViewById(R.id.goodsdetail_ly_tancan).getVisibility() == View.GONE);
		assertEquals(View.GONE, plain.findViewById(R.id.goodsdetails_listview_pictxt).getVisibility());

		ImageTextActivity unknown = Robolectric.buildActivity(ImageTextActivity.class,
				new Intent().putExtra("goodsId", "G999")).setup().get();
		// An unknown goods on this screen gives the no-data view rather than the failure view.
		waitFor("no data", () -> unknown.findViewById(R.id.loading_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void allCommentsShowTheRateEndPagingAndOpenCommentPictures() throws Exception {
		GoodsDetailActivity detail = detail("G001");
		detail.findViewById(R.id.order_txt_moredis).performClick();
		MoreDiscussActivity comments = next(detail, MoreDiscussActivity.class);
		assertEquals("共有3个消费评价", text(comments, R.id.discuss_txt_allcount));
		assertEquals("共有2个好评", text(comments, R.id.discuss_txt_haoping));
		// Two good comments out of three is 66.66…, so only the leading digits are checked and not
		// the rounding or format.
		assertTrue(text(comments, R.id.discuss_tuijiandu).startsWith("66.6"));
		PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.discuss_list);
		Adapter rows = adapter(list.getRefreshableView());
		waitFor("the comments", () -> rows.getCount() == 3);

		// Comments are listed newest first, so position 2 of three is the oldest.
		View cm1 = rows.getView(2, null, list.getRefreshableView()); // oldest: 小红 with two pictures
		assertEquals("小红", ((TextView) cm1.findViewById(R.id.pinglun_txt_name)).getText().toString());
		assertEquals("非常好", ((TextView) cm1.findViewById(R.id.pinglun_txt_good)).getText().toString());
		((AdapterView<?>) cm1.findViewById(R.id.goodsdetail_sg_pic)).performItemClick(null, 1, 0);
		PhotoViewReadActivity viewer = next(comments, PhotoViewReadActivity.class);
		// The counter is the current picture's 1-based index over the count, so index 1 of two
		// pictures reads 2/2.
		assertEquals("2/2", text(viewer, R.id.photoviewread_Tv));

		// All three comments fit on the first page, so a pull-up only gives the end toast and the
		// count stays 3.
		pull(list, true);
		waitFor("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, rows.getCount());
	}

	@Test
	public void merchantsOfAGoodsListEachAndOpenTheirDetail() {
		// Adding M003 to G001's merchant list makes the merchant screen list two merchants.
		server.db.find("goods", "goodsId", "G001").getAsJsonArray("merchantIds").add("M003");
		// The saved location is what the listed distance of the second merchant, 0.2Km, is
		// measured from.
		new SaveObjectTools(RuntimeEnvironment.getApplication()).saveData("120.3050,31.5620", "latLng");
		GoodsDetailActivity detail = detail("G001");
		detail.findViewById(R.id.order_txt_merchant).performClick();
		MerchantInfoActivty merchants = next(detail, MerchantInfoActivty.class);
		ListView list = (ListView) merchants.findViewById(R.id.merchant_list);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("南长小吃铺", ((TextView) second.findViewById(R.id.order_txt_name)).getText().toString());
		assertEquals("0.2Km", ((TextView) second.findViewById(R.id.order_txt_dis)).getText().toString());

		// Tapping a merchant row opens its detail with that merchant's id.
		list.performItemClick(null, 1, 0);
		assertEquals("M003", shadowOf(merchants).getNextStartedActivity().getStringExtra("merchantId"));

		// a goods without merchant: no phone to call
		server.db.find("goods", "goodsId", "G002").add("merchantIds", new JsonArray());
		GoodsDetailActivity bare = detail("G002");
		bare.findViewById(R.id.order_ly_call).performClick();
		// With no merchant there is no phone number, so the call row opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void merchantDetailShowsOffersGoodsPicturesAndComments() {
		GoodsDetailActivity detail = detail("G001");
		detail.findViewById(R.id.layou_left).performClick();
		MerchantDetailActivity merchant = next(detail, MerchantDetailActivity.class);
		// The detail is filled by a later load, so the wait is on the merchant name.
		waitFor("the merchant", () -> "老街火锅".equals(text(merchant, R.id.merchant_txt_name)));
		assertEquals("共2张图片", text(merchant, R.id.merchant_txt_picsum));
		// The detail shows the average spend in a fixed sentence, here 80.
		assertEquals("人均消费80元", text(merchant, R.id.merchant_txt_minprice));
		ListView offers = (ListView) merchant.findViewById(R.id.merchant_listview_card);
		assertEquals(2, offers.getAdapter().getCount());
		assertEquals("满100减20", ((TextView) offers.getAdapter().getView(0, null, offers).findViewById(R.id.discount_discounts)).getText().toString());
		ListView goods = (ListView) merchant.findViewById(R.id.merchant_listview_goods);
		goods.performItemClick(null, 0, 0);
		assertEquals("G001", shadowOf(merchant).getNextStartedActivity().getStringExtra("goodsId"));
		// The picture list shows only after its own later load, after the offers and goods lists
		// are filled.
		waitFor("the pictures", () -> merchant.findViewById(R.id.merchant_listview_pictxt).getVisibility() == View.VISIBLE);

		assertEquals("共3个评论", text(merchant, R.id.merchant_txt_dis));
		merchant.findViewById(R.id.merchant_txt_dis).performClick();
		MerchantDiscussActivity comments = next(merchant, MerchantDiscussActivity.class);
		Adapter rows = adapter(((PullToRefreshListView) comments.findViewById(R.id.categorygoods_listview)).getRefreshableView());
		waitFor("the comments", () -> rows.getCount() == 3);
	}

	@Test
	public void merchantCommentsPageByTwentyAndShowNoDataWhenThereAreNone() throws Exception {
		// Twenty-two copies of CM4 with distinct date suffixes 10 to 31 give its merchant 23
		// comments in all, counting CM4 itself.
		for (int i = 0; i < 22; i++) {
			JsonObject comment = server.db.find("comments", "commentId", "CM4").deepCopy();
			comment.addProperty("commentDate", "2017-01-" + (10 + i));
			server.db.table("comments").add(comment);
		}
		MerchantDiscussActivity comments = Robolectric.buildActivity(MerchantDiscussActivity.class,
				new Intent().putExtra("merchantId", "M004")).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.categorygoods_listview);
		Adapter rows = adapter(list.getRefreshableView());
		// First page of 20, then a pull-up brings the other 3, for 23.
		waitFor("page 1", () -> rows.getCount() == 20);
		pull(list, true);
		waitFor("page 2", () -> rows.getCount() == 23);
		// A short second page (3 of 20) already ends pull-up paging, without a further pull.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		MerchantDiscussActivity none = Robolectric.buildActivity(MerchantDiscussActivity.class,
				new Intent().putExtra("merchantId", "M009")).setup().get();
		// A merchant with no comments gives the no-data view.
		waitFor("no data", () -> none.findViewById(R.id.loading_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pictureViewerShowsAGoodsPictureListOrAMerchantsAlbum() {
		GoodsDetailActivity detail = detail("G001");
		detail.findViewById(R.id.order_goods_img).performClick();
		PhotoViewReadActivity goodsPictures = next(detail, PhotoViewReadActivity.class);
		// The goods picture opens the viewer at the first of G001's two pictures.
		assertEquals("1/2", text(goodsPictures, R.id.photoviewread_Tv));

		MerchantDetailActivity merchant = merchant("M001");
		merchant.findViewById(R.id.merchant_ry_pic).performClick();
		PhotoViewReadActivity album = next(merchant, PhotoViewReadActivity.class);
		// The merchant's album is passed only as the merchant id, and the viewer loads the
		// pictures itself, hence the wait on the counter.
		assertEquals("M001", album.getIntent().getStringExtra("merchantId"));
		waitFor("the album", () -> "1/2".equals(text(album, R.id.photoviewread_Tv)));
		((android.support.v4.view.ViewPager) album.findViewById(R.id.photoviewread_ViewPage)).setCurrentItem(1);
		assertEquals("2/2", text(album, R.id.photoviewread_Tv));

		MerchantDetailActivity bare = merchant("M009");
		bare.findViewById(R.id.merchant_ry_pic).performClick();
		// A merchant without pictures shows a toast and starts no viewer.
		assertEquals("暂无图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bare).getNextStartedActivity());
	}

	private GoodsDetailActivity detail(String goodsId) {
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goodsId", goodsId)).setup().get();
		// The scroll view becomes visible only once the goods has loaded, so it marks a filled
		// detail.
		waitFor("the goods " + goodsId, () -> detail.findViewById(R.id.bar_scrollview).getVisibility() == View.VISIBLE);
		return detail;
	}

	private MerchantDetailActivity merchant(String merchantId) {
		MerchantDetailActivity merchant = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("merchantId", merchantId)).setup().get();
		// The picture count text is empty until the merchant has loaded.
		waitFor("the merchant " + merchantId, () -> !text(merchant, R.id.merchant_txt_picsum).isEmpty());
		return merchant;
	}

	private void copyGoods(String goodsId, int times) {
		for (int i = 0; i < times; i++) {
			// deepCopy keeps the seed row unchanged, so every pass finds and copies the same
			// original goods.
			JsonObject copy = server.db.find("goods", "goodsId", goodsId).deepCopy();
			// The -i suffix keeps each copy's goodsId distinct, for example G003-0 to G003-19 for
			// 20 copies.
			copy.addProperty("goodsId", goodsId + "-" + i);
			server.db.table("goods").add(copy);
		}
	}

	/** Saves the city's filter data as the app's start does. */
	private static void saveCommonData() throws Exception {
		// Asks the test server for the WUXI filter data the way the app does at start;
		// http.proxyPort must be set for the proxy below.
		URL url = new URL("https://interface.test.example/rest/client/dataWebService/getCommonData?cityId=" + WUXI);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")));
		try (InputStreamReader in = new InputStreamReader(url.openConnection(proxy).getInputStream(), StandardCharsets.UTF_8)) {
			JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
			// Only the data member of the reply is turned into a CommonData and saved under the
			// key the category screens read.
			new SaveObjectTools(RuntimeEnvironment.getApplication())
					.saveData(new Gson().fromJson(reply.get("data"), CommonData.class), "commonData");
		}
	}

	private static List<String> ids(Adapter rows) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// The goods adapters here hold goods ids as their items, so the cast gives the id of
			// each row.
			ids.add((String) rows.getItem(i));
		}
		return ids;
	}

	/** The grid of a category row. */
	private static AdapterView<?> grid(ListView list, int row) {
		// A new row view is built for the asked position, and the grid is taken from it.
		return (AdapterView<?>) list.getAdapter().getView(row, null, list).findViewById(R.id.morecategory_item_gridview);
	}

	/** Taps a row of the open popup's first or second list. */
	private static void choose(int column, int row) {
		// The popup opened by the latest filter tap; column 0 picks its first list and any other
		// value its second.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(column == 0 ? R.id.listView1 : R.id.listView2);
		// The row view is built and passed so a listener that reads the clicked view gets the row
		// it expects.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	private static void assertCategory(Activity from, String id, String name) {
		// Consumes the next started intent, so each call must match the order of the taps that
		// started the activities.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(GoodsCategoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("categoryId"));
		assertEquals(name, intent.getStringExtra("categoryName"));
	}
}
