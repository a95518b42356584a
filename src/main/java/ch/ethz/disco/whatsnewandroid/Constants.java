/*
 * Gathers the app's fixed settings in one final class: log levels, server endpoint names,
 * extraction rule attribute and node names, database table and column names with their create
 * statements, style names, and timing, size and gesture limits. Every field is a static final
 * constant except LOG_LEVEL and DEBUG_LAYOUT, which are mutable statics.
 */
package ch.ethz.disco.whatsnewandroid;

import android.provider.BaseColumns;

public final class Constants {

/*************** Constants for logcat debugging and message display ***************/

	public static final int LOG_NOLOG = 0;
	/**
	 * Log levels rise with verbosity from LOG_NOLOG (0) to LOG_MAX (40); LOG_LEVEL below holds the
	 * active one.
	 */
	public static final int LOG_MIN = 10;
	public static final int LOG_ERROR = 15;
	public static final int LOG_DEBUG = 20;
	public static final int LOG_VERBOSE = 30;
	public static final int LOG_MAX = 40;
	
	public static final String APPLICATION_TITLE = "Whats New - Information and Entertainment Application for Android and IPhone";	// Application title
	public static final String SERVER_ERROR = "An error occurred while attempting to contact the server. Please check your network connection and try again.";
	
	public static final int ACTIVITY_SHOW_NEWS= 1;
	
/***************************** INFO ROOT URL ******************************************/
	public static final String SERVLET_ROOT_URL = "http://news-server.example/NewsRecommender/"; 	// root url for all info requests
	public static final String FILE_EXTRACTION_RULES_PREFIX = "ExtractionRules";
	public static final String FILE_EXTRACTION_RULES_EXTENSION = ".xml";
	/**
	 * Endpoint names are appended to SERVLET_ROOT_URL; those ending in '?' take query parameters
	 * directly after them, while PostComment and PostUsertitle end without one.
	 */
	public static final String SERVLET_GET_COMMENTS = "GetComments?";
	public static final String SERVLET_POST_COMMENT= "PostComment";
	public static final String SERVLET_RATE_COMMENT = "RateComment?";
	public static final String SERVLET_RATE_USERTITLE = "RateUsertitle?";
	public static final String SERVLET_GET_SOCIAL_DATA = "GetSocialData?";
	public static final String SERVLET_GET_RECOMMENDATION = "GetRecommendation?";

	public static final String SERVLET_GET_TAG_RECOMMENDATION= "GetTagRecommendations?";
	
	public static final String SERVLET_FETCH_EXTR_RULES = "FetchExtrRules?";
	public static final String SERVLET_GET_HISTORY = "GetHistory?";
	public static final String SERVLET_GET_USERNAME= "GetUsername?";
	public static final String SERVLET_UPDATE_USERNAME = "UpdateUsername?";
	public static final String SERVLET_GET_SUMMARIES = "GetSummaries?";
	public static final String SERVLET_POST_USERTITLE = "PostUsertitle";
	
	/**
	 * The two string values that distinguish the history modes, used alongside
	 * SERVLET_GET_HISTORY.
	 */
	public static final String HISTORY_OVERVIEW = "overview";
	public static final String HISTORY_DETAIL = "singleSwipe";
	
/*************** Extraction rule and newsfeed reader constants ***************/
	public static final int INIT_TICK = 10;			// Initial ticker step
	public static final int SHORTDESC_LENGTH = 240;	// Length of story short description
	/**
	 * DeserializeSavedStoryTask requests this many stories from the server when the database
	 * yields none. It also passes STORY_PRELOAD minus the number of stored stories to each
	 * GetSocialData task, which is 1 for three stored stories and negative when more than four are
	 * stored.
	 */
	public static final int STORY_PRELOAD = 4; 		// Minimal number of stories loaded when application is started
	public static final int STORIES_FILE_TIMEOUT = 10000;  // Timeout for loading story data file

