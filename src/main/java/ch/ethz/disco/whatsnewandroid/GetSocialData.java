/*
 * Fetches the comments and user-proposed headlines for one story already held in
 * model.newscontentlist and merges them into that entry. The constructor records the story's
 * articleID and list index; doInBackground requests the social data over HTTP, parses the XML
 * reply and returns a Recommendation that carries only the social lists. onPostExecute, on the UI
 * thread, may first start a GetRecommendation fetch for more stories, then replaces the stored
 * lists unless the fetched ones are shorter and asks the model to redisplay that entry.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * GetSocialData is called to retrieve the latest social data for a story (headlines from users, recent comments) from the server.
 */
public class GetSocialData extends AsyncTask<Void, Void, Recommendation> {

	AppModel model;
	BaseActivity app;
	String phoneIDNr;
	int articleID; // stores the articleID of the story
	int index; // stores the index of the story in newscontentlist; the social data is added to the story at this index
	/**
	 * When positive, onPostExecute starts a GetRecommendation fetch for this many stories; zero or
	 * negative skips that fetch.
	 */
	int loadnumberstories;
	
	/**
	 * The articleID is read from model.newscontentlist at construction, so an entry must already
	 * exist at index or get throws. onPostExecute later writes back to the same index.
	 */
	public GetSocialData(AppModel model, BaseActivity app, String phoneIDNr, int index, int loadnumberstories) {
		super();
		this.model = model;
		this.app = app;
		this.phoneIDNr = phoneIDNr;
		this.articleID = model.newscontentlist.get(index).newsstory.articleID;
		this.index = index;
		this.loadnumberstories = loadnumberstories;
	}

	/**
	 * Parses the server's "EEE, dd MMM yyyy HH:mm:ss z" form with the UK locale and reformats it
	 * with the full month name in the device's default locale. Empty input and unparseable input
	 * both give an empty string.
	 */
	public static String processDate(String date) {
		String s;
		try {
			if (date.compareTo("") != 0) {
				SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.UK);
				SimpleDateFormat screenFormat = new SimpleDateFormat("MMMMM dd yyyy, HH:mm");
				Date dat = dateFormatter.parse(date);
				s = screenFormat.format(dat);
			} else s = ""; 
		} catch (ParseException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}
	
	/**
	 * Starts a new GetRecommendation stored in model.recommendationFetcher for n stories.
	 * startTime and oldstartTime get the same current time and viewStory is set before the task
	 * runs. It is called from onPostExecute, which suits AsyncTask's rule that execute runs on the
	 * UI thread.
	 */
	public void fetchstories(int n) {
		model.recommendationFetcher = new GetRecommendation(app, model);
		RecommendationRequest reqrec = new RecommendationRequest(model.deviceid, -1, true, n, model.ratingmethod, 0, 0, 0);
		model.startTime = System.currentTimeMillis();
		model.oldstartTime = model.startTime;
		model.viewStory = true;
		model.recommendationFetcher.execute(reqrec);
	}
	
