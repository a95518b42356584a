/*
 * Builds a settings dialog where the user picks one of four sort orders with radio buttons, a font
 * size with a seek bar, and can clear the stored history. newInstance puts the starting values in
 * the arguments bundle. onCreateDialog copies them into the fields number and fontsize, and the
 * radio-button and seek-bar listeners overwrite those fields as the user changes the controls. OK
 * sends the latest pair to the host's doPositiveClick, and Cancel calls doNegativeClick. The host
 * activity must be a BaseActivity, because both button handlers cast getActivity() to that type.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener{
    
	/**
	 * Chosen sort order. It starts as the sortorder argument and onRadioButtonClicked sets it to
	 * 1–4.
	 */
	public int number;
	/**
	 * Chosen font level, equal to the seek bar progress plus one, so progress 0 gives level 1.
	 */
	public int fontsize;
	/**
	 * Null until onCreateDialog inflates the layout; onProgressChanged does nothing while it is
	 * null.
	 */
	public TextView tvinfo;
	/**
	 * This class never assigns it, so the creator must set it before the clear-history button is
	 * pressed, because that handler reads model.app.
	 */
	public AppModel model;
    /**
     * The arguments bundle is kept when the framework re-creates the fragment, so onCreateDialog
     * reads the values from there. title is a string resource ID, passed later to setTitle(int).
     */
    public static SettingsDialogFragment newInstance(int title,int sortorder,int fontsize) {
    	SettingsDialogFragment frag = new SettingsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("sortorder", sortorder);
        args.putInt("fontsize", fontsize);
        frag.setArguments(args);
        return frag;
    }
    
    /**
     * The label is set to medium first and then overwritten only for 1, 2, 4 and 5, so 3 and any
     * other value show medium. For example, i=4 shows large.
     */
    public void changeFontInfo(TextView tv,int i){
    	tv.setText("Current font-size is: medium");
		if(i==1)tv.setText("Current font-size is: x-small");
		else if(i==2)tv.setText("Current font-size is: small");
		else if(i==4)tv.setText("Current font-size is: large");
		else if(i==5)tv.setText("Current font-size is: x-large");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int sortorder = getArguments().getInt("sortorder");
        int fonts = getArguments().getInt("fontsize");
    	// Clamps the level to at least 1 so that the seek bar progress fonts-1 is never negative.
    	// A missing argument reads as 0 and becomes 1 (x-small).
    	if (fonts < 1) fonts = 1;
    	
    	number = sortorder;
    	fontsize = fonts;
    	
        // Set up the input
    	View v = getActivity().getLayoutInflater().inflate(R.layout.settings, null);
    	
    	RadioButton rb1 = (RadioButton)v.findViewById(R.id.radio_sortorder_1);
    	rb1.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			onRadioButtonClicked(v);
    		}
    		
    	});
    	// All four buttons call onRadioButtonClicked, which uses these tags to tell which button
    	// was clicked.
    	rb1.setTag("r1");
    	
    	RadioButton rb2 = (RadioButton)v.findViewById(R.id.radio_sortorder_2);
    	rb2.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			onRadioButtonClicked(v);
    		}
    		
    	});
    	rb2.setTag("r2");
    	
    	RadioButton rb3 = (RadioButton)v.findViewById(R.id.radio_sortorder_3);
    	rb3.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			onRadioButtonClicked(v);
    		}
    		
    	});
    	rb3.setTag("r3");
    	
    	RadioButton rb4 = (RadioButton)v.findViewById(R.id.radio_sortorder_4);
    	rb4.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			onRadioButtonClicked(v);
    		}
    		
    	});
    	rb4.setTag("r4");
    	
    	// A sortorder outside 1–4 leaves every button unchecked, while number keeps that
    	// out-of-range value.
    	if (sortorder==1) rb1.setChecked(true);
    	else if (sortorder==2) rb2.setChecked(true);
    	else if (sortorder==3) rb3.setChecked(true);
    	else if (sortorder==4) rb4.setChecked(true);
        
    	SeekBar sb = (SeekBar)v.findViewById(R.id.seekbar_fontsize);
    	
    	// Progress is zero-based, so level 3 becomes progress 2. The listener is attached after
    	// this call, so it does not fire here.
    	sb.setProgress(fonts-1);
    	sb.setOnSeekBarChangeListener(this);
    	tvinfo = (TextView)v.findViewById(R.id.txtViewSizeInfo);
    	// Sets the first label directly, because setProgress ran before the listener and tvinfo
    	// were in place.
    	changeFontInfo(tvinfo,fonts);
    	
    	Button btn_clear_hist = (Button)v.findViewById(R.id.clear_hist);
    	btn_clear_hist.setOnClickListener(new View.OnClickListener() {
			
    		@Override
    		public void onClick(View v) {
    			// Starts a ClearHistoryTask and leaves the dialog open.
    			ClearHistoryTask c = new ClearHistoryTask(model,model.app);
    			c.execute();
    		}
    		
    	});
    	
        return new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setView(v)
            .setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    // Sends the current field values, which equal the original arguments only if
                    // the user changed nothing.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	((BaseActivity)getActivity()).doPositiveClick(number,fontsize);
                    }
                }
            )
            .setNegativeButton(R.string.alert_dialog_cancel,
            	new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	((BaseActivity)getActivity()).doNegativeClick();
                    }
                }
            )
            .create();
    }
    
    /**
     * A tag other than r1–r4 leaves number unchanged.
     */
    public void onRadioButtonClicked(View view) {
    	RadioButton rb = (RadioButton)view;
        String tag = rb.getTag().toString();
        
        if(tag.compareTo("r1")==0)number = 1;
        else if(tag.compareTo("r2")==0)number = 2;
        else if(tag.compareTo("r3")==0)number = 3;
        else if(tag.compareTo("r4")==0)number = 4;
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (tvinfo!=null) {
			// Moves from zero-based progress back to a one-based level, so progress 4 gives level
			// 5 and the label x-large.
			changeFontInfo(tvinfo,progress+1);
			fontsize = progress+1;
		}
	}

	/**
	 * The seek bar interface requires this method, and the dialog only reacts to progress changes.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
