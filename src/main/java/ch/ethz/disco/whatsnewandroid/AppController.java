/*
 * Connects the app's screens to a shared model and view. Each initialize method is called by one
 * screen to attach click listeners, set up paging or start loading, and the set methods pass
 * results on to the view. All state lives on the model: the current activity, font size, sort
 * order, story lists, pager positions, the container id and the selected tag. Stories for the
 * pager and tag screens arrive as messages on a Handler; each message either adds a story or, when
 * it carries nothing, turns the spinner off. initializeApp must run first, because every listener
 * it attaches reads model.app.
 */
package ch.ethz.disco.whatsnewandroid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sits between AppModel and AppView and keeps no data of its own beyond references and the current
 * handler.
 */
public class AppController {
	AppView view;
	AppModel model;
	/**
	 * Refers to this controller so anonymous Handler subclasses can hand it to the model; inside
	 * those classes the plain keyword this means the handler instead.
	 */
	AppController thispointer;
	/**
	 * Replaced by initializeZapper or initializeShowTags, whichever ran last. Android's
	 * no-argument Handler constructor binds to the Looper of the calling thread, so handleMessage
	 * runs on that thread.
	 */
	Handler recommendationhandler;
	
	
	public AppController(AppModel model, AppView view) {
		this.view = view;
		this.model = model;
		thispointer = this;
	}

