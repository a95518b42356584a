/*
 * Writes the model's news content list to storage off the UI thread through a StorySerializer,
 * which is opened before the store and closed after it. Completion triggers nothing further.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

public class SaveStoryTask extends AsyncTask<Void, Void, Void> {

	AppModel model;
	BaseActivity app;

	public SaveStoryTask(AppModel model, BaseActivity app) {
		this.model = model;
		this.app = app;
	}

	@Override
	protected Void doInBackground(Void... urls) {
		StorySerializer storysaver = new StorySerializer(app);
		storysaver.open();
		storysaver.storeNewsStories(model.newscontentlist);
		storysaver.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}

}
