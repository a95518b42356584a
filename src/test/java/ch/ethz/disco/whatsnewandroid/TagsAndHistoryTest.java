/*
 * Tests of the tag cloud, of a story opened from a tag together with the reading report it sends
 * to the server, and of the history list. The cloud checks compare each TextView named in ROWS
 * with model.tagrec and the sizes from size(). History stories either come from store(), which
 * writes the database directly, or are saved by the app itself once the tag screen pauses. They
 * are read back through stored().
 */
package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J16 to J18: the tag cloud, a story opened from a tag, and the history. */
public class TagsAndHistoryTest extends AppTestBase {

	/**
	 * ROWS[i] holds the center, left and right views of cloud row i. Column k shows keyword k+1 of
	 * the i-th recommendation.
	 */
	static final int[][] ROWS = { { R.id.txtTagCenter1, R.id.txtTagLeft1, R.id.txtTagRight1 }, { R.id.txtTagCenter2, R.id.txtTagLeft2, R.id.txtTagRight2 },
			{ R.id.txtTagCenter3, R.id.txtTagLeft3, R.id.txtTagRight3 }, { R.id.txtTagCenter4, R.id.txtTagLeft4, R.id.txtTagRight4 },
			{ R.id.txtTagCenter5, R.id.txtTagLeft5, R.id.txtTagRight5 }, { R.id.txtTagCenter6, R.id.txtTagLeft6, R.id.txtTagRight6 } };

	/**
	 * Opens the tag screen from the start screen and waits until model.tagrec is filled, because
	 * the recommendations come in after the screen is shown.
	 */
	static ActivityController<ShowTagsActivity> tags() {
		ActivityController<ShowTagsActivity> tags = tapAndFollow(start(), R.id.tag_btn, ShowTagsActivity.class);
		waitFor(() -> tags.get().model.tagrec != null);
		return tags;
	}

	/**
	 * Weight 1 gives size 20 and weight 2 gives 24; any other weight, such as 0, gives 16.
	 */
	static float size(int weight) {
		return weight == 1 ? 20 : weight == 2 ? 24 : 16;
	}

	/** Each row shows the keywords of the story at that place of model.tagrec, sized by weight. */
	static void assertCloudShows(ShowTagsActivity a) {
		List<TagRecommendation> rec = a.model.tagrec;
		assertEquals(6, rec.size());
		for (int i = 0; i < 6; i++) {
			TagRecommendation t = rec.get(i);
			String[] words = { t.keyword1, t.keyword2, t.keyword3 };
			int[] weights = { t.weight1, t.weight2, t.weight3 };
			for (int k = 0; k < 3; k++) {
				TextView tv = (TextView) a.findViewById(ROWS[i][k]);
				assertEquals(words[k], tv.getText().toString());
				assertEquals(size(weights[k]), tv.getTextSize(), 0.01);
			}
		}
	}

	@Test
	public void theTagCloudShowsSixStoriesAndReloads() {
		ShowTagsActivity a = tags().get();
		assertCloudShows(a);
		int random = 0;
		for (TagRecommendation t : a.model.tagrec) if (t.israndom) random++;
		assertEquals(3, random);
		ArrayList<TagRecommendation> first = a.model.tagrec;
		click(a.findViewById(R.id.reload_btn));
		// This compares references, so a reload must put a new list object into the model.
		waitFor(() -> a.model.tagrec != first);
		assertCloudShows(a);
	}

