package ch.ethz.disco.whatsnewandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;

	/*
	 * DialogFragment to insert a comment
	 */
	public class InsertCommentDialogFragment extends DialogFragment {
		public int start;
		public int end;
		/**
		 * etArticleText is not kept in the arguments; the caller must assign it before show. A
		 * fragment that the system recreates finds the current story's text by its tag.
		 */
		public EditText etArticleText;
		EditText et;
		int position;
		public boolean willbetop;
		
		//DialogFragment constructor
		public static InsertCommentDialogFragment newInstance(int title, int position, boolean willbetop, int start, int end){
			InsertCommentDialogFragment frag = new InsertCommentDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			args.putInt("position", position);
			args.putBoolean("willbetop", willbetop);
			args.putInt("start", start);
			args.putInt("end", end);
			frag.setArguments(args);
			return frag;
		}

		//called by android to create the DialogFragment
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			int title = getArguments().getInt("title");
			
			position = getArguments().getInt("position");
			start = getArguments().getInt("start");
			end = getArguments().getInt("end");
			willbetop = getArguments().getBoolean("willbetop");
			
			View v = getActivity().getLayoutInflater().inflate(R.layout.insert_comment, null);
			et = (EditText)v.findViewById(R.id.txtViewComment);
			
			return new AlertDialog.Builder(getActivity()).setTitle(title).setView(v).setPositiveButton(R.string.alert_dialog_ok, 
					new DialogInterface.OnClickListener(){

				//user hits OK, passes the comment to the model
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					if (etArticleText == null) etArticleText = (EditText) getActivity().getWindow().getDecorView().findViewWithTag(((BaseActivity) getActivity()).model.currentArticleIndex + "text_Reverse");
					// -1 marks a missing selection bound; the comment must have at least 2
					// characters.
					if (start!=-1 && end!=-1 && et.getText().toString().length()>1){
						
						//if the comment will be the top comment
						if (willbetop){
							//colour and bold the words that the comment belongs to
				    		float [] color = {CommentPositionTask.computeColor(0), (float) Constants.HSV_COLOR_SATURATION, (float) Constants.HSV_COLOR_VALUE};
				    		SpannableStringBuilder builder = new SpannableStringBuilder(etArticleText.getText());
				    		// Span ends are exclusive, so end+1 makes end the index of the last
				    		// highlighted character.
				    		builder.setSpan(new ForegroundColorSpan(Color.HSVToColor(color)), start, end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				    		builder.setSpan(new StyleSpan(Typeface.BOLD), start, end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				    		// The text is replaced with the styled copy so the highlight shows at
				    		// once.
				    		etArticleText.setText(builder);
						}
						
			        	((BaseActivity) getActivity()).model.handleUserComment(et.getText().toString(), position, start, end, willbetop);
					}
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
