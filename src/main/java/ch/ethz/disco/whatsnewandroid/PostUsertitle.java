/*
 * Submits a user-proposed headline for an article in the background and reports the server's
 * answer to the model on the UI thread. doInBackground posts phoneIDNr, articleID and usertitle as
 * form data, then reads usertitleID, date and username from a Usertitle root element.
 * onPostExecute passes those values, with the constructor's text and index, to
 * model.usertitleinDB.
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

public class PostUsertitle extends AsyncTask<PostUsertitleRequest, Void, Void>{
    /**
     * Stays 0 when nothing was sent or an exception is thrown before parsing. It is -1 when the
     * reply's root is not Usertitle or its usertitleID is not a number.
     */
    public int usertitleID = 0;
	public AppModel model;
	public String usertitletext;
	public int index;
	public String date;
	public String username;

	public PostUsertitle(AppModel model, String text,int index){
		this.model = model;
		this.usertitletext = text;
		this.index = index;
	}
	
	@Override
	protected Void doInBackground(PostUsertitleRequest... req) {
		try {
			if (req.length >= 1) {
				int articleID = req[0].articleID;
				String articleIDstr = Integer.toString(articleID);
				// This local shadows the field, so usertitleinDB receives the text given to the
				// constructor rather than the request's text.
				String usertitletext = req[0].text;
				String phoneIDNr = req[0].deviceID;
				
				
				URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_POST_USERTITLE);

	   			//Create the data
	   			String data  = URLEncoder.encode("phoneIDNr", "UTF-8") + "=" + URLEncoder.encode(phoneIDNr, "UTF-8");
	   			data += "&" + URLEncoder.encode("articleID", "UTF-8") + "=" + URLEncoder.encode(articleIDstr, "UTF-8");
	   			data += "&" + URLEncoder.encode("usertitle", "UTF-8") + "=" + URLEncoder.encode(usertitletext, "UTF-8");
	   			
	   			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
	   			urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
	   			urlconn.setReadTimeout(Constants.READ_TIMEOUT);
	   			urlconn.setDoOutput(true);
	   	
	   			OutputStreamWriter wr = new OutputStreamWriter(urlconn.getOutputStream());
	   			wr.write(data);
	   			wr.flush();
	   	
	   			InputStream instr         = urlconn.getInputStream();
	            DocumentBuilderFactory docbuildfactory = DocumentBuilderFactory.newInstance();
	            // Entity references in the reply are not replaced by their expanded text.
	            docbuildfactory.setExpandEntityReferences(false);
	            DocumentBuilder docbuilder = docbuildfactory.newDocumentBuilder();
	            Document doc = docbuilder.parse(instr);
	   			wr.close();
	   			
	   			Element usertitleelement = doc.getDocumentElement();
	   			usertitleID = -1;
	   			date = "";
	   			username = "";
	   			if(usertitleelement.getTagName().compareTo("Usertitle") == 0){
	   				String usertitleIDstr = usertitleelement.getAttribute("usertitleID");
	   				usertitleID = Integer.parseInt(usertitleIDstr);
	   				date = usertitleelement.getAttribute("date");
	   				// The raw date passes through GetRecommendation.processDate before it is
	   				// stored, the same way PostComment handles it.
	   				date = GetRecommendation.processDate(date);
	   				username = usertitleelement.getAttribute("username");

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
		// Called whether or not the post succeeded, so the model has to handle IDs of -1 or 0 and
		// a null or empty date and username.
		model.usertitleinDB(usertitleID, usertitletext, date,username, index);
	}
	
}
