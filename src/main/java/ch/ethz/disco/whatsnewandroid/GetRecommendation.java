package ch.ethz.disco.whatsnewandroid;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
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
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * GetRecommendation fetches news articles from the server. The recommendation algorithm used on the server is sent along with this request. 
 * This class runs in a background thread, allowing the app to continue while the fetching operation is executed. Once completed, the onPostExecute method
 * is called, which hands the fetched articles to the model for display.
 */
public class GetRecommendation extends AsyncTask<RecommendationRequest, Void, ArrayList<Recommendation>> {

	//Instance variables. The Activity instance 'app' is used for file access and is passed to each Recommendation. 'model' is a handle to the model class shared between the 
	//GUI and app classes. 'rulesetfilepath' contains the filepath/name where the article's ruleset gets stored.
	
	String rulesetfilepath;
	Activity app;
	AppModel model;

	/**Constructor*/
	public GetRecommendation(Activity app, AppModel model) {
		super();
		this.app = app;
		this.model = model;
	}

	/**
	 * processDate converts the string containing the date and time of an article's publication into a string that can be read by the user
	 * @param date
	 * @return a user readable date formatted string
	 */
	public static String processDate(String date) {
		String s;
		try {
			if (date.compareTo("") != 0) {
				SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.UK);
				SimpleDateFormat screenFormat = new SimpleDateFormat("MMMMM dd yyyy, HH:mm");
				Date dat = dateFormatter.parse(date);
				s = screenFormat.format(dat);
			} else {
				s = ""; 
			}
		} catch (ParseException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}
	
	/**
	 * InputStreamToString reads data from an InputStream and returns a string with the contents
	 * @param is
	 * @return string containing data from InputStream, or an empty string if the stream is empty
	 */
	public String InputStreamToString(InputStream is) {
		String s = "";
		try {
			s = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
			// empty stream: keep the empty string
		}
		return s;
	}

