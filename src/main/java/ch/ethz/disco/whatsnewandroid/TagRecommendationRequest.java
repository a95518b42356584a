/*
 * Plain holder for the values of one tag-recommendation web request; the constructor copies each
 * argument into the public field of the same name, without checks.
 */
package ch.ethz.disco.whatsnewandroid;

//This class models a web request for a tag recommendation
public class TagRecommendationRequest {
	public String deviceid;
	public int articleID;
	public boolean getRecommendationResponse;
	public int number;
	public int rating;
	public int rating2;
	public int ratingmethod;
	public boolean randomselected;
	public int algorithm;

	/**
	 * The arguments are not in field order: ratingmethod comes before rating and rating2, so
	 * callers must pass them in this order.
	 */
	public TagRecommendationRequest(String deviceid, int articleID, boolean getRecommendationResponse, int number, int ratingmethod, int rating, int rating2, boolean randomselected, int algorithm) {
		this.deviceid = deviceid;
		this.articleID = articleID;
		this.getRecommendationResponse = getRecommendationResponse;
		this.number = number;
		this.rating = rating;
		this.rating2 = rating2;
		this.ratingmethod = ratingmethod;
		this.randomselected = randomselected;
		this.algorithm = algorithm;
	}

}
