package ch.ethz.disco.whatsnewandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per comment, with up and down vote buttons that update the row at once and send the
 * vote.
 */
public class CommentArrayAdapter extends ArrayAdapter<Comment>{ //class of ArrayAdapter with button callbacks for rating
	private final Context context;
	  private final ArrayList<Comment> values;
	  private Comment comment;
	  private AppModel model;
	  private int index;
	  private TextView tvRating;
	  private TextView tvnbRating;
	  
	  public CommentArrayAdapter(Context context, ArrayList<Comment> values, AppModel model, int index) { //constructor
	    super(context, R.layout.comment_row, values);
	    this.context = context;
	    this.values = values;
	    this.model = model; //model of app
	    this.index = index; //current article number
	  }

	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) { //build the row (the comment)
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.comment_row, parent, false);
	    comment = values.get(position);
	    Button btnUp = (Button)v.findViewById(R.id.btn_vote_up); //voteup button
	    btnUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the clicked row's comment because the shared comment field holds
				// whichever row getView built last.
				comment = values.get(position); //the comment of the clicked row
				if(comment.rateable){ //if I can rate this comment
					// Cleared before voting, so a second tap shows a toast instead of counting
					// twice.
					comment.rateable = false; //now I can't anymore
					//set rating
					comment.rating++;
			    	comment.numberratings++;
			    	comment.color = CommentPositionTask.computeColor(comment.rating);
			    	// One rating changed, so the heights are recomputed over the whole comment
			    	// list of the article.
			    	CommentPositionTask.computeHeight(model.newscontentlist.get(index).comments);
			    	// The labels are found by the tags set at the end of getView in the button's
			    	// parent. If they are not there, the update is skipped.
			    	RelativeLayout rel = (RelativeLayout)v.getParent();
			    	TextView tvRating = (TextView)rel.findViewWithTag("commentrating");
			    	if(tvRating != null)
			    		tvRating.setText(Integer.toString(comment.rating));
			    	TextView tvnbRating = (TextView)rel.findViewWithTag("ncommentrating");
			    	if(tvnbRating != null)
			    		tvnbRating.setText(Integer.toString(comment.numberratings)+ " votes");
			    	RateComment rc = new RateComment(model, true, comment.commentID, model.deviceid);
			    	rc.execute();
				}
				else if(comment.fromthisuser)//if it was posted by this user
					model.controller.setToast(R.string.toast_rate_own_content);
				else { //this user already rated this comment
					model.controller.setToast(R.string.toast_rated_already);
				}
				
			}
		});
	    
	    
	    
	    //analogous to votedown button
	    Button btnDown = (Button)v.findViewById(R.id.btn_vote_down);
	    btnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment = values.get(position); //the comment of the clicked row
				if(comment.rateable){
					comment.rateable = false;
					//set rating
					comment.rating--;
			    	comment.numberratings++;
			    	comment.color = CommentPositionTask.computeColor(comment.rating);
			    	CommentPositionTask.computeHeight(model.newscontentlist.get(index).comments);
			    	RelativeLayout rel = (RelativeLayout)v.getParent();
			    	TextView tvRating = (TextView)rel.findViewWithTag("commentrating");
			    	if(tvRating != null)
			    		tvRating.setText(Integer.toString(comment.rating));
			    	TextView tvnbRating = (TextView)rel.findViewWithTag("ncommentrating");
			    	if(tvnbRating != null)
			    		tvnbRating.setText(Integer.toString(comment.numberratings)+ " votes");
					RateComment rc = new RateComment(model, false, comment.commentID, model.deviceid);
					rc.execute();
				}
				else if(comment.fromthisuser)//if it was posted by this user
					model.controller.setToast(R.string.toast_rate_own_content);
				else { //this user already rated this comment
					model.controller.setToast(R.string.toast_rated_already);
				}
				
			}
		});
	    
	    
	   tvRating = (TextView) v.findViewById(R.id.txtRating); //rating field
	   tvnbRating = (TextView) v.findViewById(R.id.txtnbRating); //number of ratings field
	   TextView tvUsername = (TextView) v.findViewById(R.id.txtUsername_Date); //username and date field
	   TextView tvComment = (TextView) v.findViewById(R.id.txtComment); //comment text field
	   tvComment.setText(comment.text);
	   // An empty username shows as "Anonymous"; a null username throws.
	   String username = "Anonymous";
	   if(comment.username.compareTo("") != 0)
		   username = comment.username;
	   
	   if(comment.date.compareTo("") != 0) //set username and date
			tvUsername.setText(username + " - " + comment.date);
		else
			tvUsername.setText(username);
	   
	   tvRating.setText(Integer.toString(comment.rating)); 
	   // These tags must match the strings the vote click handlers search for.
	   tvRating.setTag("commentrating");
	   tvnbRating.setText(Integer.toString(comment.numberratings) + " votes");
	   tvnbRating.setTag("ncommentrating");
	   return v;
	  }
	}
