/*
 * Submits an up or down vote for a user-proposed title in the background and shows an error toast
 * if the server answers with usertitle id -1. The vote, title id and phone id are fixed at
 * construction. doInBackground builds the query, sends it, and parses the XML reply, taking the id
 * from a Usertitle root element. Any exception, including a missing attribute that makes parseInt
 * fail, is only printed and leaves the id at 0, which shows no toast.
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

public class RateUsertitle extends AsyncTask<Void, Void, Void> {
	AppModel model;
	int upint;
	int usertitleID, returnedusertitleID;
	String phoneIDNr;

	public RateUsertitle(AppModel m, boolean up, int usertitleID, String phoneid) {
		super();
		model = m;
		if (up) {
			upint = 1;
		} else {
			upint = 0;
		}
		this.usertitleID = usertitleID;
		this.phoneIDNr = phoneid;
	}

	@Override
	protected Void doInBackground(Void... req) {

		try {
			// With up true and usertitleID 7, the query ends in "&usertitleID=7&rating=1"; the
			// phone id is inserted exactly as given.
			URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_RATE_USERTITLE + "phoneIDNr=" + phoneIDNr +
					"&usertitleID=" + Integer.toString(usertitleID) + "&rating=" + Integer.toString(upint));
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
			urlconn.setReadTimeout(Constants.READ_TIMEOUT);
			InputStream instr = urlconn.getInputStream();
			DocumentBuilderFactory docbuildfactory = DocumentBuilderFactory.newInstance();
			docbuildfactory.setExpandEntityReferences(false);
			DocumentBuilder docbuilder = docbuildfactory.newDocumentBuilder();
			Document doc = docbuilder.parse(instr);
			Element usertitleelement = doc.getDocumentElement();
			if (usertitleelement.getTagName().compareTo("Usertitle") == 0) {
				String usertitleIDstr = usertitleelement.getAttribute("usertitleID");
				returnedusertitleID = Integer.parseInt(usertitleIDstr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		super.onPostExecute(res);
		if (returnedusertitleID == -1) {
			model.controller.setToast(R.string.usertitle_rate_error);
		}

	}
}
