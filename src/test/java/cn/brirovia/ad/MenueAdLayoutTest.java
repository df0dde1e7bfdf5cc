package cn.brirovia.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brirovia.fourphoto.international.ComposePhotoActivity;
import cn.brirovia.fourphoto.international.R;

import host.AdServerStandIn;
import host.Host;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenueAdLayoutTest {
	private static final String TEXT = "Four frames in a row";
	private static final String HREF = "http://ads.example/landing";

	private Activity activity;

	/**
	 * Serves one icon-and-text house ad with id 7 and the app's own icon as its image; callers
	 * chain the header's SDKs onto it.
	 */
	private AdServerStandIn server() throws Exception {
		return new AdServerStandIn().iconTextAd(7,
				Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")), TEXT, HREF);
	}

	/** Opens the compose screen and waits for its ad bar to show a house ad. */
	private MenueAdView houseAd() {
		activity = Robolectric.buildActivity(ComposePhotoActivity.class).setup().get();
		Host.runUntil(() -> activity.findViewById(R.id.adlayout) != null);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.adlayout);
		// The ad arrives after the screen is set up, so the wait goes on until the bar holds one
		// MenueAdView that has children of its own.
		Host.runUntil(() -> bar.getChildCount() == 1 && bar.getChildAt(0) instanceof MenueAdView
				&& ((ViewGroup) bar.getChildAt(0)).getChildCount() > 0);
		return (MenueAdView) bar.getChildAt(0);
	}

	/**
	 * Depth-first search that returns the first TextView it meets, the view itself included, or
	 * null when the tree has none.
	 */
	private static TextView textOf(View view) {
		if (view instanceof TextView)
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView text = textOf(((ViewGroup) view).getChildAt(i));
			if (text != null)
				return text;
		}
		return null;
	}

	/**
	 * Messages come in log order, so the assertions on this list also check the order of the
	 * events.
	 */
	private static List<String> barEvents() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ComposePhotoActivity"))
			events.add(item.msg);
		return events;
	}

	@Test
	public void showsTheHouseAdOfTheServerAndNeverAnSdkOfRateZero() throws Exception {
		// The entry at rate 0 can never be drawn, so the only event is the house ad's receive,
		// code 1.
		Host.setUp(server().sdk(3, 0, false, 1).sdk(1, 100, false, 3));
		assertEquals(TEXT, textOf(houseAd()).getText().toString());
		assertEquals(List.of("onReceiveAd sdkCode:1"), barEvents());
	}

	@Test
	public void failsOverFromAdMobToTheHouseAd() throws Exception {
		// The failover target is looked up in the header, so the house ad comes at rate 0.
		Host.setUp(server().sdk(3, 100, false, 1).sdk(1, 0, false, 3));
		assertEquals(TEXT, textOf(houseAd()).getText().toString());
		// AdMob, code 3, fails first; then its failover, the house ad, is received.
		assertEquals(List.of("onFailedToReceiveAd sdkCode:3", "onReceiveAd sdkCode:1"), barEvents());
	}

	@Test
	public void failoverStopsAfterFourHopsAndTheNextRotationLoadsAgain() throws Exception {
		// AdMob and MoPub fail over to each other and both fail: five tries, four hops.
		Host.setUp(new AdServerStandIn().flushTime(10).sdk(3, 100, false, 4).sdk(4, 0, false, 3));
		activity = Robolectric.buildActivity(ComposePhotoActivity.class).setup().get();
		List<String> chain = List.of("onFailedToReceiveAd sdkCode:3", "onFailedToReceiveAd sdkCode:4",
				"onFailedToReceiveAd sdkCode:3", "onFailedToReceiveAd sdkCode:4", "onFailedToReceiveAd sdkCode:3");
		// The first rotation stops after five failures. Waiting for ten events shows the next
		// rotation running the same chain again, so the hop count starts over at each rotation.
		Host.runUntil(() -> barEvents().size() == 5);
		assertEquals(chain, barEvents());
		Host.runUntil(() -> barEvents().size() == 10);
		assertEquals(chain, barEvents().subList(5, 10));
	}

	@Test
	public void clickOpensTheLinkAndPostsTheRecord() throws Exception {
		AdServerStandIn server = Host.setUp(server().sdk(1, 100, false, 3));
		// The click starts an ACTION_VIEW for the ad's link and also posts a record to the server;
		// the record arrives asynchronously, hence the wait.
		houseAd().performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(HREF, link.getDataString());
		Host.runUntil(() -> !server.clicks.isEmpty());
		JSONObject record = new JSONObject(server.clicks.get(0));
		// The record carries appId as a string and adId as a number.
		assertEquals("1", record.getString("appId"));
		assertEquals(7, record.getInt("adId"));
	}

	@Test
	public void headerWithoutSdksFallsBackToTheHouseAd() throws Exception {
		// With no SDKs the rates sum to 0, so randomSDK returns the default bean and the house ad
		// still shows.
		Host.setUp(server());
		assertEquals(TEXT, textOf(houseAd()).getText().toString());
	}
}
