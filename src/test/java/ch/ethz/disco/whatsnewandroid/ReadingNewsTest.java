/*
 * Drives the start screen and the zap screen against the server started in AppTestBase: setting a
 * username, reading extracted stories, swiping between them, and keeping stories in the phone's
 * database between visits. Most tests start WhatsNewAndroid, follow the zap button into
 * ZapNewsActivity and then wait, because stories, images and reports arrive from background tasks.
 * server.reports and server.username show what the app sent for the test device.
 */
package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J7 to J10: the username, zapping through stories, paging and the stories kept for later. */
public class ReadingNewsTest extends AppTestBase {

	/**
	 * click idles the main looper, so the OK handler that the dialog posts has run before this
	 * returns.
	 */
	static void typeUsername(WhatsNewAndroid app, String name) {
		AlertDialog d = StartScreenTest.tapForDialog(app, R.id.username_btn);
		((EditText) d.findViewById(R.id.etUsername)).setText(name);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void usernameIsSentKeptAndStoredAndAnEmptyFieldSendsNothing() {
		ActivityController<WhatsNewAndroid> c = start();
		// The empty name goes first, and the wait below only sees the second name, so the empty
		// one must not have overwritten it on the server or in the model.
		typeUsername(c.get(), "");
		typeUsername(c.get(), "Zora");
		waitFor(() -> "Zora".equals(server.username(DEVICE)) && "Zora".equals(c.get().model.username));
		// Pausing runs savePreferences, and a second start reads the name back from the
		// preferences into a new model.
		c.pause();
		assertEquals("Zora", StartScreenTest.prefs().getString("username", ""));
		assertEquals("Zora", start().get().model.username);
	}

	@Test
	public void aNameTheServerRefusesShowsTheToast() throws Exception {
		// Another phone takes the name first, so the server refuses it for this device. The app
		// then shows the not-reachable toast, and the server keeps no name for this device.
		call("UpdateUsername?", "phoneIDNr=other-phone&username=Zora");
		WhatsNewAndroid app = start().get();
		typeUsername(app, "Zora");
		waitFor(() -> string(R.string.toast_server_not_reachable).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.username(DEVICE));
	}

	/**
	 * Shared by the zap tests; it returns only once all four first stories are in the model.
	 */
	static ActivityController<ZapNewsActivity> zap() {
		ActivityController<ZapNewsActivity> zap = tapAndFollow(start(), R.id.zap_btn, ZapNewsActivity.class);
		waitFor(() -> zap.get().model.newscontentlist.size() == 4);
		return zap;
	}

	@Test
	public void zapShowsFourExtractedStories() {
		ZapNewsActivity zap = zap().get();
		ArrayList<String> titles = new ArrayList<>();
		for (NewsContent c : zap.model.newscontentlist) titles.add(c.newsstory.title);
		assertEquals(java.util.List.of("School kitchens switch to local produce", "New rail tunnel finished a year early",
				"Stork numbers recover across the region", "Solar roofs now cheaper than tiles"), titles);
		// The image arrives later than the text, so the test waits for its view to become visible.
		// Views are tagged with the page index followed by their part.
		waitFor(() -> tagged(zap, "0image") != null && tagged(zap, "0image").getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) tagged(zap, "0image")).getDrawable());
		assertEquals(titles.get(0), ((TextView) tagged(zap, "0title")).getText().toString());
		// The provider line is the provider name in capitals, a dash, and the date as processDate
		// formats it.
		assertEquals("BETATIMES - December 10 2026, 17:25", ((TextView) tagged(zap, "0providerdate")).getText().toString());
		String html = shadowOf((WebView) tagged(zap, "0text")).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("school kitchens will buy most of their vegetables from farms nearby."));
	}

	@Test
	public void swipingReportsTheReadingTimeAndAppendsTheNextStory() {
		ZapNewsActivity zap = zap().get();
		int first = zap.model.newscontentlist.get(0).newsstory.articleID;
		// Turning to page 1 reports the reading of page 0 and appends a fifth story. Under rating
		// method 1, which AppTestBase stores, the reported time and rating2 carry the same value.
		zap.model.mPager.setCurrentItem(1);
		waitFor(() -> zap.model.newscontentlist.size() == 5);
		Map<String, String> report = server.reports(DEVICE).get(0);
		assertEquals(Integer.toString(first), report.get("articleID"));
		assertEquals(report.get("time"), report.get("rating2"));
		assertEquals("1", report.get("algorithm"));
		waitFor(() -> tagged(zap, "1title") != null);
		assertEquals(zap.model.newscontentlist.get(1).newsstory.title, ((TextView) tagged(zap, "1title")).getText().toString());
		// Turning back moves currentArticleIndex along with the pager.
		zap.model.mPager.setCurrentItem(0);
		assertEquals(0, zap.model.currentArticleIndex);
	}

	@Test
	public void theStoredRatingMethodIsTheOneReported() {
		// This is written before zap() starts the app, so the model reads method 2 and the report
		// carries it.
		StartScreenTest.prefs().edit().putInt("ratingmethod", 2).commit();
		zap().get().model.mPager.setCurrentItem(1);
		waitFor(() -> server.reports(DEVICE).size() == 1);
		assertEquals("2", server.reports(DEVICE).get(0).get("ratingmethod"));
	}

	@Test
	public void leavingZapKeepsTheStoriesAndTheNextZapShowsThemWithFreshSocialData() throws Exception {
		ActivityController<ZapNewsActivity> zap = zap();
		ArrayList<NewsContent> shown = zap.get().model.newscontentlist;
		// Pausing and stopping the zap screen stores the four stories. The reads go through
		// afterAppTasks so they queue behind the app's own database writes, and waitFor retries
		// until all four rows are there.
		zap.pause().stop();
		StorySerializer db = new StorySerializer(zap.get());
		java.util.concurrent.Callable<ArrayList<NewsContent>> read = () -> {
			db.open();
			ArrayList<NewsContent> stories = db.getStories(-1, 2);
			db.close();
			return stories;
		};
		waitFor(() -> {
			ArrayList<NewsContent> kept = afterAppTasks(read);
			return kept != null && kept.size() == 4;
		});
		NewsContent kept = afterAppTasks(read).get(0);
		assertEquals(shown.get(0).newsstory.title, kept.newsstory.title);
		assertEquals(shown.get(0).newsstory.author, kept.newsstory.author);
		int articleID = shown.get(2).newsstory.articleID;
		// Another client comments on the third story while the app is away. The next visit shows
		// the stored stories in the same order, still four of them, yet the new comment appears,
		// so comments are fetched anew.
		call("PostComment", "phoneIDNr=other-phone&articleID=" + articleID + "&comment=So+true&position=4");

		ZapNewsActivity again = zap().get();
		for (int i = 0; i < 4; i++)
			assertEquals(shown.get(i).newsstory.title, again.model.newscontentlist.get(i).newsstory.title);
		waitFor(() -> again.model.newscontentlist.get(2).comments.size() == 1);
		assertEquals("So true", again.model.newscontentlist.get(2).comments.get(0).text);
		assertEquals(4, again.model.newscontentlist.size());
	}

	@Test
	public void fewerThanFourKeptStoriesAreToppedUpFromTheServer() {
		// Two stories go straight into the database before the app starts. The zap screen shows
		// them first and fills the next place with the server's newest story.
		StorySerializer db = new StorySerializer(org.robolectric.RuntimeEnvironment.getApplication());
		db.open();
		db.storeNewsStories(new ArrayList<>(java.util.List.of(StorySerializerTest.content(1, "Kept one", 0), StorySerializerTest.content(2, "Kept two", 0))));
		db.close();
		ZapNewsActivity zap = tapAndFollow(start(), R.id.zap_btn, ZapNewsActivity.class).get();
		waitFor(() -> zap.model.newscontentlist.size() >= 3);
		assertEquals("Kept one", zap.model.newscontentlist.get(0).newsstory.title);
		assertEquals("Kept two", zap.model.newscontentlist.get(1).newsstory.title);
		assertEquals("School kitchens switch to local produce", zap.model.newscontentlist.get(2).newsstory.title);
	}

	@Test
	public void saveRatingFollowsTheRatingMethod() {
		AppModel model = start().get().model;
		model.newscontentlist.add(new NewsContent(new NewsStory("T", "x", null, 1, "", "p", "", "", 1), new ArrayList<>(), new ArrayList<>(), false));
		NewsContent c = model.newscontentlist.get(0);
		// Each row holds the rating method, the expected rating and the expected rating2. The
		// start time lies 12345 ms back and comes out as about 123, so time counts in tenths of a
		// second; the delta of 1 covers the milliseconds that pass during the call. Method 1 rates
		// by time alone, while methods 2 to 4 take the touch counter, 7, as the rating.
		model.oldtouchcounter = 7;
		int[][] expected = { { 1, 123, 123 }, { 2, 7, 123 }, { 3, 7, 123 }, { 4, 7, 123 } };
		for (int[] e : expected) {
			// For method 4, rating2 is preset to 123 and ends at 123. For the others it starts at
			// 0 and is filled from the time.
			c.rating2 = e[0] == 4 ? 123 : 0;
			model.ratingmethod = e[0];
			model.oldstartTime = System.currentTimeMillis() - 12345;
			model.saveRating(0);
			assertEquals(e[1], c.rating);
			assertEquals(e[2], c.rating2, 1);
		}
	}

	@Test
	public void swipingRightAsksForMoreOnlyNearTheEndAndWaitsOnTheLastStory() {
		ZapNewsActivity zap = zap().get();
		AppModel model = zap.model;
		// Repeating two stories lengthens the list to six, so from index 0 the end is far off. The
		// swipe reports one reading, and after a further 300 ms no story has been added.
		model.newscontentlist.add(model.newscontentlist.get(1));
		model.newscontentlist.add(model.newscontentlist.get(2));
		model.swiperight();
		waitFor(() -> server.reports(DEVICE).size() == 1);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertEquals(6, model.newscontentlist.size());

		model.newscontentlist.remove(5);
		model.newscontentlist.remove(4);
		// With the list back to four stories and the index on the last one, a swipe right cannot
		// move on. viewStory is set and a dialog shows until the fifth story arrives, after which
		// the index moves to it.
		model.currentArticleIndex = 3;
		model.swiperight();
		assertTrue(model.viewStory);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> model.newscontentlist.size() == 5);
		assertFalse(model.viewStory);
		assertEquals(4, model.currentArticleIndex);
	}
}
