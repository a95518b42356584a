/*
 * Holds one community-submitted title for a news item and lets Android pass it between components
 * inside a Parcel. The public constructor turns the two flag strings into booleans. The private
 * parcel constructor, reached through CREATOR, must read the fields in exactly the order that
 * writeToParcel writes them, with each boolean stored as one byte.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.Parcel;
import android.os.Parcelable;

//This class models a title submitted by the community
//for a news item.
public class Usertitle implements Parcelable{

	public int usertitleID;
	public String usertitletext;
	public int rating;
	public int numberratings;
	public boolean fromthisuser;
	public boolean rateable;
	public String username;
	public String date;
	
	public Usertitle(int usertitleID, String usertitletext, int rating, int numberratings, String fromthisuser, String rateable, String username, String date){
		this.usertitleID = usertitleID;
		this.usertitletext = usertitletext;
		this.rating = rating;
		this.numberratings = numberratings;
		// Only the exact string "true" gives true; "True" or "1" give false.
		if (rateable.compareTo("true") == 0){
			this.rateable = true;
		}else{
			this.rateable = false;
		}
		if (fromthisuser.compareTo("true") == 0){
			this.fromthisuser = true;
		}else{
			this.fromthisuser = false;
		}
		this.username = username;
		this.date = date;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	//Reconstruct an object from a parcel
	private Usertitle(Parcel in){
		usertitleID = in.readInt();
		usertitletext = in.readString();
		rating = in.readInt();
		numberratings = in.readInt();
		// A byte of 1 reads as true and any other value as false, which matches the 1 and 0 that
		// writeToParcel writes.
		fromthisuser = in.readByte() == 1;		
		rateable = in.readByte() == 1;
		username = in.readString();
		date = in.readString();
	}

	//Write to parcel
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(usertitleID);
		out.writeString(usertitletext);
		out.writeInt(rating);
		out.writeInt(numberratings);
		// This byte and the next must stay in the same order as the reads in the parcel
		// constructor, or the two flags swap.
		if (fromthisuser){ 
			out.writeByte((byte) 1); 
		}else{
			out.writeByte((byte) 0); 
		}
		if (rateable){ 
			out.writeByte((byte) 1); 
		}else{
			out.writeByte((byte) 0); 
		}
		out.writeString(username);
		out.writeString(date);
	}
	
	// This field is needed for Android to be able to create new objects, individually or as arrays.
	public static final Parcelable.Creator<Usertitle> CREATOR = new Parcelable.Creator<Usertitle>() {
		public Usertitle createFromParcel(Parcel in) {
			// Delegates to the private constructor, which reads fields in the order they were
			// written.
			return new Usertitle(in);
		}
		public Usertitle[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new Usertitle[size];
		}
	};

}
