/*
 * Robolectric tests of the account screens, run against the server held in the server field. Each
 * test drives real activities by typing and clicking, then checks toasts, view texts, the stored
 * preferences and the server's own records. SMS codes are read from the server's smsCodes records,
 * replies that arrive later are awaited with waitFor and waitForToast, and countdowns move on when
 * the main looper is idled. The avatar test registers MediaStoreStandIn under MediaStore.AUTHORITY
 * and writes real JPEG bytes where the camera or gallery intent points, so the upload and the
 * image cache can be checked byte for byte.
 */
package cn.galdedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.FileCache;
import cn.galdedex.server.Db;
import cn.galdedex.util.Common;
import cn.galdedex.view.activity.LoginActivity;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.MineAccountActivity;
import cn.galdedex.view.activity.MissPassActivity;
import cn.galdedex.view.activity.ModifyInfoActivity;
import cn.galdedex.view.activity.ModifyMobileActivity;
import cn.galdedex.view.activity.RegisterActivity;
import cn.galdedex.view.activity.ResetPassActivity;
import cn.galdedex.view.activity.WebKitActivity;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29-J38: the mine tab's profile, log in, register, passwords, the account centre and its edits. */
public class AccountJobsTest extends ServerTestCase {

	/**
	 * Reads the server's record for the user, so assertions see what the server stored rather than
	 * what the app cached.
	 */
	private JsonObject user(String userId) {
		return server.db.find("users", "userId", userId);
	}

	/** The SMS code the server sent to the mobile, as the phone shows it. */
	private String code(String mobile) {
		// The code record appears only once the app's request has been handled, so the helper
		// waits for it before reading the code field.
		waitFor("a code for " + mobile, () -> server.db.find("smsCodes", "mobile", mobile) != null);
		return Db.str(server.db.find("smsCodes", "mobile", mobile), "code");
	}

	private static ComSharePce prefs() {
		return new ComSharePce(RuntimeEnvironment.getApplication());
	}