	@Test
	public void aTappedKeywordOpensItsStoryAndBackAsksForTagsWithItsReadingTime() {
		ActivityController<ShowTagsActivity> tags = tags();
		ShowTagsActivity a = tags.get();
		// Index 2 is cloud row 3, so txtTagLeft3 shows this story's keyword2.
		TagRecommendation tapped = a.model.tagrec.get(2);
		while (shadowOf(a).getNextStartedActivityForResult() != null); // the way here was started for a result too
		a.findViewById(R.id.txtTagLeft3).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The article screen is built from the intent the tap started, as the system would build
		// it.
		ActivityController<ShowArticleActivity> article = Robolectric.buildActivity(ShowArticleActivity.class, next.intent).setup();
		ShowArticleActivity s = article.get();
		waitFor(() -> tagged(s, "0title") != null);
		// The tapped story's content is expected as the first entry of the tag screen's
		// newscontentlist, and its articleID must match the tapped tag's.
		assertEquals(a.model.newscontentlist.get(0).newsstory.title, ((TextView) tagged(s, "0title")).getText().toString());
		assertEquals(tapped.articleIDstr, Integer.toString(s.model.newscontentlist.get(0).newsstory.articleID));

		// The back key must finish the article with RESULT_OK and a result intent.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		Intent result = shadowOf(s).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// Handing the result back to the tag screen makes it report the reading. The report
		// carries the articleID, the time extra from the result (-1 if that extra is missing) and
		// the tag's israndom flag.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, result);
		waitFor(() -> server.reports(DEVICE).size() == 1);
		Map<String, String> report = server.reports(DEVICE).get(0);
		assertEquals(tapped.articleIDstr, report.get("articleID"));
		assertEquals(Integer.toString(result.getIntExtra("ch.ethz.disco.whatsnewandroid.time", -1)), report.get("time"));
		assertEquals(Boolean.toString(tapped.israndom), report.get("randomselected"));

		// A second article from the same intent checks that the on-screen back button ends with
		// RESULT_OK too.
		ShowArticleActivity byButton = Robolectric.buildActivity(ShowArticleActivity.class, next.intent).setup().get();
		click(byButton.findViewById(R.id.back_btn));
		assertTrue(byButton.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(byButton).getResultCode());

		// Pausing the tag screen stores the story that was read, which is then waited for in the
		// database.
		tags.pause();
		waitFor(() -> !stored(a).isEmpty());
		assertEquals(tapped.articleIDstr, Integer.toString(stored(a).get(0).newsstory.articleID));
	}

	/** The stored stories, read as the history reads them, once the app's own tasks have run. */
	static ArrayList<NewsContent> stored(Activity a) {
		// An empty database gives null from getStories, which is turned into an empty list so
		// callers can test isEmpty().
		return afterAppTasks(() -> {
			StorySerializer db = new StorySerializer(a);
			db.open();
			ArrayList<NewsContent> s = db.getStories(-1, 1);
			db.close();
			return s == null ? new ArrayList<>() : s;
		});
	}

	/**
	 * Stores one story per argument, with articleID i+1 and the given rating. The first story gets
	 * an empty image source and the others an image URL ending in a2.png, a3.png and so on.
	 */
	static void store(int... ratingsOfStories1To3) {
		StorySerializer db = new StorySerializer(org.robolectric.RuntimeEnvironment.getApplication());
		db.open();
		ArrayList<NewsContent> stories = new ArrayList<>();
		for (int i = 0; i < ratingsOfStories1To3.length; i++) {
			NewsContent c = StorySerializerTest.content(i + 1, "Story " + (i + 1), ratingsOfStories1To3[i]);
			c.newsstory.imgsrc = i == 0 ? "" : "http://alpha-daily.example/img/a" + (i + 1) + ".png";
			stories.add(c);
		}
		db.storeNewsStories(stories);
		db.close();
	}

	static ListView history() {
		ActivityController<HistoryActivity> h = tapAndFollow(start(), R.id.hist_btn, HistoryActivity.class);
		return (ListView) h.get().findViewById(R.id.list);
	}

