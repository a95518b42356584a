/*
 * Shows the tags screen through a model, view and controller set up in onCreate. Every pause saves
 * the story to the local database in the background. When the article screen returns a timed
 * result, the activity asks for tag recommendations for that article.
 */
package ch.ethz.disco.whatsnewandroid;

import android.content.Intent;
import android.os.Bundle;

public class ShowTagsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_tags);
        
        model = new AppModel(this);
        view = new AppView(this);
    	controller = new AppController(model, view);
    	controller.initializeShowTags();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// store the story in the local db
    	SaveStoryTask s = new SaveStoryTask(model,this);
    	// This runs on every pause, including when another activity such as the article screen
    	// opens on top.
    	s.execute();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Request code ACTIVITY_SHOW_NEWS with RESULT_OK is the result sent back by ShowArticleActivity on Back.
        if ((requestCode==Constants.ACTIVITY_SHOW_NEWS) && (resultCode == RESULT_OK)) {
        	// If data is null the result is ignored and no request is sent.
        	if (data!=null) {
        		Bundle extras = data.getExtras();
        		int time = extras.getInt("ch.ethz.disco.whatsnewandroid.time");
        		int articleID = extras.getInt("ch.ethz.disco.whatsnewandroid.articleID");
        		boolean randomselected = extras.getBoolean("ch.ethz.disco.whatsnewandroid.randomselected");
        		// Missing time and articleID read as 0 and a missing flag reads as false. A
        		// missing algorithm falls back to the first story's value, which needs a non-empty
        		// newscontentlist.
        		int algorithm = extras.getInt("ch.ethz.disco.whatsnewandroid.algorithm",model.newscontentlist.get(0).newsstory.algorithm);
        		
        		GetTagRecommendations t = new GetTagRecommendations(this,model);
        		// The same measured time fills both time parameters of the request.
        		TagRecommendationRequest req = new TagRecommendationRequest(model.deviceid,articleID,true,3,
        				model.ratingmethod,time,time,randomselected,algorithm);
        		
        		// The spinner is turned on before the background task starts.
        		controller.turnSpinnerOn();
    			t.execute(req);
            }
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
}
