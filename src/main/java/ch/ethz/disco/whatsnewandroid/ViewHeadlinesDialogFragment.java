package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

//Dialog that shows the usertitles of a news
public class ViewHeadlinesDialogFragment extends DialogFragment {

	//List of usertitles to be displayed
	public ArrayList<Usertitle> usertitles;
	//Index of the corresponding news
	public int index;
	//Model
	public AppModel model;

	//Instantiate dialog box
	public static ViewHeadlinesDialogFragment newInstance(int title, int index) {
		ViewHeadlinesDialogFragment frag = new ViewHeadlinesDialogFragment();
		//Parameters passed to the Fragment
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("index", index);
		frag.setArguments(args);
		return frag;
	}

	//Creates and sets the properties of the dialog box
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//Get parameters passed to the fragment
		int title = getArguments().getInt("title");
		index = getArguments().getInt("index");
		//Recreated by the system: the model is the activity's, the usertitles are the saved ones
		if (model == null) {
			model = ((BaseActivity) getActivity()).model;
			usertitles = savedInstanceState.getParcelableArrayList("usertitles");
		}
		
		//Inflate the view (format is described in comments_list.xml)
		//A list view
		View v = getActivity().getLayoutInflater().inflate(R.layout.comments_list, null);
		ListView lv = (ListView) v.findViewById(R.id.comments_list);

		//Usertitles are stored in an arraylist
		UsertitleArrayAdapter ca = new UsertitleArrayAdapter(model.app, usertitles, model);
		lv.setAdapter(ca);
		
		//Create the alert dialog with its included fragment view.
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setView(v)
		.setCancelable(true)
		.setPositiveButton(R.string.alert_dialog_view_usertitles_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						//Positive button has been pressed
						//Show the usertitles of the news
						((BaseActivity) getActivity()).controller.setUsertitle(model.newscontentlist.get(index).usertitles, index, model.rootresid);
					}
				}) 
				.create();
	}

	//Keeps the listed usertitles for a recreation
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("usertitles", usertitles);
	}

}
