package ch.ethz.disco.whatsnewandroid;

import org.w3c.dom.Element;

//This class models a news source
public class URLLoaderElement {

	public String URL;
	public Element extractionRules;
	public int position;
	
	public URLLoaderElement(int position) {
		this.URL = "";
		this.position = position;
	}
	
}
