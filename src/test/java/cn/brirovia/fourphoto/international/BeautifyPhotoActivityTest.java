/*
 * Drives the beautify screen over pictures seeded into the media store: choosing a border, saving
 * the framed picture, zooming it and browsing with the arrows. Each test points the application's
 * current URI at a picture before opening the screen. It then checks pixels of the drawn screen or
 * of the saved file against the seeded colours.
 */
package cn.brirovia.fourphoto.international;

import static cn.brirovia.fourphoto.international.Screens.app;
import static cn.brirovia.fourphoto.international.Screens.press;
import static cn.brirovia.fourphoto.international.Screens.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Gallery;

import cn.brirovia.fourphoto.view.BeautifyPhotoView;

import host.AdServerStandIn;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeautifyPhotoActivityTest {
	/**
	 * Far enough apart per channel that Screens.near, which allows a difference under 12, never
	 * confuses them.
	 */
	private static final int FIRST = Color.rgb(200, 30, 30);
	private static final int SECOND = Color.rgb(30, 30, 200);

	private BeautifyPhotoActivity activity;
	/**
	 * Top-left pixel of the chosen border, read from its drawable so the assertions need no fixed
	 * colour.
	 */
	private int border;

	@Before
	public void setUp() throws Exception {
		Host.setUp(new AdServerStandIn());
	}

	private void openOn(Uri uri) {
		app().setUri(uri);
		activity = Robolectric.buildActivity(BeautifyPhotoActivity.class).setup().get();
		// Waits until the picture view has a width, that is until layout has run, so the drawing
		// checks see a laid-out view.
		Host.runUntil(() -> activity.findViewById(R.id.beautifyphotoview).getWidth() > 0);
	}

	/** Taps the fourth border of the gallery. */
	private void chooseBorder() {
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// Position 3 is the fourth item, and the adapter's own view for it is passed as the
		// clicked view.
		gallery.performItemClick(gallery.getAdapter().getView(3, null, gallery), 3, 3);
		border = BitmapFactory.decodeResource(activity.getResources(), R.drawable.border4).getPixel(0, 0);
	}

	@Test
	public void borderFramesThePictureThatSaveKeepsOnce() throws Exception {
		Uri picture = seed(FIRST);
		openOn(picture);
		chooseBorder();
		BeautifyPhotoView view = (BeautifyPhotoView) activity.findViewById(R.id.beautifyphotoview);
		assertEquals(R.drawable.border4, view.getBackDrawableId());
		Bitmap screen = Host.draw(activity);
		assertTrue(Screens.shows(screen, border));
		assertTrue(Screens.shows(screen, FIRST));

		// Saving writes a new picture, so the current URI moves off the seeded one.
		press(activity, R.id.save_btn, 1);
		Uri saved = app().getUri();
		assertNotEquals(picture, saved);
		Bitmap framed = Screens.pictureOf(saved);
		// The framed picture is 160 by 140; pixel (5, 5) lies in the border, and (80, 70), its
		// centre, lies in the photo.
		assertEquals(160, framed.getWidth());
		assertEquals(140, framed.getHeight());
		assertTrue(Screens.near(framed.getPixel(5, 5), border));
		assertTrue(Screens.near(framed.getPixel(80, 70), FIRST));

		// A second save of the same picture is refused with a toast, and the screen hands back to
		// compose and finishes.
		press(activity, R.id.save_btn, 1);
		assertEquals(activity.getString(R.string.error_alreadysaved), ShadowToast.getTextOfLatestToast());
		assertEquals(ComposePhotoActivity.class.getName(), Screens.started(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapZoomsTheFramedPicture() throws Exception {
		openOn(seed(FIRST));
		chooseBorder();
		activity.findViewById(R.id.beautifyphotoview).performClick();
		Intent zoom = Screens.started(activity);
		AmplifyActivity amplify = Robolectric.buildActivity(AmplifyActivity.class, zoom).setup().get();
		// The zoom screen gets the chosen border's drawable id through its intent.
		assertEquals(R.drawable.border4, amplify.getId());
		Bitmap screen = Host.draw(amplify);
		assertTrue(Screens.shows(screen, border));
		assertTrue(Screens.shows(screen, FIRST));
	}

	@Test
	public void arrowsBrowseAndBackReturnsToCompose() throws Exception {
		Uri first = seed(FIRST);
		Uri second = seed(SECOND);
		openOn(second);
		// From the second picture, left goes to the first; a second left finds nothing and the URI
		// stays; right then returns to the second.
		press(activity, R.id.left_btn, 1);
		assertEquals(first, app().getUri());
		assertTrue(Screens.shows(Host.draw(activity), FIRST));
		press(activity, R.id.left_btn, 1);
		assertEquals(activity.getString(R.string.nothing), ShadowToast.getTextOfLatestToast());
		press(activity, R.id.right_btn, 1);
		assertEquals(second, app().getUri());

		// Back is handled in onKeyDown, which starts the compose screen and finishes this one.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ComposePhotoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
