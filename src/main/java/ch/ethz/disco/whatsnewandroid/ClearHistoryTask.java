/*
 * Clears the stored story history off the UI thread: doInBackground opens a StorySerializer on the
 * activity, clears and closes it, then onPostExecute shows a confirmation toast through the
 * model's controller.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

public class ClearHistoryTask extends AsyncTask<Void, Void, Void> {
	AppModel model;
	BaseActivity app;
	public ClearHistoryTask(AppModel model, BaseActivity app){
		this.model = model;
		this.app = app;
	}

	@Override
	protected Void doInBackground(Void... urls) {
		StorySerializer storysaver = new StorySerializer(app);
		storysaver.open();
		storysaver.clearHistory();
		storysaver.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result){
		model.controller.setToast(R.string.toast_history_cleared);
		return;
	}

}
