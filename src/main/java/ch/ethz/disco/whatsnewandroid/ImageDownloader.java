/*
 * Loads the image of one news entry off the UI thread and hands the decoded bitmap back on the UI
 * thread. doInBackground reads the address from model.newscontentlist at index. onPostExecute
 * stores the result on the story and passes it to controller.setBitmap. An empty address, any
 * exception or an undecodable stream leaves image null, and then nothing is updated.
 */
package ch.ethz.disco.whatsnewandroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

	//downloads image in background
	public class ImageDownloader extends AsyncTask<Void, Void, Void> {
		int index;
		String imageurl = "";
		Bitmap image = null;
		AppController controller;
		
		public ImageDownloader(int index, AppController controller){
			this.index = index;
			this.controller = controller;
		}
		@Override
	    protected Void doInBackground(Void... urls) {
			try { 
				imageurl = controller.model.newscontentlist.get(index).newsstory.imgsrc;
				if (imageurl.compareTo("")!=0){
				  URL url = new URL(imageurl); 
				  HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
				  // The connect and read timeouts come from Constants, so a stalled server ends in
				  // an exception that is only logged.
				  urlconn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
                urlconn.setReadTimeout(Constants.READ_TIMEOUT);
				  InputStream is = urlconn.getInputStream();
				  if(is!=null){
				   image = BitmapFactory.decodeStream(is);
				  }  
				}      
			} catch (IOException e) {
			  e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			return null;
	    }
		
		 @Override
		 protected void onPostExecute(Void result) {
			 
			 if (image!=null){
				 controller.model.newscontentlist.get(index).newsstory.image = image;
				 controller.setBitmap(image, index, controller.model.rootresid);
			 }
		 }
	}
