// The start: launches the app under Robolectric as a phone would. FourPhotoApplication and the
// launcher TakePhotoActivity are created and resumed with external storage mounted, the media store,
// camera and ad server stand-ins in place, and the preview surface created; then it prints what the
// screen shows. Run it with: mvn -q test -Dtest=AppStart -Dfourphoto.camera=stubs/frames
package host;

import android.view.SurfaceView;

import cn.brirovia.fourphoto.international.R;
import cn.brirovia.fourphoto.international.TakePhotoActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.setUp(new AdServerStandIn().sdk(1, 100, false, 3).iconTextAd(1,
				Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")),
				"A house ad from the ad server stand-in", "http://adserver.example/"));
		TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		Host.createSurface((SurfaceView) activity.findViewById(R.id.takephotoview));
		Host.runUntil(() -> CameraStandIn.opened() == null
				|| ((ShadowCamera) org.robolectric.shadow.api.Shadow.extract(CameraStandIn.opened())).isPreviewing());
		Host.print(activity);
	}
}