	static String rowTitle(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.txtHistoryTitle)).getText().toString();
	}

	@Test
	public void historyListsStoredStoriesAndATapOpensOneWithFreshSocialData() throws Exception {
		// Opening the history before anything is stored shows the no-history toast.
		history();
		waitFor(() -> string(R.string.toast_no_history).equals(ShadowToast.getTextOfLatestToast()));
		store(5, 1);
		// Another device comments on article 1 on the server. The history must show this comment
		// only after opening the story, since store() wrote none.
		call("PostComment", "phoneIDNr=other&articleID=1&comment=Night+owls&position=3");
		ListView list = history();
		// With the default sort order, Story 2 (the higher articleID) comes first, so row 1 is
		// Story 1.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Story 2", rowTitle(list, 0));
		HistoryActivity h = (HistoryActivity) list.getContext();
		list.getChildAt(1).performClick();
		Intent open = shadowOf(h).getNextStartedActivity();
		ShowArticleActivity s = Robolectric.buildActivity(ShowArticleActivity.class, open).setup().get();
		assertEquals("Story 1", s.model.newscontentlist.get(0).newsstory.title);
		// The comment arrives after the article opens, so the test waits for it.
		waitFor(() -> s.model.newscontentlist.get(0).comments.size() == 1);
		assertEquals("Night owls", s.model.newscontentlist.get(0).comments.get(0).text);
	}

	@Test
	public void historyFollowsTheSortOrderAndShowsAnImageOrNoImage() {
		// The ratings 5, 1 and 9 give the same per-order results as StorySerializerTest; expected
		// holds the titles for orders 1 to 4.
		store(5, 1, 9);
		String[][] expected = { { "Story 3", "Story 2", "Story 1" }, { "Story 1", "Story 2", "Story 3" },
				{ "Story 3", "Story 1", "Story 2" }, { "Story 2", "Story 1", "Story 3" } };
		for (int order = 1; order <= 4; order++) {
			// commit writes the sort order synchronously, before the next history screen reads it.
			StartScreenTest.prefs().edit().putInt("sortorder", order).commit();
			ListView list = history();
			waitFor(() -> list.getChildCount() == 3);
			for (int row = 0; row < 3; row++)
				assertEquals(expected[order - 1][row], rowTitle(list, row));
			// In order 2, row 0 is Story 1 with an empty image source, shown as "No image". Row 1
			// is Story 2, with its image URL in the HTML.
			if (order == 2) {
				String noImage = shadowOf((WebView) list.getChildAt(0).findViewById(R.id.webviewImage)).getLastLoadDataWithBaseURL().data;
				String image = shadowOf((WebView) list.getChildAt(1).findViewById(R.id.webviewImage)).getLastLoadDataWithBaseURL().data;
				assertTrue(noImage.contains(">No image<"));
				assertTrue(image.contains("<img src='http://alpha-daily.example/img/a2.png'"));
			}
		}
	}

	/**
	 * Builds a recommendation whose keywords are word1, word2 and word3, with the weights given as
	 * strings.
	 */
	static TagRecommendation tag(String word, String w1, String w2, String w3) {
		return new TagRecommendation("", "", "", "1", "", null, new ArrayList<>(), new ArrayList<>(), false, word + "1", word + "2", word + "3", false, 1, w1, w2, w3);
	}

	@Test
	public void weightsSizeTheTagsOnlySixFillTheCloudAndShufflingKeepsEveryTag() {
		ShowTagsActivity a = tags().get();
		ArrayList<TagRecommendation> five = new ArrayList<>();
		for (int i = 0; i < 5; i++) five.add(tag("w" + i, "0", "1", "2"));
		// Five recommendations are too few: the cloud is left as it was, so row 1 does not show
		// w01.
		a.view.setTags(five);
		assertNotEquals("w01", ((TextView) a.findViewById(R.id.txtTagCenter1)).getText().toString());
		ArrayList<TagRecommendation> six = new ArrayList<>(five);
		six.add(tag("w5", "2", "0", "1"));
		// With six, row 1 shows w0's keywords with weights 0, 1 and 2, sized 16 (center), 20
		// (left) and 24 (right). Row 6 gets w5's weights 2, 0 and 1, so its center is 24 and its
		// right shows w53.
		a.view.setTags(six);
		assertEquals("w01", ((TextView) a.findViewById(R.id.txtTagCenter1)).getText().toString());
		assertEquals(16, ((TextView) a.findViewById(R.id.txtTagCenter1)).getTextSize(), 0.01);
		assertEquals(20, ((TextView) a.findViewById(R.id.txtTagLeft1)).getTextSize(), 0.01);
		assertEquals(24, ((TextView) a.findViewById(R.id.txtTagRight1)).getTextSize(), 0.01);
		assertEquals("w53", ((TextView) a.findViewById(R.id.txtTagRight6)).getText().toString());
		assertEquals(24, ((TextView) a.findViewById(R.id.txtTagCenter6)).getTextSize(), 0.01);

		ArrayList<TagRecommendation> shuffled = new ArrayList<>(six);
		// shuffleList reorders the list in place and must keep every element.
		a.model.shuffleList(shuffled);
		assertEquals(6, shuffled.size());
		assertTrue(shuffled.containsAll(six));
	}
}
