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

	static ActivityController<WhatsNewAndroid> start() {
		return Robolectric.buildActivity(WhatsNewAndroid.class).setup();
	}

	/** Taps a view and starts the activity that the tap asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> tapAndFollow(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, next).setup();
	}

	static View tagged(Activity a, String tag) {
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}
}