	/** The account centre as the mine tab's info row opens it, after getUserInfo saved the profile. */
	private MineAccountActivity accountCentre() {
		login("U0001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The ticket count comes from getUserInfo, so seeing it proves the profile has been
		// fetched and saved before the info row is clicked.
		waitFor("the profile", () -> "3份".equals(text(main, R.id.mine_tickets)));
		click(main, R.id.mine_rl_showinfo);
		return next(main, MineAccountActivity.class);
	}

	@Test
	public void mineTabShowsTheLoginPanelThenTheProfile() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		// Idling runs the posted tab switch and the fragment's start-up before the visibilities
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_ll_showlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_rl_showinfo).getVisibility());
		click(main, R.id.mine_btn_login);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login("U0001");
		// The pause and resume cycle is what makes the tab show the new login; name and mobile
		// then come from stored preferences.
		controller.pause().resume();
		assertEquals("小明", text(main, R.id.mine_tv_myusername));
		assertEquals("手机号码：13800000001", text(main, R.id.mine_tv_mymobile));
		// Tickets, card, points, red packet and coupons come from the getUserInfo reply, which
		// arrives later, hence the wait before the asserts.
		waitFor("getUserInfo", () -> "3份".equals(text(main, R.id.mine_tickets)));
		assertEquals("未绑定", text(main, R.id.mine_vipcard));
		assertEquals("积分：500", text(main, R.id.mine_tv_integral));
		assertEquals("红包：5.00元", text(main, R.id.mine_tv_redpaper));
		assertEquals("优惠券：1张", text(main, R.id.mine_tv_youhuiquan));
		// getUserInfo also writes the e-mail and the integral into preferences.
		assertEquals("xiaoming@shop.example", prefs().getUserEmail());
		assertEquals("500", prefs().getUserIntegral());

		prefs().setIsRefundsuccess(true);
		// With the refund flag set, the next resume jumps back to the first tab and clears the
		// flag, so it acts only once.
		controller.pause().resume();
		assertEquals(0, tabs.getCurrentTab());
		assertFalse(prefs().isRefundsuccess());
	}

	@Test
	public void logInStoresTheUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_user, "13800000001");
		type(login, R.id.login_et_pass, "123456");
		click(login, R.id.login_btn_login);
		// The screen finishes only after the login reply has been stored, which makes isFinishing
		// the signal to wait for.
		waitFor("the login", login::isFinishing);

		ComSharePce prefs = prefs();
		assertTrue(prefs.getLoginStatus());
		assertEquals("U0001", prefs.getUserID());
		// The stored token must equal the one the server holds for that user.
		assertEquals(Db.str(user("U0001"), "token"), prefs.getString("usertoken"));
		assertEquals("xiaoming@shop.example", prefs.getUserEmail());
		assertEquals("1", prefs.getUserSex());
		assertEquals("2015-06-01", prefs.getString("registerdate"));
		assertEquals("13800000001", prefs.getString("login.username"));
		// The user name that was typed is kept under login.username, and a fresh login screen
		// fills it in again.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", text(again, R.id.login_et_user));
	}

	@Test
	public void logInChecksTheFieldsAndTheServerChecksNameAndPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_user, "13800000001");
		click(login, R.id.login_btn_login);
		// An empty password is refused locally with no request, so the toast is checked at once,
		// while the server's answers below need waitForToast.
		assertEquals("用户名/密码不能为空！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_et_pass, "654321");
		click(login, R.id.login_btn_login);
		waitForToast("密码错误");
		type(login, R.id.login_et_user, "13800000009");
		click(login, R.id.login_btn_login);
		waitForToast("用户不存在");
		assertFalse(prefs().getLoginStatus());

		// The user field also takes a user name instead of a mobile; logging in by name with the
		// same password reaches U0002.
		type(login, R.id.login_et_user, "小红");
		click(login, R.id.login_btn_login);
		waitFor("the login by user name", login::isFinishing);
		assertEquals("U0002", prefs().getUserID());
	}

	@Test
	public void registerWithAnSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.register_et_telephone, "13900000009");
		click(register, R.id.reqcaptcha_chb_agree);
		click(register, R.id.register_reqcaptcha);
		String code = code("13900000009");
		// The countdown shows 59 once the code has been sent; idling one second moves it to 58, so
		// it ticks once per second.
		assertEquals("重新获取(59)", text(register, R.id.register_reqcaptcha));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新获取(58)", text(register, R.id.register_reqcaptcha));

		type(register, R.id.register_et_captcha, code);
		type(register, R.id.register_et_pass, "abc123");
		type(register, R.id.register_et_surepass, "abc123");
		// The referrer field takes an existing user's name, and the server stores that name as the
		// referrer.
		type(register, R.id.register_et_tuijianr, "小明");
		click(register, R.id.register_btn_submit);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		JsonObject user = server.db.find("users", "mobile", "13900000009");
		// The password reaches the server encrypted with Common.encryptToDES, not as typed.
		assertEquals(Common.encryptToDES("abc123"), Db.str(user, "passWord"));
		assertEquals("小明", Db.str(user, "referrer"));
		// Registering does not log the new user in.
		assertFalse(prefs().getLoginStatus());
	}

	@Test
	public void registerChecksTheInputAndTheServerTheCodeAndTheMobile() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds mobile, code, password, confirmation and the expected toast, and each row
		// fills in one field more than the last. Every local check therefore fires in turn before
		// any request is made; for example, a 7-digit mobile fails on its length.
		String[][] checks = {
				{ "", "", "", "", "请输入手机号码！" },
				{ "1390000", "", "", "", "请检查手机号码位数！" },
				{ "13900000009", "", "", "", "请输入验证码" },
				{ "13900000009", "1", "", "", "新密码不能为空" },
				{ "13900000009", "1", "12345", "", "密码长度不正确，请输入6-20个字符！" },
				{ "13900000009", "1", "123456", "", "确认密码不能为空" },
				{ "13900000009", "1", "123456", "123457", "密码和确认密码不一致,请重新输入密码！" } };
		for (String[] check : checks) {
			type(register, R.id.register_et_telephone, check[0]);
			type(register, R.id.register_et_captcha, check[1]);
			type(register, R.id.register_et_pass, check[2]);
			type(register, R.id.register_et_surepass, check[3]);
			click(register, R.id.register_btn_submit);
			assertEquals(check[4], ShadowToast.getTextOfLatestToast());
		}
		// Without the agreement ticked, asking for a code only shows a toast.
		click(register, R.id.register_reqcaptcha);
		assertEquals("请先同意好物商城各项协议！", ShadowToast.getTextOfLatestToast());

		// With the confirmation fixed, every field passes locally, so the submit reaches the
		// server, which holds no code for this mobile yet and answers that it has expired.
		type(register, R.id.register_et_surepass, "123456");
		click(register, R.id.register_btn_submit);
		waitForToast("验证码已失效，请重新获取");
		click(register, R.id.reqcaptcha_chb_agree);
		click(register, R.id.register_reqcaptcha);
		String code = code("13900000009");
		// Types a code that always differs from the real one: 000001 when the real code is 000000,
		// otherwise 000000.
		type(register, R.id.register_et_captcha, code.equals("000000") ? "000001" : "000000");
		click(register, R.id.register_btn_submit);
		waitForToast("验证码错误");
		// An expiry of 0 lies in the past, so even the right code is now refused as expired.
		server.db.find("smsCodes", "mobile", "13900000009").addProperty("expires", 0);
		type(register, R.id.register_et_captcha, code);
		click(register, R.id.register_btn_submit);
		waitForToast("验证码已失效，请重新获取");
		// A mobile already in use is refused, and no user is added: the table still holds the two
		// users it began with.
		type(register, R.id.register_et_telephone, "13800000002");
		click(register, R.id.register_btn_submit);
		waitForToast("该手机号已注册");
		assertEquals(2, server.db.table("users").size());

		// Sixty seconds after the request, the countdown ends and the button shows its idle label
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(register, R.id.register_reqcaptcha));
		// The agreement link opens WebKitActivity with a title and a URL that ends in the
		// registration agreement page.
		click(register, R.id.reqcaptcha_tv_agree);
		Intent agreement = shadowOf(register).getNextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("好物商城协议", agreement.getStringExtra("title"));
		assertTrue(agreement.getStringExtra("url").endsWith("/help/regAgreement.html"));
	}

	@Test
	public void forgottenPasswordIsSetAgainWithAnSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_tv_misspass);
		MissPassActivity miss = next(login, MissPassActivity.class);
		type(miss, R.id.register_et_telephone, "13800000001");
		click(miss, R.id.register_reqcaptcha);
		type(miss, R.id.register_et_captcha, code("13800000001"));
		type(miss, R.id.misspass_et_pass1, "abcdef");
		type(miss, R.id.misspass_et_pass2, "abcdef");
		click(miss, R.id.register_btn_submit);
		waitForToast("设置成功");
		assertTrue(miss.isFinishing());
		// The new password is stored encrypted with Common.encryptToDES.
		assertEquals(Common.encryptToDES("abcdef"), Db.str(user("U0001"), "passWord"));
	}

	@Test
	public void forgottenPasswordNeedsARegisteredMobileAndItsCode() {
		MissPassActivity miss = Robolectric.buildActivity(MissPassActivity.class).setup().get();
		// With no mobile entered, asking for a code is refused locally.
		click(miss, R.id.register_reqcaptcha);
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		type(miss, R.id.register_et_telephone, "13800000002");
		type(miss, R.id.misspass_et_pass1, "abcdef");
		type(miss, R.id.misspass_et_pass2, "abcdef");
		click(miss, R.id.register_reqcaptcha);
		String code = code("13800000002");
		type(miss, R.id.register_et_captcha, code.equals("000000") ? "000001" : "000000");
		click(miss, R.id.register_btn_submit);
		waitForToast("验证码错误");
		// Switching to an unregistered mobile while reusing a valid code brings the not-registered
		// answer from the server.
		type(miss, R.id.register_et_telephone, "13900000009");
		type(miss, R.id.register_et_captcha, code);
		click(miss, R.id.register_btn_submit);
		waitForToast("该手机号未注册");
		// The user's stored password still has its starting value, so neither failed attempt
		// changed it.
		assertEquals("NBF2Lspfsps=", Db.str(user("U0002"), "passWord"));
	}

	@Test
	public void accountCentreShowsTheProfileAndLogsOut() {
		MineAccountActivity account = accountCentre();
		assertEquals("个人中心", text(account, R.id.navigation_title));
		assertEquals("小明", text(account, R.id.account_name));
		assertEquals("男", text(account, R.id.account_sex));
		// The mobile is shown with its middle four digits masked by asterisks.
		assertEquals("138****0001", text(account, R.id.account_mobile));
		assertEquals("xiaoming@shop.example", text(account, R.id.account_email));

		click(account, R.id.mineaccount_btn_exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认注销？", shadowOf(dialog).getMessage());
		// Confirming the log-out clears the login status and the user id and resets the integral
		// to "0".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(account.isFinishing());
		assertFalse(prefs().getLoginStatus());
		assertEquals("", prefs().getUserID());
		assertEquals("0", prefs().getUserIntegral());
	}

	@Test
	public void nicknameAndEmailAreChanged() {
		// The controller is built before login but set up after it, so onCreate runs with the user
		// already logged in.
		ActivityController<MineAccountActivity> controller = Robolectric.buildActivity(
				MineAccountActivity.class);
		login("U0001");
		MineAccountActivity account = controller.setup().get();
		click(account, R.id.account_rl_name);
		ModifyInfoActivity name = next(account, ModifyInfoActivity.class);
		assertEquals("修改用户名", text(name, R.id.navigation_title));
		// The edit screen opens with the current name already filled in.
		assertEquals("小明", text(name, R.id.modifyusername_et_username));
		type(name, R.id.modifyusername_et_username, "明明");
		click(name, R.id.modifyusername_btn_submit);
		waitForToast("修改成功");
		assertTrue(name.isFinishing());

		click(account, R.id.account_rl_email);
		ModifyInfoActivity email = next(account, ModifyInfoActivity.class);
		// The same ModifyInfoActivity serves both edits, and its title shows which field it is
		// changing.
		assertEquals("修改邮箱", text(email, R.id.navigation_title));
		type(email, R.id.modifyusername_et_username, "mm@mail.example.com");
		click(email, R.id.modifyusername_btn_submit);
		waitFor("the new e-mail", email::isFinishing);

		// The account centre rereads its texts on resume, which is how the edited name and e-mail
		// appear.
		controller.pause().resume();
		assertEquals("明明", text(account, R.id.account_name));
		assertEquals("mm@mail.example.com", text(account, R.id.account_email));
		assertEquals("明明", Db.str(user("U0001"), "userName"));
		assertEquals("mm@mail.example.com", Db.str(user("U0001"), "email"));
	}

	@Test
	public void nicknameAndEmailChecks() {
		login("U0001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyInfoActivity.class);
		// The "tag" extra picks the field, NAME here and EMAIL below; the one intent is reused
		// with its extra replaced.
		ModifyInfoActivity name = Robolectric.buildActivity(ModifyInfoActivity.class,
				intent.putExtra("tag", "NAME")).setup().get();
		type(name, R.id.modifyusername_et_username, "");
		click(name, R.id.modifyusername_btn_submit);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// A name of 31 characters is refused locally as too long.
		type(name, R.id.modifyusername_et_username, "名".repeat(31));
		click(name, R.id.modifyusername_btn_submit);
		assertEquals("用户名太长", ShadowToast.getTextOfLatestToast());
		// A name already used by another user is refused by the server, and the stored name stays
		// as it was.
		type(name, R.id.modifyusername_et_username, "小红");
		click(name, R.id.modifyusername_btn_submit);
		waitForToast("该用户名已被使用");
		assertEquals("小明", prefs().getUserName());

		ModifyInfoActivity email = Robolectric.buildActivity(ModifyInfoActivity.class,
				intent.putExtra("tag", "EMAIL")).setup().get();
		type(email, R.id.modifyusername_et_username, "");
		click(email, R.id.modifyusername_btn_submit);
		assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());
		// A text without an @ fails the local format check, and the screen stays open.
		type(email, R.id.modifyusername_et_username, "mm.example.com");
		click(email, R.id.modifyusername_btn_submit);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());
	}

	@Test
	public void sexIsChangedFromTheDialog() {
		login("U0001");
		MineAccountActivity account = Robolectric.buildActivity(MineAccountActivity.class).setup().get();
		click(account, R.id.account_rl_sex);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's second item is the female choice. Picking it stores "0" both in preferences
		// and on the server, where "1" showed as male in the earlier tests.
		assertEquals("女", ((TextView) dialog.findViewById(R.id.popmenu2)).getText().toString());
		dialog.findViewById(R.id.popmenu2).performClick();
		waitFor("the new sex", () -> "女".equals(text(account, R.id.account_sex)));
		// The dialog closes by itself after the choice.
		assertFalse(dialog.isShowing());
		assertEquals("0", prefs().getUserSex());
		assertEquals("0", Db.str(user("U0001"), "sex"));
	}

	/**
	 * The phone's media store: Android hands the file:// output of a camera intent to
	 * MediaStore.scanFile, which answers a content URI the camera then writes to.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Maps each content URI handed out by call to the file path it was made for.
		 */
		private final Map<String, File> files = new HashMap<String, File>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// URIs are numbered 1, 2, 3 … in call order; the path argument names the file to
			// record.
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri.toString(), new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Opens the recorded file in the requested mode, so writes through the content
				// resolver land in that file.
				return ParcelFileDescriptor.open(files.get(uri.toString()), ParcelFileDescriptor.parseMode(mode));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call and openFile are used by the tests; the other operations answer null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** Plays the camera or the gallery: writes a real picture where the intent asks for it. */
	private static byte[] takePicture(Intent request, int size) throws IOException {
		// An all-black square JPEG of the given size is encoded with ImageIO. It is written
		// through the content resolver to the intent's EXTRA_OUTPUT URI, and its bytes are
		// returned for the comparisons.
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
				.openOutputStream((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(picture.toByteArray());
		}
		return picture.toByteArray();
	}

	private void assertHeadShows(MineAccountActivity account, byte[] picture, int size) {
		// The helper waits for an uploaded head URL and checks that it equals the server's
		// headUrl. It then waits until the view holds a bitmap of the expected width and finally
		// requires the cached file to match the picture byte for byte.
		waitFor("the new head URL", () -> prefs().getUserHeader().contains("/upload/head/"));
		String url = prefs().getUserHeader();
		assertEquals(Db.str(user("U0001"), "headUrl"), url);
		ImageView head = (ImageView) account.findViewById(R.id.account_userhead);
		waitFor("the head picture", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == size);
		assertArrayEquals(picture, readCache(url));
	}

	private static byte[] readCache(String url) {
		try {
			// FileCache gives the cache file for the URL; any read error fails the test as an
			// AssertionError.
			return Files.readAllBytes(new FileCache(RuntimeEnvironment.getApplication()).getFile(url).toPath());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void avatarIsUploadedFromTheCameraOrTheGallery() throws IOException {
		// Registered before the screen starts, so the camera path can get a content URI for its
		// output file.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		login("U0001");
		ActivityController<MineAccountActivity> controller = Robolectric.buildActivity(MineAccountActivity.class).setup();
		MineAccountActivity account = controller.get();
		click(account, R.id.account_rl_head);
		// popmenu1 of the head dialog is the camera choice; popmenu2 is the gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.popmenu1).performClick();
		Intent camera = shadowOf(account).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written before the recreation, as a camera would have written it before
		// returning.
		byte[] photo = takePicture(camera, 40);
		// the account centre is recreated while the camera is open
		account = controller.recreate().get();
		// The result goes to the recreated instance, so the screen must keep the camera's output
		// location across recreation.
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(account).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries no data, so the upload has to come from the screen's own output
		// file.
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, null);
		assertHeadShows(account, photo, 40);
		String first = prefs().getUserHeader();

		click(account, R.id.account_rl_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.popmenu2).performClick();
		Intent gallery = shadowOf(account).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		byte[] picked = takePicture(gallery, 50);
		// The returned URI was never handed out by call, so the bytes compared later can only come
		// from the gallery intent's EXTRA_OUTPUT target.
		shadowOf(account).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Waiting for a changed URL keeps assertHeadShows from passing on the first upload's URL.
		waitFor("the second head URL", () -> !first.equals(prefs().getUserHeader()));
		assertHeadShows(account, picked, 50);
	}

	@Test
	public void mobileIsChangedAfterTheOldAndTheNewCode() {
		MineAccountActivity account = accountCentre();
		click(account, R.id.account_rl_mobile);
		ModifyMobileActivity modify = next(account, ModifyMobileActivity.class);
		// The current mobile shows masked; after the old code is verified the field clears, so the
		// new mobile can be typed in.
		assertEquals("138****0001", text(modify, R.id.modifymobile_et_telephone));
		click(modify, R.id.modifymobile_reqcaptcha);
		type(modify, R.id.modifymobile_et_captcha, code("13800000001"));
		click(modify, R.id.modifymobile_btn_submit);
		waitForToast("验证成功");
		assertEquals("", text(modify, R.id.modifymobile_et_telephone));

		type(modify, R.id.modifymobile_et_telephone, "13900000001");
		// The second code goes to the new mobile, and submitting it completes the change in
		// preferences and on the server.
		click(modify, R.id.modifymobile_reqcaptcha);
		type(modify, R.id.modifymobile_et_captcha, code("13900000001"));
		click(modify, R.id.modifymobile_btn_submit);
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		assertEquals("13900000001", prefs().getUserMobile());
		assertEquals("13900000001", Db.str(user("U0001"), "mobile"));
	}

	@Test
	public void mobileChangeChecks() {
		login("U0001");
		ModifyMobileActivity modify = Robolectric.buildActivity(ModifyMobileActivity.class).setup().get();
		click(modify, R.id.modifymobile_btn_submit);
		// An empty code is refused locally; a code that was never requested is refused by the
		// server as expired.
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.modifymobile_et_captcha, "000000");
		click(modify, R.id.modifymobile_btn_submit);
		waitForToast("验证码已失效，请重新获取");
		click(modify, R.id.modifymobile_reqcaptcha);
		type(modify, R.id.modifymobile_et_captcha, code("13800000001"));
		click(modify, R.id.modifymobile_btn_submit);
		waitForToast("验证成功");

		click(modify, R.id.modifymobile_reqcaptcha);
		// After verification the same button requests a code for the new mobile, so it now checks
		// the new-mobile field.
		assertEquals("请输入新手机号码！", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.modifymobile_et_telephone, "1390000");
		click(modify, R.id.modifymobile_reqcaptcha);
		assertEquals("请检查手机号码位数！", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.modifymobile_et_telephone, "13800000002");
		click(modify, R.id.modifymobile_reqcaptcha);
		type(modify, R.id.modifymobile_et_captcha, code("13800000002"));
		click(modify, R.id.modifymobile_btn_submit);
		// A mobile already bound to another user is refused even after its code is verified, and
		// the server's mobile stays as it was.
		waitForToast("该手机号已被绑定");
		assertEquals("13800000001", Db.str(user("U0001"), "mobile"));

		// With no stored mobile the row shows the unbound label, and tapping it only shows a toast
		// instead of opening the change screen.
		prefs().setUserMobile("");
		MineAccountActivity account = Robolectric.buildActivity(MineAccountActivity.class).setup().get();
		assertEquals("未绑定", text(account, R.id.account_mobile));
		click(account, R.id.account_rl_mobile);
		assertEquals("未绑定", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginPasswordIsChanged() {
		MineAccountActivity account = accountCentre();
		click(account, R.id.account_rl_modifypass);
		ResetPassActivity reset = next(account, ResetPassActivity.class);
		assertEquals("修改密码", text(reset, R.id.navigation_title));
		type(reset, R.id.resetpassword_et_currentpsw, "123456");
		type(reset, R.id.resetpassword_et_newpass1, "abcdef");
		type(reset, R.id.resetpassword_et_newpass2, "abcdef");
		// The server checks the current password before storing the new one encrypted with
		// Common.encryptToDES.
		click(reset, R.id.resetpassword_btn_submit);
		waitForToast("修改成功");
		assertTrue(reset.isFinishing());
		assertEquals(Common.encryptToDES("abcdef"), Db.str(user("U0001"), "passWord"));
	}

	@Test
	public void passwordChangeNeedsTheCurrentPassword() {
		login("U0001");
		// The MODIFY flag selects the change-password form, which asks for the current password.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPassActivity.class)
				.putExtra("flag", "MODIFY").putExtra("mobile", "13800000001");
		ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, intent).setup().get();
		type(reset, R.id.resetpassword_et_newpass1, "abcdef");
		type(reset, R.id.resetpassword_et_newpass2, "abcdef");
		click(reset, R.id.resetpassword_btn_submit);
		assertEquals("当前密码不能为空", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.resetpassword_et_currentpsw, "654321");
		click(reset, R.id.resetpassword_btn_submit);
		waitForToast("当前密码错误");
		// A wrong current password leaves the stored value at its starting one.
		assertEquals("bloo2GrNHuY=", Db.str(user("U0001"), "passWord"));
	}
}
