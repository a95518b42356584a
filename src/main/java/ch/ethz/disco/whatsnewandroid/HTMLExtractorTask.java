/*
 * Builds Story objects for a list of recommendations by running a per-recommendation XML rule file
 * against downloaded HTML pages, on the AsyncTask background thread. For each recommendation whose
 * rule file exists, doInBackground parses the file and calls extractElement at depth 0 on a blank
 * document. The rule elements navigate and edit jsoup element sets, write fields and variables
 * into the Story, and queue loadURL entries. When a depth-0 pass ends, extract fetches the next
 * queued URL and processes it the same way. Once the queue is empty, the finished story is sent
 * through the shared callback Handler, which is replaced before each recommendation runs.
 */
package ch.ethz.disco.whatsnewandroid;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * Dynamically loads and executes the XML extraction rules
 * (general method to extract content of an article from html)
 */
public class HTMLExtractorTask extends AsyncTask<ArrayList<Recommendation>, Void, Void> {
	
	/**
	 * Used to find and open the rule files in internal storage.
	 */
	BaseActivity app;
	/**
	 * Passed into every Story this task creates.
	 */
	boolean israndom;
	/**
	 * Receives a Message whose obj is the finished Story, or null when a page download fails; it
	 * is set from each recommendation before its rules run, so it must be assigned before extract
	 * or extractElement are called directly.
	 */
	Handler callback;
	
	public HTMLExtractorTask(BaseActivity app, boolean israndom){
		this.app = app;
		this.israndom = israndom;
	}
	
	
	//downloads the webpage and executes the root extractionruleselement
	public void extract(Element extractionRules, String URL, Story story, int depth) {
		// Fetches the page with a 10-second timeout and runs the rules against all of its
		// elements; extract always passes depth 0, so the loader chain continues after this page.
		Elements doc;
		try {
			doc = Jsoup.connect(URL).userAgent("Android").timeout(10000).get().getAllElements();
			extractElement(extractionRules, doc, story, depth);
			
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed download the story's remaining queued URLs are not loaded and no
			// Story message is sent; the handler gets a message with a null obj instead.
			Message message = new Message();
			message.obj = null;
			callback.sendMessage(message);
		}
	}
	
