/*
 * Supplies a button bar whose visible buttons and click actions depend on a mode number passed
 * through newInstance. The mode lives in the arguments bundle, so it survives fragment recreation,
 * while model is a plain public field that the host must set before any button is pressed. Click
 * handlers act only through model: they finish model.app, flip the article through
 * model.controller.view, track currentviewissocial, or reload tags. Modes 1 and 2 show back and
 * social buttons, 3 back and reload, 4 back only, and 5 social plus a back button that reports
 * reading time.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MenuBar extends Fragment {
    /**
     * Mode read in onCreate; it is 0 when the fragment was built without arguments, and then no
     * button is made visible or given a listener.
     */
    public int mNum;

    public AppModel model;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given number.
     */
    static MenuBar newInstance(int num) {
    	// Keeping num in the arguments instead of a field lets onCreate recover it after the
    	// system recreates the fragment.
    	MenuBar f = new MenuBar();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNum = getArguments() != null ? getArguments().getInt("num") : 0;
    }  
   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
    
        
		//inflate the layout from the xml file in /res/layout
        v = inflater.inflate(R.layout.menu_bar, container, false);
		
		
		Button back_btn = (Button) v.findViewById(R.id.back_btn);
		Button social_btn = (Button) v.findViewById(R.id.social_btn);
		// The initial "social" tag is what the social click handlers compare against to decide
		// which way to toggle.
		if(social_btn != null)
			social_btn.setTag("social");
		Button reload_btn = (Button) v.findViewById(R.id.reload_btn);

		
		// Modes 1 to 4 get a plain back button that finishes the host without setting a result.
		// Mode 5 fails mNum < 5, so its timing listener further down is the only back listener it
		// gets.
		if (mNum > 0 && mNum < 5){
	        if(back_btn != null) {
	        	back_btn.setVisibility(View.VISIBLE);
	        	back_btn.setOnClickListener(new View.OnClickListener() {	
	        		@Override
	        		public void onClick(View v) {
	        			if(model != null)
	        				model.app.finish();
	        		}
	        	});
	        }
		}
        
		
        //show a social_button which will toggle the view of the article text to another which shows the popularity of the text
        if(mNum == 1 || mNum == 5){
	        if(social_btn != null){
	        	social_btn.setVisibility(View.VISIBLE);
	        	social_btn.setOnClickListener(new View.OnClickListener() {	
	        		@Override
	        		public void onClick(View v) {
	        			if (model.controller.view != null && model != null) {
	        				model.controller.view.flip(model.currentArticleIndex, model.rootresid);
	        			}
	        			Button btn = (Button) v;
	        			// The tag alternates between "social" and "read". Leaving "social"
	        			// switches to the read icon, sets currentviewissocial and shows the info
	        			// toast. Going the other way restores the social icon without a toast.
	        			// Because flip runs on every click, the tag and the icon follow the number
	        			// of flips.
	        			if(v.getTag().toString().compareTo("social") == 0){
	        				v.setTag("read");
	        				btn.setBackgroundDrawable(model.app.getResources().getDrawable(R.drawable.read));
	        				model.currentviewissocial = true;
	        				model.controller.setToast(R.string.toast_social_info);
	        			}
	        			else {
	        				v.setTag("social");
	        				btn.setBackgroundDrawable(model.app.getResources().getDrawable(R.drawable.social));
	        				model.currentviewissocial = false;
	        			}
	        		}
	        	});
	        }

	        //back button that also returns the reading time of the article
	        if(mNum == 5 && back_btn != null) {
	        	back_btn.setVisibility(View.VISIBLE);
	        	back_btn.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
	        			if(model != null) {
	        				if(model.sendtiming) {
	        					int time = model.elapsedTime();
	        					Intent intent = new Intent();
	        					intent.putExtra("ch.ethz.disco.whatsnewandroid.articleID", model.newscontentlist.get(0).newsstory.articleID);
	        					intent.putExtra("ch.ethz.disco.whatsnewandroid.time", time);
	        					intent.putExtra("ch.ethz.disco.whatsnewandroid.randomselected", model.israndom);
	        					intent.putExtra("ch.ethz.disco.whatsnewandroid.algorithm", model.newscontentlist.get(0).newsstory.algorithm);
	        					model.app.setResult(Activity.RESULT_OK, intent);
	        				}
	        				model.app.finish();
	        			}
	        		}
	        	});
	        }
	        
	        //switch to social view     
	    }else if(mNum == 2){
	        if(social_btn != null) {
	        	social_btn.setVisibility(View.VISIBLE);
	        	social_btn.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
	        			
	        			if (model.controller.view != null && model != null) {
	        				model.controller.view.flip(model.currentArticleIndex, model.rootresid);
	        			}
	        			Button btn = (Button) v;
	        			if(v.getTag().toString().compareTo("social") == 0){
	        				v.setTag("read");
	        				btn.setBackgroundDrawable(model.app.getResources().getDrawable(R.drawable.read));
	        				model.currentviewissocial = true;
	        				model.controller.setToast(R.string.toast_social_info);
	        			}
	        			else {
	        				v.setTag("social");
	        				btn.setBackgroundDrawable(model.app.getResources().getDrawable(R.drawable.social));
	        				model.currentviewissocial = false;
	        			}
	        		}
	        	});
	        }

	      //perform only tag refresh    
	    }else if(mNum == 3){
			if(reload_btn != null){
				reload_btn.setVisibility(View.VISIBLE);
				reload_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//just reload the tag set for the same articles
						model.loadTagsOnly(model.controller);
					}
				});
				
			}
	    }
		
		
        return v;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
 
 
	}
    
}
