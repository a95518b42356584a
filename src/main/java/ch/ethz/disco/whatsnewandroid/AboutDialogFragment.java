package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Dialog that shows the about texts; its one button closes it.
 */
public class AboutDialogFragment extends DialogFragment {

    /**
     * The title is a string resource id kept in the arguments, so it survives when the framework
     * recreates the fragment.
     */
    public static AboutDialogFragment newInstance(int title) {
    	AboutDialogFragment frag = new AboutDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        View v = getActivity().getLayoutInflater().inflate(R.layout.about, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(v)
                .setPositiveButton(R.string.alert_dialog_about_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
                )
               .create();
    }
}
