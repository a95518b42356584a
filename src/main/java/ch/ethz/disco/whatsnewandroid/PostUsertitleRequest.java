/*
 * Carries the article ID, headline text and device identifier that PostUsertitle posts for one
 * proposed headline.
 */
package ch.ethz.disco.whatsnewandroid;

public class PostUsertitleRequest {
	public int articleID;
	public String text;
	public String deviceID;

	public PostUsertitleRequest(int articleID, String text, String deviceID){
		this.articleID = articleID;
		this.text = text;
		this.deviceID = deviceID;

	}
}
