package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;

public class ZapTest extends AppTestBase {

	@Test
	public void zapShowsFourExtractedStories() {
		WhatsNewAndroid app = start().get();
		ZapNewsActivity zap = AppTestBase.<ZapNewsActivity>tapAndFollow(app, R.id.zap_btn, ZapNewsActivity.class).get();
		waitFor(() -> zap.model.newscontentlist.size() == 4);
		for (NewsContent c : zap.model.newscontentlist)
			System.out.println(c.newsstory.articleID + " | " + c.newsstory.title + " | " + c.newsstory.provider + " | " + c.newsstory.pubDate + " | " + c.newsstory.author + " | " + c.newsstory.imgsrc + " | " + c.newsstory.text.replace("\n", "/"));
		waitFor(() -> tagged(zap, "0title") != null);
		System.out.println(((TextView) tagged(zap, "0title")).getText());
		System.out.println(((TextView) tagged(zap, "0providerdate")).getText());
		System.out.println(tagged(zap, "1title"));
	}
}
