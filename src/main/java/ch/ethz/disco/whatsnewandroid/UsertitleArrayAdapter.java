package ch.ethz.disco.whatsnewandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class UsertitleArrayAdapter extends ArrayAdapter<Usertitle> {

	private final Context context;
	private final ArrayList<Usertitle> values;

	private AppModel model;

	private Usertitle usertitle;
	private TextView tvRating;
	private TextView tvnbRating;
	
	//Create a array adapter for the usertitles listview
	public UsertitleArrayAdapter(Context context, ArrayList<Usertitle> values, AppModel model) {
		super(context, R.layout.usertitle_row, values);
		this.context = context;
		this.values = values;
		this.model = model;
	}

	//Create each element in the list
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.usertitle_row, parent, false);

		//Get the corresponding usertitle; the listeners keep the one of their own row
		final Usertitle usertitle = values.get(position);
		this.usertitle = usertitle;
		//Create a listener to the up vote button
		//if the user has never rated this usertitle before
		//web request is sent
		Button btnUp = (Button) v.findViewById(R.id.btn_vote_up);
		btnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usertitle.rateable) {
					//Disable rating for the usertitle
					usertitle.rateable = false;
					//Increase the number of votes
					usertitle.rating++;
					usertitle.numberratings++;
					//Set new number of votes
					RelativeLayout rel = (RelativeLayout) v.getParent();
					TextView tvRating = (TextView) (rel.findViewWithTag("usertitlerating"));
					if (tvRating != null) {
						tvRating.setText(Integer.toString(usertitle.rating));
					}
					TextView tvnbRating = (TextView) (rel.findViewWithTag("nusertitlerating"));
					if (tvnbRating != null) {
						tvnbRating.setText(Integer.toString(usertitle.numberratings) + " votes");
					}
					RateUsertitle rc = new RateUsertitle(model, true, usertitle.usertitleID, model.deviceid);
					rc.execute();
				} else {
					if (usertitle.fromthisuser){
						//Users cannot rate content they submitted themselves
						model.controller.setToast(R.string.toast_rate_own_content);
					}else{
						//Each vote can be casted only once per user
						model.controller.setToast(R.string.toast_rated_already);
					}
				}
			}
		});
		//Create a listener to the down vote button
		//if the user has never rated this usertitle before
		//web request is sent
		Button btnDown = (Button) v.findViewById(R.id.btn_vote_down);
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usertitle.rateable) {
					//Disable rating for this usertitle
					usertitle.rateable = false;
					//Decrease vote number
					usertitle.rating--;
					usertitle.numberratings++;
					//Set new vote number
					RelativeLayout rel = (RelativeLayout) v.getParent();
					TextView tvRating = (TextView) (rel.findViewWithTag("usertitlerating"));
					if (tvRating != null) {
						tvRating.setText(Integer.toString(usertitle.rating));
					}
					TextView tvnbRating = (TextView) (rel.findViewWithTag("nusertitlerating"));
					if (tvnbRating != null) {
						tvnbRating.setText(Integer.toString(usertitle.numberratings) + " votes");
					}
					RateUsertitle rc = new RateUsertitle(model, false, usertitle.usertitleID, model.deviceid);
					rc.execute();
				} else {
					if (usertitle.fromthisuser){
						//Users cannot rate content they submitted themselves
						model.controller.setToast(R.string.toast_rate_own_content);
					}else{
						//Each vote can be casted only once per user
						model.controller.setToast(R.string.toast_rated_already);
					}
				}
			}
		});
		//Set up values
		tvRating = (TextView) v.findViewById(R.id.txtRating);
		tvnbRating = (TextView) v.findViewById(R.id.txtnbRating);
		TextView tvUsername = (TextView) v.findViewById(R.id.txtUsername_Date);
		TextView tvUsertitle = (TextView) v.findViewById(R.id.txtUsertitle);
		
		tvUsertitle.setText(usertitle.usertitletext);
		String username = "Anonymous";
		if (usertitle.username.compareTo("") != 0){
			username = usertitle.username;
		}
		if (usertitle.date.compareTo("") != 0){
			tvUsername.setText(username + " - " + usertitle.date);
		}else{
			tvUsername.setText(username);
		}
		tvRating.setText(Integer.toString(usertitle.rating)); 
		tvRating.setTag("usertitlerating");
		tvnbRating.setText(Integer.toString(usertitle.numberratings) + " votes"); 
		tvnbRating.setTag("nusertitlerating");
		return v;	
	}

}
