package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.galdedex.common.ComSharePce;
import cn.galdedex.server.Db;
import cn.galdedex.server.ShopServer;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh server replacement, which the JVM's http proxy setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected ShopServer server;

	@Before
	public void startServer() throws IOException {
		server = ShopServer.startAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: the app's requests answer from other threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen that `from` starts, checks its class and brings it up as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Logs a seed user in as LoginActivity stores it: the tests' shortcut past the login screen. */
	protected void login(String userId) {
		JsonObject user = server.db.find("users", "userId", userId);
		ComSharePce prefs = new ComSharePce(RuntimeEnvironment.getApplication());
		prefs.setLoginStatus(true);
		prefs.setUserID(userId);
		prefs.setUserName(Db.str(user, "userName"));
		prefs.setUserMobile(Db.str(user, "mobile"));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