	//looks at all child elements from an element and decides what to do with them
	public void extractElement(Element extractionRules, Elements root, Story story, int depth){
		// Each child element of extractionRules is one directive applied to root in document
		// order, and text and comment nodes are skipped. Navigating directives recurse with
		// depth+1 on a narrowed set, so only the outermost call reaches the loader step at the
		// end.
		NodeList nodes = extractionRules.getChildNodes();
		for (int i=0; i<nodes.getLength();i++){
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element node = (Element)nodes.item(i);
				String nodeType = node.getNodeName();
			
				if (nodeType.equals("loadURL")){
					// A loadURL is not run now; it is queued with its src, whose variables are
					// substituted only at load time, and with its own children as the rules for
					// that page.
					URLLoaderElement urlLoader = new URLLoaderElement(0);
					if (node.hasAttribute("src")) urlLoader.URL = node.getAttribute("src");
					urlLoader.extractionRules = node;
					story.urlLoaders.add(urlLoader);
					
				} else if (nodeType.equals("find")){
					// find narrows root to the elements matching the query after $$variable
					// substitution; when nothing matches, the child rules still run, against an
					// empty set.
					extractElement(node,root.select(replaceVariables(node.getAttribute("query"),story)),story,depth+1);
					
				} else if (nodeType.equals("select")){
					try{
						// nElement is a zero-based index into root; a non-numeric value skips the
						// directive silently, and an index past the end runs nothing.
						if (!root.eq(Integer.parseInt(node.getAttribute("nElement"))).isEmpty())
							extractElement(node,root.eq(Integer.parseInt(node.getAttribute("nElement"))),story,depth+1);
					}catch (NumberFormatException e){}
					
				} else if (nodeType.equals("first")) {
					if (root.eq(0).size()>0)
						extractElement(node,root.eq(0),story,depth+1);
					
				} else if (nodeType.equals("last")){
					// Unlike first, last passes the last element together with all of its
					// descendants.
					if (root.last() != null)
						extractElement(node,root.last().getAllElements(),story,depth+1);
					
				} else if (nodeType.equals("not")){
					// Keeps the elements of root that do not match the query.
					extractElement(node,root.not(replaceVariables(node.getAttribute("query"),story)),story,depth+1);
					
				} else if (nodeType.equals("iterate")){
					for (int j=0; j<root.size(); j++){
						// Child rules run once per element, each time on a one-element set, so
						// single-value fields such as title end up with the last element's value.
						extractElement(node,root.eq(j),story,depth+1);
					}
					
				} else if (nodeType.equals("children")){
					// Selects the direct children of every element in root.
					if (root.select("> *").size()>0)
						extractElement(node,root.select("> *"),story,depth+1);
					
				} else if (nodeType.equals("remove")){
					// Deletes the matching descendants from the downloaded document itself, so
					// later directives and extractions no longer see them.
					root.select(replaceVariables(node.getAttribute("query"),story)).remove();
					
				} else if (nodeType.equals("removeSelf")){
					root.remove();
					
				} else if (nodeType.equals("strip")){
					// Replaces the inner HTML of every element in root with the combined text of
					// the whole set, dropping all tags.
					root.html(root.text());
					
				} else if (nodeType.equals("stripSelf")){
					// Inserts root's inner HTML after its elements, then removes them, which
					// unwraps the content; with one element, <div><p>x</p></div> becomes <p>x</p>.
					root.after(root.html());
					root.remove();
					
				} else if (nodeType.equals("variable")){
					// A variable needs a non-empty name. A value attribute is stored as written;
					// otherwise the value is built from the child extraction directives over all
					// of root. Stored values are later substituted wherever $$name appears.
					if (node.hasAttribute("name") && node.getAttribute("name").length()>0){
						if (node.hasAttribute("value")){
							story.variables.put(node.getAttribute("name"), node.getAttribute("value"));
						}else {
							story.variables.put(node.getAttribute("name"), extractString(node,root,story,depth+1));
						}
					}
				} else if (nodeType.equals("ifAttr")){
					if (root.eq(0).size()>0){
						// Compares the named attribute of the first element only, and with an
						// empty root neither branch runs.
						if (root.eq(0).attr(replaceVariables(node.getAttribute("attr"),story)).equals(replaceVariables(node.getAttribute("value"),story))){
							if (root.eq(0).size()>0)
								extractElement(node, root.eq(0),story,depth+1);
						} else if (nodes.item(i+2) != null && nodes.item(i+2).getNodeName().equals("else")){
							extractElement((Element)nodes.item(i+2), root,story,depth+1);
						}
					}
				} else if (nodeType.equals("ifStrContains")){
					// Compares two substituted attribute strings, so it tests variables rather
					// than the page; when true, the children run on the first element of root, and
					// nothing runs if root is empty.
					if (replaceVariables(node.getAttribute("string"),story).contains(replaceVariables(node.getAttribute("contains"),story))){
						if (root.eq(0).size()>0)
							extractElement(node, root.eq(0),story,depth+1);
					} else if (nodes.item(i+2) != null && nodes.item(i+2).getNodeName().equals("else")){
						extractElement((Element)nodes.item(i+2), root,story,depth+1);
					}
				} else if (nodeType.equals("ifNodeName")){
					if (root.size()>0){
						// The tag name is lower-cased but the name attribute is not, so rules must
						// give it in lower case; for example, name="p" matches <P>.
						if (root.get(0).nodeName().toLowerCase().equals(replaceVariables(node.getAttribute("name"),story))){
							if (root.eq(0).size()>0)
								extractElement(node, root.eq(0),story,depth+1);
						} else if (nodes.item(i+2) != null && nodes.item(i+2).getNodeName().equals("else")){
							extractElement((Element)nodes.item(i+2), root,story,depth+1);
						}
					}
				} else if (nodeType.equals("ifContains")){
					// Unlike the other tests, a match runs the children on the whole of root, not
					// just on its first element.
					if (root.select(replaceVariables(node.getAttribute("query"),story)).size()>0){
						extractElement(node, root,story,depth+1);
					} else if (nodes.item(i+2) != null && nodes.item(i+2).getNodeName().equals("else")){
						extractElement((Element)nodes.item(i+2), root,story,depth+1);
					}
				} else if (nodeType.equals("else")){
					
				} else if (nodeType.equals("img")){
					// A src attribute gives the image address directly, with variables
					// substituted; otherwise the address is extracted from the first element. Each
					// img adds an entry, so a story can collect several.
					if (node.hasAttribute("src")){
						story.img.add(replaceVariables(node.getAttribute("src"),story));
					} else if (root.eq(0).size()>0){
						story.img.add(extractString(node,root.eq(0),story,depth+1));
					}
				} else if (nodeType.equals("txt")){
					if (root.eq(0).size()>0){
						// Each txt match appends a paragraph followed by a blank line; the
						// single-value fields below are overwritten instead, so the last match
						// wins.
						story.text += extractString(node,root.eq(0),story,depth+1)+"\n\n";
					}
				} else if (nodeType.equals("div")){
					if (root.eq(0).size()>0){
						story.div = extractString(node,root.eq(0),story,depth+1);
					}
				} else if (nodeType.equals("title")){
					if (root.eq(0).size()>0){
						story.title = extractString(node,root.eq(0),story,depth+1);
					}
				} else if (nodeType.equals("subtitle")){
					if (root.eq(0).size()>0){
						story.subtitle = extractString(node,root.eq(0),story,depth+1);
					}
				} else if (nodeType.equals("thumb")){
					if (root.eq(0).size()>0){
						story.thumbnailSrc = extractString(node,root.eq(0),story,depth+1);
					}
				} else if (nodeType.equals("shortDesc")){
					if (root.eq(0).size()>0){
						story.shortDesc = extractString(node,root.eq(0),story,depth+1);
					}
				} else if (nodeType.equals("author")){
					if (root.eq(0).size()>0){
						story.author = extractString(node,root.eq(0),story,depth+1);
					}
				} else if (nodeType.equals("date")){
					if (root.eq(0).size()>0){
						story.dateStr  = extractString(node,root.eq(0),story,depth+1);
					}
				}
			}
		}
		// Only the outermost call of a pass goes on from here: queued loadURL entries are fetched
		// in the order they were added, each fetch starting a new depth-0 pass, and once none
		// remain the story is marked loaded and posted.
		if (depth<=0){
			if (!story.urlLoaders.isEmpty()){
				URLLoaderElement urlLoaderExtr = story.urlLoaders.remove(0);
				extract(urlLoaderExtr.extractionRules, replaceVariables(urlLoaderExtr.URL,story), story, 0);
			}else{
				story.loaded = true;
				story.waitingForReply = false;
				Message message = new Message();
				message.obj = story;
				callback.sendMessage(message);
			}
		}
	}
	
	//replaces variables in txt, that start with $$
	private static String replaceVariables(String input, Story story){
		// Replaces "$$name" with that variable's value for every stored variable; with id=42,
		// "a?p=$$id" becomes "a?p=42". Text without $$ comes back unchanged.
		Set<String> keySet = story.variables.keySet();
		for (String key : keySet){
			input = input.replace("$$"+key, story.variables.get(key));
		}
		return input;
	}
	
	//returns all child strings
	private static String extractString(Element extractionRules, Elements root, Story story, int depth){
		// Concatenates each child directive's output in order, so customText "by " followed by an
		// extrText giving "x" yields "by x"; an empty root yields "" whatever the directives are.
		String retString = "";
		if (root.isEmpty()) return "";
		NodeList nodes = extractionRules.getChildNodes();
		for (int i=0; i<nodes.getLength();i++){
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element node = (Element)nodes.item(i);
				String nodeType = node.getNodeName();
				if (nodeType.equals("extrAttr")){
					// On a jsoup set, attr reads the attribute from the first element that has it,
					// while html and text combine all elements.
					retString += root.attr(node.getAttribute("attr"));
				}else if (nodeType.equals("extrHtml")){
					retString += root.html();
				}else if (nodeType.equals("extrText")){
					retString += root.text();
				}else if (nodeType.equals("customText")){
					retString += replaceVariables(node.getAttribute("txt"),story);
				}else if (nodeType.equals("customCDATA")){
					retString += replaceVariables(node.getChildNodes().item(1).getNodeValue(),story);
				}else if (nodeType.equals("cut")){
					String toCut = extractString(node,root,story,depth+1);
					// Both cutoffs are regular expressions; a text without cutoffStart gives nothing.
					// Example: "xxBEGINbodyENDyy" with BEGIN and END gives "body".
					String [] firstSplit = toCut.split(node.getAttribute("cutoffStart"));
					String [] secondSplit = firstSplit.length > 1 ? firstSplit[1].split(node.getAttribute("cutoffStop")) : new String[] {""};
					retString += secondSplit[0];
				}
			}
		}
		return retString;
	}
	
	
	@Override
	protected Void doInBackground(ArrayList<Recommendation>... req) {
		try {
			//reclist
			if (req.length>=1){
				// The first pass runs on a blank parsed document, so top-level directives see only
				// an empty page until a loadURL is fetched.
				Elements docroot = Jsoup.parse("").getAllElements();
				ArrayList<Recommendation> reclist = req[0];
				for (int i=0; i<reclist.size(); i++){
					Recommendation rec = reclist.get(i);
					//load ruleset from internal storage
					File rulesetfile;
					// The rule file is named contentID_extrVersion.xml, for example 12_3.xml; a
					// recommendation without such a file yields no story and no message.
					String rulesetfilepath = rec.contentID+"_"+rec.extrVersion+".xml";
					rulesetfile = app.getFileStreamPath(rulesetfilepath);
					if (rulesetfile.exists()){
						FileInputStream fis = app.openFileInput(rulesetfilepath);
						DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
						Document rulesetdoc = docBuilder.parse(fis);
						fis.close();
						Element root = rulesetdoc.getDocumentElement();
						
						//get callback
						callback = rec.callback;
						
						//create new story and extract start elements
						Story story = new Story(rec.src, rec.contentID, rec.extrVersion, rec.pubDate, Integer.parseInt(rec.articleIDstr), rec.usertitles, rec.comments, rec.userproposedheadline, israndom, rec.algorithm);
						story.url = rec.src;
						// Extraction runs synchronously on this thread, so the story's whole
						// loader chain finishes, and its message goes out through this
						// recommendation's callback, before the next recommendation starts. The
						// start rules are the second child node of the document element.
						extractElement((Element)root.getChildNodes().item(1), docroot, story, 0);
					}

				}
			}
		} catch (SAXException e) {
				// A parse or file-read error leaves the loop, so later recommendations in the list
				// are not processed.
				e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		} catch (ParserConfigurationException e) {
				e.printStackTrace();
		}
		return null;
	}
	

	
	@Override
	protected void onPostExecute(final Void res){
		// Nothing is done here; results reach the UI only through the callback messages.
		super.onPostExecute(res);
	}
	

}
