package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import java.util.ArrayList;

/*
 * DialogFragment to insert or view comments
 */
public class InsertOrViewCommentDialogFragment extends DialogFragment {
	public int start;
	public int end;
	/**
	 * etArticleText, comments and model are not kept in the arguments; the caller must assign them
	 * before show. A fragment that the system recreates takes them from the activity.
	 */
	public EditText etArticleText;
	public ArrayList<Comment> comments;
	public ArrayList<Comment> filteredcomments;
	public String word;
	public AppModel model;
	int position;
	public boolean willbetop;
	public int index;
	
	//Dialogfragment constructor
	public static InsertOrViewCommentDialogFragment newInstance(int title, int position, boolean willbetop, String word, int start, int end, int index){
		InsertOrViewCommentDialogFragment frag = new InsertOrViewCommentDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("position", position);
		args.putInt("start", start);
		args.putInt("end", end);
		args.putBoolean("willbetop", willbetop);
		args.putString("word", word);
		args.putInt("index", index);
		frag.setArguments(args);
		return frag;
	}
	
	//called by Android to create DialogFragment
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		int title = getArguments().getInt("title");
		position = getArguments().getInt("position");
		start = getArguments().getInt("start");
		end = getArguments().getInt("end");
		willbetop = getArguments().getBoolean("willbetop");
		word = getArguments().getString("word");
		index = getArguments().getInt("index");
		if (model == null) model = ((BaseActivity) getActivity()).model;
		
		// No custom view; the dialog offers only the two buttons.
		return new AlertDialog.Builder(getActivity()).setTitle(title).setView(null).setPositiveButton(R.string.alert_dialog_insert_comment, 
				new DialogInterface.OnClickListener(){
		
			//clicking on add comment button
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				if (etArticleText == null) etArticleText = (EditText) getActivity().getWindow().getDecorView().findViewWithTag(index + "text_Reverse");
				// The position passed is the current cursor of etArticleText, not the position
				// argument of this dialog.
				InsertCommentDialogFragment insertcommentFragment = InsertCommentDialogFragment.newInstance(R.string.alert_dialog_insert_comment_title, etArticleText.getSelectionStart(), willbetop, start, end);
				insertcommentFragment.etArticleText = etArticleText;
				insertcommentFragment.show(model.app.getSupportFragmentManager(), "InsertCommentDialog");
			}
			
		}).setNegativeButton(R.string.alert_dialog_view_comments, new DialogInterface.OnClickListener(){
	
			//clicking on view comments button, only comments that fit to the start- and end word
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				ViewCommentsDialogFragment commentsFragment = ViewCommentsDialogFragment.newInstance(R.string.alert_dialog_title_view_comments, word, index);
				commentsFragment.model = model;
				if (comments == null) comments = model.newscontentlist.get(index).comments;
				filteredcomments = new ArrayList<Comment>();
				for (int i=0; i<comments.size(); i++){
					Comment comment = comments.get(i);
					// Only comments whose start and end both match exactly are listed.
					if (comment.startposition == start && comment.endposition == end){
						//a comment rated higher than the current first one goes to the front
						if (filteredcomments.size()>0){
							if (comment.rating > filteredcomments.get(0).rating){
								filteredcomments.add(0, comment);
							}else{
								filteredcomments.add(comment);
							}
						}else{
							filteredcomments.add(comment);
						}
					}
				}
				commentsFragment.comments = filteredcomments;
				commentsFragment.show(model.app.getSupportFragmentManager(), "CommentsDialog");
			}

		}).create();
	}
	

}
