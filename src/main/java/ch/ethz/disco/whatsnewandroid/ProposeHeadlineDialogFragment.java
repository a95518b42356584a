package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

	/*
	 * DialogFragment to propose a headline for the current story
	 */
	public class ProposeHeadlineDialogFragment extends DialogFragment {
		EditText et;

		//DialogFragment constructor
		public static ProposeHeadlineDialogFragment newInstance(int title){
			ProposeHeadlineDialogFragment frag = new ProposeHeadlineDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		//called by android to create the DialogFragment
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			int title = getArguments().getInt("title");

			View v = getActivity().getLayoutInflater().inflate(R.layout.propose_headline, null);
			et = (EditText)v.findViewById(R.id.txtViewHeadline);

			return new AlertDialog.Builder(getActivity()).setTitle(title).setView(v).setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener(){

				//user hits OK, passes the headline to the model
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					((BaseActivity) getActivity()).model.handleUsertitle(et.getText().toString());
				}

			}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){

				//user clicks on cancel, go back
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					((BaseActivity) getActivity()).doNegativeClick();
				}

			}).create();
		}

	}
