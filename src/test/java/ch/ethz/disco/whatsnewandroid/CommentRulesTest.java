package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding the commented word, its colour, and which comment on a word is on top. */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {

	static int[] word(String text, int position) {
		CommentPosition cp = new CommentPosition(text, position);
		cp.findStartandEndofWord();
		return new int[] { cp.startposition, cp.endposition };
	}

	@Test
	public void theWordAroundAPositionIsFound() {
		String text = "ab cd, ef";
		assertArrayEquals(new int[] { 3, 4 }, word(text, 4));   // inside a word
		assertArrayEquals(new int[] { 7, 8 }, word(text, 5));   // on a separator: the next word
		assertArrayEquals(new int[] { 0, 1 }, word(text, 0));   // at the start
		assertArrayEquals(new int[] { 7, 8 }, word(text, 8));   // at the end
		assertArrayEquals(new int[] { 7, 8 }, word(text, 40));  // past the end
		assertArrayEquals(new int[] { 0, 1 }, word("ab  ", 3)); // no word to the right: the one to the left
		assertArrayEquals(new int[] { -1, -1 }, word("ab", 1)); // under 3 characters
	}

	@Test
	public void colourClampsTheRatingToPlusOrMinusFive() {
		assertEquals(0f, CommentPositionTask.computeColor(-9), 0);
		assertEquals(0f, CommentPositionTask.computeColor(-5), 0);
		assertEquals(60f, CommentPositionTask.computeColor(0), 0);
		assertEquals(96f, CommentPositionTask.computeColor(3), 0);
		assertEquals(120f, CommentPositionTask.computeColor(12), 0);
	}

	static Comment on(int start, int rating) {
		return new Comment(1, "c", rating, 1, start, start, start + 3, "false", "true", false, "u", "d");
	}

	@Test
	public void theBestRatedCommentOnAWordIsOnTopAndTiesShareIt() {
		ArrayList<Comment> comments = new ArrayList<>();
		comments.add(on(0, 1));
		comments.add(on(0, 4));
		comments.add(on(0, 4));
		comments.add(on(9, -2));
		CommentPositionTask.computeHeight(comments);
		assertFalse(comments.get(0).isTop);
		assertTrue(comments.get(1).isTop);
		assertTrue(comments.get(2).isTop);
		assertTrue(comments.get(3).isTop);
	}
}
