/*
 * Base for the app's Robolectric tests: before each test it starts a ShopServer through
 * startAsProxy. After each test it waits until no thread of the app's http client is running a
 * request and the main looper is idle, then stops the server and checks that no endpoint was asked
 * over plain http. The static helpers drive screens from the test thread. waitFor keeps idling the
 * main looper because answers arrive on client threads and are posted back to it, next picks up
 * the activity a screen started, and the view helpers read, type into and click views by id.
 * online and pull reach private fields of BaseActivity and PullToRefreshBase by reflection to cut
 * a screen off the network or fire a list's refresh listener.
 */
package cn.galdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.galdedex.common.ComSharePce;
import cn.galdedex.server.Db;
import cn.galdedex.server.ShopServer;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh server replacement, which the JVM's http proxy setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	/**
	 * Replaced before each test, and read again by stopServer, so a test that stops it midway must
	 * assign a new one before it ends.
	 */
	protected ShopServer server;

	@Before
	public void startServer() throws IOException {
		server = ShopServer.startAsProxy();
	}

	/**
	 * Lets the app's last requests end and their answers reach this test's screens, not the next
	 * test's, then stops the server; the app's requests all went over https, as their passwords and
	 * user ids need.
	 */
	@After
	public void stopServer() {
		// Both must hold in the same pass: a request that has just ended may still have its answer
		// queued on the main looper, and waitFor idles the looper between checks so that answer
		// runs here.
		waitFor("the app's last requests", () -> !requesting() && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
		// Compared with an empty set so that a failure message lists every endpoint that was asked
		// over plain http.
		assertEquals("endpoints asked over plain http", Collections.emptySet(), server.plainRequests);
	}

	/** Whether one of the app's requests is still under way on a thread of its http client. */
	private static boolean requesting() {
		// Scans a stack dump of every live thread for a frame of the client's request class, so
		// the check needs no hook into the client; waitFor repeats it about every 5 ms.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds: the app's requests answer from other threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Twenty seconds of real time. Because the looper is idled before the first check, a
		// condition that is already true returns after one pass; one that turns true after 100 ms
		// takes about 20 passes of idle plus sleep.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs everything posted to the main looper so far, including answers the client
			// threads posted since the last pass; the looper's clock is not advanced, so delayed
			// messages stay queued.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that turns true on the
			// last pass still counts as met.
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of letting the loop spin on.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen that `from` starts, checks its class and brings it up as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Peeking leaves the intent queued until it is there; getNextStartedActivity then removes
		// it, so a second call of next on the same screen waits for a further start.
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An intent started with only an action fails here with a clear message instead of a null
		// pointer on the next line.
		assertNotNull(intent.getComponent());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, with the started intent as the
		// activity's own, so its extras reach the new screen.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Logs a seed user in as LoginActivity stores it: the tests' shortcut past the login screen. */
	protected void login(String userId) {
		// The name and mobile come from the same seed record the server answers with, so the
		// screens and the server agree on this user.
		JsonObject user = server.db.find("users", "userId", userId);
		// These are the application's preferences, which every activity built afterwards reads.
		ComSharePce prefs = new ComSharePce(RuntimeEnvironment.getApplication());
		prefs.setLoginStatus(true);
		prefs.setUserID(userId);
		prefs.setUserName(Db.str(user, "userName"));
		prefs.setUserMobile(Db.str(user, "mobile"));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether the view with this id is on screen: visible, and so are all its parents. */
	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** Taps the field, which takes the focus, and types into it. */
	protected static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		// The shadow's current focus is set as well, so code that asks the activity for its
		// focused view finds this field.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** Clicks the view with this id. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the latest toast shows this text. */
	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list's own adapter, without the wrapper a ListView with header or footer rows puts around it. */
	protected static Adapter adapter(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		// With one header row, position 0 of the wrapper is the header, while position 0 of the
		// adapter returned here is the first data row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The view the list's adapter draws for a data row (header rows not counted). */
	protected static View row(AdapterView<?> list, int position) {
		// A null convertView asks the adapter for a newly built row, independent of what the list
		// has laid out.
		return adapter(list).getView(position, null, list);
	}

	/** The texts of the view and all it holds, in layout order; hidden views and what they hold are left out. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// INVISIBLE and GONE views are both skipped, together with everything they hold.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts add no entry, so a blank label leaves no "" in the list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// The instanceof test in the loop condition makes plain views end the walk; children are
		// visited depth first, in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Sends the screen's requests to a port where nothing listens, as on a lost network, or back to the server. */
	protected static void online(Activity screen, boolean on) {
		// Binding port 0 takes a free port, and closing the socket at the end of the try leaves
		// nothing listening there, so the screen's requests fail with a refused connection.
		try (ServerSocket closed = new ServerSocket(0)) {
			// Only this screen's client in BaseActivity is redirected, and other screens' clients
			// keep their own proxy. Switching back reads http.proxyPort, the JVM proxy setting
			// that points at the server.
			Field client = BaseActivity.class.getDeclaredField("asyncHttpClient");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(screen)).setProxy("127.0.0.1",
					on ? Integer.getInteger("http.proxyPort") : closed.getLocalPort());
		} catch (ReflectiveOperationException | IOException e) {
			throw new AssertionError(e);
		}
	}

	/** What the user's pull does when released: the list's own refresh listener, up (next page) or down (reload). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase<?> list, boolean up) {
		PullToRefreshBase.OnRefreshListener2 listener;
		try {
			// The field holds the two-way listener; if a list never had one set, it holds null and
			// the call below throws.
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			field.setAccessible(true);
			listener = (PullToRefreshBase.OnRefreshListener2) field.get(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The listener is called directly, without the gesture, header animation or refresh state,
		// so only what the listener itself does is exercised.
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
	}
}