	public static final int MAX_STORIES_STORED = 7;
	public static final int NUMBER_BUFFERED_STORIES = 3;
	public static final int NUMBER_TAGGED_STORIES_LOAD = 3;
	
	public static final String XML_FILE_HEADER= "<?xml version=\"1.0\" ?>";	// XML declaration header

	public static final int MAX_COMMENT_SIZE = 150;
	public static final int MAX_USERTITLE_SIZE = 100;
	
	// Constants used to identify attributes in the extraction rules
	public static final String ATTR_URL = "url";
	public static final String ATTR_SRC = "src";
	public static final String ATTR_HREF = "href";
	public static final String ATTR_CONTENTID = "contentID";
	public static final String ATTR_TRUE = "true";
	public static final String ATTR_FALSE = "false";
	public static final String ATTR_NOCONTAINER = "noContainer";
	public static final String ATTR_EXTR_JQUERY = "extrJQuery";
	public static final String ATTR_EXTR_VERSION = "extrVersion";
	public static final String ATTR_EXTR_ATTR = "extrAttr";
	/**
	 * ATTR_DATE uses the same text, pubDate, as TABLE_FIELD_PUBDATE.
	 */
	public static final String ATTR_DATE  = "pubDate";
	public static final String ATTR_ISMOVIETHUMB  = "isMovieThumb";

	// Node names in the extraction rules
	public static final String NODE_CUSTOM_CDATA = "customCDATA";
	public static final String NODE_CUSTOM_TEXT  = "customText";
	public static final String NODE_DIV = "div";
	public static final String NODE_TXT = "txt";
	public static final String NODE_LAST  = "last";
	public static final String NODE_FIRST = "first";
	public static final String NODE_STRIP = "strip";
	public static final String NODE_AUTHOR = "author";
	public static final String NODE_SHORT_DESC = "shortDesc";
	public static final String NODE_REMOVE = "remove";  
	public static final String NODE_REMOVE_SELF = "removeSelf";  
	public static final String NODE_STRIP_SELF = "stripSelf";  
	public static final String NODE_SUBTITLE = "subtitle";  
	public static final String NODE_TITLE  = "title";  
	public static final String NODE_VARIABLE = "variable";  
	public static final String NODE_CHILDREN = "children";  
	
	public static final String NODE_ITERATE = "iterate";  
	public static final String NODE_SELECT = "select";  
	public static final String NODE_IF_ATTR = "ifAttr";  
	public static final String NODE_EXTR_TEXT = "extrText";  
	public static final String NODE_EXTR_HTML = "extrHtml";
	public static final String NODE_EXTR_ATTR = "extrAttr";
	public static final String NODE_IMG  = "img";
	public static final String NODE_THUMBNAIL  = "thumb";
	public static final String NODE_IF_NODE_NAME = "ifNodeName";			// conditional construct if (x vs. <node_name>)
	public static final String NODE_IF_CONTAINS = "ifContains";  // conditional search for an occurrence anywhere within the entire tree with certain node-name
	public static final String NODE_IF_STR_CONTAINS = "ifStrContains";  // conditional string search if string contains a given substring
	public static final String NODE_ELSE  = "else";
	public static final String NODE_NOT  = "not";  // Uses the previous if/else results and negates it.
	public static final String NODE_FIND = "find";
	public static final String NODE_LOADURL = "loadURL";
	public static final String NODE_DATE = "date";
	
