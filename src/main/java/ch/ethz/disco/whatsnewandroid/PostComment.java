/*
 * Sends a new comment to the server on a background thread and hands the server's reply to the
 * model on the UI thread. doInBackground posts form fields taken from the PostCommentRequest and
 * parses the XML answer into commentID, date and username. onPostExecute then passes those values,
 * together with the ones given to the constructor, to model.commentinDB. Because the task's result
 * type is Void, the fields are the only channel between the two phases.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PostComment extends AsyncTask<PostCommentRequest, Void, Void>{
	/**
	 * Stays 0 if no request was passed or an exception is thrown before the reply is parsed. It is
	 * -1 when the reply's root is not Comment or carries no numeric commentID.
	 */
	public int commentID = 0;
	public AppModel model;
	public String commenttext;
	public int position;
	public int start;
	public int end;
	public String date;
	public String username;
	public boolean isTop;
	public int index;

	public PostComment(AppModel model, String text, int position, int start, int end, boolean isTop, int index){
		this.model = model;
		this.commenttext = text;
		this.position = position;
		this.start = start;
		this.end = end;
		this.isTop = isTop;
		this.index = index;

	}
	
	@Override
	protected Void doInBackground(PostCommentRequest... req) {
		try {
			if (req.length >= 1) {
				int articleID = req[0].articleID;
				String articleIDstr = Integer.toString(articleID);
				String text = req[0].text;
				// The sent text replaces the constructor's text. The local position below shadows
				// the field, so commentinDB still receives the constructor's position.
				commenttext = text;
				int position = req[0].position;
				String positionstr = Integer.toString(position);
				String phoneIDNr = req[0].deviceID;
				
				
				URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_POST_COMMENT);

	   			//Create the data
	   			String data  = URLEncoder.encode("phoneIDNr", "UTF-8") + "=" + URLEncoder.encode(phoneIDNr, "UTF-8");
	   			// The device ID comes first, so for article 42, text "Nice read" and position 3
	   			// the body continues with &articleID=42&comment=Nice+read&position=3, because
	   			// URLEncoder turns spaces into +.
	   			data += "&" + URLEncoder.encode("articleID", "UTF-8") + "=" + URLEncoder.encode(articleIDstr, "UTF-8");
	   			data += "&" + URLEncoder.encode("comment", "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8");
	   			data += "&" + URLEncoder.encode("position", "UTF-8") + "=" + URLEncoder.encode(positionstr, "UTF-8");

	   			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
	   			urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
	   			urlconn.setReadTimeout(Constants.READ_TIMEOUT);
	   			// With output enabled, HttpURLConnection sends the form as a POST once
	   			// getOutputStream is called.
	   			urlconn.setDoOutput(true);
	   	
	   			OutputStreamWriter wr = new OutputStreamWriter(urlconn.getOutputStream());
	   			wr.write(data);
	   			wr.flush();
	   	
	   			InputStream instr         = urlconn.getInputStream();
	            DocumentBuilderFactory docbuildfactory = DocumentBuilderFactory.newInstance();
	            docbuildfactory.setExpandEntityReferences(false);
	            DocumentBuilder docbuilder = docbuildfactory.newDocumentBuilder();
	            Document doc = docbuilder.parse(instr);
	   			wr.close();
	   			
	   			Element commentelement = doc.getDocumentElement();
	   			// These are reset before the root is checked, so an unexpected root leaves -1, an
	   			// empty date and an empty username.
	   			commentID = -1;
	   			date = "";
	   			username = "";
	   			if(commentelement.getTagName().compareTo("Comment") == 0){
	   				String commentIDstr = commentelement.getAttribute("commentID");
	   				// getAttribute returns an empty string for a missing attribute, and parseInt
	   				// then throws. The catch below leaves commentID at -1.
	   				commentID = Integer.parseInt(commentIDstr);
	   				date = commentelement.getAttribute("date");
	   				date = GetRecommendation.processDate(date);
	   				username = commentelement.getAttribute("username");
	   			}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
   	
		return null;
	}
	
	@Override
    protected void onPostExecute(Void res){
		super.onPostExecute(res);
		// Runs on the UI thread after a failure as well, so commentinDB receives whatever values
		// remain in the fields.
		model.commentinDB(commentID,commenttext,position,start,end,isTop,date,username,index);
	}
	
}
