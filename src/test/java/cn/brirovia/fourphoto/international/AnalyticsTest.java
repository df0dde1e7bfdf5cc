/*
 * Checks that each of the four screens reports its resume and its pause to the analytics agent. It
 * runs each screen through setup and pause, then reads the agent's log tag.
 */
package cn.brirovia.fourphoto.international;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.AdServerStandIn;
import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void everyScreenReportsItsSession() throws Exception {
		Host.setUp(new AdServerStandIn());
		List<Class<? extends Activity>> screens = List.of(TakePhotoActivity.class, ComposePhotoActivity.class,
				BeautifyPhotoActivity.class, AmplifyActivity.class);
		// setup runs through onResume and pause runs onPause, so each screen makes one of each
		// call.
		for (Class<? extends Activity> screen : screens)
			Robolectric.buildActivity(screen).setup().pause();

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
			logged.add(item.msg);
		for (Class<? extends Activity> screen : screens) {
			// Messages name the screen by its simple class name.
			assertTrue(logged.contains("onResume " + screen.getSimpleName()));
			assertTrue(logged.contains("onPause " + screen.getSimpleName()));
		}
	}
}
