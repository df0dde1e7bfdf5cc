package cn.brirovia.fourphoto.international;

import static cn.brirovia.fourphoto.international.Screens.app;
import static cn.brirovia.fourphoto.international.Screens.press;
import static cn.brirovia.fourphoto.international.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import cn.brirovia.fourphoto.db.ImageManager;
import cn.brirovia.fourphoto.view.CustomProgressBar;
import cn.brirovia.fourphoto.view.TakePhotoView;

import host.AdServerStandIn;
import host.CameraStandIn;
import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {
	/**
	 * Colours that the served frames and the seeded pictures are checked against, given as ARGB.
	 */
	private static final int RED = 0xffd03030;
	private static final int GREEN = 0xff30b040;

	private ActivityController<TakePhotoActivity> controller;
	private TakePhotoActivity activity;
	private TakePhotoView view;

	@Before
	public void setUp() throws Exception {
		// Set before each test so the camera has frames; tests that change or clear it do so
		// before start.
		System.setProperty(CameraStandIn.FOLDER, Screens.FRAMES);
		Host.setUp(new AdServerStandIn());
	}

	@After
	public void tearDown() {
		// Only tests that called start have a surface to destroy.
		if (view != null)
			Host.destroySurface(view);
	}

	private void start() {
		controller = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		activity = controller.get();
		view = (TakePhotoView) activity.findViewById(R.id.takephotoview);
		// The preview surface is created after setup, once the view exists.
		Host.createSurface(view);
	}

	/** Shoots with the settings in force and returns the compose screen's intent. */
	private Intent shoot() {
		press(activity, R.id.takephoto_btn, 1);
		Intent compose = started(activity);
		assertEquals(ComposePhotoActivity.class.getName(), compose.getComponent().getClassName());
		return compose;
	}

	/** Leaves for another screen and comes back, the surface going and coming with the window. */
	private void comeBack() {
		// The order follows a real trip away: pause before the surface goes, resume before it
		// comes back.
		controller.pause();
		Host.destroySurface(view);
		controller.resume();
		Host.createSurface(view);
	}

	@Test
	public void settingButtonsCycleShowTheChoiceAndSetTheFlash() throws Exception {
		start();
		SettingBean sb = app().getSettingBean();
		// Two flash presses give off, two interval presses 3000 ms and three layout presses layout
		// 3, and each button's text names the choice. One more press of each wraps to auto, 500 ms
		// and ONE_SINGLE.
		press(activity, R.id.flashlight_btn, 2);
		press(activity, R.id.timespace_btn, 2);
		press(activity, R.id.layout_btn, 3);
		assertEquals("off", sb.getFlashlight());
		assertEquals(3000, sb.getTimeSpace());
		assertEquals(3, sb.getLayout().getLayout());
		assertEquals("flashoff", ((Button) activity.findViewById(R.id.flashlight_btn)).getText().toString());
		assertEquals("time3", ((Button) activity.findViewById(R.id.timespace_btn)).getText().toString());
		assertEquals("layout4", ((Button) activity.findViewById(R.id.layout_btn)).getText().toString());

		press(activity, R.id.flashlight_btn, 1);
		press(activity, R.id.timespace_btn, 1);
		press(activity, R.id.layout_btn, 1);
		assertEquals("auto", sb.getFlashlight());
		assertEquals(500, sb.getTimeSpace());
		assertEquals(SettingBean.ComposeLayout.ONE_SINGLE, sb.getLayout().getLayout());
		assertEquals("layout5", ((Button) activity.findViewById(R.id.layout_btn)).getText().toString());

		shoot();
		// Shooting applies the flash choice to the opened camera's flash-mode parameter.
		assertEquals("auto", CameraStandIn.opened().getParameters().get("flash-mode"));
	}

	@Test
	public void takesPhotosInEachLayout() throws Exception {
		// Sizes of the composed picture for 320x240 frames on the 320x470 screen, layouts 1 to 4, then 0.
		int[][] sizes = {{279, 102}, {279, 120}, {279, 209}, {160, 120}, {160, 245}};
		start();
		// Three presses set the 500 ms interval, as the first test shows, which keeps the
		// multi-frame layouts quick.
		press(activity, R.id.timespace_btn, 3);
		for (int press = 1; press <= 5; press++) {
			press(activity, R.id.layout_btn, 1);
			assertEquals(press % 5, app().getSettingBean().getLayout().getLayout());
			Intent compose = shoot();

			Uri uri = app().getUri();
			// The shot is saved into the app's image store, not left on an error URI.
			assertTrue(uri.toString().startsWith(ImageManager.IMAGE_URI + "/"));
			Bitmap picture = Screens.pictureOf(uri);
			assertEquals(sizes[press - 1][0], picture.getWidth());
			assertEquals(sizes[press - 1][1], picture.getHeight());
			assertTrue(Screens.shows(picture, RED));

			Activity screen = Screens.open(ComposePhotoActivity.class, compose, R.id.composephotoview);
			assertTrue(Screens.shows(Host.draw(screen), RED));
			// Waits until no thread is still inside the take-photo view before leaving, so one
			// round's shooting threads cannot overlap the next round.
			Host.runUntil(TakePhotoActivityTest::shootingThreadsEnded);
			comeBack();
		}
	}

	/** Whether no thread runs the take-photo view's code any more. */
	private static boolean shootingThreadsEnded() {
		// startsWith also catches nested and anonymous classes, whose names add a $ suffix to the
		// view's name.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(TakePhotoView.class.getName()))
					return false;
			}
		}
		return true;
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void composedPictureFitsTheScreenOfADenseDisplay() {
		start();
		// Two layout presses pick layout 2.
		press(activity, R.id.layout_btn, 2);
		shoot();
		// Four frames in a row are wider than the 480 pixels of the screen, less the margin of 40.
		assertEquals(480, activity.getResources().getDisplayMetrics().widthPixels);
		assertTrue(Screens.pictureOf(app().getUri()).getWidth() <= 440);
	}

	@Test
	public void twoPicturesSavedInOneSecondKeepTheirOwnFiles() throws Exception {
		// Starting at the top of a second puts both saves in the same second, where ImageManager's
		// file names would match; each file must still hold its own colour.
		Screens.nextSecond();
		Uri first = Screens.seed(RED);
		Uri second = Screens.seed(GREEN);
		assertTrue(Screens.near(Screens.pictureOf(first).getPixel(0, 0), RED));
		assertTrue(Screens.near(Screens.pictureOf(second).getPixel(0, 0), GREEN));
	}

	@Test
	public void aFrameThatDoesNotDecodeOpensTheComposeScreenWithTheError() throws Exception {
		Path folder = Files.createTempDirectory("frames");
		// Three bytes that are no image, so decoding the frame fails.
		Files.write(folder.resolve("frame.jpg"), new byte[] {1, 2, 3});
		System.setProperty(CameraStandIn.FOLDER, folder.toString());
		// The failed decode must show as the memory error URI and the load-image message.
		shootOneFrameIntoTheError(ImageManager.ERROR_MEMORY, R.string.error_loadimage);
	}

	@Test
	public void orientationSensorIsHeldOnlyWhileThePreviewShows() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added so that the screen's registration shows in the shadow's
		// listener list.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		start();
		// One listener while the preview shows, none once the screen is paused and the surface
		// gone, and one again after resume and a new surface.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		controller.pause();
		Host.destroySurface(view);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		Host.createSurface(view);
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void threeSecondsRunTheCountdownBeforeTheNextShot() throws Exception {
		start();
		// Two interval presses give 3000 ms; five layout presses give layout 0, the two-frame 160
		// by 245 picture of the sizes table above.
		press(activity, R.id.timespace_btn, 2);
		press(activity, R.id.layout_btn, 5);
		press(activity, R.id.takephoto_btn, 1);
		CustomProgressBar bar = (CustomProgressBar) activity.findViewById(R.id.progressbar);
		Host.runUntil(() -> bar.getVisibility() == View.VISIBLE);
		int frames = 0;
		// Each pass waits for the bar to be laid out and then draws the screen once; the countdown
		// must take exactly 20 such draws before the bar hides.
		while (bar.getVisibility() == View.VISIBLE) {
			Host.runUntil(() -> bar.getWidth() > 0);
			Host.draw(activity);
			frames++;
		}
		assertEquals(20, frames);

		// Waits for the compose screen to start before reading the saved picture.
		started(activity);
		Bitmap picture = Screens.pictureOf(app().getUri());
		assertEquals(245, picture.getHeight());
		// The first frame on top, the one after the countdown below.
		assertTrue(Screens.near(picture.getPixel(80, 60), RED));
		assertTrue(Screens.near(picture.getPixel(80, 185), GREEN));
	}

	@Test
	public void noCameraShowsTheCameraError() {
		// With no frame folder set, the screen must show the camera error dialog.
		System.clearProperty(CameraStandIn.FOLDER);
		start();
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.error_camera),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noStorageShowsTheSdcardError() throws Exception {
		// Removed external storage makes the save fail with the SD-card error URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shootOneFrameIntoTheError(ImageManager.ERROR_SDCARD, R.string.error_sdcard);
	}

	/** Shoots a single frame; the save fails, and the compose screen shows the message. */
	private void shootOneFrameIntoTheError(Uri error, int message) {
		start();
		// Four presses give ONE_SINGLE, as the first test shows, so a single frame is shot.
		press(activity, R.id.layout_btn, 4);
		Intent compose = shoot();
		assertEquals(error, app().getUri());
		// The compose screen is opened with the shot's intent and drawn before its toast is read.
		Host.draw(Screens.open(ComposePhotoActivity.class, compose, R.id.composephotoview));
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedPhotoOpensOnTheComposeScreen() throws Exception {
		int blue = Color.rgb(20, 40, 200);
		Uri picked = Screens.seed(blue);
		start();
		// The media button asks for any image through ACTION_GET_CONTENT for a result; the test
		// then hands back the seeded picture's URI as that result.
		press(activity, R.id.media_btn, 1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent compose = started(activity);
		// The picked URI becomes the current one, and the compose screen shows its blue.
		assertEquals(picked, app().getUri());
		assertTrue(Screens.shows(Host.draw(Screens.open(ComposePhotoActivity.class, compose,
				R.id.composephotoview)), blue));
	}

	@Test
	public void feedbackAsksThenWritesTheMail() {
		start();
		// Feedback confirms with a dialog first. After the positive button and an idle main
		// looper, a mailto SENDTO intent carries a subject and a body made of model, SDK and
		// release joined by underscores, then the declaration.
		press(activity, R.id.feedback, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.feedback_info), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n"
				+ activity.getString(R.string.feedback_declaration), mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