	public static final String NODE_MOD_STR_CUT  = "cut";

	
	/**
	 * DATABASE_NAME and DATABASE_VERSION identify the local database file and its schema version;
	 * the three create statements below build its tables.
	 */
	public static final String DATABASE_NAME= "newzap.db";
	public static final int DATABASE_VERSION = 2;
	public static final String TABLE_NEWSSTORIES= "newsstories";
	public static final String TABLE_FIELD_TITLE= "title";
	public static final String TABLE_FIELD_TEXT= "text";
	public static final String TABLE_FIELD_PUBDATE= "pubDate";
	public static final String  TABLE_FIELD_ARTICLEID= "articleID";
	public static final String TABLE_FIELD_IMGSRC= "imgsrc";
	public static final String TABLE_FIELD_PROVIDER= "provider";
	public static final String TABLE_FIELD_AUTHOR= "author";
	public static final String TABLE_FIELD_RATING= "rating";
	public static final String TABLE_FIELD_USERPROPOSEDHEADLINE= "userproposedheadline";

	/**
	 * Comment rows carry the articleID of their story in a plain integer column, and no foreign
	 * key is declared between the tables.
	 */
	public static final String TABLE_COMMENTS= "comments";
	public static final String  TABLE_FIELD_COMMENTID= "commentID";
	public static final String TABLE_FIELD_NUMBERRATINGS= "numberratings";
	public static final String TABLE_FIELD_POSITION= "position";
	public static final String TABLE_FIELD_FROMTHISUSER= "fromthisuser";
	public static final String TABLE_FIELD_RATEABLE= "rateable";
	public static final String TABLE_FIELD_USERNAME = "username";
	public static final String TABLE_FIELD_DATE = "date";
	
	public static final String TABLE_USERTITLES= "usertitles";
	public static final String  TABLE_FIELD_USERTITLEID= "usertitleID";
	
	/**
	 * Every column except _ID is not null, so each insert must supply every field; _ID comes from
	 * BaseColumns and autoincrements, separate from the server's articleID.
	 */
	public static final String DATABASE_CREATE = "create table " + TABLE_NEWSSTORIES + " ("
			+ BaseColumns._ID + " integer primary key autoincrement,"
			+ TABLE_FIELD_ARTICLEID + " integer not null, "
			+ TABLE_FIELD_TITLE + " text not null, "
			+ TABLE_FIELD_TEXT + " text not null, "
			+ TABLE_FIELD_IMGSRC + " text not null, "
			+ TABLE_FIELD_PROVIDER + " text not null, "
			+ TABLE_FIELD_PUBDATE + " text not null, "
			+ TABLE_FIELD_AUTHOR + " text not null, "
			+ TABLE_FIELD_RATING + " integer not null, "
			+ TABLE_FIELD_USERPROPOSEDHEADLINE + " text not null);";

	/**
	 * The comments and usertitles tables share the rating, numberratings, fromthisuser, rateable,
	 * username and date columns, and only comments adds position; fromthisuser and rateable are
	 * stored as text, not integers.
	 */
	public static final String DATABASE_CREATE_2 = "create table " + TABLE_COMMENTS + " ("
			+ BaseColumns._ID + " integer primary key autoincrement, "
			+ TABLE_FIELD_COMMENTID + " integer not null, "
			+ TABLE_FIELD_TEXT + " text not null, "
			+ TABLE_FIELD_RATING + " integer not null,"
			+ TABLE_FIELD_NUMBERRATINGS+ " integer not null,"
			+ TABLE_FIELD_POSITION + " integer not null,"
			+ TABLE_FIELD_FROMTHISUSER + " text not null,"
			+ TABLE_FIELD_RATEABLE + " text not null,"
			+ TABLE_FIELD_USERNAME + " text not null,"
			+ TABLE_FIELD_DATE + " text not null,"
			+ TABLE_FIELD_ARTICLEID + " integer not null);";
	
	public static final String DATABASE_CREATE_3 = "create table " + TABLE_USERTITLES + " ("
			+ BaseColumns._ID + " integer primary key autoincrement, "
			+ TABLE_FIELD_USERTITLEID + " integer not null, "
			+ TABLE_FIELD_TEXT + " text not null, "
			+ TABLE_FIELD_RATING + " integer not null,"
			+ TABLE_FIELD_NUMBERRATINGS+ " integer not null,"
			+ TABLE_FIELD_FROMTHISUSER + " text not null,"
			+ TABLE_FIELD_RATEABLE + " text not null,"
			+ TABLE_FIELD_USERNAME + " text not null,"
			+ TABLE_FIELD_DATE + " text not null,"
			+ TABLE_FIELD_ARTICLEID + " integer not null);";
	
