package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

//Dialog that lets the user choose a username
public class UsernameDialogFragment extends DialogFragment {

	//Model
	AppModel model;
	
	//Text entry in dialog
	EditText et;

	//Instantiate dialog box
	public static UsernameDialogFragment newInstance(int title, String username) {
		UsernameDialogFragment frag = new UsernameDialogFragment();
		//Parameters passed to the Fragment
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putString("username", username);
		frag.setArguments(args);
		return frag;
	}

	//Creates and sets the properties of the dialog box
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Get parameters passed to the fragment
		int title = getArguments().getInt("title");
		String oldusername = getArguments().getString("username");

		//Inflate the view (format is described in username.xml)
		View v = getActivity().getLayoutInflater().inflate(R.layout.username, null);
		
		//Retrieve text box
		et = (EditText) v.findViewById(R.id.etUsername);
		
		//Retrieve info text box (let's the user know if his username has already been chosen)
		TextView tv = (TextView) v.findViewById(R.id.oldUsername);
		if (oldusername.compareTo("") != 0){
			tv.setText("Hi, your current username is " + oldusername + ". You may enter a new one in the box below");
		}else{
			tv.setText("Hi, you have not chosen a username yet. You may enter one in the box below");
		}
		
		//Create the alert dialog with its included fragment view.
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setView(v)
		.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				//Get provided string
				if (et.getText().toString().compareTo("") != 0) {
					//Check minimum message length
					String username = et.getText().toString();
					if (username.length() >= 2){
						//Create request
						UpdateUsernameRequest req = new UpdateUsernameRequest(username, model.deviceid);
						//Start AsyncTask
						UpdateUsername u = new UpdateUsername(model);
						u.execute(req);
					}
				}
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				((BaseActivity) getActivity()).doNegativeClick();
			}
		})
		.create();
	}

}
