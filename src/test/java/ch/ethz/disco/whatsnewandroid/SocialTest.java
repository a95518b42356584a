/*
 * Exercises the social side of the first story on the zap screen: highlighted words that carry
 * comments, commenting on a word, proposing headlines, and voting on both. Other clients act
 * through call(), which posts straight to the server's servlets. That lets a test set up comments,
 * headlines and votes the app has not seen, including votes cast for the app's own device. Each
 * test reaches the social side through zapToSocialSide, opens dialogs with long presses and checks
 * both the screen and what the server stored. The rotation tests recreate the activity while a
 * dialog shows.
 */
package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import newsrecommender.NewsRecommenderStub;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 to J15: the social side of a story, comments on words and proposed headlines, and votes. */
public class SocialTest extends AppTestBase {

	static final int STORY = 10; // the newest story, shown first: "From January on, school kitchens ..."
	static final int JANUARY = 5; // "January" spans 5 to 11
	static final int SCHOOL = 17; // "school" spans 17 to 22

	/**
	 * Kept so that recreate() can rebuild the same zap activity; zapToSocialSide sets it, so tests
	 * must call that first.
	 */
	ActivityController<ZapNewsActivity> zapController;

	ZapNewsActivity zapToSocialSide() {
		zapController = ReadingNewsTest.zap();
		ZapNewsActivity zap = zapController.get();
		// The page's ViewAnimator appears only after the story is drawn, and the social button
		// needs it to flip.
		waitFor(() -> tagged(zap, "0viewpage") != null);
		click(zap.findViewById(R.id.social_btn));
		return zap;
	}

