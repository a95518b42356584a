/*
 * Shows a feedback dialog whose send button opens the user's choice of mail app, with the typed
 * text addressed to the feedback address. newInstance stores the title resource in the fragment
 * arguments, and onCreateDialog reads it back when the dialog is built, including after the
 * fragment is recreated.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FeedbackDialogFragment extends DialogFragment {

    public static FeedbackDialogFragment newInstance(int title) {
    	FeedbackDialogFragment frag = new FeedbackDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);    
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        
       View v;
       v = getActivity().getLayoutInflater().inflate(R.layout.feedback, null);
       EditText editt = (EditText) v.findViewById(R.id.feedback_edittext);
       // The tag lets the click handler find this field again from the button's parent, which must
       // therefore be a LinearLayout holding both views; otherwise the cast throws.
       editt.setTag("feedback_edittext");
       Button sendbtn = (Button) v.findViewById(R.id.feedback_send_btn);
       sendbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 LinearLayout parent = (LinearLayout) v.getParent();
				 EditText editt = (EditText) parent.findViewWithTag("feedback_edittext");
				 String text = editt.getText().toString();
				 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			     emailIntent.setType("text/plain");
			     emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NewZap - User feedback");
			     emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			     emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.feedback_email)});
			     // If no app handles ACTION_SEND, the exception is swallowed and the tap does
			     // nothing; the dialog stays open either way.
			     try {
			         startActivity(Intent.createChooser(emailIntent, "Feedback mail"));
			     } catch (ActivityNotFoundException ex) {
			     }
			}});
       return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(v)
                .setPositiveButton(R.string.alert_dialog_feedback_button,
                    new DialogInterface.OnClickListener() {
                        // The listener is empty because AlertDialog closes itself when the
                        // positive button is pressed, so this button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
                )
               .create();
    }
}
