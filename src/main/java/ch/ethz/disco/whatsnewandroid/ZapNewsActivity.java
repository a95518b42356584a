package ch.ethz.disco.whatsnewandroid;

import android.os.Bundle;
import android.view.MotionEvent;

public class ZapNewsActivity extends BaseActivity {

	//Called when the activity is created
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.zapper);
		//Create model
		model = new AppModel(this);
		//Create view
		view = new AppView(this);
		//Create controller
		controller = new AppController(model, view);
		//Initialize the app
		controller.initializeZapper(this);

	}

	public void onPause(){
		super.onPause();
	}

	//Called when the activity is stopped
	@Override
	public void onStop() {
		super.onStop();
		//Save current status of the app
		SaveStoryTask s = new SaveStoryTask(model, this);
		s.execute();
	}

	public void onResume(){
		super.onResume();
	}

	//Destroy pending server connections and tasks
	@Override
	public void onDestroy() {
		super.onDestroy();
		//Cancel recommendation fetcher
		if (model.recommendationFetcher != null){
			model.recommendationFetcher.cancel(true);
		}
		//Cancel pending task
		if (model.task != null){
			model.task.cancel(true);
		}
	}

	//Called when a positive click has been produced on an alert dialog
	public void doPositiveClick(int number) {
	}

	//Called when a negative click has been produced on an alert dialog
	@Override
	public void doNegativeClick() {
	}

	//Catch screen events
	//Counts the touches of the user while the app is in use
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:{
			if (model != null) {
				model.touchcounter++;
			}
		}
		}
		return false;
	}
	
}
