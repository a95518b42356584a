/*
 * Holds one article's metadata, text and decoded image, and writes everything except the Bitmap to
 * a Parcel. The fields are package-private, so classes in this package read them directly.
 */
package ch.ethz.disco.whatsnewandroid;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class NewsStory implements Parcelable {
	
	int articleID;
	String title;
	String text;
	/**
	 * The image is not parcelled; a NewsStory rebuilt from a Parcel has a null image and keeps
	 * only imgsrc.
	 */
	Bitmap image;
	String imgsrc;
	String provider;
	String pubDate;
	String author;
	int algorithm;
	
	public NewsStory(String title, String text, Bitmap image, int articleID, String imgsrc, String provider, String pubDate, String author, int algorithm){
		this.title = title;
		this.text = text;
		this.image = image;
		this.articleID = articleID;
		this.imgsrc = imgsrc;
		this.provider = provider;
		this.pubDate = pubDate;
		this.author = author;
		this.algorithm = algorithm;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<NewsStory> CREATOR
    = new Parcelable.Creator<NewsStory>() {
        public NewsStory createFromParcel(Parcel in) {
            return new NewsStory(in);
        }

        public NewsStory[] newArray(int size) {
            return new NewsStory[size];
        }
    };
   

    /**
     * Reads in the same order that writeToParcel writes: title, text, articleID, imgsrc, provider,
     * pubDate, author, algorithm. Changing one side without the other misreads every later field.
     */
    private NewsStory(Parcel in) {
        title = in.readString();   
        text = in.readString();
        articleID = in.readInt();
        imgsrc = in.readString();
        provider = in.readString();
        pubDate = in.readString();
        author = in.readString();
        algorithm = in.readInt();
        image = null;
    }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(text);
        out.writeInt(articleID);
        out.writeString(imgsrc);
        out.writeString(provider);
        out.writeString(pubDate);
        out.writeString(author);
        out.writeInt(algorithm);
	}

}
