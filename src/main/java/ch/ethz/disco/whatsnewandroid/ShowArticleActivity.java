/*
 * Shows one article through a model, view and controller set up in onCreate. Whether the social
 * view is current is saved to private preferences on every pause. On the first Back press it can
 * hand the article's reading time and identifiers back to the launching activity as a result.
 */
package ch.ethz.disco.whatsnewandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

public class ShowArticleActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_article);
        
        // Each creation builds a new model and view, and the controller is given both before it
        // initializes the article screen.
        model = new AppModel(this);
        view = new AppView(this);
    	controller = new AppController(model, view);
    	controller.initializeShowArticle();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Writing on every pause stores the social-view flag before the activity can be stopped or
    	// destroyed.
    	SharedPreferences settings = getSharedPreferences("PrefFile",
                MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("currentviewissocial", model.currentviewissocial);

        // Commit the edits!
        editor.commit();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled here; repeats from a held key go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	// Without sendtiming no result is set, so the caller gets the default cancelled
        	// result. The extras read the first entry of newscontentlist, so that list must not be
        	// empty.
        	if (model.sendtiming) {
        		int time = model.elapsedTime();
            	Intent i = new Intent();
            	i.putExtra("ch.ethz.disco.whatsnewandroid.articleID", model.newscontentlist.get(0).newsstory.articleID);
            	i.putExtra("ch.ethz.disco.whatsnewandroid.time", time);
            	i.putExtra("ch.ethz.disco.whatsnewandroid.randomselected", model.israndom);
            	i.putExtra("ch.ethz.disco.whatsnewandroid.algorithm", model.newscontentlist.get(0).newsstory.algorithm);
            	setResult(RESULT_OK, i);
            }

            finish();
            // Returning true consumes the Back event after finish().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
