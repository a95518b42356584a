/*
 * Runs HTMLExtractorTask's XML rule language against a fixed article page and checks which Story
 * fields each rule fills. Each rule set is wrapped in a rules root and parsed with the JDK DOM
 * parser. The rules are applied to every element Jsoup finds in the page, so a query selects from
 * the whole document. One test chains page loads through variables, and the last checks how
 * GetRecommendation.processDate reshapes the server's dates.
 */
package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.w3c.dom.Element;

/** The rule language HTMLExtractorTask runs, and the date conversion of the server's dates. */
public class ExtractionRulesTest extends AppTestBase {

	/**
	 * The page has two h1 headings, three p.body paragraphs of which one also has class ad, a
	 * byline and one image, so first, iterate, remove and cut each have something to tell apart.
	 */
	static final String PAGE = "<html><body><article id='a' data-kind='news'><h1>Head</h1><h1>Second</h1>"
			+ "<p class='body'>One.</p><p class='body ad'>Buy now!</p><p class='body'>Two.</p>"
			+ "<span class='by'>By Ann Lee, staff</span><img src='http://x.example/i.png'></article></body></html>";

	static Element rules(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(("<rules>" + xml + "</rules>").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	static Story story() {
		return new Story("http://alpha-daily.example/alpha/a1.html", "alphadaily", "1", "", 1, new ArrayList<>(), new ArrayList<>(), false, false, 1);
	}

	/**
	 * Each call builds a fresh Story and parses the page again, so a remove in one run leaves the
	 * next run's page whole.
	 */
	static Story run(String xml) throws Exception {
		Story story = story();
		Elements page = Jsoup.parse(PAGE).getAllElements();
		new HTMLExtractorTask(null, false).extractElement(rules(xml), page, story, 1);
		return story;
	}

	@Test
	public void findFirstIterateRemoveCutAndImg() throws Exception {
		// remove drops the ad paragraph before iterate runs, so the text holds only the other two
		// paragraphs, each followed by a blank line. first keeps only the first h1, and cut keeps
		// the byline text between 'By ' and the comma.
		Story s = run("<find query='article'>\n<remove query='p.ad'/>\n<find query='h1'><first><title><extrText/></title></first></find>\n"
				+ "<find query='p.body'><iterate><txt><extrText/></txt></iterate></find>\n"
				+ "<find query='span.by'><author><cut cutoffStart='By ' cutoffStop=','><extrText/></cut></author></find>\n"
				+ "<find query='img'><img><extrAttr attr='src'/></img></find>\n</find>");
		assertEquals("Head", s.title);
		assertEquals("One.\n\nTwo.\n\n", s.text);
		assertEquals("Ann Lee", s.author);
		assertEquals("http://x.example/i.png", s.img.get(0));
		// When the start marker is missing from the text, cut yields an empty author rather than
		// the whole byline.
		assertEquals("", run("<find query='span.by'><author><cut cutoffStart='Written by ' cutoffStop=','><extrText/></cut></author></find>").author);
	}

	@Test
	public void eachIfFormRunsItsBodyOrElse() throws Exception {
		// Each if form is followed by an else that runs only when its test fails. The article has
		// data-kind news and is not a div, and the ad paragraph is still there because nothing
		// removes it. $$storySrc expands to the story URL, which holds alpha but not beta.
		Story s = run("<find query='article'>\n"
				+ "<ifAttr attr='data-kind' value='news'><title><customText txt='attr yes'/></title></ifAttr>\n<else><title><customText txt='attr no'/></title></else>\n"
				+ "<ifNodeName name='div'><author><customText txt='div'/></author></ifNodeName>\n<else><author><customText txt='not div'/></author></else>\n"
				+ "<ifContains query='p.ad'><subtitle><customText txt='has ad'/></subtitle></ifContains>\n<else><subtitle><customText txt='no ad'/></subtitle></else>\n"
				+ "<ifStrContains string='$$storySrc' contains='beta'><div><customText txt='beta'/></div></ifStrContains>\n<else><div><customText txt='alpha'/></div></else>\n"
				+ "</find>");
		assertEquals("attr yes", s.title);
		assertEquals("not div", s.author);
		assertEquals("has ad", s.subtitle);
		assertEquals("alpha", s.div);
	}

	@Test
	public void variablesFillLaterTextsAndChainedPagesLoadInTurn() throws Exception {
		Story s = story();
		Handler done = new Handler(Looper.getMainLooper());
		HTMLExtractorTask task = new HTMLExtractorTask(null, false);
		task.callback = done;
		// The page list is empty, so every value comes from the pages loadURL fetches. head is set
		// on the first page and expanded inside customText on the second, where customText and
		// extrText are joined into one author string.
		task.extractElement(rules("<variable name='next' value='http://beta-times.example/beta/b4-full.html'/>\n"
				+ "<loadURL src='$$storySrc'><find query='h1'><variable name='head'><extrText/></variable></find></loadURL>\n"
				+ "<loadURL src='$$next'><find query='p.credit'><author><customText txt='$$head by '/><extrText/></author></find></loadURL>\n"),
				Jsoup.parse("").getAllElements(), s, 0);
		// The asserts follow extractElement directly, so both chained loads have finished by the
		// time it returns, and loaded is set.
		assertEquals("City opens its first night train line by Reporter: Ines Graf. Beta Times.", s.author);
		assertTrue(s.loaded);
	}

	@Test
	public void processDateTurnsTheServerDateIntoTheShownOneOrNothing() {
		// AppTestBase sets the default time zone to UTC, so the shown time matches the GMT input.
		// Empty input, or input not in the server's format, gives an empty string.
		assertEquals("December 01 2026, 07:30", GetRecommendation.processDate("Tue, 01 Dec 2026 07:30:00 GMT"));
		assertEquals("", GetRecommendation.processDate(""));
		assertEquals("", GetRecommendation.processDate("yesterday"));
	}
}
