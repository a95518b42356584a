/*
 * Sends the chosen username and device ID to the server on a background thread, reads the XML
 * reply, then sets the model's username on the UI thread. doInBackground keeps the posted name and
 * the name the server returned in two fields. onPostExecute compares them, so it depends on
 * doInBackground having filled them first. A network or parse failure leaves the returned name
 * empty, which counts as a mismatch.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

//This class sends a web request to update the username
public class UpdateUsername extends AsyncTask<UpdateUsernameRequest, Void, Void> {

	//Parameters of the request. Those values are used to check
	//whether the operation was successful
	public String postedusername;
	/**
	 * Starts empty and is set only from a root User element in the reply.
	 */
	public String returnedusername;
	
	//Copy of the model
	public AppModel model;

	public UpdateUsername(AppModel model) {
		this.model = model;
	}

	protected Void doInBackground(UpdateUsernameRequest... req) {
		try {
			if (req.length >= 1) {
				UpdateUsernameRequest postreq = req[0];
				//Get device ID and username
				String username = postreq.username;
				postedusername = username;
				// The literal text NULL is sent as the device ID when the request has none.
				String phoneIDNr = "NULL";
				if (postreq.deviceID != null){
					phoneIDNr = postreq.deviceID;
				}
				// Reset before any network call, so an exception thrown later leaves it empty
				// rather than stale.
				returnedusername = "";
				//Initialize connetion
				URL url = new URL(Constants.SERVLET_ROOT_URL + Constants.SERVLET_UPDATE_USERNAME);
				// Builds a form-encoded body; for example, a username "a b" is sent as
				// "username=a+b".
				String data = URLEncoder.encode("phoneIDNr", "UTF-8") + "=" + URLEncoder.encode(phoneIDNr, "UTF-8");
				data += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
				HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
				urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
				urlconn.setReadTimeout(Constants.READ_TIMEOUT);
				urlconn.setDoOutput(true);
				// Writing to the output stream makes HttpURLConnection send the request as a POST.
				OutputStreamWriter wr = new OutputStreamWriter(urlconn.getOutputStream());			
				//Send request
				wr.write(data);
				wr.flush();
				//Get response
				InputStream instr = urlconn.getInputStream();
				DocumentBuilderFactory docbuildfactory = DocumentBuilderFactory.newInstance();
				//Do not expand entity references in the server response
				docbuildfactory.setExpandEntityReferences(false);
				DocumentBuilder docbuilder = docbuildfactory.newDocumentBuilder();
				Document doc = docbuilder.parse(instr);
				wr.close();
				//Parse response
				Element userelement = doc.getDocumentElement();
				// Only a root element named exactly User is read; any other reply leaves the
				// returned name empty.
				if (userelement.getTagName().compareTo("User") == 0){
					returnedusername = userelement.getAttribute("username");
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(Void arg) {
		// Runs on the UI thread after doInBackground, so the model is changed only here.
		if (postedusername.compareTo(returnedusername) == 0){
			model.username = returnedusername;
		}else{
			// The posted name is still stored locally even though the server did not confirm it;
			// the toast tells the user that.
			model.username = postedusername;
			model.controller.setToast(R.string.toast_server_not_reachable);
		}
	}

}
