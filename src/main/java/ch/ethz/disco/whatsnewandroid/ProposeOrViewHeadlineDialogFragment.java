/*
 * Shows a two-button dialog that leads either to the headline proposal dialog or to the list of
 * existing headlines for the article at index. Title and index come from the arguments bundle, so
 * the fragment has to be built with newInstance. Both follow-up dialogs are shown through the
 * support fragment manager of model.app.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Asks whether to propose a headline or view existing ones. model and usertitles are plain fields,
 * set before show; a fragment that the system recreates takes them from the activity's model.
 */
public class ProposeOrViewHeadlineDialogFragment extends DialogFragment {

	public boolean willbetop;
	public EditText etArticleText;
	public int start;
	public int end;
	public AppModel model;
	int position;
	public ArrayList<Usertitle> usertitles;
	public String word;
	public int index;
	
    public static ProposeOrViewHeadlineDialogFragment newInstance(int title, int index) {
    	ProposeOrViewHeadlineDialogFragment frag = new ProposeOrViewHeadlineDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("index", index);
        frag.setArguments(args);
        return frag;
    }
    
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// getArguments is non-null only when the fragment was created through newInstance.
    	int title = getArguments().getInt("title");
    	index = getArguments().getInt("index");
    	if (model == null) model = ((BaseActivity) getActivity()).model;
    	return new AlertDialog.Builder(getActivity())
    		.setTitle(title)
    		.setView(null)
    		.setPositiveButton(R.string.alert_dialog_propose_headline,
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					DialogFragment newFragment = ProposeHeadlineDialogFragment.newInstance(R.string.alert_dialog_propose_headline_title);
    					newFragment.show(model.app.getSupportFragmentManager(), "ProposeHeadlineDialog");
			    	}
			    }
    		)
    		.setNegativeButton(R.string.alert_dialog_view_headlines,
    			new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
		    			// index is passed on so that the headline list refers to the same article.
		    			ViewHeadlinesDialogFragment usertitlesFragment = ViewHeadlinesDialogFragment.newInstance(R.string.alert_dialog_title_view_headlines, index);
		    			usertitlesFragment.model = model;
		    			// When usertitles falls back to the model's list, the sort below reorders
		    			// that article's own usertitles in place rather than a copy.
		    			if (usertitles == null) usertitles = model.newscontentlist.get(index).usertitles;
		    			// The next dialog receives the list already in UsertitleComparator order.
		    			Collections.sort(usertitles, new UsertitleComparator());
		    			usertitlesFragment.usertitles = usertitles;
		    			usertitlesFragment.show(model.app.getSupportFragmentManager(), "CommentsDialog");
			    	}
			    }
        	)
		    .create();
    }
}
