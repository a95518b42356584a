/*
 * Tests of the start screen: each test starts WhatsNewAndroid, drives a button or a dialog, and
 * then checks the visible views, the intents started, the fields of app.model and the private
 * preference file "PrefFile". Most checks wait with waitFor instead of asserting at once, because
 * names, toasts and dialogs can appear after the action returns. The settings tests start the app
 * a second time to see that the values survive through the preferences. tapForDialog and prefs are
 * static so that other tests can reuse them; the history test writes sortorder through prefs().
 */
package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 to J6: the start screen, its dialogs, the settings and clearing the history. */
public class StartScreenTest extends AppTestBase {

	/**
	 * Clicks the button, then waits until Robolectric's latest dialog exists and is showing, which
	 * covers a dialog shown after the click returns. The result is cast to AlertDialog, so a
	 * dialog of another type fails here with a ClassCastException.
	 */
	static AlertDialog tapForDialog(WhatsNewAndroid app, int button) {
		app.findViewById(button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The preference file the settings are checked against. Reads below use a default of 0, so a
	 * missing key shows up as 0 rather than as an error.
	 */
	static SharedPreferences prefs() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
	}

	@Test
	public void startScreenShowsTheMenuBarAndEightButtonsAndAsksTheServerForTheName() throws Exception {
		// Stores the name Heidi for this device on the server before the app starts, so that the
		// final wait can see the app's model take that name.
		call("UpdateUsername?", "phoneIDNr=" + DEVICE + "&username=Heidi");
		WhatsNewAndroid app = start().get();
		// The back and social buttons of the menu bar must be GONE on the start screen, not just
		// invisible.
		View bar = app.findViewById(R.id.hometopline);
		assertEquals(View.GONE, bar.findViewById(R.id.back_btn).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.social_btn).getVisibility());
		// The eight start buttons; each one must carry a non-empty label.
		int[] ids = { R.id.zap_btn, R.id.tag_btn, R.id.hist_btn, R.id.howto_btn, R.id.feedback_btn, R.id.about_btn, R.id.settings_btn, R.id.username_btn };
		for (int id : ids)
			assertFalse(((Button) app.findViewById(id)).getText().toString().isEmpty());
		// The name arrives after the start returns, so the test waits for it instead of asserting
		// it.
		waitFor(() -> "Heidi".equals(app.model.username));
	}

