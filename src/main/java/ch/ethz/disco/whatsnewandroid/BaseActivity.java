package ch.ethz.disco.whatsnewandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Holds the shared model, controller and view references. The dialog callbacks are empty by
 * default; a subclass overrides them to act on the answer.
 */
public class BaseActivity extends FragmentActivity{ //a base activity, only to enable variables and methods to be "global"
	AppModel model; //the Model reference
    AppController controller; //the Controller
    AppView view; //the View
    
    @Override
    public void onCreate(Bundle savedInstanceState) { //basic onCreate, does nothing
        super.onCreate(savedInstanceState);
    }
    
    public void doPositiveClick(int number, int fontsize){ //nothing for when user presses positive answer in dialog
    	
    }
    
    public void doNegativeClick(){ //nothing for when the user presses the negative answer
    	
    }

}
