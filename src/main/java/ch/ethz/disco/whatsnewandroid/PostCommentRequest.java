/*
 * Carries the values that PostComment sends for one new comment: the target article, the text, the
 * position, and the device identifier sent as phoneIDNr.
 */
package ch.ethz.disco.whatsnewandroid;

public class PostCommentRequest {
	public int articleID;
	public String text;
	public int position;
	public String deviceID;

	public PostCommentRequest(int articleID, String text, int position, String deviceID){
		this.articleID = articleID;
		this.text = text;
		this.position = position;
		this.deviceID = deviceID;

	}
}
