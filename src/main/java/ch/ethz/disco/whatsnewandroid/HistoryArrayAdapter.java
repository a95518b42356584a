/*
 * Supplies the rows for a list of NewsContent entries. Each row shows the story's image inside a
 * WebView, or a "No image" page, together with its title, and opens ShowArticleActivity for that
 * entry when tapped. A fresh row is inflated on every getView call. The row's position is stored
 * as its tag, so the click listener can find the entry in model.newscontentlist.
 */
package ch.ethz.disco.whatsnewandroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

	/*
	 * Adapter that creates a list of the articles marked with interesting in the history
	 * with image, title and onClickListener if open article
	 */
public class HistoryArrayAdapter extends ArrayAdapter<NewsContent> {
		private final Context context;
	    private final ArrayList<NewsContent> values;
	    private NewsContent newsc;
	    private AppModel model;
			
		//Constructor
		public HistoryArrayAdapter(Context context, ArrayList<NewsContent> values, AppModel model) {
		    super(context, R.layout.comment_row, values);
		    this.context = context;
		    this.values = values;
		    this.model = model;
		}
		
	    //constructor html string
	    public String buildHTMLString(String text, boolean img){
	        // With img true, the text is an image address and is HTML-encoded into an img tag.
	        // Otherwise line breaks become <br /> and the text goes in unencoded, so "a\nb" gives
	        // a body of "a<br />b". If anything throws, the original text is returned.
	        try{
	        	String s = text.replaceAll("(\r\n|\n)", "<br />"); 
	        	if (img){
	        		text = "<html><body style='color:white;background-color:black;text-align: center; vertical-align: center;'>" + "<img src='"+ TextUtils.htmlEncode(text) + "' width='100%' alt='No image'/>"+ "</body></html>";
	        	}else{
	        		text = "<html><body style='color:white;background-color:black;text-align: center; vertical-align: center;'>" + s + "</body></html>";
	        	}
	        } catch (Exception e) {
	        }
	        return text;
	    }

	   //gets called by Android, creates the array list
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        View v = inflater.inflate(R.layout.history_row, parent, false);
	        newsc = values.get(position);
	        WebView webv = (WebView) v.findViewById(R.id.webviewImage);
	        
	        //keeps the webview from taking focus
	        webv.setFocusable(false);
	        webv.setFocusableInTouchMode(false);

	        // compareTo with "" is zero only for an empty address, so an empty imgsrc shows the
	        // placeholder page.
	        if (newsc.newsstory.imgsrc.compareTo("")!=0){
	        	webv.loadDataWithBaseURL(null, buildHTMLString(newsc.newsstory.imgsrc, true), "text/html", "utf-8", "about:blank");
	        }else{
	        	webv.loadDataWithBaseURL(null, buildHTMLString("No image", false), "text/html", "utf-8", "about:blank");
	        }
	        TextView tv = (TextView)v.findViewById(R.id.txtHistoryTitle);
	        tv.setText(newsc.newsstory.title);
	        
        	// The tag, not the shared newsc field, identifies the entry on click, because every
        	// later getView call overwrites newsc.
        	v.setTag(Integer.toString(position));
 
	        v.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent i = new Intent(model.app, ShowArticleActivity.class);
						// A bad tag or a failed start is only logged, so such a tap does nothing
						// visible.
						try{
							int pos = Integer.parseInt(v.getTag().toString());
							i = i.putExtra("ch.ethz.disco.whatsnewandroid.newscontent", model.newscontentlist.get(pos))
									.putExtra("ch.ethz.disco.whatsnewandroid.updatesocial", true);
							model.app.startActivity(i);
						} catch(ActivityNotFoundException ex){
							ex.printStackTrace();
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				});
	        return v;
	   }
}