	/**
	 * Not final, so logging and layout debugging can be switched at runtime; LOG_NOLOG keeps
	 * logging off by default.
	 */
	public static int LOG_LEVEL = LOG_NOLOG;		// Logging off
	public static boolean DEBUG_LAYOUT = false;


	
/*************** Preferences and UI customization constants ***************/

	public static final String STYLE_PARAGRAPH		= "whatsNew_paragraph";
	public static final String STYLE_AUTHOR 		= "whatsNew_author";
	public static final String STYLE_TITLE			= "whatsNew_title";
	public static final String STYLE_SUBTITLE		= "whatsNew_subtitle";
	public static final String STYLE_SMALLTEXT      = "whatsNew_smalltext";
	public static final String PREF_FILE_NAME = "PrefFile";
	
	
	public final static int SWIPER_FORWARD_STORIES = 7;			// Number of stories that are scrolled through automatically
	public final static int SWIPER_BACK_STORIES = 4;				// Number of stories that are scrolled through automatically
	public final static int SWIPER_WIDTH_DECREASE = 40;			// Default reduction of swiper frame width
	public final static int OPTIONS_TIMEOUT = 5000;				// Timespan during which options buttons inside story view are displayed
	public static final int CONNECTION_TIMEOUT = 20000; // ms for connection timeout for URL fetching
	public static final int READ_TIMEOUT = 20000; // ms for fetching the story URL
	
	public static final double SWIPE_X_MIN = 20;    // Swipe detection parameters
	public static final double SWIPE_Y_MAX = 15;
	public static final int SWIPE_MAX_OFF_PATH = 300;    
	public static final int SWIPE_THRESHOLD_VELOCITY = 150;
	public static final int SWIPE_MIN_DISTANCE = 120;
	
	public static final String FILE_EXTRACTION_RULES = "FetchExtrRules";

	public static final int EXTR_RULES_TIMEOUT = 4500;
	public static final String BUSY_INDICATOR_NAME = "ajax-loaderBig.gif";
	public static final int AVERAGE_TOUCH_TIME = 50;
	

	/**
	 * Both are fractions between 0 and 1, the range that HSV saturation and value take.
	 */
	public static final double HSV_COLOR_SATURATION = 1.0;
	public static final double HSV_COLOR_VALUE = 0.8;
	/**
	 * CommentPositionTask.computeColor clamps ratings to plus or minus this value before scaling,
	 * so ratings beyond 5 in either direction share the extreme color.
	 */
	public static final int COLORED_RATING_RANGE = 5;
	
	public static final int OPTIONS_PANEL_HEIGHT = 50;

	/**
	 * Evaluates to 2400: (0.8 + 0.8) * 1500 is computed in double and truncated by the int cast.
	 */
	public static final int RECOMMENDATION_RATING_CUTOFF = (int) ((0.8 + 0.8) * 1500);

	public static final String FILE_STORIES = "FetchStoryXML";

	/**
	 * Two constants share this line: WINDOW_MIN_HEIGHT_SWIPE_COMMAND of 400 and
	 * IFRAME_DEFAULT_HEIGHT of 20.
	 */
	public static final int WINDOW_MIN_HEIGHT_SWIPE_COMMAND = 400;     public static final int IFRAME_DEFAULT_HEIGHT = 20;            // IFrame height (in case of no local cached iframes)
	public static final int MAX_URLLOAD_TIMEOUT = 3000;				// Timeout for loading webpages into webview
	
	public static final int MAX_STORY_TIMEOUT = 6500;				// Time for waiting for one or a number of story to be loaded before displayed
	
}
