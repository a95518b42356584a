/*
 * Round-trip tests of StorySerializer on Robolectric's application context. Stories are built by
 * content(), stored with storeNewsStories, and read back with getStories(limit, sortorder), where
 * -1 means no limit. The tests check every field, the replacement of a story with the same
 * articleID, and the four sort orders together with the limit.
 */
package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database of stories, their comments and headlines. */
@RunWith(RobolectricTestRunner.class)
public class StorySerializerTest {

	/**
	 * Builds one story with the given comments and a single proposed headline whose id is
	 * articleID × 10 (article 3 gets headline 30). The rating is set after construction.
	 */
	static NewsContent content(int articleID, String title, int rating, Comment... comments) {
		ArrayList<Comment> list = new ArrayList<>(java.util.List.of(comments));
		ArrayList<Usertitle> titles = new ArrayList<>();
		titles.add(new Usertitle(articleID * 10, "Better " + title, 2, 3, "false", "true", "u", "d"));
		NewsContent c = new NewsContent(new NewsStory(title, "Text of " + title, null, articleID, "img", "prov", "date", "Author " + title, 2), list, titles, true);
		c.rating = rating;
		return c;
	}

	static ArrayList<Integer> ids(ArrayList<NewsContent> stories) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (NewsContent c : stories) ids.add(c.newsstory.articleID);
		return ids;
	}

	/**
	 * Each call opens a new serializer; the caller must close it.
	 */
	StorySerializer db() {
		StorySerializer db = new StorySerializer(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	@Test
	public void insertKeepsEveryFieldAndUpdateRewritesByArticleID() {
		StorySerializer db = db();
		Comment c1 = new Comment(1, "first", 0, 0, 4, "true", "false", "me", "today");
		db.storeNewsStories(new ArrayList<>(java.util.List.of(content(1, "Old", 5, c1))));
		NewsContent kept = db.getStories(-1, 1).get(0);
		assertEquals("Author Old", kept.newsstory.author);
		assertEquals("date", kept.newsstory.pubDate);
		assertTrue(kept.userproposedheadline);
		assertEquals(5, kept.rating);
		assertEquals("first", kept.comments.get(0).text);
		// The string flag "true" given to Comment comes back as the boolean fromthisuser.
		assertTrue(kept.comments.get(0).fromthisuser);
		assertEquals("Better Old", kept.usertitles.get(0).usertitletext);

		c1.rating = 3;
		Comment c2 = new Comment(2, "second", 0, 0, 9, "false", "true", "you", "today");
		// Storing the same articleID again replaces the story instead of adding a row. The result
		// has one story with the new title, both comments, the changed comment rating 3, and still
		// only one headline.
		db.storeNewsStories(new ArrayList<>(java.util.List.of(content(1, "New", 5, c1, c2))));
		ArrayList<NewsContent> all = db.getStories(-1, 1);
		assertEquals(1, all.size());
		assertEquals("New", all.get(0).newsstory.title);
		assertEquals(2, all.get(0).comments.size());
		assertEquals(3, all.get(0).comments.get(0).rating);
		assertEquals(1, all.get(0).usertitles.size());

		NewsContent withoutLists = content(1, "New", 5);
		withoutLists.comments = null;
		withoutLists.usertitles = null;
		// A story whose comment and headline lists are null leaves the stored comments untouched,
		// so there are still 2.
		db.storeNewsStories(new ArrayList<>(java.util.List.of(withoutLists)));
		assertEquals(2, db.getStories(-1, 1).get(0).comments.size());
		db.close();
	}

	@Test
	public void fourSortOrdersAndTheLimit() {
		StorySerializer db = db();
		ArrayList<NewsContent> stories = new ArrayList<>();
		stories.add(content(1, "A", 5));
		stories.add(content(2, "B", 1));
		stories.add(content(3, "C", 9));
		db.storeNewsStories(stories);
		// Articles 1, 2 and 3 have ratings 5, 1 and 9. Order 1 gives articleID descending (3, 2,
		// 1) and order 2 ascending (1, 2, 3). Order 3 sorts by rating, highest first (9, 5, 1 → 3,
		// 1, 2), and order 4 lowest first (1, 5, 9 → 2, 1, 3).
		assertEquals(java.util.List.of(3, 2, 1), ids(db.getStories(-1, 1)));
		assertEquals(java.util.List.of(1, 2, 3), ids(db.getStories(-1, 2)));
		assertEquals(java.util.List.of(3, 1, 2), ids(db.getStories(-1, 3)));
		assertEquals(java.util.List.of(2, 1, 3), ids(db.getStories(-1, 4)));
		// A limit of 2 with order 1 keeps the first two of 3, 2, 1.
		assertEquals(java.util.List.of(3, 2), ids(db.getStories(2, 1)));
		db.close();
	}
}
