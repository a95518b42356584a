package ch.ethz.disco.whatsnewandroid;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The start screen. The other screens read the settings this one keeps in the "PrefFile"
 * preferences.
 */
public class WhatsNewAndroid extends BaseActivity {

	//Called when the activity is created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//Create model
		model = new AppModel(this);
		//Create view
		view = new AppView(this);
		//Create controller
		controller = new AppController(model, view);
		//Initialize the app
		controller.initializeApp(this);
	}

	//Runs before the screen opened from here reads the preferences
	@Override
	public void onPause() {
		super.onPause();
		savePreferences();
	}

	//Called with the settings dialog's sort order and font size when OK is pressed
	@Override
	public void doPositiveClick(int number, int fontsize) {
		model.sortorder = number;
		model.fontsize = fontsize;
		savePreferences();
	}

	//Stores what the model holds under the names AppModel reads back
	private void savePreferences() {
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE).edit();
		editor.putString("username", model.username);
		editor.putInt("ratingmethod", model.ratingmethod);
		editor.putInt("sortorder", model.sortorder);
		editor.putInt("fontsize", model.fontsize);
		editor.commit();
	}
}
