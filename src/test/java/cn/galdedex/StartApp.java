/*
 * Walks the app from its launcher screen to MainActivity as a user first sees it, with the server
 * replacement that ServerTestCase starts. start looks up the manifest's launcher activity, follows
 * each screen it starts through next, taps through the guide, waits out the splash, then shows
 * each of MainActivity's four tabs. After every screen, show prints its visible texts and saves a
 * PNG of its window, numbered by the shot counter in order of showing.
 */
package cn.galdedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galdedex.view.activity.GuideViewActivity;
import cn.galdedex.view.activity.HuoDongActivity;
import cn.galdedex.view.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the server replacement answers, the manifest's launcher activity starts, and the
 * app's own flow follows (launch, guide on first run, activity splash, MainActivity and its tabs).
 * Each screen's texts are printed and its picture saved as target/start-N-Screen.png.
 * Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestCase {

	/**
	 * Counts saved pictures, so file numbers follow the order in which screens were shown.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity answering a MAIN intent in the launcher category within this
		// package, so the walk starts where the manifest says.
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
		Activity launch = Robolectric.buildActivity(launcher, main).setup().get();
		show(launch);

		GuideViewActivity guide = next(launch, GuideViewActivity.class);
		show(guide);
		guide.findViewById(R.id.guide_Pages).findViewById(R.id.button).performClick();

		HuoDongActivity splash = next(guide, HuoDongActivity.class);
		// The splash is pictured only after its data view turns visible, which follows the
		// server's answer.
		waitFor("the splash picture", () -> splash.findViewById(R.id.huodong_rl_data).getVisibility() == View.VISIBLE);
		show(splash);
		// Four seconds of looper time run out the splash countdown, after which it starts
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		MainActivity home = next(splash, MainActivity.class);
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		for (int tab = 0; tab < 4; tab++) {
			tabs.setCurrentTab(tab);
			// Each tab gets a second of looper time, then 300 ms of real time for answers from
			// client threads, then another idle to run what they posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			show(home);
		}
	}

	/** Prints the screen's texts and saves its picture. */
	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root, "  ");
		// A window not yet laid out has width or height 0, which createBitmap rejects, so both are
		// floored at 1 to keep show from throwing.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, the third screen shown is saved as target/start-3-HuoDongActivity.png.
		String file = "target/start-" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png";
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file);
	}

	private static void print(View view, String indent) {
		// Same rule as texts in ServerTestCase: hidden views and everything in them are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
