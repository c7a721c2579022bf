/*
 * Tests the settings tab of MainActivity and the screens it opens: feedback through
 * OpinionActivity, the update check with its offer, download and install dialogs, the cache size,
 * the invite, phone, mail and merchant rows, and help pages in WebKitActivity. Each test shapes
 * the server's answers through server.db, for example the softVersion setting that newVersion
 * edits. It then drives the views and asserts on toasts, dialogs, started intents and rows stored
 * in the db. Helpers find shown dialogs by title and press their buttons, idling the main looper
 * afterwards; download carries an update offer through the progress dialog to the install dialog
 * and returns that dialog.
 */
package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.FileCache;
import cn.galdedex.server.Db;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.OpinionActivity;
import cn.galdedex.view.activity.WebKitActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J53-J56: the settings tab (feedback, update check and download, the other rows) and the web page. */
public class SettingsJobsTest extends ServerTestCase {

	/**
	 * Base of the addresses the app requests and loads; the expected help page url and the cache
	 * file name below are built from it.
	 */
	private static final String HOST = "http://interface.test.shop.example";

	/** MainActivity on its settings tab, as the user reaches it. */
	private static MainActivity settings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Tab 3 is the settings tab; its fragment is attached only once the looper runs, so the
		// row is waited for instead of looked up at once.
		waitFor("the settings tab", () -> main.findViewById(R.id.setting_getupdate) != null);
		return main;
	}

	/** A dialog button: AlertDialog runs its listener from the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without this idle, the listener and anything it posts would not yet have run when the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown dialog with that title (the start's own check may show one of its own). */
	private static AlertDialog dialog(String title) {
		// A one-element array lets the lambda pass its find out, since a lambda may only capture
		// effectively final locals.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(title, () -> {
			// getShownDialogs lists every dialog shown during the test, so isShowing filters out
			// dismissed ones; if several match, the last one in the list wins.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// The title match is exact, so callers pass titles with their trailing spaces.
				if (d instanceof AlertDialog && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle())) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Sets the version the server's update answer carries. The code is stored as given, so a
	 * non-integer such as "2.0" reaches the app unchanged; in these tests state "0" brings the
	 * optional offer and "1" the forced one.
	 */
	private void newVersion(String code, String state) {
		JsonObject soft = server.db.setting("softVersion");
		soft.addProperty("versionCode", code);
		soft.addProperty("versionState", state);
	}

	/** 确定 on an update dialog: the package comes down, is checked and offered for install. */
	private static Dialog download(MainActivity main, AlertDialog offer) {
		// External storage is reported mounted before the press, as every test that lets a
		// download start does.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(offer, AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog among all shown dialogs, which is the one this press
		// opened; if none was shown, progress stays null and the next line fails.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		}
		assertEquals("正在下载更新", shadowOf(progress).getMessage().toString());
		// The download runs on a client thread, and its end is marked by the install intent the
		// app starts.
		waitFor("the install intent", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// A progress maximum equal to the file's byte length shows that the whole package was
		// written; the floor of 1000 bytes keeps a tiny error body from passing.
		assertEquals(progress.getMax(), apk.length());
		assertTrue(apk.length() > 1000);
		assertFalse(progress.isShowing());
		// The progress dialog has closed by now, so the latest dialog is the app's install dialog,
		// still open over the screen.
		Dialog installDialog = ShadowDialog.getLatestDialog();
		assertTrue(installDialog.isShowing());
		assertTrue(installDialog.findViewById(R.id.button_install).isShown());
		return installDialog;
	}

	private static void back(Dialog dialog) {
		// Only a key-down is sent; the two update tests check in opposite ways whether the dialog
		// closes on it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void feedbackOfAGuestIsStored() {
		MainActivity main = settings();
		click(main, R.id.setting_opinion);
		OpinionActivity opinion = next(main, OpinionActivity.class);
		((EditText) opinion.findViewById(R.id.opinion_et_text)).setText("希望增加更多商户");
		((EditText) opinion.findViewById(R.id.opinion_et_contact)).setText("13900000000");
		opinion.findViewById(R.id.opinion_btn_submit).performClick();
		waitFor("the screen to close", opinion::isFinishing);

		// Each test has a fresh server, so row 0 is this submission; a guest with no stored user
		// is saved with an empty userId.
		JsonObject stored = server.db.table("feedback").get(0);
		assertEquals("希望增加更多商户", Db.str(stored, "content"));
		assertEquals("13900000000", Db.str(stored, "contact"));
		assertEquals("", Db.str(stored, "userId"));
	}

	@Test
	public void feedbackNeedsTextAndContactAndAKnownUser() {
		OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
		((EditText) opinion.findViewById(R.id.opinion_et_text)).setText("好用");
		opinion.findViewById(R.id.opinion_btn_submit).performClick();
		// The empty-field check runs before any request, so the toast is already there without
		// waiting.
		assertEquals("反馈意见/联系方式不能为空！", ShadowToast.getTextOfLatestToast());

		// A userId the server does not know: the request goes out and its refusal comes back as
		// the login toast, with nothing stored.
		new ComSharePce(opinion).setUserID("U9999");
		((EditText) opinion.findViewById(R.id.opinion_et_contact)).setText("a@b.cn");
		opinion.findViewById(R.id.opinion_btn_submit).performClick();
		waitForToast("请先登录");
		assertFalse(opinion.isFinishing());
		assertTrue(server.db.table("feedback").isEmpty());
	}

	@Test
	public void optionalUpdateDownloadsAndItsInstallDialogCanBeLeft() {
		MainActivity main = settings();
		// Version "2" is newer than the app's own, and state "0" makes the offer optional.
		newVersion("2", "0");
		click(main, R.id.setting_getupdate);
		AlertDialog offer = dialog("升级通知   ");
		assertEquals("修复了一些问题", shadowOf(offer).getMessage().toString());
		// The neutral button cancels, so the optional offer can be dismissed.
		assertEquals("取消", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		Dialog install = download(main, offer);
		// The install button starts a view intent and leaves the dialog open; the back key then
		// closes it.
		install.findViewById(R.id.button_install).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		back(install);
		assertFalse(install.isShowing());
	}

	@Test
	public void forcedUpdateCannotBeLeft() {
		MainActivity main = settings();
		newVersion("2", "1");
		click(main, R.id.setting_getupdate);
		AlertDialog offer = dialog("强制更新   ");
		// The forced offer cannot be cancelled.
		assertFalse(shadowOf(offer).isCancelable());
		// 退出 ends the process (System.exit): it is not clicked here
		assertEquals("退出", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		Dialog install = download(main, offer);
		back(install);
		// The forced update's install dialog stays open on back, so the user cannot return to the
		// app without installing.
		assertTrue(install.isShowing());
	}

	@Test
	public void updateCheckAnswers() {
		// The seed's version is not newer than the app's, so the check answers with the up-to-date
		// toast.
		MainActivity main = settings();
		click(main, R.id.setting_getupdate);
		waitForToast("您的版本已经是最新的了");

		newVersion("2.0", "0");
		click(main, R.id.setting_getupdate);
		// A version code that is not an integer gives the data-problem toast instead of an offer.
		waitForToast("版本数据出现问题啦");

		newVersion("2", "0");
		// A package url the server has no file for makes the download fail with its toast.
		server.db.setting("softVersion").addProperty("url", HOST + "/download/gone.apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(main, R.id.setting_getupdate);
		press(dialog("升级通知   "), AlertDialog.BUTTON_POSITIVE);
		waitForToast("下载版本失败");

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check stops before any request, so its toast is there at
		// once.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(main, R.id.setting_getupdate);
		assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startSkipsADismissedVersionButOffersTheNext() {
		newVersion("2", "0");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The check at start shows an offer under its own title; its neutral button dismisses this
		// version.
		press(dialog("版本升级通知"), AlertDialog.BUTTON_NEUTRAL);
		// The dismissed version is stored in the preferences, and later starts compare the offered
		// version with it.
		assertEquals("2", new ComSharePce(RuntimeEnvironment.getApplication()).getVersionKey("2"));

		// Resetting means that only a dialog from the next start can be the latest.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Nothing signals that the start's check ended without a dialog, so 1.5 seconds of real
		// time pass while the looper is idled.
		long end = System.currentTimeMillis() + 1500;
		waitFor("the start's check", () -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A version newer than the dismissed one is offered again at the next start.
		newVersion("3", "0");
		Robolectric.buildActivity(MainActivity.class).setup();
		dialog("版本升级通知");
	}

	@Test
	public void cacheSizeShowsOnResumeAndClears() throws Exception {
		// a city the server refuses: the mall tab loads no pictures into the cache meanwhile
		new ComSharePce(RuntimeEnvironment.getApplication()).setCityID("none");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The version text and cache size are filled in as the settings fragment shows; an empty
		// cache reads "0K".
		assertEquals("当前版本：1.0", text(main, R.id.setting_appversion));
		assertEquals("0K", text(main, R.id.setting_cachesize));

		// A 3072-byte file under the name FileCache gives that url; 3072 / 1024 gives the "3K"
		// shown after resume.
		try (FileOutputStream out = new FileOutputStream(new FileCache(main).getFile(HOST + "/a.png"))) {
			out.write(new byte[3072]);
		}
		// The size is read on resume, so pausing and resuming makes the new file show.
		controller.pause().resume();
		assertEquals("3K", text(main, R.id.setting_cachesize));
		click(main, R.id.setting_clearcache);
		// Clearing updates the text at once and empties the cache directory, as the last line
		// checks.
		assertEquals("0K", text(main, R.id.setting_cachesize));
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new FileCache(main).getCachePath().list().length);
	}

	@Test
	public void otherRowsOpenMarketPhoneMailAndMerchantApp() {
		MainActivity main = settings();
		click(main, R.id.setting_invite);
		// With no app handling the market intent, the row only shows a toast.
		assertEquals("手机中没有相关应用市场", ShadowToast.getTextOfLatestToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.galdedex"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.market";
		store.activityInfo.name = "Store";
		// A resolver registered for the exact intent lets the second tap start it.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store);
		click(main, R.id.setting_invite);
		assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());

		click(main, R.id.setting_contacttel);
		ListView phones = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_phone_list);
		assertEquals("400 000 0000", phones.getAdapter().getItem(0));
		// Clicking position 0 with a null view picks the first number, and the app answers with a
		// dial intent for it.
		phones.performItemClick(null, 0, 0);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400 000 0000", Uri.decode(dial.getDataString()));

		click(main, R.id.setting_contactemail);
		// The mail row wraps its send intent in a chooser, so the inner intent is read from
		// EXTRA_INTENT.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("service@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("客服邮件", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		click(main, R.id.setting_merchantdownload);
		assertEquals("http://www.shop.example/merchantd.html", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpPagesOpenInTheWebPage() {
		MainActivity main = settings();
		click(main, R.id.setting_aboutus);
		// Only the intent is checked here: the page title travels in the "title" extra.
		assertEquals("关于我们", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
		click(main, R.id.setting_payhelp);
		WebKitActivity page = next(main, WebKitActivity.class);
		assertEquals("支付帮助", text(page, R.id.navigation_title));
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(HOST + "/help/payHelp.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The web view stays hidden behind the loading view until onPageFinished. The test calls
		// it itself, because the shadow WebView loads nothing.
		assertEquals(View.GONE, web.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, HOST + "/help/payHelp.html");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
		// The navigation back button finishes the page.
		page.findViewById(R.id.navigation_back).performClick();
		assertTrue(page.isFinishing());

	}
}
