/*
 * Drives the compose screen over pictures seeded into the media store: browsing with arrows and
 * flings, sharing, deleting and zooming. Each test sets the application's current URI before
 * opening the screen and reads it back after each action, since that URI is what the screen moves.
 * Pictures are seeded in order, and left goes towards the first one seeded.
 */
package cn.brirovia.fourphoto.international;

import static cn.brirovia.fourphoto.international.Screens.app;
import static cn.brirovia.fourphoto.international.Screens.press;
import static cn.brirovia.fourphoto.international.Screens.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import host.AdServerStandIn;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposePhotoActivityTest {
	private static final int FIRST = Color.rgb(200, 30, 30);
	private static final int SECOND = Color.rgb(30, 30, 200);
	private static final int THIRD = Color.rgb(30, 200, 30);

	@Before
	public void setUp() throws Exception {
		Host.setUp(new AdServerStandIn());
	}

	/**
	 * Set before opening, so the screen starts on that picture.
	 */
	private ComposePhotoActivity openOn(Uri uri) {
		app().setUri(uri);
		return Screens.open(ComposePhotoActivity.class, new Intent(), R.id.composephotoview);
	}

	/**
	 * A horizontal swipe at height 100 lasting 100 ms: down at fromX, a move halfway, then up at
	 * toX; the direction decides which way the screen browses.
	 */
	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * shownToastCount counts every toast of the test, so the count passed in is the number shown
	 * before, plus one for the toast this step must raise; the URI must not have moved.
	 */
	private static void assertNothingMore(ComposePhotoActivity activity, Uri stays, int toasts) {
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.nothing), ShadowToast.getTextOfLatestToast());
		assertEquals(stays, app().getUri());
	}

	@Test
	public void arrowsAndFlingsBrowseWithNothingAtEitherEnd() throws Exception {
		Uri first = seed(FIRST);
		Uri second = seed(SECOND);
		ComposePhotoActivity activity = openOn(first);
		assertTrue(Screens.shows(Host.draw(activity), FIRST));
		// The date label is filled in when the screen opens.
		assertFalse(((android.widget.TextView) activity.findViewById(R.id.date_tv)).getText().length() == 0);

		// The first picture has nothing to its left, so one toast shows and the URI stays; the
		// same holds to the right of the second, making two toasts.
		press(activity, R.id.left_btn, 1);
		assertNothingMore(activity, first, 0);
		press(activity, R.id.right_btn, 1);
		assertEquals(second, app().getUri());
		assertTrue(Screens.shows(Host.draw(activity), SECOND));
		press(activity, R.id.right_btn, 1);
		assertNothingMore(activity, second, 1);

		View picture = activity.findViewById(R.id.composephotoview);
		// A swipe to the right, from 40 to 250, goes back to the first picture as the left arrow
		// does; a swipe to the left goes forward.
		fling(picture, 40, 250);
		assertEquals(first, app().getUri());
		fling(picture, 250, 40);
		assertEquals(second, app().getUri());
	}

	@Test
	public void shareOffersThePictureAsJpeg() throws Exception {
		Uri picture = seed(FIRST);
		ComposePhotoActivity activity = openOn(picture);
		press(activity, R.id.share_btn, 1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Deletion asks first: the dialog's message is checked and its positive button pressed. The
	 * main looper is then idled so work posted by the click runs before the toast is read.
	 */
	private static void delete(ComposePhotoActivity activity) {
		press(activity, R.id.delete_btn, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.delete), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.succeed_delimage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteShowsThePreviousElseTheLastElseNothing() throws Exception {
		Uri first = seed(FIRST);
		Uri second = seed(SECOND);
		Uri third = seed(THIRD);
		ComposePhotoActivity activity = openOn(first);
		// With three pictures, deleting the first, which has none before it, moves to the last
		// one, the third. Deleting the third moves back to the second. Deleting the only one left
		// clears the URI and the picture on screen, and the media store ends empty.
		delete(activity);
		assertEquals(third, app().getUri());
		delete(activity);
		assertEquals(second, app().getUri());
		assertTrue(Screens.shows(Host.draw(activity), SECOND));
		delete(activity);
		assertNull(app().getUri());
		assertFalse(Screens.shows(Host.draw(activity), SECOND));
		assertEquals(0, activity.getContentResolver().query(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void tapZoomsTheBarePicture() throws Exception {
		ComposePhotoActivity activity = openOn(seed(FIRST));
		// A tap on the bare picture opens the zoom screen with border id -1, which still shows the
		// photo.
		activity.findViewById(R.id.composephotoview).performClick();
		Intent zoom = Screens.started(activity);
		assertEquals(AmplifyActivity.class.getName(), zoom.getComponent().getClassName());
		AmplifyActivity amplify = Robolectric.buildActivity(AmplifyActivity.class, zoom).setup().get();
		assertEquals(-1, amplify.getId());
		assertTrue(Screens.shows(Host.draw(amplify), FIRST));
	}
}
