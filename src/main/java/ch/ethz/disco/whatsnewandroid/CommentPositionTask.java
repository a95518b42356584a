/*
 * Prepares the comments of one story for display. In the background it turns each comment's
 * character position into word bounds via CommentPosition, assigns a color value from its rating,
 * and marks which comment tops each word. Back on the UI thread it asks the controller to show the
 * commented words. It edits the Comment objects in the model's list in place, so onPostExecute
 * sees the new fields.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

import java.util.ArrayList;

public class CommentPositionTask extends AsyncTask<Void, Void, Void> {

	ArrayList<Comment> comments;
	
	int index;
	AppController controller;
	
	public CommentPositionTask(int index, AppController controller) {
		this.index = index;
		this.controller = controller;
	}
	
	/**
	 * Clamps the rating to plus or minus COLORED_RATING_RANGE, shifts it to start at 0, and scales
	 * it to 0..120 with integer division before widening to float; with range 5, rating 3 gives
	 * 8*120/10 = 96, and anything below -5 gives 0.
	 */
	public static float computeColor(int rating) {
		if (rating < -Constants.COLORED_RATING_RANGE) {
			rating = -Constants.COLORED_RATING_RANGE;
		}
		else if (rating > Constants.COLORED_RATING_RANGE) {
			rating = Constants.COLORED_RATING_RANGE;
		}
		rating += Constants.COLORED_RATING_RANGE;
		float val = rating * 120 / (Constants.COLORED_RATING_RANGE * 2);
		return val;
	}
	
	/**
	 * A comment stays top unless another comment with the same start and end has a strictly higher
	 * rating, so equal ratings leave several tops on one word.
	 */
	public static void computeHeight(ArrayList<Comment> comments) {
		for (int i = 0; i < comments.size(); i++) {
			Comment currentComment = comments.get(i);
			currentComment.isTop = true;
			int start = currentComment.startposition;
			int end = currentComment.endposition;
			for (int j = 0; j < comments.size(); j++) {
				if (j != i) {
					Comment compareComment = comments.get(j);
					int comparestart = compareComment.startposition;
					int compareend = compareComment.endposition;
					if (comparestart == start && compareend == end) {
						if (currentComment.rating < compareComment.rating) {
							currentComment.isTop = false;
							break;
						}
					}
				}
			}
		}
	}
	
	protected Void doInBackground(Void... urls) {
		this.comments = this.controller.model.newscontentlist.get(index).comments;
		String textstr = this.controller.model.newscontentlist.get(index).newsstory.text;
		for (int i = 0; i < this.comments.size(); i++) {
			Comment comment = this.comments.get(i);
			int position = comment.position;
			CommentPosition cp = new CommentPosition(textstr, position);
			cp.findStartandEndofWord();		
			comment.startposition = cp.startposition;
			comment.endposition = cp.endposition;
			comment.color = computeColor(comment.rating);
		}
		computeHeight(this.comments);
		
		return null;
    }

	protected void onPostExecute(Void result) {
		this.controller.setCommentedWords(index, controller.model.rootresid);
	}	
}
