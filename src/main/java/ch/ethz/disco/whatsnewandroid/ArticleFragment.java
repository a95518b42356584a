package ch.ethz.disco.whatsnewandroid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/* Builds the view for one page of the article ViewPager
 * */
public class ArticleFragment extends Fragment{
	/**
	 * Set from outside after creation; a fragment that the system recreates takes its activity's
	 * model instead.
	 */
	public AppModel model; //article model
	public EditText tvText_Reverse; //textbody of reverse-view
	
	/**
	 * Stores the page number in the arguments bundle, which Android keeps when it recreates the
	 * fragment, so onCreate can read it back.
	 */
	static ArticleFragment newInstance(int num) {
		ArticleFragment f = new ArticleFragment();
		
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        
        return f;
    }

	/**
	 * When creating, retrieve this instance's number from its arguments.
	*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the page falls back to article 0.
        mNum = getArguments() != null ? getArguments().getInt("num") : 0; //current article to display
    }

    /**
     * The Fragment's UI 
     * This methods fills the textfields of the article-views with the appropriate information
     * The article-view consists of two parts: day and night-mode
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//variables used
        String title = "", text = "", plaintext = "", provider = "", date = "";
        Bitmap bitmap = null;
        ArrayList<Comment> comments = null;
        ArrayList<Usertitle> usertitles = null;
        if(model == null) model = ((BaseActivity)getActivity()).model;
        
        //if the model is set and holds this article, take its content
        if(model != null && mNum < model.newscontentlist.size()) {
        	//get the information of this article
        	title = model.newscontentlist.get(mNum).newsstory.title;
        	text = AppView.WebViewContentBuilder(model.newscontentlist.get(mNum).newsstory); //for the html-enabled WebView
        	bitmap = model.newscontentlist.get(mNum).newsstory.image;
        	provider = model.newscontentlist.get(mNum).newsstory.provider;
        	date = model.newscontentlist.get(mNum).newsstory.pubDate;
        	plaintext = model.newscontentlist.get(mNum).newsstory.text; //for the EditText
        	comments = model.newscontentlist.get(mNum).comments;
        	usertitles = model.newscontentlist.get(mNum).usertitles;
        }
       
        
        /**
         * Day-mode view
         */
        //load the layout "fragment"
        View v = inflater.inflate(R.layout.fragment, container,false);
        
        //find the relativelayout in the xml-file (which is the basic layout) and append its tag
        RelativeLayout rellay = (RelativeLayout)v.findViewById(R.id.articleScreen);
        // Tags are the page number plus a fixed suffix, e.g. page 3 gives "3linlay", so views of
        // different pages never share a tag.
        rellay.setTag(Integer.toString(mNum) + "linlay");
        
        //find the TextView showing the title of an article
        TextView tvTitle = (TextView)v.findViewById(R.id.txtViewTitle);
        tvTitle.setTag(Integer.toString(mNum) + "title"); //tag it
        tvTitle.setText(title);
       
        //find the WebView displaying the body text
        WebView tvText = (WebView)v.findViewById(R.id.txtViewText);
        tvText.setTag(Integer.toString(mNum) +"text");
        tvText.setFocusable(false); //make sure the webview is not focusable
        tvText.setFocusableInTouchMode(false);
        