	/**
	 * Runs on a worker thread and touches only this task's fields and app. The model list is read
	 * in the constructor and written in onPostExecute.
	 */
	@Override
	protected Recommendation doInBackground(Void... urls) {
		try {

			URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_GET_SOCIAL_DATA + "phoneIDNr=" + phoneIDNr + "&articleID=" + Integer.toString(articleID));
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
			urlconn.setReadTimeout(Constants.READ_TIMEOUT);
			// Stays null unless a story with the matching articleID is found, and the method then
			// returns null.
			Recommendation recommendation = null;
			InputStream instr = urlconn.getInputStream();
			
			// get social data
			DocumentBuilder docbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			NodeList nodes = docbuilder.parse(instr).getDocumentElement().getChildNodes();
			// Declared outside the loop, so a story without an articleID attribute keeps the value
			// read from the previous story.
			String articleIDstr = "-1";
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (node.getNodeName().compareTo("story") == 0) { // check that this is the story-element
						NamedNodeMap nnm = node.getAttributes();
						for (int j = 0; j < nnm.getLength(); j++) {
							Node attribnode = nnm.item(j);
							if (attribnode.getNodeName().compareTo("articleID") == 0)
								articleIDstr = attribnode.getNodeValue();
						}
						if (articleIDstr.compareTo("-1") != 0) {
							// Only the story whose articleID equals the one captured in the
							// constructor is parsed. The first match returns at once, and later
							// stories are never examined.
							if (articleIDstr.compareTo(Integer.toString(articleID)) == 0) {
								String commentIDstr = "-1";
								String usertitleIDstr = "-1";
								String fromthisuserstr = "false";
								String textstr = "";
								String positionstr = "0";
								String ratingstr = "0";
								String numberratingsstr = "0";
								String rateablestr = "true";
								String username = "";
								String date = "";
								ArrayList<Comment> comments = new ArrayList<Comment>(); 
								ArrayList<Usertitle> usertitles = new ArrayList<Usertitle>();
								boolean userproposedheadline = false;
								NodeList storychildnodes = node.getChildNodes();
								for (int k = 0; k < storychildnodes.getLength(); k++) {
									Node storychildnode = storychildnodes.item(k);
									if (storychildnode.getNodeType() == Node.ELEMENT_NODE) {
										if (storychildnode.getNodeName().compareTo("Comments") == 0) {
											NodeList commentnodes = storychildnode.getChildNodes();
											for (int l = 0; l < commentnodes.getLength(); l++) {
												Node commentnode = commentnodes.item(l);
												if (commentnode.getNodeType() == Node.ELEMENT_NODE) {
													if (commentnode.getNodeName().compareTo("comment") == 0) {
														NamedNodeMap nnmcomment = commentnode.getAttributes();
														commentIDstr = "-1"; fromthisuserstr = "false"; textstr = ""; positionstr = "0"; ratingstr = "0"; // each comment starts from the defaults
														numberratingsstr = "0"; rateablestr = "true"; username = ""; date = "";
														for (int j = 0; j < nnmcomment.getLength(); j++) {
															Node attribnode = nnmcomment.item(j);

															if (attribnode.getNodeName().compareTo("commentID") == 0)
																commentIDstr = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("fromthisuser") == 0)
																fromthisuserstr = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("text") == 0)
																textstr = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("position") == 0)
																positionstr = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("rating") == 0)
																ratingstr = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("numberratings") == 0)
																numberratingsstr = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("rateable") == 0)
																rateablestr = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("username") == 0)
																username = attribnode.getNodeValue();
															else if (attribnode.getNodeName().compareTo("date") == 0)
																date = processDate(attribnode.getNodeValue());
														}
														// parseInt is applied to the ID, rating,
														// numberratings and position strings. A non-numeric
														// value throws NumberFormatException, which reaches
														// the generic catch below, so the whole task returns
														// null and onPostExecute changes nothing.
														comments.add(new Comment(Integer.parseInt(commentIDstr), textstr, Integer.parseInt(ratingstr), Integer.parseInt(numberratingsstr), Integer.parseInt(positionstr), fromthisuserstr, rateablestr, username, date));
													}
												}
											}
										} else if (storychildnode.getNodeType() == Node.ELEMENT_NODE) {
											if (storychildnode.getNodeName().compareTo("Usertitles") == 0) {
												NodeList usertitlenodes = storychildnode.getChildNodes();
												// Reset per Usertitles block. It becomes true if any
												// usertitle has fromthisuser exactly "true", so
												// "TRUE" or "1" would not count.
												userproposedheadline = false;
												for (int l = 0; l < usertitlenodes.getLength(); l++) {
													Node usertitlenode = usertitlenodes.item(l);
													if (usertitlenode.getNodeType() == Node.ELEMENT_NODE) {
														if (usertitlenode.getNodeName().compareTo("usertitle") == 0) {
															NamedNodeMap nnmusertitle = usertitlenode.getAttributes();
															usertitleIDstr = "-1"; fromthisuserstr = "false"; textstr = ""; ratingstr = "0"; // each usertitle starts from the defaults
															numberratingsstr = "0"; rateablestr = "true"; username = ""; date = "";
															for (int j = 0; j < nnmusertitle.getLength(); j++) {
																Node attribnode = nnmusertitle.item(j);

																if (attribnode.getNodeName().compareTo("usertitleID") == 0)
																	usertitleIDstr = attribnode.getNodeValue();
																else if (attribnode.getNodeName().compareTo("fromthisuser") == 0)
																	fromthisuserstr = attribnode.getNodeValue();
																else if (attribnode.getNodeName().compareTo("text") == 0)
																	textstr = attribnode.getNodeValue();
																else if (attribnode.getNodeName().compareTo("rating") == 0)
																	ratingstr = attribnode.getNodeValue();
																else if (attribnode.getNodeName().compareTo("numberratings") == 0)
																	numberratingsstr = attribnode.getNodeValue();
																else if (attribnode.getNodeName().compareTo("rateable") == 0)
																	rateablestr = attribnode.getNodeValue();
																else if (attribnode.getNodeName().compareTo("username") == 0)
																	username = attribnode.getNodeValue();
																else if (attribnode.getNodeName().compareTo("date") == 0)
																	date = processDate(attribnode.getNodeValue());
															}
															if (fromthisuserstr.compareTo("true") == 0)
																userproposedheadline = true;
															usertitles.add(new Usertitle(Integer.parseInt(usertitleIDstr), textstr, Integer.parseInt(ratingstr), Integer.parseInt(numberratingsstr), fromthisuserstr, rateablestr, username, date));
														}
													}
												}
											}
										}
									}
								}								
								// src, contentID, extrVersion and pubDate are empty and algorithm
								// is 0. Only usertitles, comments and userproposedheadline are
								// read by onPostExecute.
								recommendation =new Recommendation("", "", "", articleIDstr, "", app, usertitles, comments, userproposedheadline, 0);
								return recommendation;
							}
						}

					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Catches every other exception, such as NumberFormatException from parseInt or
			// NullPointerException; it is only logged, and the task yields null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Recommendation res) {
		// The story fetch starts whether or not social data arrived, and before the merge below.
		if (loadnumberstories > 0) fetchstories(loadnumberstories);
		if (res != null) {
			ArrayList<Comment> newcomments = res.comments;
			ArrayList<Usertitle> newusertitles = res.usertitles;
			boolean gotupdated = false;
			// update social data unless the fetched lists are shorter than the stored ones
	    	if (newcomments != null) {
	    		// A fetched list replaces the stored one only when it is at least as long. For
	    		// example, with 3 stored comments, a fetch of 2 is dropped, while a fetch of 3 or
	    		// 5 replaces them, so equal counts still bring updated text or ratings.
	    		if (newcomments.size() >= model.newscontentlist.get(index).comments.size()) {
	    			model.newscontentlist.get(index).comments = newcomments;
	    			gotupdated = true;
	    		}
			}
	    	if (newusertitles != null) {
	    		if (newusertitles.size() >= model.newscontentlist.get(index).usertitles.size()) {
	    			model.newscontentlist.get(index).usertitles = newusertitles; 
	    			gotupdated = true;
	    		}
			}
			// The model is asked to refresh the entry only if at least one of the two lists was
			// replaced.
			if (gotupdated) {
				model.setNewsContent(index, false);
			}
		}
	}
}
