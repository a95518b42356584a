/*
 * Looks up the username stored on the server for a phone ID in the background and copies it into
 * the model when done. doInBackground reads the username attribute of the reply's root element,
 * and onPostExecute updates model.username only when a non-empty name arrived.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class GetUsername extends AsyncTask<Void, Void, Void> {
	
	AppModel model;
	String phoneIDNr;
	/**
	 * Starts empty and stays empty on any failure, which onPostExecute treats as keeping the
	 * current name.
	 */
	String username;
	
	public GetUsername(AppModel model, String phoneIDNr) {
		super();
		this.model = model;
		this.phoneIDNr = phoneIDNr;
		username = "";
	}

	@Override
	protected Void doInBackground(Void... urls) {
		try
		{
			URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_GET_USERNAME + "phoneIDNr=" + phoneIDNr);
    		HttpURLConnection urlconn = (HttpURLConnection)(url.openConnection());
    		urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
    		urlconn.setReadTimeout(Constants.READ_TIMEOUT);
    		InputStream instr = urlconn.getInputStream();
			DocumentBuilderFactory docbuildfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docbuilder = docbuildfactory.newDocumentBuilder();
			Document doc = docbuilder.parse(instr);
			Element recelement = doc.getDocumentElement();
			// Only attributes of the root element are examined; child elements are ignored.
			if (recelement != null) {
				NamedNodeMap nnm = recelement.getAttributes();
				for (int j=0; j<nnm.getLength(); j++) {
					Node attribnode = nnm.item(j);
					if (attribnode.getNodeName().compareTo("username") == 0) {
						username = attribnode.getNodeValue();
					}
				}
			}
    	} catch (MalformedURLException e) {
    		// Every error is only printed, and username stays "".
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	} catch (SAXException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return null;
	}
	
	
	 /**
	  * Runs on the UI thread; it skips the update when the lookup gave nothing or no model was
	  * supplied.
	  */
	 protected void onPostExecute(Void res) {
		 if (username.compareTo("") != 0 && model != null)
			 model.username = username;
	 }

}
