package ch.ethz.disco.whatsnewandroid;

/**
 * Dialog that shows the about texts; its one button closes it.
 */
public class AboutDialogFragment extends HowtoDialogFragment {

    public static AboutDialogFragment newInstance(int title) {
        return withArguments(new AboutDialogFragment(), title, R.layout.about, R.string.alert_dialog_about_button);
    }
}
