/*
 * Tests the start flow. LaunchActivity saves the city list and common data, then opens the guide
 * on first run or the splash later; GuideViewActivity syncs cities and takes the located city;
 * HuoDongActivity counts down and handles a tap; MainActivity handles its tabs and the back key.
 * The located city and fix are set through galdedex.location system properties, which
 * forgetLocation clears after each test, and server answers are shaped through server.db settings.
 * Results are read back from SaveObjectTools and ComSharePce.
 */
package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.FragmentTabHost;

import cn.galdedex.bean.CityData;
import cn.galdedex.bean.CommonData;
import cn.galdedex.bean.VersionCode;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.server.ShopServer;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.activity.GuideViewActivity;
import cn.galdedex.view.activity.HuoDongActivity;
import cn.galdedex.view.activity.HuoDongGoodsActivity;
import cn.galdedex.view.activity.LaunchActivity;
import cn.galdedex.view.activity.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J01-J04: launch, guide, activity splash, main tabs. */
public class StartJobsTest extends ServerTestCase {

	private static final String WUXI = "369C4B22656D450A9161B5FC089EDB75";
	private static final String SUZHOU = "5A3E0C8D3B9F4E2B8D7C6A1B2C3D4E5F";

	/**
	 * System properties last for the whole JVM, so without clearing them a located city would
	 * carry into later tests.
	 */
	@After
	public void forgetLocation() {
		System.clearProperty("galdedex.location.city");
		System.clearProperty("galdedex.location.type");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void firstLaunchSavesCitiesAndCommonDataThenShowsTheGuide() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// With no guide flag stored, the launch goes to the guide.
		next(launch, GuideViewActivity.class);

		SaveObjectTools saved = new SaveObjectTools(launch);
		List<CityData> cities = (List<CityData>) saved.getObjectData("Allcity");
		// These counts match the server's seed data.
		assertEquals(3, cities.size());
		CommonData common = (CommonData) saved.getObjectData("commonData");
		assertEquals("美食", common.getAllCategoryTree().get(0).getValue());
		assertEquals(3, common.getHotSQ().size());
		// This flag is what a later launch reads to skip the guide, as the next test sets it.
		assertEquals(1, new ComSharePce(launch).getInt("version_guide"));
	}

	@Test
	public void laterLaunchOpensTheSplashAfterASecond() {
		new ComSharePce(RuntimeEnvironment.getApplication()).setInt("version_guide", 1);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		SaveObjectTools saved = new SaveObjectTools(launch);
		waitFor("common data", () -> saved.getObjectData("commonData") != null);
		// The data is saved first, but nothing starts until the looper's clock advances, since
		// waitFor only idles it.
		assertNull(shadowOf(launch).peekNextStartedActivity());

		// One second of looper time lets the delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		next(launch, HuoDongActivity.class);
	}

	@Test
	public void guideSyncsCitiesAndTakesTheLocatedCity() {
		// The located city is given by its full name; the guide matches it to the city list and
		// stores the short name and its id.
		System.setProperty("galdedex.location.city", "苏州市");
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		ComSharePce prefs = new ComSharePce(guide);
		SaveObjectTools saved = new SaveObjectTools(guide);
		waitFor("common data of the located city", () -> saved.getObjectData("commonData") != null);

		assertEquals(SUZHOU, prefs.getCityID());
		assertEquals("苏州", prefs.getCityName());
		// The city list's version from the server is stored under "city".
		assertEquals("1", ((VersionCode) saved.getObjectData("city")).getVersionCode());
		CommonData common = (CommonData) saved.getObjectData("commonData");
		assertEquals("观前街", common.getHotSQ().get(0).getValue());

		guide.findViewById(R.id.guide_Pages).findViewById(R.id.button).performClick();
		next(guide, HuoDongActivity.class);
	}

	@Test
	public void guideWhoseCityListFailsAsksForItAgainNextTime() throws Exception {
		// Create and start only, so the version request goes out on resume under the test's
		// control.
		ActivityController<GuideViewActivity> guide = Robolectric.buildActivity(GuideViewActivity.class).create().start();
		shadowOf(Looper.getMainLooper()).idle();
		guide.resume(); // asks for the version
		shadowOf(Looper.getMainLooper()).idle();
		// the new version has come; the network is gone before the city list is asked for
		for (int i = 0; i < 4000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Sleeps until the version answer is posted, for at most 4000 × 5 ms, about 20
			// seconds. The looper is not idled, so the answer stays queued and the city list
			// request has not gone out yet.
			Thread.sleep(5);
		}
		// Stopping the server before the queued answer runs makes the city list request it
		// triggers fail.
		server.stop();
		shadowOf(Looper.getMainLooper()).idle();
		// After the failed list no city version is saved, so the next guide asks for the list
		// again.
		assertNull(new SaveObjectTools(guide.get()).getObjectData("city"));

		// A new server goes into the field so that stopServer has one to wait on and stop.
		server = ShopServer.startAsProxy();
		GuideViewActivity again = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		waitFor("the city list", () -> new SaveObjectTools(again).getObjectData("Allcity") != null);
	}

	@Test
	public void guideLeftWithoutAFixStopsLocating() {
		System.setProperty("galdedex.location.type", "167"); // the fix fails
		ActivityController<GuideViewActivity> guide = Robolectric.buildActivity(GuideViewActivity.class).setup();
		guide.get().findViewById(R.id.guide_Pages).findViewById(R.id.button).performClick();
		// The guide is left through its button and destroyed, and then the shared location client
		// must have stopped.
		guide.pause().stop().destroy();
		assertFalse(LocationDataSelf.getInstance(guide.get()).mLocationClient.isStarted());
	}

	@Test
	public void splashShowsTheAdAndCountsDownToMain() {
		HuoDongActivity splash = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
		// The countdown shows 3 once the ad answer is in.
		waitFor("the countdown", () -> "3".equals(text(splash, R.id.huodong_time)));

		// Each looper second takes one off: 1 s gives 2, and a further 2.5 s runs past the end,
		// after which MainActivity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2", text(splash, R.id.huodong_time));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		next(splash, MainActivity.class);
	}

	@Test
	public void splashTapOnAnOtherTagOpensTheGenericActivityList() {
		// With HD003 set as the picture's activity, tapping the picture opens HuoDongGoodsActivity
		// with that activity's tag and id and back set to false, and the splash finishes.
		server.db.setting("indexPicture").addProperty("huodongId", "HD003");
		HuoDongActivity splash = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
		waitFor("the countdown", () -> "3".equals(text(splash, R.id.huodong_time)));

		splash.findViewById(R.id.huodong_image).performClick();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(HuoDongGoodsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("weekend_003", intent.getStringExtra("tag"));
		assertEquals("HD003", intent.getStringExtra("huodongId"));
		assertFalse(intent.getBooleanExtra("back", true));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutActivityGoesStraightToMain() {
		// With "0" here, next reaches MainActivity even though it only idles the looper without
		// advancing its clock, so no countdown runs.
		server.db.setting("indexPicture").addProperty("hasHuoDong", "0");
		HuoDongActivity splash = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
		next(splash, MainActivity.class);
	}

	@Test
	public void mainShowsFourTabsAndAsksForASecondBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric's TabHost keeps the tab indicators itself; the tags are the tab titles
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(3);
		assertEquals("更多", tabs.getCurrentTabTag());

		// A single back press shows the exit hint toast, and the screen stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("双击返回键退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