	@Test
	public void offlineTheStartShowsTheNoNetworkToast() {
		// Clearing the active network info makes the device look offline before the start, so the
		// app should show the no-network toast.
		ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertEquals(string(R.string.no_network_connection_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void howtoAndAboutShowTheirTextsAndOneButtonClosesThem() {
		WhatsNewAndroid app = start().get();
		// Each row holds the button to tap, the text view inside its dialog, and the string
		// resource that view must show.
		int[][] cases = { { R.id.howto_btn, R.id.howto_text, R.string.howto_text }, { R.id.about_btn, R.id.about_text, R.string.about_text } };
		for (int[] c : cases) {
			AlertDialog d = tapForDialog(app, c[0]);
			assertEquals(string(c[2]), ((TextView) d.findViewById(c[1])).getText().toString());
			// The negative button is hidden, so the positive button is the only one that closes
			// these dialogs.
			assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			click(d.getButton(DialogInterface.BUTTON_POSITIVE));
			// Each pass captures its own dialog d, so the wait checks the dialog of this case and
			// not an earlier one.
			waitFor(() -> !d.isShowing());
		}
	}

	@Test
	public void feedbackSendsTheTypedTextByMail() {
		WhatsNewAndroid app = start().get();
		AlertDialog d = tapForDialog(app, R.id.feedback_btn);
		((EditText) d.findViewById(R.id.feedback_edittext)).setText("Great app");
		// The send button is a view inside the dialog's layout, not one of the AlertDialog
		// buttons, so it is clicked directly.
		d.findViewById(R.id.feedback_send_btn).performClick();
		// The mail is wrapped in a chooser; the ACTION_SEND intent itself sits in the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The recipients must be an array holding exactly the feedback address.
		assertArrayEquals(new String[] { string(R.string.feedback_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void settingsKeepSortOrderAndFontSizeAcrossARestart() {
		WhatsNewAndroid app = start().get();
		AlertDialog d = tapForDialog(app, R.id.settings_btn);
		// With nothing saved yet, the first sort order is checked and the seekbar stands at 2.
		assertTrue(((RadioButton) d.findViewById(R.id.radio_sortorder_1)).isChecked());
		assertEquals(2, ((SeekBar) d.findViewById(R.id.seekbar_fontsize)).getProgress());
		d.findViewById(R.id.radio_sortorder_3).performClick();
		((SeekBar) d.findViewById(R.id.seekbar_fontsize)).setProgress(4);
		// Seekbar progress 4 becomes model.fontsize 5, so the stored size is progress + 1. The
		// positive button writes both the model and the preferences.
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(3, app.model.sortorder);
		assertEquals(5, app.model.fontsize);
		assertEquals(3, prefs().getInt("sortorder", 0));
		assertEquals(5, prefs().getInt("fontsize", 0));

		// A second start must read the saved values back: radio 3 checked, progress 4, shown as
		// x-large.
		WhatsNewAndroid again = start().get();
		AlertDialog d2 = tapForDialog(again, R.id.settings_btn);
		assertTrue(((RadioButton) d2.findViewById(R.id.radio_sortorder_3)).isChecked());
		assertEquals(4, ((SeekBar) d2.findViewById(R.id.seekbar_fontsize)).getProgress());
		assertEquals("Current font-size is: x-large", ((TextView) d2.findViewById(R.id.txtViewSizeInfo)).getText().toString());
		// The negative button closes the dialog without changing the saved values.
		click(d2.getButton(DialogInterface.BUTTON_NEGATIVE));

		// The zap screen applies the saved size 5: the reverse text is 25 in size, and the HTML
		// loaded into the WebView carries font-size:x-large.
		ZapNewsActivity zap = ReadingNewsTest.zap().get();
		waitFor(() -> tagged(zap, "0text_Reverse") != null);
		assertEquals(25, ((TextView) tagged(zap, "0text_Reverse")).getTextSize(), 0.01);
		assertTrue(shadowOf((android.webkit.WebView) tagged(zap, "0text")).getLastLoadDataWithBaseURL().data.contains("font-size:x-large"));
	}

	@Test
	public void settingsClampAFontSizeBelowOneAndKeepAnUnknownSortOrder() {
		WhatsNewAndroid app = start().get();
		// The dialog is built directly with sortorder 7 and fontsize 0. Neither value fits a radio
		// button or the seekbar's progress + 1 mapping.
		SettingsDialogFragment f = SettingsDialogFragment.newInstance(R.string.alert_dialog_settings_title, 7, 0);
		f.model = app.model;
		f.show(app.getSupportFragmentManager(), "SettingsDialog");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// No radio button is checked for sortorder 7.
		for (int id : new int[] { R.id.radio_sortorder_1, R.id.radio_sortorder_2, R.id.radio_sortorder_3, R.id.radio_sortorder_4 })
			assertFalse(((RadioButton) d.findViewById(id)).isChecked());
		// A fontsize of 0 is clamped to progress 0, labelled x-small.
		assertEquals(0, ((SeekBar) d.findViewById(R.id.seekbar_fontsize)).getProgress());
		assertEquals("Current font-size is: x-small", ((TextView) d.findViewById(R.id.txtViewSizeInfo)).getText().toString());
		((SeekBar) d.findViewById(R.id.seekbar_fontsize)).setProgress(1);
		// The size label follows the seekbar as soon as its progress changes.
		assertEquals("Current font-size is: small", ((TextView) d.findViewById(R.id.txtViewSizeInfo)).getText().toString());
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		// No radio button was picked, so the unknown sortorder 7 is kept. The fontsize becomes 2,
		// which is progress 1 + 1.
		assertEquals(7, app.model.sortorder);
		assertEquals(2, app.model.fontsize);
	}

	@Test
	public void clearHistoryEmptiesTheDatabase() {
		WhatsNewAndroid app = start().get();
		// Puts one story into the database directly, so that clearing the history has something to
		// remove.
		StorySerializer db = new StorySerializer(app);
		db.open();
		ArrayList<NewsContent> stories = new ArrayList<>();
		stories.add(new NewsContent(new NewsStory("T", "text", null, 5, "", "p", "d", "a", 1), new ArrayList<>(), new ArrayList<>(), false));
		db.storeNewsStories(stories);
		db.close();
		AlertDialog d = tapForDialog(app, R.id.settings_btn);
		// The clear button sits inside the settings dialog. Its toast is waited for before the
		// database is read again.
		click(d.findViewById(R.id.clear_hist));
		waitFor(() -> string(R.string.toast_history_cleared).equals(ShadowToast.getTextOfLatestToast()));
		db.open();
		// getStories with limit -1 reads every story and gives null, not an empty list, when none
		// are stored.
		assertNull(db.getStories(-1, 1));
		db.close();
	}
}
