/*
 * Builds a one-button AlertDialog from three resource ids (title, layout, button text) that
 * withArguments stores in the fragment's arguments Bundle and onCreateDialog reads back;
 * subclasses reuse the same path with their own layout and button.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Dialog that shows the how-to texts; its one button closes it. AboutDialogFragment shows its own
 * layout and button the same way.
 */
public class HowtoDialogFragment extends DialogFragment {

    public static HowtoDialogFragment newInstance(int title) {
        return withArguments(new HowtoDialogFragment(), title, R.layout.howto, R.string.alert_dialog_howto_button);
    }

    /**
     * The generic return type lets a subclass's newInstance get its own type back without a cast;
     * the three keys must match those read in onCreateDialog.
     */
    static <T extends HowtoDialogFragment> T withArguments(T frag, int title, int layout, int button) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("layout", layout);
        args.putInt("button", button);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs withArguments to have run first, because a fragment built with only its
        // constructor has no arguments Bundle.
        int title = getArguments().getInt("title");
        View v = getActivity().getLayoutInflater().inflate(getArguments().getInt("layout"), null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(v)
                .setPositiveButton(getArguments().getInt("button"),
                    new DialogInterface.OnClickListener() {
                        // Left empty because AlertDialog dismisses itself after a button click, so
                        // the button only closes the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
                )
               .create();
    }
}
