/*
 * Holds the shared state behind the news screens: the list of loaded articles, the index of the
 * one shown, the rating method, dwell-time and touch counters, font size and username. A load or
 * init method reads SharedPreferences, stores the controller, adds a MenuBar fragment through
 * showMenu and starts a background task. Result handlers such as addNews, addTagNews, DisplayTags,
 * loadExtractDisplayStories, storiesfromDB, commentinDB and usertitleinDB take fetched data,
 * update newscontentlist and drive the view through the controller. Methods that touch the view
 * need controller and rootresid set first.
 */
package ch.ethz.disco.whatsnewandroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Random;

public class AppModel {

	/**
	 * Activity used for system services, preferences, fragment transactions and starting
	 * activities.
	 */
	BaseActivity app;
	GetRecommendation recommendationFetcher;
	HTMLExtractorTask task;
	public ArrayList<Recommendation> rec;
	public ArrayList<TagRecommendation> tagrec;
	public int newposition, oldposition;
	public boolean isdown, currentviewissocial;
	boolean ongoingNewsRetrieval;
	public ArticleAdapter mAdapter;
	public ViewPager mPager;

	/**
	 * Loaded articles in display order, indexed by currentArticleIndex; loadDisplayStory and
	 * storiesfromDB replace it outright.
	 */
	ArrayList<NewsContent> newscontentlist;

	/**
	 * ratingmethod selects what saveRating records, with branches for 1, 2 and 3.
	 */
	public int ratingmethod, fontsize;

	String deviceid;
	int currentArticleIndex;
	public boolean israndom, sendtiming;
	/**
	 * Wall-clock milliseconds; oldstartTime marks the start of the article being rated, which
	 * elapsedTime measures from.
	 */
	long oldstartTime, startTime;
	public int oldtouchcounter, touchcounter;
	/**
	 * Set when a swipe passes the last loaded article, so the next addNews restarts the timers for
	 * the new story.
	 */
	boolean viewStory;
	public String username;

	public int sortorder;
	public int selectedindex;
	/**
	 * Container view id that receives ArticleFragment and is searched by updateMenu.
	 */
	public int rootresid;
	public AppController controller;

