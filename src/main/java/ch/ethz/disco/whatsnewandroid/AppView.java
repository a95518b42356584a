/*
 * Binds news-story data to the widgets of the activity's pages. Most instance methods find a page
 * container by the resource id passed as position, then find a child whose tag is the item index
 * plus a suffix such as "title", "image" or "viewpage", and fill that child when it is found. Each
 * page has a front face and a reverse face (suffix "_Reverse") held in a ViewAnimator, which flip
 * and directflip switch between. The static helpers turn the numeric 1–5 font-size setting into a
 * CSS size or a text size. The progress dialog is kept in a field so that turnSpinnerOn and
 * turnSpinnerOff work as a pair.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.tekle.oss.android.animation.AnimationFactory;

import java.util.ArrayList;

//handles all bindings of the app's modell
//to the visual ui elements
public class AppView {

	/**
	 * Activity whose view tree is searched and which serves as the context for dialogs, toasts,
	 * strings and drawables.
	 */
	BaseActivity app;
	/**
	 * Dialog from the latest turnSpinnerOn call; null until the first call.
	 */
	ProgressDialog progressdia;

	public AppView(BaseActivity app) {
		this.app = app;

	}

	/**
	 * Wraps plain text in a justified white-on-black HTML page. The text is HTML-escaped first so
	 * that characters such as < and & show literally, and each CRLF or LF becomes a <br />; for
	 * example "a<b\nc" becomes "a&lt;b<br />c".
	 */
	public static String buildHTMLString(String aText, int fontSize) {
		String addstr = "medium";

		// Font setting 1 maps to x-small, 2 to small, 4 to large and 5 to x-large; any other
		// value, including 3, maps to medium.
		switch (fontSize) {
		case 1:
			addstr = "x-small";
			break;
		case 2:
			addstr = "small";
			break;
		case 4:
			addstr = "large";
			break;
		case 5:
			addstr = "x-large";
			break;
		default:
			addstr = "medium";
		}
		// Starts as the raw text, so if building the HTML throws, the unwrapped text is returned.
		String str = aText;

		try {

			str = "<html><body style='text-align:justify;color:white;background-color:black;font-size:"
					+ addstr + "'>"
					+ TextUtils.htmlEncode(aText).replaceAll("(\r\n|\n)", "<br />")
					+ "</body></html>";
		} catch (Exception ex) {

		}

		return str;
	}

	/**
	 * Sets the reverse-side text size from the same setting: 1 gives 8, 2 gives 12, and any other
	 * value gives five times the setting, so 3 gives 15, 4 gives 20 and 5 gives 25. A null view is
	 * ignored, so callers may pass an unchecked lookup result.
	 */
	public static void setSocialFontSize(EditText social, int fontSize) {

		int defaultFontSize = fontSize * 5;

		switch (fontSize) {
		case 1:
			defaultFontSize = 8;
			break;
		case 2:
			defaultFontSize = 12;
			break;
		}

		if (social != null) {
			social.setTextSize(defaultFontSize);
		}

	}

	/**
	 * Switches the page to its next face with no animation. If the top-bar button tagged "read"
	 * exists, it is retagged "social" and given the social icon, so a later lookup by "read" no
	 * longer finds it.
	 */
	public void directflip(int index, int position) {

		final ViewAnimator viewAnimator = (ViewAnimator) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("viewpage"));
		if (viewAnimator != null) {
			viewAnimator.showNext();
			Button togglesocial = (Button) app.findViewById(R.id.hometopline)
					.findViewWithTag("read");
			if (togglesocial != null) {
				togglesocial
						.setTag("social");
				togglesocial.setBackgroundDrawable(app.getResources()
						.getDrawable(R.drawable.social));
			}
		}

	}

	/**
	 * Uses the same lookup as directflip but switches faces with AnimationFactory's left-to-right
	 * flip animation, and leaves the top-bar button alone.
	 */
	public void flip(int index, int position) {
		final ViewAnimator viewAnimator = (ViewAnimator) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("viewpage"));

		if (viewAnimator != null) {
			AnimationFactory.flipTransition(viewAnimator,
					AnimationFactory.FlipDirection.LEFT_RIGHT);
		}
	}

	/**
	 * Puts one bitmap into both the front and reverse image views and makes them visible; a null
	 * bitmap leaves both views unchanged.
	 */
	public void setBitmap(Bitmap image, int index, int position) {
		if(image!=null)
			{
			ImageView iv = (ImageView) app.findViewById(position)
					.findViewWithTag(
							Integer.toString(index).concat("image"));
			if (iv != null) {
				iv.setImageBitmap(image);				
				iv.setVisibility(View.VISIBLE);
			}
			ImageView iv_Reverse = (ImageView) app.findViewById(position)
					.findViewWithTag(
									Integer.toString(index).concat("image_Reverse"));
			if (iv_Reverse != null) {
				iv_Reverse.setImageBitmap(image);				
				iv_Reverse.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Dismisses the dialog from the last turnSpinnerOn; does nothing if none was ever shown.
	 */
	public void turnSpinnerOff() {
		 if (progressdia != null) 
			    {progressdia.dismiss();
			    }
	}

	/**
	 * Shows a progress dialog titled with the app name and the spinner_info text, and keeps it for
	 * turnSpinnerOff.
	 */
	public void turnSpinnerOn() {      
	    progressdia = ProgressDialog.show(app, app.getString(R.string.app_name), app.getString(R.string.spinner_info));
	}

	/**
	 * The argument is a string resource id, shown as a long toast.
	 */
	public void setToast(int str) {
		Toast.makeText(app, str, Toast.LENGTH_LONG).show();

	}

	/**
	 * Concatenation with "" yields the story text as a String, and turns a null text into "null".
	 */
	public static String WebViewContentBuilder(NewsStory story) {
		return "" + story.text;
	}

	/**
	 * Highlights commented passages on the reverse face. It starts from the plain story text, and
	 * each comment marked isTop with both positions set has its range colored with the comment's
	 * hue and made bold.
	 */
	public void setCommentedWords(NewsContent storycontent, int index,
			int position, int fontsize) {
		EditText tvText_Reverse = (EditText) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("text_Reverse"));
		// Called before the null check because setSocialFontSize checks for null itself.
		AppView.setSocialFontSize(tvText_Reverse, fontsize);
		if (tvText_Reverse != null) {

			SpannableStringBuilder ssb = new SpannableStringBuilder(
					storycontent.newsstory.text);
			ArrayList<Comment> comments = storycontent.comments;
			// One array is reused for all comments, and only the hue at index 0 changes.
			// Saturation and value stay fixed from Constants, and HSVToColor reads the array at
			// the moment of each call.
			float[] hsv = { 0, (float) Constants.HSV_COLOR_SATURATION, (float) Constants.HSV_COLOR_VALUE };
			for (int i = 0; i < comments.size(); i++) {

				Comment curComment = comments.get(i);
				if (curComment.isTop) {
					hsv[0] = curComment.color;

					// A position of -1 marks a comment with no range, so it is skipped. Positions
					// are inclusive, so endposition + 1 is the exclusive span end; start 4 and end
					// 9 style characters 4 through 9.
					if (curComment.startposition != -1
							&& curComment.endposition != -1) {
						ssb.setSpan(new ForegroundColorSpan(Color
								.HSVToColor(hsv)), curComment.startposition,
								(curComment.endposition + 1),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.setSpan(new StyleSpan(Typeface.BOLD),
								curComment.startposition,
								(curComment.endposition + 1),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

				}
			}

			tvText_Reverse.setText(ssb);

		}

	}

	/**
	 * Fills both faces of one page. The front gets the title, the HTML-rendered text, the topline,
	 * an optional rating bar and the provider line; the reverse gets the title, the best user
	 * title and its topline.
	 */
	public void setTitleandText(NewsContent storycontent, int index,
			int ratingmethod, int rating, int position, int fontsize) {

		NewsStory story = storycontent.newsstory;
		String title = story.title;
		TextView tvTitle = (TextView) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("title"));
		if (tvTitle != null) {
			tvTitle.setText(title);
		}

		WebView tvText = (WebView) app.findViewById(position).findViewWithTag(
				Integer.toString(index).concat("text"));
		String text = story.text;
		if (tvText != null) {

			// The HTML from buildHTMLString is loaded with a null base URL and about:blank as the
			// history URL.
			tvText.loadDataWithBaseURL(null,
					AppView.buildHTMLString(text, fontsize), "text/html",
					"utf-8", "about:blank");

			// Keeps the WebView from taking focus in both key and touch mode.
			tvText.setFocusable(false);
			tvText.setFocusableInTouchMode(false);

		}

		

		View topline = app.findViewById(position).findViewWithTag(
				Integer.toString(index)
						.concat("topline"));

		if (topline != null) {
			topline.setVisibility(View.VISIBLE);
		}

		// three-scale rating method
		if (ratingmethod == 3)
		{
			RatingBar ratingbar = (RatingBar) app
					.findViewById(position)
					.findViewWithTag(
							Integer.toString(index).concat("ratingbar"));
			TextView tvrate=(TextView) app
			.findViewById(position)
			.findViewWithTag(
					Integer.toString(index).concat("ratetext"));

			if (ratingbar != null) {
				ratingbar.setVisibility(View.VISIBLE);
				ratingbar.setRating(rating);
				tvrate.setVisibility(View.VISIBLE);
			}
		}


		TextView tvProvider = (TextView) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("providerdate"));
		if (tvProvider != null) {
			// An empty pubDate gives the upper-cased provider alone; otherwise provider "abc" with
			// date "d" gives "ABC - d".
			if (story.pubDate.compareTo("") != 0) {
				tvProvider.setText(story.provider.toUpperCase() + " - "
						+ story.pubDate);
			} else {
				tvProvider.setText(story.provider.toUpperCase());
			}
		}

		TextView tvTitle_Reverse = (TextView) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("title_Reverse"));
		if (tvTitle_Reverse != null) {
			tvTitle_Reverse.setText(title);
		}

		TextView tvUsertitle_Reverse = (TextView) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("usertitle_Reverse"));
		if (tvUsertitle_Reverse != null) {
			// Picks the user title with the highest rating. The strict > keeps the first of any
			// ties, so ratings 3, 7, 7 choose index 1. Starting at MIN_VALUE with index 0 means
			// the first entry wins even when every rating is MIN_VALUE. A null or empty list shows
			// the usertitle_hint string instead.
			int bestrating = Integer.MIN_VALUE;
			int bestindex = 0;

			ArrayList<Usertitle> usertitles = storycontent.usertitles;

			if (usertitles != null) {
				if (usertitles.size() > 0) {
					for (int y = 0; y < usertitles.size(); y++) {
						Usertitle curusertitle = usertitles.get(y);
						if (curusertitle.rating > bestrating) {
							bestrating = curusertitle.rating;
							bestindex = y;
						}
					}
					tvUsertitle_Reverse.setText(usertitles.get(bestindex).usertitletext);
				}

				else {

					tvUsertitle_Reverse.setText(R.string.usertitle_hint);
				}
			}

			else {

				tvUsertitle_Reverse.setText(R.string.usertitle_hint);
			}
		}

		View topline_rev = app.findViewById(position).findViewWithTag(
				Integer.toString(index).concat("topline_Reverse"));

		if (topline_rev != null) {
			topline_rev.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Applies the same best-rating choice as setTitleandText to a new list, updating only the
	 * reverse user-title view.
	 */
	public void setUsertitle(ArrayList<Usertitle> usertitles, int index,
			int position) {

		TextView tvUsertitle_Reverse = (TextView) app.findViewById(position)
				.findViewWithTag(
						Integer.toString(index).concat("usertitle_Reverse"));
		if (tvUsertitle_Reverse != null) {
			int bestrating = Integer.MIN_VALUE;
			int bestindex = 0;

			if (usertitles != null) {
				if (usertitles.size() > 0) {
					for (int y = 0; y < usertitles.size(); y++) {
						Usertitle curusertitle = usertitles.get(y);
						if (curusertitle.rating > bestrating) {
							bestrating = curusertitle.rating;
							bestindex = y;
						}
					}
					tvUsertitle_Reverse.setText(usertitles.get(bestindex).usertitletext);
				}

				else {

					tvUsertitle_Reverse.setText(R.string.usertitle_hint);
				}
			}

			else {

				tvUsertitle_Reverse.setText(R.string.usertitle_hint);
			}
		}
	}

	/**
	 * Weight 1 gives size 20, weight 2 gives 24, and any other weight gives 16.
	 */
	public void setTextviewWeight(int weight, TextView tv) {
		if (weight == 1) {
			tv.setTextSize(20f);

		} else if (weight == 2) {
			tv.setTextSize(24f);
		} else {
			tv.setTextSize(16f);
		}
	}

	/**
	 * Fills a fixed grid of six rows, each with a centre, left and right tag. Row n uses rec.get(n
	 * - 1): keyword1 goes in the centre, keyword2 on the left and keyword3 on the right, each
	 * sized by its weight. Each view's tag is the zero-based row index as a string. A list of any
	 * size other than six leaves the grid unchanged.
	 */
	public void setTags(ArrayList<TagRecommendation> rec) {

		if (rec.size() == 6) {

			// each row: centre, left, right

			for (int i = 0; i < 1; i++) {
				TagRecommendation tagrec = rec.get(i);

				// 1st centre
				TextView tv_center = (TextView) app
						.findViewById(R.id.txtTagCenter1);
				tv_center.setText(tagrec.keyword1);
				setTextviewWeight(tagrec.weight1, tv_center);
				tv_center.setTag(Integer.toString(i));
				// left
				TextView tv_left = (TextView) app.findViewById(R.id.txtTagLeft1);
				tv_left.setText(tagrec.keyword2);
				setTextviewWeight(tagrec.weight2, tv_left);
				tv_left.setTag(Integer.toString(i));
				// right
				TextView tv_right = (TextView) app
						.findViewById(R.id.txtTagRight1);
				tv_right.setText(tagrec.keyword3);
				setTextviewWeight(tagrec.weight3, tv_right);
				tv_right.setTag(Integer.toString(i));

			}

			for (int i = 1; i < 2; i++) {
				TagRecommendation tagrec = rec.get(i);

				// 2nd centre
				TextView tv_center = (TextView) app
						.findViewById(R.id.txtTagCenter2);
				tv_center.setText(tagrec.keyword1);
				setTextviewWeight(tagrec.weight1, tv_center);
				tv_center.setTag(Integer.toString(i));
				// left
				TextView tv_left = (TextView) app.findViewById(R.id.txtTagLeft2);
				tv_left.setText(tagrec.keyword2);
				setTextviewWeight(tagrec.weight2, tv_left);
				tv_left.setTag(Integer.toString(i));
				// right
				TextView tv_right = (TextView) app
						.findViewById(R.id.txtTagRight2);
				tv_right.setText(tagrec.keyword3);
				setTextviewWeight(tagrec.weight3, tv_right);
				tv_right.setTag(Integer.toString(i));
			}

			for (int i = 2; i < 3; i++) {
				TagRecommendation tagrec = rec.get(i);

				// 3rd centre
				TextView tv_center = (TextView) app
						.findViewById(R.id.txtTagCenter3);
				tv_center.setText(tagrec.keyword1);
				setTextviewWeight(tagrec.weight1, tv_center);
				tv_center.setTag(Integer.toString(i));
				// left
				TextView tv_left = (TextView) app.findViewById(R.id.txtTagLeft3);
				tv_left.setText(tagrec.keyword2);
				setTextviewWeight(tagrec.weight2, tv_left);
				tv_left.setTag(Integer.toString(i));
				// right
				TextView tv_right = (TextView) app
						.findViewById(R.id.txtTagRight3);
				tv_right.setText(tagrec.keyword3);
				setTextviewWeight(tagrec.weight3, tv_right);
				tv_right.setTag(Integer.toString(i));
			}

			for (int i = 3; i < 4; i++) {
				TagRecommendation tagrec = rec.get(i);

				// 4th centre
				TextView tv_center = (TextView) app
						.findViewById(R.id.txtTagCenter4);
				tv_center.setText(tagrec.keyword1);
				setTextviewWeight(tagrec.weight1, tv_center);
				tv_center.setTag(Integer.toString(i));
				// left
				TextView tv_left = (TextView) app.findViewById(R.id.txtTagLeft4);
				tv_left.setText(tagrec.keyword2);
				setTextviewWeight(tagrec.weight2, tv_left);
				tv_left.setTag(Integer.toString(i));
				// right
				TextView tv_right = (TextView) app
						.findViewById(R.id.txtTagRight4);
				tv_right.setText(tagrec.keyword3);
				setTextviewWeight(tagrec.weight3, tv_right);
				tv_right.setTag(Integer.toString(i));
			}

			for (int i = 4; i < 5; i++) {
				TagRecommendation tagrec = rec.get(i);

				// 5th centre
				TextView tv_center = (TextView) app
						.findViewById(R.id.txtTagCenter5);
				tv_center.setText(tagrec.keyword1);
				setTextviewWeight(tagrec.weight1, tv_center);
				tv_center.setTag(Integer.toString(i));
				// left
				TextView tv_left = (TextView) app.findViewById(R.id.txtTagLeft5);
				tv_left.setText(tagrec.keyword2);
				setTextviewWeight(tagrec.weight2, tv_left);
				tv_left.setTag(Integer.toString(i));
				// right
				TextView tv_right = (TextView) app
						.findViewById(R.id.txtTagRight5);
				tv_right.setText(tagrec.keyword3);
				setTextviewWeight(tagrec.weight3, tv_right);
				tv_right.setTag(Integer.toString(i));
			}

			for (int i = 5; i < 6; i++) {
				TagRecommendation tagrec = rec.get(i);

				// 6th centre
				TextView tv_center = (TextView) app
						.findViewById(R.id.txtTagCenter6);
				tv_center.setText(tagrec.keyword1);
				setTextviewWeight(tagrec.weight1, tv_center);
				tv_center.setTag(Integer.toString(i));
				// left
				TextView tv_left = (TextView) app.findViewById(R.id.txtTagLeft6);
				tv_left.setText(tagrec.keyword2);
				setTextviewWeight(tagrec.weight2, tv_left);
				tv_left.setTag(Integer.toString(i));
				// right
				TextView tv_right = (TextView) app
						.findViewById(R.id.txtTagRight6);
				tv_right.setText(tagrec.keyword3);
				setTextviewWeight(tagrec.weight3, tv_right);
				tv_right.setTag(Integer.toString(i));
			}

		}
	}
}
