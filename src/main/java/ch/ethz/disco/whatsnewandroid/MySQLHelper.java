/*
 * Opens the local SQLite database newzap.db and defines three tables: news stories, plus comments
 * and user-proposed titles that refer back to a story through articleID. SQLiteOpenHelper calls
 * onCreate when the database does not exist yet, and onUpgrade when the stored version is lower
 * than DATABASE_VERSION.
 */
package ch.ethz.disco.whatsnewandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "newzap.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which deletes every stored story,
	 * comment and title.
	 */
	private static final int DATABASE_VERSION = 2;
	
	public MySQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each table has a local autoincrement _id in addition to the server ID column. Every
		// other column is not null, so each insert must supply all of them.
		String createdb = "create table newsstories (_id integer primary key autoincrement,articleID integer not null, title text not null, text text not null, imgsrc text not null, provider text not null, pubDate text not null, author text not null, rating integer not null, userproposedheadline text not null);";
		database.execSQL(createdb);		
		createdb = "create table comments (_id integer primary key autoincrement, commentID integer not null, text text not null, rating integer not null,numberratings integer not null,position integer not null,fromthisuser text not null,rateable text not null,username text not null,date text not null,articleID integer not null);";
		database.execSQL(createdb);
		createdb = "create table usertitles (_id integer primary key autoincrement, usertitleID integer not null, text text not null, rating integer not null,numberratings integer not null,fromthisuser text not null,rateable text not null,username text not null,date text not null,articleID integer not null);";
		database.execSQL(createdb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS newsstories");
		db.execSQL("DROP TABLE IF EXISTS comments");
		db.execSQL("DROP TABLE IF EXISTS usertitles");
		// Recreating through onCreate makes an upgraded schema identical to a fresh install.
		onCreate(db);


	}

}
