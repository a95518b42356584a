package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import newsrecommender.NewsRecommenderStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server's stand-in and gives the phone a device id, as the host would; then drives the
 * app from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String DEVICE = "device-4711";
	NewsRecommenderStub server;

	@Before
	public void startServer() throws Exception {
		server = new NewsRecommenderStub(Path.of("stubs/data"));
		server.start();
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId(DEVICE);
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
		// A new install draws its rating method at random; this reader has the first one.
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", 0).edit().putInt("ratingmethod", 1).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, while background tasks go on, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Runs a read on AsyncTask's serial executor, behind the tasks that the app has started, so that it
	 * never opens the database while the app's SaveStoryTask creates or writes it; returns its result.
	 */
	static <T> T afterAppTasks(java.util.concurrent.Callable<T> read) {
		java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(read);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(task);
		waitFor(task::isDone);
		try {
			return task.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static ActivityController<WhatsNewAndroid> start() {
		return Robolectric.buildActivity(WhatsNewAndroid.class).setup();
	}

	/** Taps a view and, as the system would, pauses this screen and starts the one asked for. */
	static <T extends Activity> ActivityController<T> tapAndFollow(ActivityController<? extends Activity> from, int id, Class<T> cls) {
		Activity a = from.get();
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().equals(cls.getName()));
		from.pause();
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Clicks and lets the main looper run what the click posted (dialog buttons post theirs). */
	static void click(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Does what opens a dialog and returns the dialog once it shows. */
	static android.app.Dialog newDialog(Runnable action) {
		android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		action.run();
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Calls a servlet of the stand-in as another client would, with an optional form body. */
	static String call(String servletAndQuery, String form) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Constants.SERVLET_ROOT_URL + servletAndQuery).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
	}

	static View tagged(Activity a, String tag) {
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}
}
