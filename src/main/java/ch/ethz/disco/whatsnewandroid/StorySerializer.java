/*
 * Moves news stories and their comments and user titles between objects and three SQLite tables
 * (newsstories, comments, usertitles), which are linked by the articleID column. open() must run
 * before storeNewsStories, getStories or clearHistory, because those use the database it sets.
 * Boolean flags are stored as the strings "true" and "false". Storing inserts a story with all its
 * children or updates one already present. Reading rebuilds NewsContent objects in the requested
 * order and attaches each one's comments and user titles.
 */
package ch.ethz.disco.whatsnewandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StorySerializer {
	
	/**
	 * Null until open() is called.
	 */
	private SQLiteDatabase database;
	private MySQLHelper dbHelper;
	
	public StorySerializer(Context context) {
		dbHelper = new MySQLHelper(context);
	}
	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * userproposedheadline arrives already converted to "true" or "false". The keys must match the
	 * newsstories column names.
	 */
	public ContentValues newsvalues(NewsStory newss,int articleID,int rating,String userproposedheadline) {
		ContentValues values = new ContentValues();
		values.put("articleID", articleID);
		values.put("title", newss.title);
		values.put("text", newss.text);
		values.put("imgsrc", newss.imgsrc);
		values.put("provider", newss.provider);
		values.put("pubDate", newss.pubDate);
		values.put("author", newss.author);
		values.put("rating", rating);
		values.put("userproposedheadline",userproposedheadline);
		return values;
	}
	
	public ContentValues commentvalues(Comment comment,int articleID) {
		ContentValues values = new ContentValues();
		values.put("commentID", comment.commentID);
		values.put("text", comment.text);
		values.put("rating", comment.rating);
		values.put("numberratings", comment.numberratings);
		values.put("position", comment.position);
		// Booleans become text; the read path passes these strings to the Comment and Usertitle
		// constructors.
		String fromthisuser = "false";
		if (comment.fromthisuser) fromthisuser="true";
		values.put("fromthisuser", fromthisuser);
		String rateable = "false";
		if (comment.rateable) rateable="true";
		values.put("rateable", rateable);
		values.put("username", comment.username);
		values.put("date", comment.date);
		values.put("articleID", articleID);
		return values;
	}
	
	
	
	public ContentValues usertitlevalues(Usertitle usertitle,int articleID) {
		ContentValues values = new ContentValues();
		values.put("usertitleID", usertitle.usertitleID);
		values.put("text", usertitle.usertitletext);
		values.put("rating", usertitle.rating);
		values.put("numberratings", usertitle.numberratings);
		String fromthisuser = "false";
		if (usertitle.fromthisuser) fromthisuser="true";
		values.put("fromthisuser", fromthisuser);
		String rateable = "false";
		if (usertitle.rateable) rateable="true";
		values.put("rateable", rateable);
		values.put("username", usertitle.username);
		values.put("date", usertitle.date);
		values.put("articleID", articleID);
		return values;
	}
	
	/**
	 * Reads by column position from a SELECT *, so the order must be _id, articleID, title, text,
	 * imgsrc, provider, pubDate, author, rating, userproposedheadline. The rebuilt story has
	 * algorithm 0, and only the exact string "true" sets userprop.
	 */
	public NewsContent buildNewsStory(Cursor cursor){
		int articleID = cursor.getInt(1);
		String title = cursor.getString(2);
		String text = cursor.getString(3);
		String imgsrc = cursor.getString(4);
		String provider = cursor.getString(5);
		String pubDate = cursor.getString(6);
		String author = cursor.getString(7);
		int rating = cursor.getInt(8);
		String userproposedheadline = cursor.getString(9);
		
		NewsStory nstory = new NewsStory(title, text, null, articleID,
				imgsrc, provider, pubDate, author,0);
		boolean userprop = false;
		if (userproposedheadline.compareTo("true")==0) userprop = true;
		NewsContent newsc = new NewsContent(nstory,null,null,userprop);
		newsc.rating = rating;
		return newsc;
	}
	
	/**
	 * The cursor starts before the first row, so the loop visits every row. An empty cursor gives
	 * an empty list, not null. Columns 1–9 follow _id, and the cursor is closed here.
	 */
	public NewsContent addComments(NewsContent newsc,Cursor commentcursor) {
		ArrayList<Comment> comments = new ArrayList<Comment>();

		if (commentcursor.getCount() > 0) {
			while (commentcursor.moveToNext()) {
				int commentID = commentcursor.getInt(1);
				String text = commentcursor.getString(2);
				int rating = commentcursor.getInt(3);
				int numberratings = commentcursor.getInt(4);
				int position = commentcursor.getInt(5);
				String fromthisuser = commentcursor.getString(6);
				String rateable = commentcursor.getString(7);
				String username = commentcursor.getString(8);
				String date = commentcursor.getString(9);

				Comment comment = new Comment(commentID, text, rating,
						numberratings, position, fromthisuser, rateable,
						username, date);
				comments.add(comment);
			}
		}
		commentcursor.close();
		newsc.comments = comments;
		return newsc;
	}
	
	/**
	 * Same pattern as addComments, but usertitles has no position column, so the string columns
	 * sit one index lower.
	 */
	public NewsContent addUsertitles(NewsContent newsc,Cursor usertitlecursor) {
		ArrayList<Usertitle> usertitles = new ArrayList<Usertitle>();

		if (usertitlecursor.getCount() > 0) {
			while (usertitlecursor.moveToNext()) {
				int usertitleID = usertitlecursor.getInt(1);
				String text = usertitlecursor.getString(2);
				int rating = usertitlecursor.getInt(3);
				int numberratings = usertitlecursor.getInt(4);
				String fromthisuser = usertitlecursor.getString(5);
				String rateable = usertitlecursor.getString(6);
				String username = usertitlecursor.getString(7);
				String date = usertitlecursor.getString(8);

				Usertitle usertitle = new Usertitle(usertitleID, text, rating,
						numberratings, fromthisuser, rateable, username, date);
				usertitles.add(usertitle);
			}
		}
		usertitlecursor.close();
		newsc.usertitles = usertitles;
		return newsc;
	}
	
	/**
	 * Handles each non-null entry. If the articleID exists, the story row is rewritten and each
	 * comment and user title is upserted by its (articleID, ID) pair; otherwise the story and all
	 * its children are inserted. Returns -1 at the first failed insert, otherwise the row ID of
	 * the last insert, or 0 if only updates ran. No transaction wraps the loop, so writes made
	 * before a failure stay.
	 */
	public long storeNewsStories(ArrayList<NewsContent> newscontentlist) {
		long res = 0;
		for (int i=0;i<newscontentlist.size();i++) {
			NewsContent newsc = newscontentlist.get(i);
			if (newsc!=null) {			
				NewsStory newss = newsc.newsstory;
				int rating = newsc.rating;
				int articleID = newss.articleID;
				String userproposedheadline = "false";
				if (newsc.userproposedheadline) userproposedheadline = "true";
			
				Cursor cursor = database.rawQuery("SELECT _id,title,text FROM newsstories WHERE articleID= ?", new String[] {Integer.toString(articleID)});
			
				// If several rows match, only the first is used.
				if (cursor.getCount()!=0) { // there exists already a story with this articleID, so update it
					cursor.moveToNext();
					int articleIDDB = cursor.getInt(0);
					String title = cursor.getString(1);
					String text = cursor.getString(2);
					cursor.close();
				
					// Only a change in title or text rewrites the row, so a changed rating or
					// headline flag alone is not saved for an existing story.
					if ((title.compareTo(newss.title)!=0) || (text.compareTo(newss.text)!=0)) {
						ContentValues values = newsvalues(newss, articleID, rating,userproposedheadline);
						// there has been an update, so update the db accordingly
						database.update("newsstories", values, "_id=" + Integer.toString(articleIDDB), null);
					}
				
					// also look for the comments
					ArrayList<Comment> comments = newsc.comments;
				
					if (comments!=null)
					for (int j=0;j<comments.size();j++) {
						Comment comment = comments.get(j);
						// A comment counts as present when its commentID already exists under the
						// same articleID.
						Cursor commentcursor = database.rawQuery("SELECT _id FROM comments WHERE articleID=" + articleID +
								" AND commentID=" + comment.commentID,null);
						ContentValues values = commentvalues(comment,articleID);
						if (commentcursor.getCount()>0) {
							commentcursor.moveToNext();
							int commentIDDB = commentcursor.getInt(0);
							database.update("comments", values, "_id=" + Integer.toString(commentIDDB), null);
						} else {
							// the comment was not yet there, so insert it
							res = database.insert("comments", null,values);
							// Closes the cursor before the early return, because the close at the
							// end of the loop body is skipped.
							if (res==-1) { commentcursor.close(); return -1; }
						}
						commentcursor.close();
					}
				
					// also look for the usertitles
					ArrayList<Usertitle> usertitles = newsc.usertitles;
				
					if (usertitles!=null)
					for (int j=0;j<usertitles.size();j++) {
						Usertitle usertitle = usertitles.get(j);
						Cursor usertitlecursor = database.rawQuery("SELECT _id FROM usertitles WHERE articleID=" + articleID +
								" AND usertitleID=" + usertitle.usertitleID,null);
						ContentValues values = usertitlevalues(usertitle,articleID);
						if (usertitlecursor.getCount()>0) {
							usertitlecursor.moveToNext();
							int usertitleIDDB = usertitlecursor.getInt(0);
							database.update("usertitles", values,"_id=" + Integer.toString(usertitleIDDB), null);
						} else {
							res = database.insert("usertitles", null,values);
							if (res==-1) { usertitlecursor.close(); return -1; }
						}
						usertitlecursor.close();
					}
				} else { // Insert newsstory 
					cursor.close();
              
					ContentValues values = newsvalues(newss,articleID,rating,userproposedheadline);
					res = database.insert("newsstories", null, values);
				
					// If the story insert fails, none of its comments or user titles are written.
					if (res==-1) return -1;
					ArrayList<Comment> comments = newsc.comments;
				
					if (comments!=null) {
						for (int j=0;j<comments.size();j++) {
							Comment comment = comments.get(j);
							ContentValues commentsvalues = commentvalues(comment,articleID);
							res = database.insert("comments", null, commentsvalues);
							if (res==-1) return -1;
						}
					}
				
					ArrayList<Usertitle> usertitles = newsc.usertitles;
				
					if (usertitles!=null) {
						for (int j=0;j<usertitles.size();j++) {
							Usertitle usertitle = usertitles.get(j);
							ContentValues usertitlevalues = usertitlevalues(usertitle,articleID);
							res = database.insert("usertitles", null, usertitlevalues);
							if (res==-1) return -1;
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * n = -1 means no LIMIT. Sortorder 3 and any value not handled separately fall through to
	 * rating DESC. _id order follows insertion order. Returns null, not an empty list, when no
	 * rows match, and runs two extra queries for each story.
	 */
	public ArrayList<NewsContent> getStories(int n,int sortorder) {
		ArrayList<NewsContent> newscontentlist = null;
		Cursor cursor;
		// sortorder 1: newest first, 2: oldest first, 4: lowest rated first, otherwise highest rated first
		if (n==-1) {
			if (sortorder==1) cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY _id DESC",null);
			else if (sortorder==2) cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY _id ASC",null);
			else if (sortorder==4) cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY rating ASC",null);
			else cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY rating DESC",null);
		} else {
			if (sortorder==1) cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY _id DESC LIMIT " + Integer.toString(n),null);
			else if (sortorder==2) cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY _id ASC LIMIT " + Integer.toString(n),null);
			else if (sortorder==4) cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY rating ASC LIMIT " + Integer.toString(n),null);
			else cursor = database.rawQuery("SELECT * FROM newsstories ORDER BY rating DESC LIMIT " + Integer.toString(n),null);
		}
		
		if (cursor.getCount() > 0) {
			newscontentlist = new ArrayList<NewsContent>();
			while (cursor.moveToNext()) {
				NewsContent newsc = buildNewsStory(cursor);
				int articleID = newsc.newsstory.articleID;
				// retrieve the comments of this news item
				Cursor commentcursor = database.rawQuery("SELECT * FROM comments WHERE articleID= "+ 
						Integer.toString(articleID), null);
				// addComments closes commentcursor itself.
				newsc = addComments(newsc,commentcursor);
				commentcursor.close();
				// retrieve the usertitles of this news item
				Cursor usertitlecursor = database.rawQuery("SELECT * FROM usertitles WHERE articleID= "+
					Integer.toString(articleID), null);
				newsc = addUsertitles(newsc,usertitlecursor);
				usertitlecursor.close();
				
				newscontentlist.add(newsc);
			}	
		}
		cursor.close();
		return newscontentlist;
	}
	
	/**
	 * Removes every row from all three tables but keeps the tables.
	 */
	public void clearHistory() {
		database.execSQL("DELETE FROM newsstories");
		database.execSQL("DELETE FROM comments");
		database.execSQL("DELETE FROM usertitles");
	}

}
