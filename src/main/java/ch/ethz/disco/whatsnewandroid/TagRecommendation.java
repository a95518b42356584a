/*
 * Holds one tag recommendation: where the article comes from, its user titles and comments, three
 * keywords with integer weights, and flags for random selection and the algorithm used. The
 * constructor copies its arguments and parses the three weight strings into ints, so a non-numeric
 * weight throws NumberFormatException when the object is built.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;

public class TagRecommendation {
	/**
	 * Package-private fields, visible only inside this package.
	 */
	String src;
	String contentID;
	String extrVersion;
	String articleIDstr;
	String pubDate;
	
	Activity app;
	public ArrayList<Usertitle> usertitles;
	public ArrayList<Comment> comments;
	public boolean userproposedheadline;
	
	public String keyword1;
	public String keyword2;
	public String keyword3;
	public boolean israndom;
	public int algorithm;
	public int weight1;
	public int weight2;
	public int weight3;
	
	/**
	 * The constructor does not set it, so it stays null until assigned.
	 */
	public Handler callback;

	public TagRecommendation(String src, String contentID, String extrVersion,String articleIDstr,String pubDate,Activity app, 
			ArrayList<Usertitle> titles,ArrayList<Comment> comments,boolean userproposedheadline,String keyword1,String keyword2,String keyword3,
			boolean israndom,int algorithm,String weight1,String weight2,String weight3) {
		
		this.src = src;
		this.contentID = contentID;
		this.extrVersion = extrVersion;
		this.articleIDstr = articleIDstr;
		this.pubDate = pubDate;
		this.app = app;
		this.usertitles = titles;
		this.comments = comments;
		this.userproposedheadline = userproposedheadline;
		this.keyword1 = keyword1;
		this.keyword2 = keyword2;
		this.keyword3 = keyword3;
		this.israndom = israndom;
		this.algorithm = algorithm;
		// For example, "12" becomes 12; a null or empty string throws.
		this.weight1 = Integer.parseInt(weight1);
		this.weight2 = Integer.parseInt(weight2);
		this.weight3 = Integer.parseInt(weight3);
	}
}