        //find the ratingbar
        View topline = v.findViewById(R.id.topline); //the line on top of the ratingbar
        topline.setTag(Integer.toString(mNum) + "topline");
        RatingBar ratingbar = (RatingBar)v.findViewById(R.id.ratingbar);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				if(model != null) //only if the model is set
					model.ratingchanged(ratingBar, rating, fromUser);
				
			}
		});
        ratingbar.setTag(Integer.toString(mNum) + "ratingbar"); //tag it
        TextView tvrate = (TextView)v.findViewById(R.id.txtViewRateArticle);
        tvrate.setTag(Integer.toString(mNum) + "ratetext");
        // An empty title means no article was loaded, so the line stays in its layout default
        // state.
        if(title.compareTo("") != 0) //if there is a title
        	topline.setVisibility(View.VISIBLE); //show the line
        // The rating bar and its label are shown only when there is an article and ratingmethod is
        // 3.
        if(title.compareTo("") != 0 && model.ratingmethod == 3){ //the second condition shows whether it is allowed to rate the article
        		ratingbar.setVisibility(View.VISIBLE); //show the ratingbar
        		tvrate.setVisibility(View.VISIBLE);
        }
        
        
        //build the html view
        tvText.loadDataWithBaseURL(null, AppView.buildHTMLString(text,model.fontsize), "text/html", "utf-8", "about:blank");
        
        //if an image is available, build it
        ImageView iv = (ImageView)v.findViewById(R.id.imgViewImage);
        iv.setTag(Integer.toString(mNum) + "image"); //tag it
        if(bitmap != null) //if there is an image
        {
        	iv.setImageBitmap(bitmap);
        	iv.setVisibility(View.VISIBLE); //fill it and make the view visible
        }
        
        //TextView for the information of the provider
        TextView tvProvider = (TextView)v.findViewById(R.id.txtViewProviderDate);
        // With no date, only the provider is shown, so there is no dangling " - ". For example,
        // provider "abc" with date "d" gives "ABC - d".
        if(date.compareTo("") != 0)
        	tvProvider.setText(provider.toUpperCase() + " - " + date); //display the provider such that it is in upper case
        else
        	tvProvider.setText(provider.toUpperCase());
        tvProvider.setTag(Integer.toString(mNum) + "providerdate"); //tag it
        
        
        /**
         * Night-mode view
         */
        
        //find the relativelayout of the article in the xml-file
        RelativeLayout rellay_Reverse = (RelativeLayout)v.findViewById(R.id.articleScreen_Reverse);
        rellay_Reverse.setTag(Integer.toString(mNum) + "rellay");
        
        //TextField displaying the user headline
        TextView tvUsertitle_Reverse = (TextView)v.findViewById(R.id.txtViewUserTitle_Reverse);
        tvUsertitle_Reverse.setTag(Integer.toString(mNum) + "usertitle_Reverse"); //tag it
        if(usertitles != null){ //if there are headlines
        	if(usertitles.size() > 0){ //if in fact there are headlines, search for the one with maximum usefulness
	        	// Starting at MIN_VALUE lets any rating win, even a negative one. The strict >
	        	// keeps the first headline on ties.
	        	int bestrating = Integer.MIN_VALUE;
	        	int bestindex = 0;
	        	for(int i = 0 ; i < usertitles.size(); i++){
	        		Usertitle usertitle = usertitles.get(i);
	        		if (usertitle.rating > bestrating){
	        			bestrating = usertitle.rating;
	        			bestindex = i;
	        		}
	        	}
	        	tvUsertitle_Reverse.setText(usertitles.get(bestindex).usertitletext); //fill in the most useful headline
        	}
        	else { //else put the default hint
        		tvUsertitle_Reverse.setText(R.string.usertitle_hint);
        	}
        }
        else { //no headline list, put default hint
        	tvUsertitle_Reverse.setText(R.string.usertitle_hint);
        }
        tvUsertitle_Reverse.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) { //when user long presses the headline TextView
				// Reads the list from the model when the long press happens, not when the view was
				// built, and checks the index again because the list can change in between.
				if(mNum < model.newscontentlist.size()) {
					ArrayList<Usertitle> usertitles = model.newscontentlist.get(mNum).usertitles; //find all headlines of the article
					if(usertitles.size() == 0){ //if there are none, ask if you would like to propose (and write) one
						DialogFragment newFragment = ProposeHeadlineDialogFragment.newInstance(
			        				R.string.alert_dialog_propose_headline_title);
			        		newFragment.show(model.app.getSupportFragmentManager(), "ProposeHeadlineDialog");
					}
					else if(model.newscontentlist.get(mNum).userproposedheadline) { //if you already proposed a headline, show the other headlines
						ViewHeadlinesDialogFragment usertitlesFragment = ViewHeadlinesDialogFragment.newInstance(
			        				R.string.alert_dialog_title_view_headlines, mNum);
						usertitlesFragment.model = model;
						// Collections.sort reorders the model's own list in place, so the model
						// sees the new order too.
						Collections.sort(usertitles, new UsertitleComparator());
						usertitlesFragment.usertitles = usertitles;
			        		usertitlesFragment.show(model.app.getSupportFragmentManager(), "CommentsDialog");
					}
					else { //if headlines exist, but you did not propose one, ask if you would like to propose a new headline or view the existing ones
						ProposeOrViewHeadlineDialogFragment proposeorviewheadlineFragment = ProposeOrViewHeadlineDialogFragment.newInstance(
								R.string.alert_dialog_title_headline_select_or_view, mNum);
						proposeorviewheadlineFragment.model = model;
						proposeorviewheadlineFragment.usertitles = usertitles;
						proposeorviewheadlineFragment.show(model.app.getSupportFragmentManager(), "ProposeorViewHeadlinesDialog");
					}
				}
				return true;
			}
		});
	    
        
        //Find the title in the reverse layout
        TextView tvTitle_Reverse = (TextView)v.findViewById(R.id.txtViewTitle_Reverse); //find the title
        tvTitle_Reverse.setTag(Integer.toString(mNum) + "title_Reverse");
        tvTitle_Reverse.setText(title);
       
        //build the textview
        tvText_Reverse = (EditText)v.findViewById(R.id.txtViewText_Reverse);
        // A null key listener blocks typing. The long-press handler still reads the selection
        // position.
        tvText_Reverse.setKeyListener(null); //not editable
        tvText_Reverse.setTag(Integer.toString(mNum) + "text_Reverse");
        SpannableStringBuilder builder = new SpannableStringBuilder(plaintext);
        
        //format the body text with the comments of the article
        if(comments != null){
        	// HSV with saturation 1 and value 0.8. Only the hue is replaced for each comment.
        	float[] color = new float[3]; //color of highlighted comments
        	color[0] = 0; //only the hue changes, depending on the "popularity"
        	color[1] = (float) Constants.HSV_COLOR_SATURATION;
        	color[2] = (float) Constants.HSV_COLOR_VALUE;
        	for(int i = 0; i < comments.size(); i++){ //for every comment
        		Comment comment = comments.get(i);
        		color[0] = CommentPositionTask.computeColor(comment.rating); //compute the hue for that comment
	        	// -1 marks a comment with no place in the text; such comments get no highlight.
	        	if(comment.startposition != -1 && comment.endposition != -1){ //if there is an offset where to attach a comment
	        		// endposition is inclusive, so the span end is endposition+1. For example,
	        		// start 4 and end 8 cover characters 4 to 8.
	        		builder.setSpan(new ForegroundColorSpan(Color.HSVToColor(color)), comment.startposition, comment.endposition+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //highlight that word with the corresponding colour to indicate that there is a comment there
	        		builder.setSpan(new StyleSpan(Typeface.BOLD), comment.startposition, comment.endposition+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //make the font bold
	        	}
        	}
        }
        // Set only after all spans are added, so the highlights are part of the text shown.
        tvText_Reverse.setText(builder);
        AppView.setSocialFontSize(tvText_Reverse, model.fontsize); 
        tvText_Reverse.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) { //TextField was long pressed
				EditText et = (EditText)v;
				// Finds the word around the cursor; -1 for start or end means no word was found.
				CommentPosition cp = new CommentPosition(et.getText().toString(), et.getSelectionStart()); //build an object in order to find the beginning and the end of that word
				cp.findStartandEndofWord();
				int start = cp.startposition;
				int end = cp.endposition;
				if(start != -1 && end != -1 && mNum < model.newscontentlist.size()){
					// end is inclusive, so substring needs end+1.
					String word = et.getText().toString().substring(start, end+1);
					ArrayList<Comment> comments = model.newscontentlist.get(mNum).comments; //retrieve all the comments of the article
					boolean firstcomment = true; //was this word already commented?
					boolean willbetop = true; //may you comment here --> is there already a top comment?
					// A comment counts only if its start and end match exactly. A top comment with
					// a positive rating means a new one will not be top, and the search stops
					// there.
					for(int i = 0; i < comments.size(); i++){
						Comment comment = comments.get(i);
						if(comment.startposition == start && comment.endposition == end){ //if there is already a comment on that word
							firstcomment = false;
							if(comment.isTop && comment.rating > 0){
								willbetop = false;
								break;
							}
						}
					}
					if(firstcomment){ //if there is no comment for that word, so the user clearly wants to propose a comment
						InsertCommentDialogFragment newFragment = InsertCommentDialogFragment.newInstance(
			        				R.string.alert_dialog_insert_comment_title,et.getSelectionStart(), willbetop, start, end);
			        		newFragment.etArticleText = tvText_Reverse;
			        		newFragment.show(model.app.getSupportFragmentManager(), "InsertCommentDialog");
					}
					else { //if there are already comments, ask the user whether he/she wants to propose one or view the ones already there
						InsertOrViewCommentDialogFragment insertorviewcommentFragment = InsertOrViewCommentDialogFragment.newInstance(
								R.string.alert_dialog_title_select_or_view,et.getSelectionStart(), willbetop, word, start, end, mNum);
						insertorviewcommentFragment.etArticleText = tvText_Reverse;
						insertorviewcommentFragment.model = model;
						insertorviewcommentFragment.comments = comments;
						insertorviewcommentFragment.show(model.app.getSupportFragmentManager(), "InsertCommentorViewCommentsDialog");
					}
				}
				return true;
			}
		});
        
        //find the image
        ImageView iv_Reverse = (ImageView)v.findViewById(R.id.imgViewImage_Reverse);
        iv_Reverse.setTag(Integer.toString(mNum) + "image_Reverse");
        if(bitmap != null)
        {
        	iv_Reverse.setImageBitmap(bitmap);
        	iv_Reverse.setVisibility(View.VISIBLE);
        }
        
        //find the line above the headline
        View topline_Reverse = v.findViewById(R.id.topline_Reverse); //find the line
        topline_Reverse.setTag(Integer.toString(mNum) +"topline_Reverse");
        topline_Reverse.setVisibility(View.VISIBLE);
        v.setTag(Integer.toString(mNum) + "viewpage");
		return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Set in onCreate, which runs before onCreateView, so the views are tagged with the right
     * page.
     */
    int mNum; //number of this page
   
}
