/*
 * Plain data holder for one story. The constructor stores the identity, the user-contributed lists
 * and flags, seeds the variables map with three keys and creates empty lists for url loaders and
 * images. The other text fields stay empty strings, and date stays null, until other code sets
 * them.
 */
package ch.ethz.disco.whatsnewandroid;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Story {

	public String url;
	/**
	 * Both flags start false and the constructor leaves them untouched.
	 */
	public boolean waitingForReply = false;
	public boolean loaded = false;

	public String src = "";
	public String contentID = "";
	public String extrVersion = "";
	public Date date = null;
	public String title = "";
	public String author = "";
	public String shortDesc = "";
	public String thumbnailSrc = "";
	public String dateStr = "";
	public String text = "";
	public String div = "";
	public String subtitle = "";
	public ArrayList<String> img;
	
	public int articleID;
	public int algorithm;
	
	/**
	 * After construction it holds storySrc, contentID and extrVersion, mapped to the constructor's
	 * values.
	 */
	public Map<String,String> variables;
	
	public ArrayList<Usertitle> usertitles;
	public ArrayList<Comment> comments;
	public boolean userproposedheadline;
	public boolean israndom;
	
	public ArrayList<URLLoaderElement> urlLoaders;

	/**
	 * The usertitles and comments lists are stored as given, and may be null.
	 */
	public Story(String src, String contentID, String extrVersion, String datestr, int articleID,
			ArrayList<Usertitle> usertitles, ArrayList<Comment> comments, boolean userproposedheadline, boolean israndom, int algorithm) {
		this.src = src;
		this.contentID = contentID;
		this.extrVersion = extrVersion;
		this.dateStr = datestr;
		this.articleID = articleID;
		this.usertitles = usertitles;
		this.comments = comments;
		this.userproposedheadline = userproposedheadline;
		this.israndom = israndom;
		
		this.variables = new HashMap<String,String>();
		this.variables.put("storySrc",src);
		this.variables.put("contentID",contentID);
		this.variables.put("extrVersion", extrVersion);

		// Starts both lists empty so that callers can add to them without a null check.
		this.urlLoaders = new ArrayList<URLLoaderElement>();
		this.img = new ArrayList<String>();
		this.algorithm = algorithm;
	}
}
