package ch.ethz.disco.whatsnewandroid;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.Test;

public class StartScreenTest extends AppTestBase {

	@Test
	public void startScreenShowsEightButtonsAndTheMenuBar() {
		WhatsNewAndroid app = start().get();
		int[] ids = { R.id.zap_btn, R.id.tag_btn, R.id.hist_btn, R.id.howto_btn, R.id.feedback_btn, R.id.about_btn, R.id.settings_btn, R.id.username_btn };
		for (int id : ids)
			assertFalse(((Button) app.findViewById(id)).getText().toString().isEmpty());
		assertNotNull(app.findViewById(R.id.hometopline).findViewById(R.id.back_btn));
	}
}
