/*
 * Groups an article with its comments and user titles, two rating counters and a flag, and writes
 * the whole set to a Parcel and rebuilds it from one. The private Parcel constructor must read
 * values in exactly the order that writeToParcel writes them.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewsContent implements Parcelable {

	public NewsStory newsstory;
	public ArrayList<Comment> comments;
	public ArrayList<Usertitle> usertitles;
	public int rating;
	public int rating2;
	public boolean userproposedheadline;
	
	public NewsContent(NewsStory newsstory,ArrayList<Comment> comments,ArrayList<Usertitle> usertitles,boolean userproposedheadline){
		this.newsstory = newsstory;
		this.comments = comments;
		this.usertitles = usertitles;
		// A freshly built item starts with both ratings at 0; only the Parcel path carries other
		// values.
		this.rating = 0;
		this.rating2 = 0;
		this.userproposedheadline = userproposedheadline;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<NewsContent> CREATOR
    = new Parcelable.Creator<NewsContent>() {
        public NewsContent createFromParcel(Parcel in) {
            return new NewsContent(in);
        }

        public NewsContent[] newArray(int size) {
            return new NewsContent[size];
        }
    };
   

    private NewsContent(Parcel in) {
    	// readValue uses the type tag that writeValue stored, so the story is rebuilt through
    	// NewsStory.CREATOR and arrives without its bitmap.
    	newsstory = (NewsStory) in.readValue(NewsStory.class.getClassLoader());
    	comments = new ArrayList<Comment>();
		in.readList(comments, Comment.class.getClassLoader());
    	usertitles = new ArrayList<Usertitle>();
		in.readList(usertitles, Usertitle.class.getClassLoader());
        rating = in.readInt(); 
        rating2 = in.readInt();   
        // The boolean travels as a byte: 1 for true, 0 for false.
        userproposedheadline = in.readByte() == 1;
        
    }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(newsstory);
		out.writeList(comments);
		out.writeList(usertitles);
		out.writeInt(rating);
		out.writeInt(rating2);
		out.writeByte((byte) (userproposedheadline ? 1 : 0));
	}
	
}