	/**
	 * doInBackground is executed before onPostExecute and contains the code that fetches the articles from the server and parses their data.
	 * The code creates a URLConnection to the server and initializes an XML DocumentBuilder to parse the incoming xml file. Various data structures are
	 * created using the received data: the contents of the news article (Recommendation object), the comments contained in the article (Comment object), and 
	 * headline suggestions (Usertitle object). After preparing these objects, doInBackground checks for the article's extraction ruleset. If unavailable on the 
	 * phone, the ruleset gets downloaded and saved on the device for future use. Once all these steps are completed execution is returned to onPostExecute
	 * @return a list of Recommendation objects containing the contents of the news articles that were fetched from the server, or null
	 */
	@Override
	protected ArrayList<Recommendation> doInBackground(
			RecommendationRequest... req) {
		try {

			
			if (req.length <1) return null;

			
			RecommendationRequest recreq = req[0];
			
			String articleIDstr = Integer.toString(recreq.articleID);
			
			int recalgorithm = recreq.algorithm;
			String recalgorithmstr = Integer.toString(recalgorithm);
			String phoneIDNr = recreq.deviceid;
			String getRecommendationResponse = "true"; 
			if (recreq.getRecommendationResponse==false) getRecommendationResponse = "false";	
			
			if (articleIDstr.compareTo("0") == 0) return null;
			
			int number = recreq.number;
			String numberstr = Integer.toString(number);
			
			int duration = 0;
			if (articleIDstr.compareTo("-1") != 0){
				duration = recreq.rating;
			}
			String durationstr = Integer.toString(duration);
			
			int rating2 = 0;
			if (articleIDstr.compareTo("-1") != 0){
				rating2 = recreq.rating2;
			}

			String rating2str = Integer.toString(rating2);
			
			int ratingmethod = recreq.ratingmethod;
			String ratingmethodstr = Integer.toString(ratingmethod);
			

			URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_GET_RECOMMENDATION + "phoneIDNr=" + phoneIDNr + "&recommend=" + getRecommendationResponse + "&articleID=" + articleIDstr + "&time=" + durationstr + "&number=" + numberstr + "&ratingmethod=" + ratingmethodstr + "&rating2=" + rating2str + "&algorithm=" + recalgorithmstr);
			
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
			urlconn.setReadTimeout(Constants.READ_TIMEOUT);
			ArrayList<Recommendation> list = null;
			InputStream instr = urlconn.getInputStream();
			
			// get recommendations
			if (recreq.getRecommendationResponse) {
				list = new ArrayList<Recommendation>();
				DocumentBuilder docbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Element recelement = docbuilder.parse(instr).getDocumentElement();
				if (recelement != null) {
					NodeList nodes = recelement.getChildNodes();
					String src = "", contentID = "", extrVersion = "";
					String pubDate = null;
					String algorithmstr = "1";
					articleIDstr = "";
					for (int i = 0; i < nodes.getLength(); i++) {
						Node node = nodes.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().compareTo("story") == 0) { // check that this is the story-element
								NamedNodeMap nnm = node.getAttributes();
								src = ""; contentID = ""; extrVersion = ""; pubDate = null; algorithmstr = "1"; // each story starts from the defaults
								for (int j = 0; j < nnm.getLength(); j++) {
									Node attribnode = nnm.item(j);
									if (attribnode.getNodeName().compareTo("articleID") == 0)
										articleIDstr = attribnode.getNodeValue();
									else if (attribnode.getNodeName().compareTo("contentID") == 0)
										contentID = attribnode.getNodeValue();
									else if (attribnode.getNodeName().compareTo("extrVersion") == 0)
										extrVersion = attribnode.getNodeValue();
									else if (attribnode.getNodeName().compareTo("src") == 0)
										src = attribnode.getNodeValue();
									else if (attribnode.getNodeName().compareTo("pubDate") == 0)
										pubDate = processDate(attribnode.getNodeValue());
									else if (attribnode.getNodeName().compareTo("algorithm") == 0)
										algorithmstr = attribnode.getNodeValue();
								}
								int algorithm = Integer.parseInt(algorithmstr);
								if ((algorithm < 1 || algorithm > 6)) algorithm = 1;
								
								if (articleIDstr.compareTo("-1") != 0) {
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
															comments.add(new Comment(Integer.parseInt(commentIDstr), textstr, Integer.parseInt(ratingstr), Integer.parseInt(numberratingsstr), Integer.parseInt(positionstr), fromthisuserstr, rateablestr, username, date));
														}
													}
												}
											} else if (storychildnode.getNodeType() == Node.ELEMENT_NODE) {
												if (storychildnode.getNodeName().compareTo("Usertitles") == 0) {
													NodeList usertitlenodes = storychildnode.getChildNodes();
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
									list.add(new Recommendation(src, contentID, extrVersion, articleIDstr, pubDate, app, usertitles, comments, userproposedheadline, algorithm));
									rulesetfilepath = contentID + "_" + extrVersion +".xml";
									
									// check if the ruleset is on the phone:
									if (app.getFileStreamPath(rulesetfilepath).exists() == false && contentID.compareTo("") != 0 && extrVersion.compareTo("") != 0) {
										// download ruleset and store it on the phone for later use
										String rulesetRequestUrl = Constants.SERVLET_ROOT_URL + Constants.SERVLET_FETCH_EXTR_RULES + "contentID=" + contentID + "&extrVersion=" + extrVersion;
										
										InputStream is = new URL(rulesetRequestUrl).openStream();
										String rulesetstr = InputStreamToString(is);
										is.close();
										if (rulesetstr.compareTo("") != 0) {
											FileOutputStream fos = app.openFileOutput(rulesetfilepath, Context.MODE_PRIVATE);
											fos.write(rulesetstr.getBytes());
											fos.close();
										}
										
									}
								}
							}
						}
					}
				}
			}
			return list;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			model.controller.setToast(R.string.toast_no_network_error);
		}
		return null;
	}

	/**
	 * onPostExecute runs after doInBackground has finished and tells the model to load and display the news articles.
	 * @param reclist
	 */
	@Override
	protected void onPostExecute(ArrayList<Recommendation> reclist) {
		super.onPostExecute(reclist);  
		model.loadExtractDisplayStories(reclist);
	}

}