	/**
	 * Stores the activity on the model before any listener exists, since every onClick below goes
	 * through model.app.
	 */
	public void initializeApp(WhatsNewAndroid app){
		// set activity pointer
		model.app = app;
		
		Button zap_btn = (Button) app.findViewById(R.id.zap_btn);
		zap_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// model.fontsize is read at click time, so a font size changed in the settings
				// dialog after setup reaches the next screen started here.
				Intent i = new Intent(model.app, ZapNewsActivity.class);
				try {
					i = i.putExtra("ch.ethz.disco.whatsnewandroid.fontsize", 
							model.fontsize);
					// If no activity matches the intent, the exception is caught and the click has
					// no visible effect.
					model.app.startActivity(i);
				} catch (ActivityNotFoundException e) {
					// TODO handle exception
				}
			}
		});
		Button tag_btn = (Button) app.findViewById(R.id.tag_btn);
		tag_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(model.app, ShowTagsActivity.class);
				try {
					i = i.putExtra("ch.ethz.disco.whatsnewandroid.fontsize", 
							model.fontsize);
					model.app.startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		Button hist_btn = (Button) app.findViewById(R.id.hist_btn);
		hist_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(model.app, HistoryActivity.class);
				try {
					i = i.putExtra("ch.ethz.disco.whatsnewandroid.fontsize", 
							model.fontsize);
					model.app.startActivity(i);
				} catch (ActivityNotFoundException e) {
					// TODO handle exception
				}
			}
		});
		Button howto_btn = (Button) app.findViewById(R.id.howto_btn);
		howto_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The string passed to show is the tag the fragment manager registers the dialog
				// under.
				DialogFragment howtoFragment = HowtoDialogFragment.newInstance(R.string.alert_dialog_howto_title);
		        howtoFragment.show(model.app.getSupportFragmentManager(), "HowtoDialog");
			}
		});
		Button feedback_btn = (Button) app.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment feedbackFragment = FeedbackDialogFragment.newInstance(R.string.alert_dialog_feedback_title);
		        feedbackFragment.show(model.app.getSupportFragmentManager(), "FeedbackDialog");
			}
		});
		Button about_btn = (Button) app.findViewById(R.id.about_btn);
		about_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment aboutFragment = AboutDialogFragment.newInstance(R.string.alert_dialog_about_title);
		        aboutFragment.show(model.app.getSupportFragmentManager(), "AboutDialog");
			}
		});
		// The settings and username listeners below read model.sortorder, model.fontsize and
		// model.username only when clicked, so they see whatever values are current at that
		// moment.
		model.initializeModel(this);
		Button settings_btn = (Button) app.findViewById(R.id.settings_btn);

		settings_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		        SettingsDialogFragment settingsFragment = SettingsDialogFragment.newInstance(R.string.alert_dialog_settings_title, model.sortorder, model.fontsize);
		        // The model is assigned straight onto the fragment rather than through the
		        // newInstance arguments.
		        settingsFragment.model = model;
		        settingsFragment.show(model.app.getSupportFragmentManager(), "SettingsDialog");
			}
		});
		Button username_btn = (Button) app.findViewById(R.id.username_btn);
		username_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsernameDialogFragment usernameFragment = UsernameDialogFragment.newInstance(R.string.alert_dialog_username_title, model.username);
				usernameFragment.model = model;
		        usernameFragment.show(model.app.getSupportFragmentManager(), "UsernameDialog");
		     }
		});
		
		// Display error toast
		if (!NetworkCheck.isOnline(app)){
			// Being offline only shows a toast; all listeners are still attached.
			view.setToast(R.string.no_network_connection_error);
		}
	}


	public void initializeZapper(ZapNewsActivity appZap){
		// rootresid is shared on the model; initializeShowArticle overwrites it, so the last
		// initializer called decides which container id is in effect.
		model.rootresid = R.id.pager;
		// Load DisplayStories in adapter
		model.mAdapter = new ArticleAdapter(appZap.getSupportFragmentManager(), model);
		model.mPager = (ViewPager)appZap.findViewById(model.rootresid);
		model.mPager.setAdapter(model.mAdapter);
		model.mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
    		@Override
    	    public void onPageSelected(int position) {
    			// Shifts the last selected page into oldposition and compares. Going from page 2
    			// to 3 calls swiperight, going from 3 to 2 calls swipeleft, and an unchanged
    			// position calls neither.
    			model.oldposition = model.newposition;
    			model.newposition = position;
    			if (position > model.oldposition){
    				model.swiperight();
    			}
    			else if (position < model.oldposition){
    				model.swipeleft();
    			}
    	    }
    	});
		// Create handler for reading data from rec
		recommendationhandler = new Handler() {
			// A null message turns the spinner off. Otherwise msg.obj is cast to Story, and a null
			// story is dropped without reaching the model.
			@Override public void handleMessage(Message msg) {
				if (msg == null){
					turnSpinnerOff();
				}
				else{
	            	Story story = (Story) msg.obj;
	            	if (story!=null){
	            		model.addNews(story,thispointer);
	            	}
				}
	        }
	    };
	    // Get recommndations or display Toast
	    if (!NetworkCheck.isOnline(appZap)){
			view.setToast(R.string.no_network_connection_error);
		}
		else {
			// Stories load only when a network connection is present; otherwise the pager keeps
			// whatever the new adapter shows.
			model.loadInitialStories(this);
		}

	}
	
	/**
	 * Loading is delegated to the model, and this controller is passed so the model can call the
	 * set methods back.
	 */
	public void initializeHistory(HistoryActivity app){
		// Load recently viewed HistoryStories
		model.loadHistoryStories(this);
	}
	
	public void initializeShowTags(){
		// Create handler for receiving recommendation
		recommendationhandler = new Handler() {
			@Override public void handleMessage(Message msg) {
	            // Here the end signal is a message whose obj is null, rather than a null message
	            // as in the pager handler.
	            if (msg.obj == null){
		   		         turnSpinnerOff();
	            }
	            else{
	            	Story story = (Story) msg.obj;
	            	model.addTagNews(story,thispointer);
	            }
	        }
	    };
	    // Send story to rec for recommendation
	    model.loadTags(this);
	}
	
	public void initializeShowArticle(){
		// Points rootresid at the article container before loading, so the view methods that
		// receive resid target that layout.
		model.rootresid = R.id.article_fragment_container;
		model.loadDisplayStory(this);
	}
	
	/**
	 * Like the other set and spinner methods, this passes its arguments to the view unchanged.
	 */
	public void setBitmap(Bitmap image, int index, int resid){
		view.setBitmap(image, index, resid);
	}
	
	public void turnSpinnerOff() {
		view.turnSpinnerOff();
	}
	
	public void turnSpinnerOn() {
		view.turnSpinnerOn();
	}
	public void setToast(int messageId){
		view.setToast(messageId);
	}
	
	/**
	 * index must fall in 0 to size minus 1 of model.newscontentlist, or get throws
	 * IndexOutOfBoundsException. Rating method, story rating and font size are taken from the
	 * model at call time.
	 */
	public void setTitleandText(int index, int resid){
		NewsContent storycontent = model.newscontentlist.get(index);
		view.setTitleandText(storycontent, index, model.ratingmethod, model.newscontentlist.get(index).rating, resid, model.fontsize);
	}
	public void setCommentedWords(int index, int resid){
		NewsContent storycontent = model.newscontentlist.get(index);
		// Uses the same index rule as setTitleandText, with the current font size.
		view.setCommentedWords(storycontent, index, resid, model.fontsize);
	}
	
	public void setUsertitle(ArrayList<Usertitle> usertitles, int index, int resid){
		view.setUsertitle(usertitles, index, resid);
	}

	/**
	 * Attaches listeners to eighteen text views, six in each of three clouds. Position k from 1 to
	 * 6 maps to model.tagrec index k minus 1 in every cloud; for example, tapping txtTagLeft3 or
	 * txtTagRight3 loads tagrec.get(2) and sets selectedindex to 2. The list is read at click
	 * time, so it must hold at least six entries by the time a tag is tapped.
	 */
	public void setTagbuttonlisteners(ArrayList<TagRecommendation> reclist, BaseActivity app){

		//Tagcloud Center
	    TextView tagCenter1 = (TextView) app.findViewById(R.id.txtTagCenter1);
		tagCenter1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedindex is written only after loadStory returns.
				model.loadStory(model.tagrec.get(0));
				model.selectedindex = 0;
			}
		});
	    TextView tagCenter2 = (TextView) app.findViewById(R.id.txtTagCenter2);
		tagCenter2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(1));
				model.selectedindex = 1;
			}
		});
	    TextView tagCenter3 = (TextView) app.findViewById(R.id.txtTagCenter3);
		tagCenter3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(2));
				model.selectedindex = 2;
			}
		});
	    TextView tagCenter4 = (TextView) app.findViewById(R.id.txtTagCenter4);
		tagCenter4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(3));
				model.selectedindex = 3;
			}
		});
	    TextView tagCenter5 = (TextView) app.findViewById(R.id.txtTagCenter5);
		tagCenter5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(4));
				model.selectedindex = 4;
			}
		});
	    TextView tagCenter6 = (TextView) app.findViewById(R.id.txtTagCenter6);
		tagCenter6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(5));
				model.selectedindex = 5;
			}
		});
		
		//Tagcloud Left
	    TextView tagLeft1 = (TextView) app.findViewById(R.id.txtTagLeft1);
	    // The left cloud repeats the center cloud's index mapping.
	    tagLeft1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(0));
				model.selectedindex = 0;
			}
		});
	    TextView tagLeft2 = (TextView) app.findViewById(R.id.txtTagLeft2);
	    tagLeft2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(1));
				model.selectedindex = 1;
			}
		});
	    TextView tagLeft3 = (TextView) app.findViewById(R.id.txtTagLeft3);
	    tagLeft3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(2));
				model.selectedindex = 2;
			}
		});
	    TextView tagLeft4 = (TextView) app.findViewById(R.id.txtTagLeft4);
	    tagLeft4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(3));
				model.selectedindex = 3;
			}
		});
	    TextView tagLeft5 = (TextView) app.findViewById(R.id.txtTagLeft5);
	    tagLeft5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(4));
				model.selectedindex = 4;
			}
		});
	    TextView tagLeft6 = (TextView) app.findViewById(R.id.txtTagLeft6);
	    tagLeft6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(5));
				model.selectedindex = 5;
			}
		});
		
		//Tagcloud Right
	    TextView tagRight1 = (TextView) app.findViewById(R.id.txtTagRight1);
	    // The right cloud uses the same mapping, so each index can be reached from three views.
	    tagRight1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(0));
				model.selectedindex = 0;
			}
		});
	    TextView tagRight2 = (TextView) app.findViewById(R.id.txtTagRight2);
	    tagRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(1));
				model.selectedindex = 1;
			}
		});
	    TextView tagRight3 = (TextView) app.findViewById(R.id.txtTagRight3);
	    tagRight3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(2));
				model.selectedindex = 2;
			}
		});
	    TextView tagRight4 = (TextView) app.findViewById(R.id.txtTagRight4);
	    tagRight4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(3));
				model.selectedindex = 3;
			}
		});
	    TextView tagRight5 = (TextView) app.findViewById(R.id.txtTagRight5);
	    tagRight5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(4));
				model.selectedindex = 4;
			}
		});
	    TextView tagRight6 = (TextView) app.findViewById(R.id.txtTagRight6);
	    tagRight6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.loadStory(model.tagrec.get(5));
				model.selectedindex = 5;
			}
		});
	}
	
}