	/** Rotates the screen: the system recreates the activity and the dialog that shows. */
	AlertDialog recreate() {
		// The recreated activity builds its model afresh, so the test waits for the four stories
		// again before taking the dialog the framework restored.
		zapController.recreate();
		waitFor(() -> zapController.get().model.newscontentlist.size() == 4);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The story text on the social side is an EditText, so a caret can mark the word to comment
	 * on.
	 */
	static EditText socialText(ZapNewsActivity zap) {
		return (EditText) tagged(zap, "0text_Reverse");
	}

	static AlertDialog longPress(View v) {
		return (AlertDialog) newDialog(() -> assertTrue(v.performLongClick()));
	}

	/**
	 * The caret position picks the word: any position inside it selects the whole word.
	 */
	static AlertDialog longPressWord(ZapNewsActivity zap, int position) {
		socialText(zap).setSelection(position);
		return longPress(socialText(zap));
	}

	/**
	 * Looks for a bold span covering exactly start to end, which marks a word that has comments; a
	 * span over only part of the word does not count.
	 */
	static StyleSpan boldAt(EditText et, int start, int end) {
		Spanned text = et.getText();
		for (StyleSpan s : text.getSpans(0, text.length(), StyleSpan.class))
			if (text.getSpanStart(s) == start && text.getSpanEnd(s) == end && s.getStyle() == Typeface.BOLD) return s;
		return null;
	}

	/**
	 * Pulls a numeric attribute out of a servlet reply. (?s) lets the pattern run across line
	 * breaks, so a reply holding commentID="12" anywhere gives 12.
	 */
	static int idOf(String postReply, String attr) {
		return Integer.parseInt(postReply.replaceAll("(?s).*" + attr + "=\"(-?\\d+)\".*", "$1"));
	}

	@Test
	public void theSocialButtonFlipsToHeadlineAndCommentedWordsAndBack() throws Exception {
		// Two headlines are proposed, and a third phone rates the second up and the first down, so
		// the social side must show the better rated one. The comment sits two characters into
		// January, yet the whole word, from 5 to 12, turns bold.
		int low = idOf(call("PostUsertitle", "phoneIDNr=other&articleID=" + STORY + "&usertitle=Lunch+goes+local"), "usertitleID");
		int high = idOf(call("PostUsertitle", "phoneIDNr=other&articleID=" + STORY + "&usertitle=Farms+feed+schools"), "usertitleID");
		call("RateUsertitle?phoneIDNr=third&usertitleID=" + high + "&rating=1", null);
		call("RateUsertitle?phoneIDNr=third&usertitleID=" + low + "&rating=0", null);
		call("PostComment", "phoneIDNr=other&articleID=" + STORY + "&comment=Which+year%3F&position=" + (JANUARY + 2));
		ZapNewsActivity zap = zapToSocialSide();
		ViewAnimator page = (ViewAnimator) tagged(zap, "0viewpage");
		// Child 1 of the animator is the social side. The button's tag switches from social to
		// read, so the next tap flips back.
		assertEquals(1, page.getDisplayedChild());
		Button social = (Button) zap.findViewById(R.id.social_btn);
		assertEquals("read", social.getTag());
		assertEquals(string(R.string.toast_social_info), ShadowToast.getTextOfLatestToast());
		assertEquals("Farms feed schools", ((TextView) tagged(zap, "0usertitle_Reverse")).getText().toString());
		waitFor(() -> boldAt(socialText(zap), JANUARY, JANUARY + 7) != null);
		Spanned text = socialText(zap).getText();
		ForegroundColorSpan colour = text.getSpans(JANUARY, JANUARY + 1, ForegroundColorSpan.class)[0];
		// A comment with no votes has rating 0, which computeColor maps to hue 60; saturation 1
		// and value 0.8 complete the colour.
		assertEquals(Color.HSVToColor(new float[] { 60, 1, 0.8f }), colour.getForegroundColor());
		click(social);
		assertEquals(0, page.getDisplayedChild());
		assertEquals("social", social.getTag());
	}

	@Test
	public void aLongPressOnAWordPostsACommentAndHighlightsIt() throws Exception {
		call("UpdateUsername?", "phoneIDNr=" + DEVICE + "&username=Zora");
		ZapNewsActivity zap = zapToSocialSide();
		// A two-letter comment is refused: pressing OK posts nothing, as the single stored comment
		// below shows.
		AlertDialog tooShort = longPressWord(zap, JANUARY + 3);
		((EditText) tooShort.findViewById(R.id.txtViewComment)).setText("ok");
		click(tooShort.getButton(DialogInterface.BUTTON_POSITIVE));
		AlertDialog d = longPressWord(zap, JANUARY + 3);
		((EditText) d.findViewById(R.id.txtViewComment)).setText("Cold month for it");
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		// The word turns bold at once, before the server answers. Only afterwards does the comment
		// come into the model, with its server ID, the username set earlier and the processed
		// date.
		assertNotNull(boldAt(socialText(zap), JANUARY, JANUARY + 7));
		waitFor(() -> zap.model.newscontentlist.get(0).comments.size() == 1);
		Comment c = zap.model.newscontentlist.get(0).comments.get(0);
		NewsRecommenderStub.Entry posted = server.story(STORY).comments.get(0);
		assertEquals(1, server.story(STORY).comments.size());
		assertEquals(posted.id, c.commentID);
		assertEquals("Cold month for it", posted.text);
		assertEquals(JANUARY + 3, posted.position);
		assertEquals("Zora", c.username);
		assertEquals(GetRecommendation.processDate(posted.date), c.date);
	}

	static TextView rowText(ListView list, int row, int id) {
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	@Test
	public void commentsOnAWordAreListedBestFirstAndVotedOn() throws Exception {
		// Three comments land on different letters of January and one lands elsewhere; only the
		// three on the word are listed. Best is rated up by another phone while Weak and Mine stay
		// at 0, so Best comes first, then Weak, then Mine.
		int weak = idOf(call("PostComment", "phoneIDNr=other&articleID=" + STORY + "&comment=Weak&position=" + JANUARY), "commentID");
		int best = idOf(call("PostComment", "phoneIDNr=other&articleID=" + STORY + "&comment=Best&position=" + (JANUARY + 1)), "commentID");
		call("PostComment", "phoneIDNr=" + DEVICE + "&articleID=" + STORY + "&comment=Mine&position=" + (JANUARY + 6));
		call("PostComment", "phoneIDNr=other&articleID=" + STORY + "&comment=Elsewhere&position=30");
		call("RateComment?phoneIDNr=third&commentID=" + best + "&rating=1", null);
		ZapNewsActivity zap = zapToSocialSide();
		waitFor(() -> boldAt(socialText(zap), JANUARY, JANUARY + 7) != null);
		AlertDialog choice = longPressWord(zap, JANUARY + 2);
		// The long press offers a choice, and its negative button opens the list of comments on
		// that word.
		AlertDialog view = (AlertDialog) newDialog(() -> click(choice.getButton(DialogInterface.BUTTON_NEGATIVE)));
		ListView list = (ListView) view.findViewById(R.id.comments_list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("Best", rowText(list, 0, R.id.txtComment).getText().toString());
		assertEquals("Weak", rowText(list, 1, R.id.txtComment).getText().toString());
		assertEquals("Mine", rowText(list, 2, R.id.txtComment).getText().toString());

		// Voting changes the row at once, before the server confirms. The server's first comment
		// is Weak, the one voted on.
		click(list.getChildAt(1).findViewById(R.id.btn_vote_up));
		assertEquals("1", rowText(list, 1, R.id.txtRating).getText().toString());
		assertEquals("1 votes", rowText(list, 1, R.id.txtnbRating).getText().toString());
		waitFor(() -> server.story(STORY).comments.get(0).rating == 1);
		assertEquals(weak, server.story(STORY).comments.get(0).id);
		// A second vote on the same comment and any vote on the device's own comment are stopped
		// in the app with a toast.
		click(list.getChildAt(1).findViewById(R.id.btn_vote_down));
		assertEquals(string(R.string.toast_rated_already), ShadowToast.getTextOfLatestToast());
		click(list.getChildAt(2).findViewById(R.id.btn_vote_up));
		assertEquals(string(R.string.toast_rate_own_content), ShadowToast.getTextOfLatestToast());

		// The device's vote on Best is cast outside the app, so the app lets its own vote through
		// and the server's refusal shows as the error toast.
		call("RateComment?phoneIDNr=" + DEVICE + "&commentID=" + best + "&rating=1", null);
		click(list.getChildAt(0).findViewById(R.id.btn_vote_down));
		waitFor(() -> string(R.string.comment_rate_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLongPressOnTheHeadlineOfAStoryWithNoneProposesOne() {
		// With no headlines yet, the long press goes straight to the propose dialog. OK hands the
		// text to the model, and the shown headline then turns into it once the server has stored
		// it for this device.
		ZapNewsActivity zap = zapToSocialSide();
		TextView headline = (TextView) tagged(zap, "0usertitle_Reverse");
		AlertDialog d = longPress(headline);
		((EditText) d.findViewById(R.id.txtViewHeadline)).setText("Farm food for pupils");
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> headline.getText().toString().equals("Farm food for pupils"));
		assertEquals("Farm food for pupils", server.story(STORY).usertitles.get(0).text);
		assertEquals(DEVICE, server.story(STORY).usertitles.get(0).device);
	}

	@Test
	public void headlinesAreListedByRatingVotedOnAndAfterOnesOwnProposalShownAtOnce() throws Exception {
		// Low and High both come from another phone, and a third phone rates High up, so High
		// leads the list.
		call("PostUsertitle", "phoneIDNr=other&articleID=" + STORY + "&usertitle=Low");
		int high = idOf(call("PostUsertitle", "phoneIDNr=other&articleID=" + STORY + "&usertitle=High"), "usertitleID");
		call("RateUsertitle?phoneIDNr=third&usertitleID=" + high + "&rating=1", null);
		ZapNewsActivity zap = zapToSocialSide();
		TextView headline = (TextView) tagged(zap, "0usertitle_Reverse");
		AlertDialog choice = longPress(headline);
		AlertDialog view = (AlertDialog) newDialog(() -> click(choice.getButton(DialogInterface.BUTTON_NEGATIVE)));
		ListView list = (ListView) view.findViewById(R.id.comments_list);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("High", rowText(list, 0, R.id.txtUsertitle).getText().toString());
		// Row 1 is Low, stored first on the server, so usertitles.get(0) is the one whose rating
		// rises.
		click(list.getChildAt(1).findViewById(R.id.btn_vote_up));
		assertEquals("1", rowText(list, 1, R.id.txtRating).getText().toString());
		waitFor(() -> server.story(STORY).usertitles.get(0).rating == 1);
		click(list.getChildAt(1).findViewById(R.id.btn_vote_up));
		assertEquals(string(R.string.toast_rated_already), ShadowToast.getTextOfLatestToast());
		// As with comments, a vote the device cast outside the app makes the app's own vote fail
		// at the server and show the error toast.
		call("RateUsertitle?phoneIDNr=" + DEVICE + "&usertitleID=" + high + "&rating=0", null);
		click(list.getChildAt(0).findViewById(R.id.btn_vote_up));
		waitFor(() -> string(R.string.usertitle_rate_error).equals(ShadowToast.getTextOfLatestToast()));
		click(view.getButton(DialogInterface.BUTTON_POSITIVE));

		// Before the device has proposed anything, the long press still asks first, and its
		// positive button opens the propose dialog. Once the device's own proposal is in, the long
		// press opens the list at once.
		AlertDialog again = longPress(headline);
		AlertDialog propose = (AlertDialog) newDialog(() -> click(again.getButton(DialogInterface.BUTTON_POSITIVE)));
		((EditText) propose.findViewById(R.id.txtViewHeadline)).setText("Mine");
		click(propose.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> server.story(STORY).usertitles.size() == 3 && zap.model.newscontentlist.get(0).usertitles.size() == 3);
		AlertDialog straight = longPress(headline);
		assertNotNull(straight.findViewById(R.id.comments_list));
	}

	@Test
	public void commentDialogsAndTheStoryPagesOutliveARotation() throws Exception {
		call("PostComment", "phoneIDNr=other&articleID=" + STORY + "&comment=Which+year%3F&position=" + JANUARY);
		ZapNewsActivity zap = zapToSocialSide();
		waitFor(() -> boldAt(socialText(zap), JANUARY, JANUARY + 7) != null);
		longPressWord(zap, JANUARY + 2);
		// The framework rebuilds the choice dialog, and the test waits until the reloaded comment
		// sits again at the start of January before using it.
		AlertDialog choice = recreate();
		waitFor(() -> {
			java.util.List<Comment> kept = zapController.get().model.newscontentlist.get(0).comments;
			return !kept.isEmpty() && kept.get(0).startposition == JANUARY;
		});
		// The list dialog also survives a second rotation and reloads its one comment.
		newDialog(() -> click(choice.getButton(DialogInterface.BUTTON_NEGATIVE)));
		ListView list = (ListView) recreate().findViewById(R.id.comments_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Which year?", rowText(list, 0, R.id.txtComment).getText().toString());

		// A comment dialog opened on school before a rotation still posts from the new activity
		// and bolds school, from 17 to 23.
		longPressWord(zapController.get(), SCHOOL + 2);
		AlertDialog insert = recreate();
		((EditText) insert.findViewById(R.id.txtViewComment)).setText("Which schools?");
		click(insert.getButton(DialogInterface.BUTTON_POSITIVE));
		assertNotNull(boldAt(socialText(zapController.get()), SCHOOL, SCHOOL + 6));
		waitFor(() -> server.story(STORY).comments.size() == 2);
	}

	@Test
	public void headlineDialogsOutliveARotation() throws Exception {
		call("PostUsertitle", "phoneIDNr=other&articleID=" + STORY + "&usertitle=Farms+feed+schools");
		// The same for headlines: the choice dialog and then the list, each through a rotation.
		longPress(tagged(zapToSocialSide(), "0usertitle_Reverse"));
		AlertDialog choice = recreate();
		newDialog(() -> click(choice.getButton(DialogInterface.BUTTON_NEGATIVE)));
		ListView list = (ListView) recreate().findViewById(R.id.comments_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Farms feed schools", rowText(list, 0, R.id.txtUsertitle).getText().toString());
	}
}