	/**
	 * Takes the device id from TelephonyManager for use in every server request; the rating method
	 * and font size set here are defaults that the load methods overwrite from preferences.
	 */
	public AppModel(BaseActivity app) {

		this.app = app;
		this.ongoingNewsRetrieval = false;
		this.newscontentlist = new ArrayList<NewsContent>();

		TelephonyManager phoneManager = (TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceid = phoneManager.getDeviceId();

		currentArticleIndex = 0;
		this.viewStory = false;
		this.ratingmethod = 1;
		this.fontsize = 3;

	}

	/**
	 * Shuffles in place with Fisher–Yates: position i swaps with a random index in i..n-1, so for
	 * n = 3 the first slot picks from 3, the second from 2, and the last swaps with itself. An
	 * empty list is left as is.
	 */
	public void shuffleList(ArrayList<TagRecommendation> tagrec) {
		int n = tagrec.size();
		Random random = new Random();
		random.nextInt();
		for (int i = 0; i < n; i++) {
			int change = i + random.nextInt(n - i);
			swap(tagrec, i, change);
		}
	}

	public void swap(ArrayList<TagRecommendation> tagrec, int index, int change) {
		TagRecommendation helper = tagrec.get(index);
		tagrec.set(index, tagrec.get(change));
		tagrec.set(change, helper);
	}

	/**
	 * Fills title and text for the article at index inside rootresid, then starts comment
	 * positioning and, if asked, the image download for the same index.
	 */
	public void setNewsContent(int index, boolean loadimage) {

		controller.setTitleandText(index, rootresid);
		controller.turnSpinnerOff();

		CommentPositionTask cpt = new CommentPositionTask(index, controller);
		cpt.execute();

		if (loadimage) {

			ImageDownloader imagedown = new ImageDownloader(index, controller);
			imagedown.execute();
		}
	}

	/**
	 * Appends the story and shows it at the new last index; the story's first image URL is used,
	 * or "" when it has none.
	 */
	public void addNews(Story story, AppController controller) {
		if (viewStory) {
			viewStory = false;
			startTime = System.currentTimeMillis();
			oldstartTime = startTime;
			touchcounter = 0;
			oldtouchcounter = 0;
		}
		NewsStory newsstory;
		if (story.img.size() > 0)
			newsstory = new NewsStory(story.title, story.text, null,
					story.articleID, story.img.get(0), story.contentID,
					story.dateStr, story.author, story.algorithm);
		else
			newsstory = new NewsStory(story.title, story.text, null,
					story.articleID, "", story.contentID, story.dateStr,
					story.author, story.algorithm);

		newscontentlist.add(new NewsContent(newsstory, story.comments,
				story.usertitles, story.userproposedheadline));

		setNewsContent(newscontentlist.size() - 1, true);

	}

	public void addTagNews(Story story, AppController controller) {
		// Put newscontent in intent to switch activities
		NewsStory newsstory;
		if (story.img.size() > 0)
			newsstory = new NewsStory(story.title, story.text, null,
					story.articleID, story.img.get(0), story.contentID,
					story.dateStr, story.author, story.algorithm);
		else
			newsstory = new NewsStory(story.title, story.text, null,
					story.articleID, "", story.contentID, story.dateStr,
					story.author, story.algorithm);

		// Inserted at the front so get(0) below is this story; the intent extras set next are the
		// keys loadDisplayStory reads.
		newscontentlist.add(0, new NewsContent(newsstory, story.comments,
				story.usertitles, story.userproposedheadline));

		controller.turnSpinnerOff();

		String israndomstr = "false";
		// Needs tagrec set and selectedindex in range; the flag is passed as the string "true" or
		// "false".
		if (tagrec.get(selectedindex).israndom)
			israndomstr = "true";

		Intent i = new Intent(app, ShowArticleActivity.class);
		try {
			i.putExtra("ch.ethz.disco.whatsnewandroid.newscontent", newscontentlist.get(0))
					.putExtra("ch.ethz.disco.whatsnewandroid.israndomstr", israndomstr)
					.putExtra("ch.ethz.disco.whatsnewandroid.sendtiming", "true")
					.putExtra("ch.ethz.disco.whatsnewandroid.updatesocial", false);
			// Sendtiming is "true" and updatesocial false, so the article screen shows menu mode 5
			// and skips fetching social data.
			app.startActivityForResult(i, Constants.ACTIVITY_SHOW_NEWS);

		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a new MenuBar fragment to the top bar; the mode values used here are 0, 1, 3, 4 and 5,
	 * chosen by the calling load method.
	 */
	public void showMenu(int mode) {
		FragmentManager fragmentManager = app.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		MenuBar fragment = MenuBar.newInstance(mode);
		fragment.model = this;
		fragmentTransaction.add(R.id.hometopline, fragment);
		fragmentTransaction.commit();
	}

	public void initializeModel(AppController controller) {
		Random random = new Random();
		SharedPreferences settings = app.getSharedPreferences("PrefFile",
				Context.MODE_PRIVATE);
		// -1 marks no saved value; nextInt(3) gives 0 to 2, so the fallback method is 1, 2 or 3.
		int savedratingmethod = settings.getInt("ratingmethod", -1);
		if (savedratingmethod != -1)
			this.ratingmethod = savedratingmethod;
		else
			this.ratingmethod = random.nextInt(3) + 1;
		this.username = settings.getString("username", "");
		// An empty saved username starts GetUsername with the device id.
		if (username.compareTo("") == 0) {
			GetUsername getu = new GetUsername(this, this.deviceid);
			getu.execute();
		}
		this.sortorder = settings.getInt("sortorder", 1);
		this.fontsize = settings.getInt("fontsize", 3);
		this.oldposition = 0;
		this.newposition = 0;
		this.isdown = false;
		this.touchcounter = 0;
		this.oldtouchcounter = 0;
		// Controller is stored before showMenu and any later call that uses it.
		this.controller = controller;

		showMenu(0);

	}

	public void loadInitialStories(AppController controller) {
		SharedPreferences settings = app.getSharedPreferences("PrefFile",
				Context.MODE_PRIVATE);
		// No fallback is chosen here, so without a saved value ratingmethod stays -1 and
		// saveRating records nothing.
		this.ratingmethod = settings.getInt("ratingmethod", -1);
		this.username = settings.getString("username", "");
		this.fontsize = settings.getInt("fontsize", 3);
		this.currentviewissocial = false;
		this.oldposition = 0;
		this.newposition = 0;
		this.isdown = false;
		this.touchcounter = 0;
		this.oldtouchcounter = 0;
		this.controller = controller;

		showMenu(1);

		// The spinner is turned on before the task starts.
		DeserializeSavedStoryTask t = new DeserializeSavedStoryTask(this, app,
				Constants.STORY_PRELOAD, 1, false);
		controller.turnSpinnerOn();
		t.execute();

	}

	public void loadHistoryStories(AppController controller) {
		SharedPreferences settings = app.getSharedPreferences("PrefFile",
				Context.MODE_PRIVATE);
		this.sortorder = settings.getInt("sortorder", 1);
		this.username = settings.getString("username", "");
		this.fontsize = settings.getInt("fontsize", 3);
		this.controller = controller;

		showMenu(4);

		DeserializeSavedStoryTask t = new DeserializeSavedStoryTask(this, app,
				-1, this.sortorder, true);
		controller.turnSpinnerOn();
		t.execute();

	}

	/**
	 * Sends the same tag request as loadTags but keeps the current preferences and menu.
	 */
	public void loadTagsOnly(AppController controller) {
		GetTagRecommendations t = new GetTagRecommendations(app, this);
		TagRecommendationRequest req = new TagRecommendationRequest(deviceid,
				-1, true, 3, ratingmethod, 0, 0, false, 0);
		controller.turnSpinnerOn();
		t.execute(req);
	}

	public void loadTags(AppController controller) {
		SharedPreferences settings = app.getSharedPreferences("PrefFile",
				Context.MODE_PRIVATE);
		this.ratingmethod = settings.getInt("ratingmethod", -1);
		this.username = settings.getString("username", "");
		this.fontsize = settings.getInt("fontsize", 3);
		this.controller = controller;

		showMenu(3);
		GetTagRecommendations t = new GetTagRecommendations(app, this);
		TagRecommendationRequest req = new TagRecommendationRequest(deviceid,
				-1, true, 3, ratingmethod, 0, 0, false, 0);
		controller.turnSpinnerOn();
		t.execute(req);
	}

	/**
	 * A null list is taken as no tags left; otherwise the list is shuffled in place, so the order
	 * differs between displays, before the view and buttons are built from it.
	 */
	public void DisplayTags(ArrayList<TagRecommendation> reclist) {
		if (reclist != null) {
			shuffleList(reclist);
			controller.view.setTags(reclist);
			controller.setTagbuttonlisteners(reclist, app);
		} else {
			controller.setToast(R.string.toast_no_more_tags);
			controller.turnSpinnerOff();
		}
	}

	/**
	 * Wraps the single tag as a one-item recommendation list so HTMLExtractorTask can fetch it,
	 * passing the tag's israndom flag.
	 */
	public void loadStory(TagRecommendation tagrec) {
		Recommendation rec = new Recommendation(tagrec.src,
				tagrec.contentID, tagrec.extrVersion, tagrec.articleIDstr,
				tagrec.pubDate, tagrec.app, tagrec.usertitles,
				tagrec.comments, tagrec.userproposedheadline, tagrec.algorithm);
		rec.callback = controller.recommendationhandler;

		ArrayList<Recommendation> reclist = new ArrayList<Recommendation>();
		reclist.add(rec);

		task = new HTMLExtractorTask(app, tagrec.israndom);

		controller.turnSpinnerOn();
		task.execute(reclist);

	}

	/**
	 * Rebuilds the article screen from the intent written by addTagNews.
	 */
	public void loadDisplayStory(AppController controller) {
		this.controller = controller;

		Intent i = app.getIntent();
		NewsContent newsc = i.getParcelableExtra("ch.ethz.disco.whatsnewandroid.newscontent");
		String israndomstr = i.getStringExtra("ch.ethz.disco.whatsnewandroid.israndomstr");
		String sendtimingstr = i.getStringExtra("ch.ethz.disco.whatsnewandroid.sendtiming");
		// Absent updatesocial means true, so social data is fetched unless the sender turned it
		// off.
		boolean updateSocial = i
				.getBooleanExtra("ch.ethz.disco.whatsnewandroid.updatesocial", true);
		this.sendtiming = false;
		// A missing extra reads as null and leaves the flag false; only the exact string "true"
		// sets it.
		if (sendtimingstr != null && sendtimingstr.compareTo("true") == 0)
			this.sendtiming = true;

		this.israndom = false;
		if (israndomstr != null && israndomstr.compareTo("true") == 0)
			this.israndom = true;

		if (!sendtiming)
			showMenu(1);
		else showMenu(5);

		SharedPreferences settings = app.getSharedPreferences("PrefFile",
				Context.MODE_PRIVATE);
		this.username = settings.getString("username", "");
		this.fontsize = settings.getInt("fontsize", 3);

		// The list holds just the passed article, so setNewsContent below shows index 0.
		newscontentlist = new ArrayList<NewsContent>();
		newscontentlist.add(newsc);
		this.startTime = System.currentTimeMillis();
		this.oldstartTime = startTime;

		// Add the fragment here
		FragmentManager fragmentManager = app.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ArticleFragment fragment = new ArticleFragment();
		fragment.model = this;
		fragmentTransaction.add(this.rootresid, fragment);
		fragmentTransaction.commit();

		setNewsContent(newscontentlist.size() - 1, true);

		if (updateSocial) {
			GetSocialData gets = new GetSocialData(this, app, deviceid, 0, 0);
			gets.execute();
		}

	}

	/**
	 * Moves back one article without saving a rating or requesting anything; at index 0 nothing
	 * happens.
	 */
	public void swipeleft() {

		if (currentArticleIndex > 0) {
			this.startTime = System.currentTimeMillis();
			this.touchcounter = 0;
			currentArticleIndex--;
			updateMenu();
		}

	}

	/**
	 * Tenths of a second since oldstartTime; for example 2500 ms elapsed gives 25.
	 */
	public int elapsedTime() {
		return (int) ((System.currentTimeMillis() - oldstartTime) / 100);

	}

	/**
	 * Method 1 stores the time in both fields, method 2 stores the touch count of the finished
	 * article and the time, method 3 stores only the time, leaving rating as set by ratingchanged;
	 * other values store nothing.
	 */
	public void saveRating(int index) {
		int time = elapsedTime();
		if (ratingmethod == 1) {
			newscontentlist.get(index).rating = time;
			newscontentlist.get(index).rating2 = time;
		} else if (ratingmethod == 2) {
			newscontentlist.get(index).rating = oldtouchcounter;
			newscontentlist.get(index).rating2 = time;
		} else if (ratingmethod == 3)
			newscontentlist.get(index).rating2 = time;
	}

	/**
	 * Looks up the ViewAnimator tagged "<index>viewpage" and flips it when its shown child
	 * disagrees with currentviewissocial, the child tagged "<index>rellay" counting as the social
	 * side; if the page is not found nothing changes.
	 */
	public void updateMenu() {

		ViewAnimator viewAnimator = (ViewAnimator) app.findViewById(
				rootresid).findViewWithTag(
				Integer.toString(currentArticleIndex) + "viewpage");
		if (viewAnimator != null) {
			String tag = viewAnimator.getCurrentView().getTag().toString();
			if (currentviewissocial
					&& tag.compareTo(Integer.toString(currentArticleIndex)
							+ "rellay") != 0)
				controller.view.flip(currentArticleIndex, rootresid);
			else if (!currentviewissocial
					&& tag.compareTo(Integer.toString(currentArticleIndex)
							+ "rellay") == 0)
				controller.view.flip(currentArticleIndex, rootresid);
		}

	}

	public void swiperight() {
		if (currentArticleIndex <= newscontentlist.size()) {
			// nload simplifies to currentArticleIndex - size + 5; with 4 loaded articles and index
			// 3 it is 4, with index 0 it is 1, and with 6 articles and index 0 it is -1.
			int nload = 3 - newscontentlist.size() + 1
					+ currentArticleIndex + 1;
			recommendationFetcher = new GetRecommendation(app, this);

			// These shifts must come before saveRating so elapsedTime and oldtouchcounter describe
			// the article being left, not the next one.
			this.oldstartTime = startTime;
			this.startTime = System.currentTimeMillis();
			this.oldtouchcounter = this.touchcounter;
			this.touchcounter = 0;

			// nload == 4 means the current article is the last loaded one, so the spinner runs
			// while the next story arrives and viewStory restarts the timers in addNews.
			if (nload == 4) {
				controller.turnSpinnerOn();

				this.viewStory = true;

				saveRating(currentArticleIndex);
				RecommendationRequest reqrec = new RecommendationRequest(
						deviceid,
						newscontentlist.get(currentArticleIndex).newsstory.articleID,
						true, 1, ratingmethod,
						newscontentlist.get(currentArticleIndex).rating,
						newscontentlist.get(currentArticleIndex).rating2,
						newscontentlist.get(currentArticleIndex).newsstory.algorithm);
				recommendationFetcher.execute(reqrec);
				currentArticleIndex++;
				updateMenu();
			} else {

				saveRating(currentArticleIndex);
				RecommendationRequest reqrec;
				// Positive nload, meaning within the last four articles, sends true and 1 as the
				// third and fourth arguments; further back sends false and 0.
				if (nload > 0)
					reqrec = new RecommendationRequest(
							deviceid,
							newscontentlist.get(currentArticleIndex).newsstory.articleID,
							true, 1, ratingmethod,
							newscontentlist.get(currentArticleIndex).rating,
							newscontentlist.get(currentArticleIndex).rating2,
							newscontentlist.get(currentArticleIndex).newsstory.algorithm);
				else
					reqrec = new RecommendationRequest(
							deviceid,
							newscontentlist.get(currentArticleIndex).newsstory.articleID,
							false, 0, ratingmethod,
							newscontentlist.get(currentArticleIndex).rating,
							newscontentlist.get(currentArticleIndex).rating2,
							newscontentlist.get(currentArticleIndex).newsstory.algorithm);

				recommendationFetcher.execute(reqrec);
				currentArticleIndex++;
				updateMenu();

			}

		}

	}
	
	/**
	 * History paging fetches nothing; at the last item the index moves past the list with the
	 * spinner on and viewStory set.
	 */
	public void swiperightHistory() {
		if (currentArticleIndex <= newscontentlist.size()) {
			if (currentArticleIndex == newscontentlist.size() - 1 ) {
				controller.turnSpinnerOn();

				this.viewStory = true;
				currentArticleIndex++;
				updateMenu();
			} else {
				currentArticleIndex++;
				updateMenu();
			}
		}

	}

	public void loadExtractDisplayStories(ArrayList<Recommendation> reclist) {

		// Three outcomes: null with nothing loaded shows a network error, null with articles
		// already loaded does nothing, and an empty list reports no more recommendations.
		if (reclist == null && newscontentlist.size() == 0) {
			controller.setToast(R.string.toast_no_network_error);
			controller.turnSpinnerOff();
		} else if (reclist != null) {
			if (reclist.size() != 0) {

				for (int i = 0; i < reclist.size(); i++) {
					Recommendation rec = reclist.get(i);
					rec.callback = controller.recommendationhandler;
				}

				task = new HTMLExtractorTask(app, false);
				task.execute(reclist);
			} else {
				controller.setToast(R.string.no_more_recommendations);
				controller.turnSpinnerOff();
			}

		}
	}

	/**
	 * The float star value is truncated, so 3.5 stores 3, on the article shown now.
	 */
	public void ratingchanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		newscontentlist.get(currentArticleIndex).rating = (int) rating;
	}

	public void handleUserComment(String commenttext, int position, int start,
			int end, boolean willbetop) {

		// Text is sent only when its length is between 3 and MAX_COMMENT_SIZE.
		if (commenttext.compareTo("") != 0 && commenttext.length() >= 3
				&& commenttext.length() <= Constants.MAX_COMMENT_SIZE) {

			PostCommentRequest req = new PostCommentRequest(
					newscontentlist.get(currentArticleIndex).newsstory.articleID,
					commenttext, position, deviceid);

			// currentArticleIndex is captured now, so the result lands on this article even after
			// later swipes.
			PostComment task = new PostComment(this, commenttext, position,
					start, end, willbetop, currentArticleIndex);
			task.execute(req);
		}

	}

	public void handleUsertitle(String usertitle) {

		if (usertitle.compareTo("") != 0 && usertitle.length() >= 3
				&& usertitle.length() <= Constants.MAX_USERTITLE_SIZE) {
			// The headline flag is set before the post completes and is not cleared if it fails.
			newscontentlist.get(currentArticleIndex).userproposedheadline = true;
			PostUsertitleRequest req = new PostUsertitleRequest(
					newscontentlist.get(currentArticleIndex).newsstory.articleID,
					usertitle, deviceid);
			PostUsertitle task = new PostUsertitle(this, usertitle,
					currentArticleIndex);
			task.execute(req);
		}
	}

	public void commentinDB(int commentID, String commenttext, int position,
			int start, int end, boolean isTop, String date, String username,
			int index) {

		// commentID -1 marks a failed post; the toast is shown but the comment is still added
		// locally.
		if (commentID == -1)
			controller.setToast(R.string.toast_post_comment_error);

		ArrayList<Comment> comments = newscontentlist.get(index).comments;
		comments.add(new Comment(commentID, commenttext, 0, 0, position, start,
				end, "true", "false", isTop, username, date));
		// Heights are recomputed over the whole list after the new comment is added.
		CommentPositionTask.computeHeight(comments);

	}

	public void usertitleinDB(int usertitleID, String usertitletext,
			String date, String username, int index) {
		// As in commentinDB, a failed post still adds the title locally before the view is
		// refreshed.
		if (usertitleID == -1)
			controller.setToast(R.string.toast_post_title_error);

		ArrayList<Usertitle> usertitles = newscontentlist.get(index).usertitles;
		usertitles.add(new Usertitle(usertitleID, usertitletext, 0, 0, "true",
				"false", username, date));
		controller.setUsertitle(usertitles, index, rootresid);

	}

	/**
	 * A non-empty result replaces the article list and is bound to R.id.list; null or empty shows
	 * the no-history toast, and the spinner is turned off in every case.
	 */
	public void storiesfromDB(ArrayList<NewsContent> res) {

		if (res != null) {

			if (res.size() > 0) {
				newscontentlist = res;
				ListView lv = (ListView) app.findViewById(R.id.list);
				HistoryArrayAdapter histadapter = new HistoryArrayAdapter(app,
						newscontentlist, this);
				lv.setAdapter(histadapter);
				controller.turnSpinnerOff();
			} else {
				controller.turnSpinnerOff();
				controller.setToast(R.string.toast_no_history);
			}

		} else {
			controller.turnSpinnerOff();
			controller.setToast(R.string.toast_no_history);
		}

	}

}
