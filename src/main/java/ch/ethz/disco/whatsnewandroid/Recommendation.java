/*
 * Holds one recommended article: its identifying strings and publication date, the owning
 * activity, the attached user titles and comments, whether the headline was user-proposed, and the
 * algorithm number. The constructor stores each argument as given, list references included, and
 * leaves callback null.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;

public class Recommendation {
	public ArrayList<Usertitle> usertitles;
	public ArrayList<Comment> comments;
	public boolean userproposedheadline;
	public Handler callback;
	public int algorithm;
	String src, contentID, extrVersion, articleIDstr, pubDate;
	Activity app;

	public Recommendation(String src, String contentID, String extrVersion, String articleIDstr, String pubdate, Activity app, 
			ArrayList<Usertitle> usertitles, ArrayList<Comment> comments, boolean userproposedheadline, int algorithm) {
		super();
		this.src = src;
		this.contentID = contentID;
		this.extrVersion = extrVersion;
		this.articleIDstr = articleIDstr;
		this.pubDate = pubdate;
		this.app = app;

		this.usertitles = usertitles;
		this.comments = comments;
		this.userproposedheadline = userproposedheadline;
		this.algorithm = algorithm;
	}
}
