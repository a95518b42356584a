/*
 * Asks the recommendation servlet for tagged stories for one request and turns its XML reply into
 * TagRecommendation objects off the UI thread. doInBackground builds the query URL from the first
 * TagRecommendationRequest. It reads each story element with its nested comments and user titles.
 * For every story it adds, it downloads and caches an extraction ruleset file named after that
 * story's contentID and extrVersion. The failed flag and the getRecommendationResponse string are
 * written in the background and read again in onPostExecute, which either picks a toast or hands a
 * non-empty list to the model for display.
 */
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetTagRecommendations extends AsyncTask<TagRecommendationRequest, Void, ArrayList<TagRecommendation>> {
	
	/**
	 * Name of the last ruleset file checked; it is overwritten for every story that is added to
	 * the list.
	 */
	String rulesetfilepath;
	/**
	 * Used both for private file storage of rulesets and as an argument to each TagRecommendation.
	 */
	Activity app;
	AppModel model;
	
	/**
	 * A "true" or "false" copy of the request's recommend flag, kept so onPostExecute can tell
	 * whether a null result should report that no more tags exist.
	 */
	String getRecommendationResponse;
	boolean failed; //the server could not be reached or sent no readable answer
	
	public GetTagRecommendations(Activity app, AppModel model) {
		super();
		this.app = app;
		this.model = model;
	}
	
	/**
	 * Reformats a server date from the "EEE, dd MMM yyyy HH:mm:ss z" pattern, parsed with UK
	 * English names, into "MMMMM dd yyyy, HH:mm" in the device's default locale; empty input and
	 * unparseable input both give "".
	 */
	public static String processDate (String date) {
		String s;
		try {
			if (date.compareTo("") != 0)
			{
	    		SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.UK);
	    		SimpleDateFormat screenFormat = new SimpleDateFormat("MMMMM dd yyyy, HH:mm");
	    		Date dat = dateFormatter.parse(date);
	    		s = screenFormat.format(dat);
			} else {
				s = "";
			}
			return s;
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
	
    /**
     * Reads the whole stream as one UTF-8 string: the \A delimiter matches only at the start of
     * input, so next() returns everything, and an empty stream makes next() throw
     * NoSuchElementException so "" is returned.
     */
    public String InputStreamToString(InputStream is) {
    	String s = "";
    	try {
    		s = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
    	} catch (NoSuchElementException e) {}
    	return s;
    }

	/**
	 * Only req[0] is used and any further requests are ignored. Returns null when there is no
	 * request, when the recommend flag is false because the reply is then not parsed, and after
	 * any caught exception.
	 */
	@Override
	protected ArrayList<TagRecommendation> doInBackground(TagRecommendationRequest... req) {
		try
		{
			if (req.length < 1)
				return null;
			
			TagRecommendationRequest recreq = req[0];
			
			String articleIDstr = Integer.toString(recreq.articleID);
			
			int recalgorithm = recreq.algorithm;
			String recalgorithmstr = Integer.toString(recalgorithm);
			
			String phoneIDNr = recreq.deviceid;
			
			getRecommendationResponse = "true";
			if (!recreq.getRecommendationResponse)
				getRecommendationResponse = "false";
			
			String randomselected = "true";
			if (!recreq.randomselected)
				randomselected = "false";
			
			
			// An articleID of 0 stops here before any network call, so onPostExecute sees null
			// with failed still false.
			if (articleIDstr.compareTo("0") == 0)
			{
				return null;
			}

			int number = recreq.number;
			String numberstr = Integer.toString(number);

			// For articleID -1 the time and rating2 parameters are sent as 0; for any other ID
			// they carry rating and rating2 from the request, e.g. articleID 42 with rating 15
			// gives time=15.
			int duration = 0;
			if (articleIDstr.compareTo("-1") != 0)
				duration = recreq.rating;
			String durationstr = Integer.toString(duration);
			
			int rating2 = 0;
			if (articleIDstr.compareTo("-1") != 0)
				rating2 = recreq.rating2;
			String rating2str = Integer.toString(rating2);
			
			int ratingmethod = recreq.ratingmethod;
			String ratingmethodstr = Integer.toString(ratingmethod);
			
    		// Every value is concatenated into the query string as it stands.
    		URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_GET_TAG_RECOMMENDATION + "phoneIDNr=" + phoneIDNr + "&recommend=" + getRecommendationResponse +
    				"&articleID=" + articleIDstr + "&time=" + durationstr + "&number=" + numberstr +
    				"&ratingmethod=" + ratingmethodstr + "&rating2=" + rating2str + "&randomselected=" + randomselected +
    				"&algorithm=" + recalgorithmstr);
    		HttpURLConnection urlconn = (HttpURLConnection)(url.openConnection());
    		urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
    		urlconn.setReadTimeout(Constants.READ_TIMEOUT);
    		// getInputStream opens the connection; a timeout or HTTP error surfaces as
    		// IOException, which sets failed.
    		InputStream instr = urlconn.getInputStream();
    		
    		ArrayList<TagRecommendation> list = null;
    		
    		// When the request did not ask for recommendations the server is still called, but the
    		// list stays null and nothing is read from the reply.
    		if (recreq.getRecommendationResponse) {
    		
	    		list = new ArrayList<TagRecommendation>();
	    		
	    		
	    		// XML PARSING
	    		DocumentBuilderFactory docbuildfactory = DocumentBuilderFactory.newInstance();
	    		DocumentBuilder docbuilder = docbuildfactory.newDocumentBuilder();
	    		Document doc = docbuilder.parse(instr);
	    		Element recelement = doc.getDocumentElement();
	    		NodeList nodes = recelement.getChildNodes();
	    		String src = "";
	    		String contentID = "";
	    		String extrVersion = "";
	    		String pubDate = null;
	    		// Reused from here on to hold each story's articleID attribute, replacing the
	    		// request's ID.
	    		articleIDstr = "";
	    		String keyword1str = "";
	    		String keyword2str = "";
	    		String keyword3str = "";
	    		String israndomstr = "";
	    		String algorithmstr = "1";
	    		String weight1str = "0";
	    		String weight2str = "0";
	    		String weight3str = "0";

	    		// Only direct children of the root named story are read; text nodes and other
	    		// elements are skipped.
	    		for (int i=0; i<nodes.getLength(); i++) {
	    			Node node = nodes.item(i);
	    			if (node.getNodeType() == Node.ELEMENT_NODE) {
	    				if (node.getNodeName().compareTo("story") == 0) {
	    					// get the attributes of the story node
	    					NamedNodeMap nnm = node.getAttributes();
	    					src = ""; contentID = ""; extrVersion = ""; pubDate = null; keyword1str = ""; keyword2str = ""; keyword3str = ""; // each story starts from the defaults
	    					israndomstr = ""; algorithmstr = "1"; weight1str = "0"; weight2str = "0"; weight3str = "0";
	    					for (int j=0; j<nnm.getLength(); j++) {
	    						Node attribnode = nnm.item(j);
	    						if (attribnode.getNodeName().compareTo("articleID") == 0) {
	    							articleIDstr = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("contentID") == 0) {
	    							contentID = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("extrVersion") == 0) {
	    							extrVersion = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("src") == 0) {
	    							src = attribnode.getNodeValue();
		    					} else if (attribnode.getNodeName().compareTo("pubDate") == 0) {
		    						pubDate = processDate(attribnode.getNodeValue());
	    						} else if (attribnode.getNodeName().compareTo("keyword1") == 0) {
	    							keyword1str = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("keyword2") == 0) {
	    							keyword2str = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("keyword3") == 0) {
	    							keyword3str = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("israndom") == 0) {
	    							israndomstr = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("algorithm") == 0) {
	    							algorithmstr = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("weight1") == 0) {
	    							weight1str = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("weight2") == 0) {
	    							weight2str = attribnode.getNodeValue();
	    						} else if (attribnode.getNodeName().compareTo("weight3") == 0) {
	    							weight3str = attribnode.getNodeValue();
	    						}
	    					}
	    					
	    					int algorithm;
	    					boolean israndom = false;
	    					// Algorithm numbers outside 1..6 fall back to 1, so "9" becomes 1; a
	    					// non-numeric value throws NumberFormatException, which lands in the
	    					// generic catch below.
	    					algorithm = Integer.parseInt(algorithmstr); if (algorithm < 1 || algorithm > 6) { algorithm = 1; }
	    					// Only the exact string "true" marks a story as random; "TRUE" or a
	    					// missing attribute give false.
	    					if (israndomstr.compareTo("true") == 0)
	    						israndom = true;
	    					
	    					// Stories whose articleID is "-1" are parsed but neither added to the
	    					// list nor used to trigger a ruleset download.
	    					if (articleIDstr.compareTo("-1") != 0)
	    					{
			    				String commentIDstr;
			    				commentIDstr = "-1";
			    				String usertitleIDstr;
			    				usertitleIDstr = "-1";
			    				String fromthisuserstr;
			    				fromthisuserstr = "false";
			    				String textstr;
			    				textstr = "";
			    				String positionstr;
			    				positionstr = "0";
			    				String ratingstr;
			    				ratingstr = "0";
			    				String numberratingsstr;
			    				numberratingsstr = "0";
			    				String rateablestr;
			    				rateablestr = "true";
			    				String username;
			    				username = "";
			    				String date;
			    				date = "";

				    			// New lists are created per story, so comments and user titles
				    			// never carry over from one story to the next.
				    			ArrayList<Comment> comments = new ArrayList<Comment>();
				    			ArrayList<Usertitle> usertitles = new ArrayList<Usertitle>();
				    			NodeList storychildnodes = node.getChildNodes();
				    			//get all the children of the story node
				    			boolean userproposedheadline = false;
				    			for (int k=0; k<storychildnodes.getLength(); k++) {
				    				Node storychildnode = storychildnodes.item(k);
				    				if (storychildnode.getNodeType() == Node.ELEMENT_NODE && storychildnode.getNodeName().compareTo("Comments") == 0) {
				    					NodeList commentnodes = storychildnode.getChildNodes();
				    					for (int l=0; l<commentnodes.getLength(); l++) {
				    						Node commentnode = commentnodes.item(l);
				    						if (commentnode.getNodeType() == Node.ELEMENT_NODE && commentnode.getNodeName().compareTo("comment") == 0) {
				    							NamedNodeMap nnmcomment = commentnode.getAttributes();
			    							commentIDstr = "-1"; fromthisuserstr = "false"; textstr = ""; positionstr = "0"; ratingstr = "0"; // each comment starts from the defaults
			    							numberratingsstr = "0"; rateablestr = "true"; username = ""; date = "";
				    							for (int j=0; j<nnmcomment.getLength(); j++) {
				    								Node attribnode = nnmcomment.item(j);
				    								if (attribnode.getNodeName().compareTo("commentID") == 0) {
				    									commentIDstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("fromthisuser") == 0) {
				    		    						fromthisuserstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("text") == 0) {
				    		    						textstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("position") == 0) {
				    		    						positionstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("rating") == 0) {
				    		    						ratingstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("numberratings") == 0) {
				    		    						numberratingsstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("rateable") == 0) {
				    		    						rateablestr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("username") == 0) {
				    		    						username = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("date") == 0) {
				    		    						date = processDate(attribnode.getNodeValue());
				    		    					}
				    							}
				    							// Numeric attributes are parsed here; a non-numeric
				    							// commentID, rating, numberratings or position ends
				    							// the whole task in the generic catch, dropping
				    							// stories already parsed.
				    							comments.add(new Comment(Integer.parseInt(commentIDstr), textstr, Integer.parseInt(ratingstr), Integer.parseInt(numberratingsstr), Integer.parseInt(positionstr), fromthisuserstr, rateablestr, username, date));
				    						}
				    					}
				    				} else if (storychildnode.getNodeType() == Node.ELEMENT_NODE && storychildnode.getNodeName().compareTo("Usertitles") == 0) {
				    					NodeList usertitlenodes = storychildnode.getChildNodes();
				    					// Reset at each Usertitles element, so when a story has
				    					// several such blocks only the last one decides the flag.
				    					userproposedheadline = false;
				    					for (int l=0; l<usertitlenodes.getLength(); l++) {
				    						Node usertitlenode = usertitlenodes.item(l);
				    						if (usertitlenode.getNodeType() == Node.ELEMENT_NODE && usertitlenode.getNodeName().compareTo("usertitle") == 0) {
				    							NamedNodeMap nnmusertitle = usertitlenode.getAttributes();
			    							usertitleIDstr = "-1"; fromthisuserstr = "false"; textstr = ""; ratingstr = "0"; // each usertitle starts from the defaults
			    							numberratingsstr = "0"; rateablestr = "true"; username = ""; date = "";
				    							for (int j=0; j<nnmusertitle.getLength(); j++) {
				    								Node attribnode = nnmusertitle.item(j);
				    								if (attribnode.getNodeName().compareTo("usertitleID") == 0) {
				    									usertitleIDstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("fromthisuser") == 0) {
				    		    						fromthisuserstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("text") == 0) {
				    		    						textstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("rating") == 0) {
				    		    						ratingstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("numberratings") == 0) {
				    		    						numberratingsstr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("rateable") == 0) {
				    		    						rateablestr = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("username") == 0) {
				    		    						username = attribnode.getNodeValue();
				    		    					} else if (attribnode.getNodeName().compareTo("date") == 0) {
				    		    						date = processDate(attribnode.getNodeValue());
				    		    					}
				    							}
				    							if (fromthisuserstr.compareTo("true") == 0) {
				    								userproposedheadline = true;
				    							}
				    							usertitles.add(new Usertitle(Integer.parseInt(usertitleIDstr), textstr, Integer.parseInt(ratingstr), Integer.parseInt(numberratingsstr), fromthisuserstr, rateablestr, username, date));
				    						}
				    					}
				    				}
			    				}
			    				// The story is added before its ruleset is fetched, but an
			    				// IOException during that fetch still discards the whole list via
			    				// the catch below.
			    				list.add(new TagRecommendation(src, contentID, extrVersion, articleIDstr, pubDate, app, usertitles, comments, userproposedheadline, keyword1str, keyword2str, keyword3str, israndom, algorithm, weight1str, weight2str, weight3str));
			    				
			    				// fetch and cache the extraction rules for this content if not yet stored
			    				rulesetfilepath = contentID + "_" + extrVersion + ".xml";
			    				// Downloads only when the file is missing and both parts of the
			    				// name are non-empty, so a cached ruleset is never fetched again.
			    				if (!app.getFileStreamPath(rulesetfilepath).exists() && contentID.compareTo("") != 0 && extrVersion.compareTo("") != 0)
			    				{
			    					String rulesetRequestUrl = Constants.SERVLET_ROOT_URL + Constants.SERVLET_FETCH_EXTR_RULES + "contentID=" + contentID + "&extrVersion=" + extrVersion;
			    					InputStream is = new URL(rulesetRequestUrl).openStream();
			    					
				    				String rulesetstr = InputStreamToString(is);
				    				is.close();
				    				
			    					// An empty body is not written, so the file stays missing and
			    					// the next story with the same content tries again.
			    					if (rulesetstr.compareTo("") != 0)
				    				{
				    					// MODE_PRIVATE replaces any existing file with this name.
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
    		
    		return list;
    		
    	} catch (MalformedURLException e) {
    		// Malformed URLs and parser configuration errors leave failed false, so onPostExecute
    		// shows no network toast for them.
    		e.printStackTrace();
    	} catch (IOException e) {
    		failed = true;
    		e.printStackTrace();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	} catch (SAXException e) {
    		failed = true;
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    		// Any other exception, such as a NumberFormatException from the attribute parsing,
    		// shows the network error toast from here on the background thread.
    		model.controller.setToast(R.string.toast_no_network_error);
    	}
		return null;
	}
	
	
	 /**
	  * Runs on the UI thread after doInBackground, and every path turns the spinner off.
	  */
	 protected void onPostExecute(ArrayList<TagRecommendation> reclist) {
	     super.onPostExecute(reclist);
	     
	     if (reclist == null) {
			model.controller.turnSpinnerOff();
			// A null result with failed set shows the network error; otherwise, with recommend
			// "true", null means the server sent nothing usable, and with "false" no toast is
			// shown.
			if (failed) model.controller.setToast(R.string.toast_no_network_error);
			else if (getRecommendationResponse.compareTo("true") == 0) model.controller.setToast(R.string.toast_no_more_tags);
	     } else {
		     // An empty list means the reply parsed but held no story with an articleID other than
		     // "-1".
		     if (reclist.size() == 0)
		     {
		    	 model.controller.turnSpinnerOff();
		    	 model.controller.setToast(R.string.toast_no_more_tags);
		     } else {
		    	 
		    	 if (getRecommendationResponse.compareTo("true") == 0) {
			    	 // Stored in the model before display, so tagrec holds the list being shown.
			    	 model.tagrec = reclist;
			    	 model.DisplayTags(reclist);
		    	 }
		    	 
		    	 model.controller.turnSpinnerOff();
		     }
		 }
	 }
	 
}
