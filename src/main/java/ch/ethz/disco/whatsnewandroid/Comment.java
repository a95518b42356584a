/*
 * Holds one comment on an article, either anchored to a character span of the body text or
 * unanchored, and carries it between components as a Parcelable. The two public constructors turn
 * "true" strings into booleans. The private Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so both must change together.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable{ //comment class is a model class
	public int commentID; //comment ID
	public String text; //of comment
	public int rating; //rating of comment
	public int numberratings; //number of rating
	public int position; //position in comment list
	public int startposition; //at which letter the comment starts
	public int endposition; //at which letter the comment ends
	public boolean fromthisuser; //from this user?
	public boolean rateable; //rateable?
	public float color; //hue of the comment highlight
	public boolean isTop; //is top comment
	public String username; //username of poster
	public String date; //date of posting
	
	public Comment(int commentID, String text, int rating, int numberratings, int position, int startposition, int endposition, String fromthisuser, String rateable, boolean isTop, String username, String date){ //constructor
		this.commentID = commentID;
		this.text = text;
		this.rating = rating;
		this.numberratings = numberratings;
		this.position = position;
		this.startposition = startposition;
		this.endposition = endposition;
		// Only the exact string "true" sets the flag; any other value, such as "True", gives
		// false, and a null argument throws a NullPointerException.
		if(fromthisuser.compareTo("true") == 0)
			this.fromthisuser = true;
		else this.fromthisuser = false;
		if(rateable.compareTo("true") == 0)
			this.rateable = true;
		else this.rateable = false;
		// Every new comment starts with hue 60; code that recomputes the colour from the rating
		// later replaces it.
		color = 60;
		this.isTop = isTop;
		this.date = date;
		this.username = username;
	}
	
	public Comment(int commentID, String text, int rating, int numberratings, int position, String fromthisuser, String rateable, String username, String date){ //constructor for a comment without a position in the text
		this.commentID = commentID;
		this.text = text;
		this.rating = rating;
		this.numberratings = numberratings;
		this.position = position;
		if(fromthisuser.compareTo("true") == 0)
			this.fromthisuser = true;
		else this.fromthisuser = false;
		if(rateable.compareTo("true") == 0)
			this.rateable = true;
		else this.rateable = false;
		// -1 marks a comment with no span in the text, and ArticleFragment skips highlighting when
		// either end is -1; for anchored comments endposition is inclusive, so the span runs from
		// startposition through endposition.
		startposition = -1;
		endposition = -1;
		color = 60;
		// Unanchored comments always count as top comments.
		isTop = true;
		this.username = username;
		this.date = date;
	}
	
	
	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no content flags are set.
		return 0;
	}
	
    public static final Parcelable.Creator<Comment> CREATOR
    = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }
        
        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
	
    private Comment(Parcel in) {
    	commentID = in.readInt();
		text = in.readString();
		rating = in.readInt();
		numberratings = in.readInt();
		position = in.readInt();
		startposition = in.readInt();
		endposition = in.readInt();
	    // Booleans travel as single bytes, 1 for true and 0 for false, and must be read back in
	    // the same order they were written.
	    fromthisuser = in.readByte() == 1;
	    rateable = in.readByte() == 1;
		isTop = in.readByte() == 1;
		color = in.readFloat();
		username = in.readString();
		date = in.readString();
		
    }
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
	    out.writeInt(commentID);
	    out.writeString(text);
	    out.writeInt(rating);
	    out.writeInt(numberratings);
	    out.writeInt(position);
	    out.writeInt(startposition);
	    out.writeInt(endposition);
	    out.writeByte((byte) (fromthisuser ? 1 : 0));
	    out.writeByte((byte) (rateable ? 1 : 0));
	    out.writeByte((byte) (isTop ? 1 : 0));
	    out.writeFloat(color);
	    out.writeString(username);
	    out.writeString(date);
	}
}
