/*
 * Sends a thumbs-up or thumbs-down rating for one comment to the server on a background thread and
 * tells the user when the server rejects it. The constructor fixes the rating, comment id and
 * phone id; doInBackground makes one GET request and reads back the comment id from the root
 * element of the XML reply; onPostExecute then runs on the UI thread and shows an error toast only
 * when that id is -1.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RateComment extends AsyncTask<Void, Void, Void> {

	AppModel model;
	int upint;
	/**
	 * returnedcommentID keeps its default 0 unless a Comment reply carries an id, so a failed
	 * request or a different root element shows no toast.
	 */
	int commentID, returnedcommentID;
	String phoneIDNr;

	public RateComment(AppModel m, boolean up, int commentID, String phoneid) {
		super();
		model = m;
		if (up) {
			upint = 1;
		} else {
			upint = 0;
		}

		this.commentID = commentID;
		this.phoneIDNr = phoneid;
	}

	@Override
	protected Void doInBackground(Void... req) {

		try {
			URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_RATE_COMMENT + "phoneIDNr=" + phoneIDNr +
					"&commentID=" + Integer.toString(commentID) + "&rating=" + Integer.toString(upint));
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
			urlconn.setReadTimeout(Constants.READ_TIMEOUT);
			InputStream instr = urlconn.getInputStream();
			DocumentBuilderFactory docbuildfactory = DocumentBuilderFactory.newInstance();
			docbuildfactory.setExpandEntityReferences(false);
			DocumentBuilder docbuilder = docbuildfactory.newDocumentBuilder();
			Document doc = docbuilder.parse(instr);
			Element commentelement = doc.getDocumentElement();
			if (commentelement.getTagName().compareTo("Comment") == 0) {
				String commentIDstr = commentelement.getAttribute("commentID");
				returnedcommentID = Integer.parseInt(commentIDstr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}

	@Override
	protected void onPostExecute(Void res) {
		super.onPostExecute(res);

		if (returnedcommentID == -1) {
			model.controller.setToast(R.string.comment_rate_error);
		}
	}
}
