// Stand-in for the phone's camera, which Robolectric lacks: a shadow of android.hardware.Camera
// (robolectric.properties registers it) whose pictures are the JPEG files of the folder that the
// system property "fourphoto.camera" names, handed out in turn, from the first one for each camera
// opened, on the main thread. With no such
// folder there is no camera, and open() fails as it does on a phone without one.
package host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	public static final String FOLDER = "fourphoto.camera";

	private static int next = 0;
	private static Camera opened;

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open() {
		if (frames().length == 0)
			throw new RuntimeException("Fail to connect to camera service");
		next = 0;
		opened = ShadowCamera.open();
		return opened;
	}

	/** The camera that open() handed out last. */
	public static Camera opened() {
		return opened;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		File[] frames = frames();
		final byte[] data;
		try {
			data = Files.readAllBytes(frames[next++ % frames.length].toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (jpeg != null)
					jpeg.onPictureTaken(data, camera);
			}
		});
	}

	private static File[] frames() {
		File[] files = new File(System.getProperty(FOLDER, "")).listFiles(
				(dir, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}
}
