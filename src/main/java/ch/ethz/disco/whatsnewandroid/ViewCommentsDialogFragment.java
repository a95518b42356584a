package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

//Dialog that shows the comments on a word of a news
public class ViewCommentsDialogFragment extends DialogFragment {

	//List of comments to be displayed
	public ArrayList<Comment> comments;
	//Index of the corresponding news
	public int index;
	//Model
	public AppModel model;

	//Instantiate dialog box
	public static ViewCommentsDialogFragment newInstance(int title, String word, int index) {
		ViewCommentsDialogFragment frag = new ViewCommentsDialogFragment();
		//Parameters passed to the Fragment
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putString("word", word);
		args.putInt("index", index);
		frag.setArguments(args);
		return frag;
	}

	//Creates and sets the properties of the dialog box
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//Get parameters passed to the fragment
		int title = getArguments().getInt("title");
		String word = getArguments().getString("word");
		index = getArguments().getInt("index");
		//Recreated by the system: the model is the activity's, the comments are the saved ones
		if (model == null) {
			model = ((BaseActivity) getActivity()).model;
			comments = savedInstanceState.getParcelableArrayList("comments");
		}
		
		//Inflate the view (format is described in comments_list.xml)
		//A list view
		View v = getActivity().getLayoutInflater().inflate(R.layout.comments_list, null);
		ListView lv = (ListView) v.findViewById(R.id.comments_list);

		//Comments are stored in an arraylist
		CommentArrayAdapter ca = new CommentArrayAdapter(model.app, comments, model, index);
		lv.setAdapter(ca);
		
		//Create the alert dialog with its included fragment view.
		return new AlertDialog.Builder(getActivity())
		.setTitle(model.app.getString(title) + " on '" + word + "'")
		.setView(v)
		.setCancelable(true)
		.setPositiveButton(R.string.alert_dialog_view_comments_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						//Positive button has been pressed
						//Show the commented words of the news
						((BaseActivity) getActivity()).view.setCommentedWords(model.newscontentlist.get(index), index, model.rootresid, model.fontsize);
					}
				}) 
				.create();
	}

	//Keeps the listed comments for a recreation
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("comments", comments);
	}

}
