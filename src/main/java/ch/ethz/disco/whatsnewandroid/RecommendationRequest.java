/*
 * Bundles the parameters of one recommendation request: the device and article ids, whether a
 * response is wanted, a count, a rating method with two rating values, and an algorithm number.
 * The constructor only copies its arguments into the public fields.
 */
package ch.ethz.disco.whatsnewandroid;

public class RecommendationRequest {
	public int articleID;
	public boolean getRecommendationResponse;
	public String deviceid;
	public int number;
	public int ratingmethod;
	public int rating;
	public int rating2;
	public int algorithm;

	public RecommendationRequest(String deviceid, int articleID, boolean getrecommendationresponse, int number, int ratingmethod, int rating,int rating2, int algorithm) {
		super();
		this.deviceid = deviceid;
		this.articleID = articleID;
		this.getRecommendationResponse = getrecommendationresponse;
		this.number = number;
		this.rating = rating;
		this.rating2 = rating2;
		this.ratingmethod = ratingmethod;
		this.algorithm = algorithm;
	}
}
