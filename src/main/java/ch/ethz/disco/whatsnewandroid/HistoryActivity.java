package ch.ethz.disco.whatsnewandroid;

import android.os.Bundle;

/**
 * Lists the stories stored on the phone in the chosen sort order.
 */
public class HistoryActivity extends BaseActivity {

	//Called when the activity is created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		//Create model
		model = new AppModel(this);
		//Create view
		view = new AppView(this);
		//Create controller
		controller = new AppController(model, view);
		//Load the stored stories
		controller.initializeHistory(this);
	}
}
