/*
 * Loads saved stories from the local database off the UI thread with StorySerializer. On the UI
 * thread it then either hands the raw result to the model, or installs the stories in reverse
 * order and starts a GetSocialData task for each one. When nothing is stored, it falls back to
 * fetchstories, which asks the server for a recommendation batch.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

import java.util.ArrayList;

public class DeserializeSavedStoryTask extends AsyncTask<Void, Void, ArrayList<NewsContent>>{

	AppModel model;
	BaseActivity app;
	int number;
	boolean getstoriesonly;
	int sortorder;
	
	public DeserializeSavedStoryTask(AppModel model,
			BaseActivity app, int number, int sortorder, boolean getstoriesonly) {

		this.model = model;
		this.app = app;
		this.number = number;
		this.sortorder = sortorder;
		this.getstoriesonly = getstoriesonly;
	}
	
	/**
	 * Stamps startTime and oldstartTime with the same time and sets viewStory before executing the
	 * recommendation request.
	 */
	public void fetchstories(int n) {
		//no stories in our list, have to fetch stories first
		model.recommendationFetcher = new GetRecommendation(app, model);
		final RecommendationRequest reqrec = new RecommendationRequest(model.deviceid, -1, true, n, model.ratingmethod, 0, 0, 0);
		model.startTime = System.currentTimeMillis();
		model.oldstartTime = model.startTime;
		model.viewStory = true;
		model.recommendationFetcher.execute(reqrec);
	}
	
	@Override
	protected ArrayList<NewsContent> doInBackground(Void... urls) {	
		
		StorySerializer s = new StorySerializer(app);
		s.open();
		ArrayList<NewsContent> newsc = s.getStories(number, sortorder);
		s.close();
		
		return newsc;
	}
	
	@Override
	protected void onPostExecute(ArrayList<NewsContent> res) {
		// In this mode, a null or empty result goes straight to storiesfromDB without a check.
		if (this.getstoriesonly) {
			model.storiesfromDB(res);
		} else {
			
			if (res != null) { //we found stories in our database
				int size = res.size();

				if (size > 0) {
					ArrayList<NewsContent> orderednews = new ArrayList<NewsContent>();
					//reverse the order of the stories
					for (int i = size - 1; i >= 0; i--) {
						orderednews.add(res.get(i));
					}
					// Stored stories [A, B, C] become [C, B, A], and each GetSocialData task then
					// receives STORY_PRELOAD minus 3, which is 1.
					model.newscontentlist = orderednews;
					for (int i = 0; i < size; i++) {
						model.setNewsContent(i, true);
						GetSocialData gets = new GetSocialData(model, app, model.deviceid, i, Constants.STORY_PRELOAD-size);
						gets.execute();
					}
				} else {
					fetchstories(Constants.STORY_PRELOAD);
				}	
			} else {
				fetchstories(Constants.STORY_PRELOAD);
			}		
			
		}
	}
}
