package cn.brirovia.fourphoto.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.brirovia.fourphoto.btn.CustomButton;
import cn.brirovia.fourphoto.btn.CustomButtonListener;
import cn.brirovia.fourphoto.view.TakePhotoView;

import com.mobclick.android.MobclickAgent;

/**
 * <p><b>About TakePhotoActivity</b></p>
 * <p>
 * <pre>
 * Primary takephoto activity.
 * Implement CustomButtonListener interface.
 *</pre>
 */
public class TakePhotoActivity extends Activity implements CustomButtonListener {

	private static final String TAG = "TakePhotoActivity"; 
	
	/**
	 * Choices cycled by button presses: count % length picks the entry, so any non-negative count
	 * wraps around.
	 */
	private final static int[] TIMESPACE = {500, 1000, 3000}; 
	private final static String[] FLASH = {"auto", "on", "off"};
	
	private CustomButton flashLight;
	private CustomButton timeSpace;
	private CustomButton takePhoto;
	private CustomButton media;
	private CustomButton layout;
	private CustomButton feedback;
	private TakePhotoView tpView;
	private SettingBean sb;
	private Button background;
	
	private FourPhotoApplication fpa;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The window format is set before the content view is attached.
		getWindow().setFormat(PixelFormat.TRANSLUCENT); 		
		
		// Set the screen to landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Construct content view.
		setContentView(R.layout.takephoto);
		
		// Find certain views.
		findViews();
		
		// Add listeners.
		addListener();
		
		// Settings are shared through the application object; OnTouchDown does nothing and returns
		// false while this is null.
		fpa = (FourPhotoApplication) getApplication();
		sb = fpa.getSettingBean();
		
	}
	
	/**
	 * Find certain views in current activity.
	 */
	private void findViews() {
		flashLight = (CustomButton) findViewById(R.id.flashlight_btn);
		timeSpace = (CustomButton) findViewById(R.id.timespace_btn);
		takePhoto = (CustomButton) findViewById(R.id.takephoto_btn);
		layout = (CustomButton) findViewById(R.id.layout_btn);
		media = (CustomButton) findViewById(R.id.media_btn );
		tpView = (TakePhotoView) findViewById(R.id.takephotoview);
		background = (Button) findViewById(R.id.background);
		feedback = (CustomButton) findViewById(R.id.feedback);
	}
	
	/**
	 * Add listener to view.
	 */
	private void addListener() {
		// Requires findViews to have run first; a view missing from the layout leaves its field
		// null and fails here.
		timeSpace.setTbListener(this);
		takePhoto.setTbListener(this);
		layout.setTbListener(this);
		flashLight.setTbListener(this);
		media.setTbListener(this);
		feedback.setTbListener(this);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		
		// Back finishes and ends the whole process. Other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {  
			 finish();
			 System.exit(0);
		}  
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}  	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Buttons are hidden in onPause and while shooting, so each return to this activity
		// restores them.
		changeButtonState(View.VISIBLE);
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	public boolean OnTouchDown(int id, int count) {
		
		if (sb != null) {
			
			switch (id) {
			
			case R.id.flashlight_btn:
				sb.setFlashlight(FLASH[count % FLASH.length]);
				break;
				
			case R.id.timespace_btn:
				sb.setTimeSpace(TIMESPACE[count % TIMESPACE.length]);
				break;
				
			case R.id.layout_btn:
				// Five layouts, matching ComposeLayout pattern values 0 to 4.
				sb.setLayout(new SettingBean.ComposeLayout(count % 5));	
				break;
				
			case R.id.takephoto_btn:
				// When press takephoto button, hide all buttons.
				changeButtonState(View.GONE);
				tpView.setParameters();
				tpView.start();
				break;
				
			case R.id.media_btn:
				
		    	// Go to gallery to select a photo from album.
		        Intent intent = new Intent();  
		        intent.setType("image/*");  
		        intent.setAction(Intent.ACTION_GET_CONTENT);  
		        // The result arrives in onActivityResult, where request code 1 is not checked.
		        startActivityForResult(intent, 1);		    			
				break;
				
			case R.id.feedback:
				feedback();
				break;
			}

			
		}  else {
			System.out.println(TAG + ":SettingBean is null");
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * If the user want to feedback. Let him or her to send email.
	 */
	private void feedback() {
		new AlertDialog.Builder(this)
        .setTitle(getText(R.string.feedback))
		.setMessage(getText(R.string.feedback_info))   
		.setPositiveButton(getText(R.string.feedback_send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
    			feedbackSend();
			}
		})
		.setNegativeButton(getText(R.string.feedback_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}
	
	
	/**
	 * Send feedback.
	 */
	private void feedbackSend() {
		
		Intent data = new Intent(Intent.ACTION_SENDTO);  
		Uri uri = Uri.parse("mailto:feedback@mail.example");  
		data.setData(uri);    		             
		data.putExtra(Intent.EXTRA_SUBJECT, "Snap Snap feedback");  
		StringBuffer body = new StringBuffer();
		// The body reads model_SDK_release on one line, then the declaration text.
		body.append(Build.MODEL).append("_");  // Android phone's model
		body.append(Build.VERSION.SDK).append("_");  // SDK level
		body.append(Build.VERSION.RELEASE);  // OS version
		body.append("\n");
		body.append(getText(R.string.feedback_declaration));
		data.putExtra(Intent.EXTRA_TEXT, body.toString());  
		startActivity(data);	
	}	
	
	
	
	/**
	 * Change every button's visibility. Before take photo we will
	 * set them to GONE. Otherwise set them to VISIBLE.
	 * @param state The visibility state.
	 */
	private void changeButtonState(int state) {
		timeSpace.setVisibility(state);
		flashLight.setVisibility(state);
		takePhoto.setVisibility(state);
		layout.setVisibility(state);
		media.setVisibility(state);
		background.setVisibility(state);
		feedback.setVisibility(state);
	}
	
  
    /**
     * Get the photo file user selected from gallery.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
         // Any request returning RESULT_OK is treated as a gallery pick. The stored URI is what
         // ImageUtil.getDecodeImage(Context) later loads.
         if (resultCode == RESULT_OK) {      	  
             Uri uri = data.getData(); 
             
             fpa.setUri(uri);
             
            // When the user selected a photo file, go to compose photo activity.
            Intent i = new Intent(this, ComposePhotoActivity.class);
            startActivity(i);
         }  
         super.onActivityResult(requestCode, resultCode, data);  
    } 	
	
	
	@Override
	public void onPause() {
		super.onPause();
		// When switch to other activities, hide all buttons.
		changeButtonState(View.GONE);
		MobclickAgent.onPause(this);
	}
	

}
