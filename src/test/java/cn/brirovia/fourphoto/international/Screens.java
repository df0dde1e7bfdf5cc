package cn.brirovia.fourphoto.international;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import cn.brirovia.fourphoto.btn.CustomButton;
import cn.brirovia.fourphoto.db.ImageManager;

import host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the screen tests. */
final class Screens {
	static final String FRAMES = "stubs/frames";

	static FourPhotoApplication app() {
		return (FourPhotoApplication) RuntimeEnvironment.getApplication();
	}

	static void press(Activity activity, int id, int times) {
		for (int i = 0; i < times; i++)
			((CustomButton) activity.findViewById(id)).performClick();
	}

	/** Waits for the start of the next second, as ImageManager names its files by the second. */
	static void nextSecond() throws InterruptedException {
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
	}

	/** Saves a picture of one colour through ImageManager, as the app saves its pictures. */
	static Uri seed(int color) {
		Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return ImageManager.addImage(RuntimeEnvironment.getApplication(), picture);
	}

	static Bitmap pictureOf(Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] {"_data"}, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		return BitmapFactory.decodeFile(path);
	}

	/** Starts the activity with the intent and runs it until the view is there. */
	static <T extends Activity> T open(Class<T> type, Intent intent, int viewId) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Host.runUntil(() -> activity.findViewById(viewId) != null);
		return activity;
	}

	/** The next activity that the activity starts. */
	static Intent started(Activity activity) {
		Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether the pixel has about this colour (JPEG shifts colours a little). */
	static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 12
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 12
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 12;
	}

	/** Whether some pixel of the frame has about this colour. */
	static boolean shows(Bitmap frame, int color) {
		for (int y = 0; y < frame.getHeight(); y += 2) {
			for (int x = 0; x < frame.getWidth(); x += 2) {
				if (near(frame.getPixel(x, y), color))
					return true;
			}
		}
		return false;
	}
}
