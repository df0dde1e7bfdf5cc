/*
 * Runs a camera preview on a SurfaceView and takes a timed series of shots that are drawn into one
 * shared bitmap, then saves the combined image and opens ComposePhotoActivity. The surface
 * callbacks open the camera and choose a preview size. start() allocates the canvas and posts
 * message 1 to the handler, which drives the loop: take a picture on a worker thread, draw it in
 * DrawThread, then either restart the preview and wait (a delayed message or the progress bar) or,
 * once the layout's shot count is reached, crop and save in AddThread. The fields count, sumSize,
 * c, newBp and orientation carry state between those threads and are reset after each series.
 * Camera failures end in a dialog whose buttons finish the activity and exit the process.
 */
package cn.brirovia.fourphoto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.brirovia.fourphoto.db.ImageManager;
import cn.brirovia.fourphoto.international.CameraException;
import cn.brirovia.fourphoto.international.CameraHolder;
import cn.brirovia.fourphoto.international.ComposePhoto;
import cn.brirovia.fourphoto.international.ComposePhotoActivity;
import cn.brirovia.fourphoto.international.FourPhotoApplication;
import cn.brirovia.fourphoto.international.ImageUtil;
import cn.brirovia.fourphoto.international.R;
import cn.brirovia.fourphoto.international.SettingBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements ProgressBarListener so the progress bar, used for long intervals between shots, can
 * call stopDraw to trigger the next picture.
 */
public class TakePhotoView extends SurfaceView implements SurfaceHolder.Callback,
									   					  CustomProgressBar.ProgressBarListener{
	
	private static final String TAG = "TakePhotoView";
	private Camera mCamera;
	private SurfaceHolder mholder;
	private boolean isPreview;
	private CustomProgressBar p;
	private ProgressDialog dialog;
	private SettingBean sb;
	private OrientationEventListener mOrientationListener;
	/**
	 * Static, so every instance shares the last known sensor angle; -1 equals
	 * OrientationEventListener.ORIENTATION_UNKNOWN until the first reading arrives.
	 */
	private static int mLastOrientation = -1;
	
	private Bitmap newBp = null;
	private Canvas c ;
	/**
	 * Number of shots already drawn in the current series; it selects the slot for the next draw
	 * and is compared with the layout's count.
	 */
	private int count = 0;
	private MyPictureCallback mPictureCallback;
	
	private FourPhotoApplication fpa;
	
	/**
	 * Captured when message 1 is handled, just before the shutter, and read later by DrawThread
	 * for that shot.
	 */
	private int orientation;
	private int w,h;

	/**
	 * Passed into ComposePhoto calls and used as the crop width and height in AddThread; zeroed
	 * after each series.
	 */
	private int[] sumSize = new int[2];
	
	public TakePhotoView(Context context) {
		super(context);
		initView();
	}
	
	public TakePhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public TakePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		mholder = getHolder();
		mholder.addCallback(this); 
		mholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		mOrientationListener = new OrientationEventListener(getContext()) {
			@Override
			public void onOrientationChanged(int orientation) {
		       if (orientation != ORIENTATION_UNKNOWN) {
		           mLastOrientation = orientation;
		       }
		   }
		};
		mOrientationListener.enable();
		
		// The cast requires the view's context to be an Activity, otherwise construction throws
		// ClassCastException.
		fpa = (FourPhotoApplication)((Activity)getContext()).getApplication();
	}
	

	private void takephoto(){
		new Thread(){
			@Override
			public void run() {
				// The thread gets a Looper so that showErrorDialog can build and show its
				// AlertDialog from this worker thread when takePicture throws.
				Looper.prepare();
				try{
					mCamera.takePicture(null, null, mPictureCallback);
					// Without an error there is no dialog to run, so the loop below ends at once.
					Looper.myLooper().quit();
				}catch(RuntimeException e){
					e.printStackTrace();
					stopPreview();
					closeCamera();
					showErrorDialog(R.string.error_unknown);
				}
				Looper.loop();
			}
		}.start();
	}
	
	

	/**
	 * Shifts the sensor angle by 90 degrees and snaps it to a quarter turn. For example, 200
	 * becomes 290 and rounds to 270, and 300 becomes 390, then 30, which rounds to 0.
	 */
	private static int getOrientation() {
	    int orientation = mLastOrientation;
	    if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
	        orientation = orientation + 90;
	    }
	    return roundOrientation(orientation);
	}

	private static int roundOrientation(int orientation) {
	    int retVal = 0;
	    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) orientation = 0;
	    // Values from 315 to 359 match no branch below, so retVal stays 0, which is the correct
	    // wrap-around to the nearest quarter.
	    orientation = orientation % 360;
	    if (orientation < (0 * 90) + 45) {
	        retVal = 0;
	    } else if (orientation < (1 * 90) + 45) {
	        retVal = 90;
	    } else if (orientation < (2 * 90) + 45) {
	        retVal = 180;
	    } else if (orientation < (3 * 90) + 45) {
	        retVal = 270;
	    }
	    return retVal;
	}

	private void initApplication(){
		sb = fpa.getSettingBean();
	}
	
	private void initBitmap(){
		int[] screenSize = ImageUtil.getScreenSize(getContext());
		w = screenSize[0]-40;
		h = screenSize[1]-50;
		
		newBp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		c = new Canvas(newBp);
		c.drawARGB(0, 0, 0, 0);
	}

	/**
	 * Requires an open camera; it reloads the SettingBean first because sb may not be set yet, and
	 * writes the flash mode through the raw "flash-mode" key.
	 */
	public void setParameters(){
		initApplication();
		Camera.Parameters params = mCamera.getParameters();
		params.setPictureFormat(ImageFormat.JPEG);
		params.set("flash-mode",	sb.getFlashlight());
		mCamera.setParameters(params); 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
		if(mCamera == null){
			showErrorDialog(R.string.error_camera);
			return;
		}
		
		Camera.Parameters params = mCamera.getParameters();
		// Two device models get a fixed preview size; every other device uses the largest size
		// listed by the camera.
		if(Build.MODEL.equals("HTC Wildfire")){
			params.setPreviewSize(320, 240);
			mCamera.setParameters(params);
		}else if(Build.MODEL.equals("Desire HD")){
			params.setPreviewSize(640, 480);
			mCamera.setParameters(params);
		}else{
			List<Size> list = getSupportedPreviewSizes();
			if(list != null && list.size() != 0){
				Size s = getBestPreviewSize(list);
				try{
					// Width is always passed as the larger side, so the preview is set in
					// landscape whatever order the list gave.
					if(s.width > s.height)
						params.setPreviewSize(s.width, s.height);
					else
						params.setPreviewSize(s.height, s.width);
					mCamera.setParameters(params);
				}catch(RuntimeException e){
					e.printStackTrace();
					closeCamera();
					handler.sendEmptyMessage(4);
					return;
				}
			}
		}
		
		// The preview is started off the UI thread; a failure closes the camera and reports
		// through message 4 so the dialog is shown from the handler.
		new Thread(){
			@Override
			public void run() {
				try{
					startPreview();
				}catch(RuntimeException e){
					closeCamera();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mOrientationListener.enable();
		p = (CustomProgressBar) ((Activity)getContext()).findViewById(R.id.progressbar);
		p.setPl(this);
		p.initView();
		
		try {
			// If opening fails, mCamera stays null and setPreviewDisplay below throws
			// NullPointerException, which is turned into message 4.
			mCamera = CameraHolder.instance().open();
		} catch (CameraException e1) {
			e1.printStackTrace();
		}
		mPictureCallback = new MyPictureCallback();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch(NullPointerException e){
			handler.sendEmptyMessage(4);
		} catch (IOException e) {
			closeCamera();
			handler.sendEmptyMessage(4);
		} catch(RuntimeException e){
			closeCamera();
			handler.sendEmptyMessage(4);
		}
	}


	/**
	 * Releases through CameraHolder rather than the Camera object; mCamera is cleared only if that
	 * release does not throw.
	 */
	private void closeCamera(){
		if(mCamera != null){
			try{
				CameraHolder.instance().releaseCamera();
				mCamera = null;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mOrientationListener.disable();
		if(p != null){
			p.releaseRes();
			p = null;
		}
		stopPreview();
		closeCamera();
	}
	
	class MyPictureCallback implements Camera.PictureCallback{

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Clears isPreview so that the next startPreview call really restarts the camera. If
			// data is null no thread starts and the series does not continue.
			stopPreview();
			if(data != null){
				new DrawThread(data).start();
			}
		}
		
	}
	
	/**
	 * Must run after the surface is ready and sb is loaded, since message 1 takes a picture at
	 * once.
	 */
	public void start(){
		initBitmap();
		handler.sendEmptyMessage(1);
	}
	
	private class PreviewThread extends Thread{
		@Override
		public void run() {
			startPreview();
			// Intervals under 2000 ms are a plain delayed message. Longer ones show the progress
			// bar, which later calls stopDraw.
			if(sb.getTimeSpace() < 2000)
				handler.sendEmptyMessageDelayed(1, sb.getTimeSpace());
			else
				handler.sendEmptyMessage(2);
		}
	}
	
	private class DrawThread extends Thread{

		private byte[] data;
		public DrawThread(byte[] data){
			this.data = data;
		}
		
		@Override
		public void run() {			
			// Draws this shot into the shared canvas at slot count. A false result ends the series
			// early: the stored uri becomes ERROR_MEMORY and ComposePhotoActivity opens anyway.
			boolean complete = ComposePhoto.drawFromCamera(getContext(), c, data, sb.getLayout().getLayout(), orientation, count, sumSize);
			if(!complete){
				fpa.setUri(ImageManager.ERROR_MEMORY);
				count = 0;
				sumSize[0] = 0;
				sumSize[1] = 0;
				startComposePhoto();
				return;
			}
			count++;
			// With a four-shot layout, the fourth drawn shot brings count to 4 and sends message 3
			// to save; earlier shots send 0 to restart the preview.
			if(count == sb.getLayout().getCount())
				handler.sendEmptyMessage(3);
			else
				handler.sendEmptyMessage(0);
		}
		
	}
	
	private class AddThread extends Thread{
		public AddThread(){
			// The constructor runs on the handler's thread when message 3 arrives, so the progress
			// dialog is shown there, while run() does the saving in the background.
			dialog = ProgressDialog.show(getContext(), null, getContext().getResources().getString(R.string.wait),true);
			dialog.setCancelable(false);
		}
		
		@Override
		public void run(){
			try{
				ComposePhoto.setSumSize(sb.getLayout().getLayout(), sumSize);
				// Crops a centred sumSize region from the canvas. For example, with w=440 and
				// sumSize[0]=400, the x offset is 20. createBitmap throws if sumSize is larger
				// than w or h, or empty, and the catch below reports that as a failed image.
				newBp = Bitmap.createBitmap(newBp,(w-sumSize[0])>>1, (h-sumSize[1])>>1,sumSize[0], sumSize[1]);
				Uri uri = ImageManager.addImage(getContext(), newBp);
				fpa.setUri(uri);
				count = 0;
				sumSize[0] = 0;
				sumSize[1] = 0;
				// Success and failure both reset the series and open ComposePhotoActivity; the
				// value passed to fpa.setUri tells it which case happened.
				startComposePhoto();
			}catch(Exception e){
				e.printStackTrace();
				fpa.setUri(ImageManager.ERROR_MEMORY);
				count = 0;
				sumSize[0] = 0;
				sumSize[1] = 0;
				startComposePhoto();
			}finally{
				dialog.dismiss();
			}
		}
	}
	
	private void startComposePhoto(){
		Intent intent = new Intent(getContext(), ComposePhotoActivity.class);
		getContext().startActivity(intent);
	}
	
	/**
	 * Calls while already previewing do nothing. isPreview becomes true only after the camera call
	 * succeeds, and a failure closes the camera before being rethrown.
	 */
	private void startPreview(){
		if(!isPreview){
			try{
				mCamera.startPreview();
			}catch(Throwable e){
				closeCamera();
				throw new RuntimeException("startPreview failed", e);
			}
			isPreview = true;
		}
	}
	
	private void stopPreview(){
		// If stopPreview throws, isPreview stays true, so a later startPreview would skip the
		// camera call.
		if(isPreview){
			try{
				mCamera.stopPreview();
				isPreview = false;
			}catch(RuntimeException e){
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0 : new PreviewThread().start();
						 break;
				case 1 : orientation = getOrientation();
						 takephoto();
						 break;
				case 2 : p.setVisibility(View.VISIBLE);
						 p.startProgressBar(sb.getTimeSpace());
				         break;
				case 3 : new AddThread().start();//all photos of the layout taken
						 break;
				case 4 : showErrorDialog(R.string.error_camera);
						 break;
			}
		}
	};
	
	/**
	 * Both buttons finish the activity and end the process. OK first opens an email chooser
	 * carrying the device model, OS release and device id.
	 */
	private void showErrorDialog(int string_id){
		new AlertDialog.Builder(getContext())
		.setTitle(getContext().getResources().getString(R.string.suggestion))
		.setMessage(getContext().getResources().getString(string_id))
		.setCancelable(false)
		.setPositiveButton(getContext().getResources().getString(R.string.ok),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					final TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
					Intent it=new Intent(android.content.Intent.ACTION_SEND); 
					String[] tos={"feedback@mail.example"}; 
					it.putExtra(android.content.Intent.EXTRA_EMAIL, tos); 
					it.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(Build.MODEL+"<br>"
							+Build.VERSION.RELEASE+"<br>"
							+tm.getDeviceId()+"<br>")
							); 
					it.putExtra(android.content.Intent.EXTRA_SUBJECT, "Snap Snap-bug"); 
					it.setType("message/rfc822"); 
					getContext().startActivity(Intent.createChooser(it,getContext().getResources().getString(R.string.email_method))); 
				}catch(Resources.NotFoundException e){
					e.printStackTrace();
				}finally{
					dialog.dismiss();
					((Activity)getContext()).finish();
					System.exit(0);
				}
			}
		})
		.setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
		    public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Activity)getContext()).finish();
				System.exit(0);
			}
		}).show();
	}

	@Override
	public void stopDraw() {
		handler.sendEmptyMessage(1);
		
	}
	

	public List<Size> getSupportedPreviewSizes() {
	    // Reads the raw parameter, a comma-separated list such as "640x480,320x240"; the result is
	    // null when the key is missing or no entry parses.
	    String str = mCamera.getParameters().get("preview-size-values");
	    return splitSize(str);
	}

	private ArrayList<Size> splitSize(String str) {
	    if (str != null){
	        StringTokenizer tokenizer = new StringTokenizer(str, ",");
	        ArrayList<Size> sizeList = new ArrayList<Size>();
	        while (tokenizer.hasMoreElements()) {
	            Size size = strToSize(tokenizer.nextToken());
	            if (size != null) sizeList.add(size);
	        }
	        if (sizeList.size() == 0) sizeList = null;
	        return sizeList;
	    }
	    return null;
	}

	private Size strToSize(String str){
	    if (str == null)
	    	return null;
	    
	    // Splits at the first 'x', so "640x480" gives Size(640, 480). A string without 'x' is
	    // logged and skipped, and non-numeric parts throw NumberFormatException.
	    int pos = str.indexOf('x');
	    if(pos != -1){
	        String width = str.substring(0, pos);
	        String height = str.substring(pos + 1);
	        return new Size(Integer.parseInt(width), Integer.parseInt(height));
	    }
	    Log.e(TAG, "Invalid size parameter string=" + str);
	    return null;
	}
	
	/**
	 * Picks the entry with the largest width plus height, and the first one wins ties: from
	 * 640x480 (1120) and 800x480 (1280) it returns 800x480. The list must not be empty.
	 */
	private Size getBestPreviewSize(List<Size> list){
		int size = list.size();
		Size s = list.get(0);
		for(int i = 1; i < size; i ++){
			System.out.println(list.get(i).width+":"+list.get(i).height);
			if(list.get(i).sum > s.sum){
				s = list.get(i);
			}
		}
		return s;
	}
	
	public class Size{
		public int width;
		public int height;
		public int sum;
		public Size(int w,int h){
			width = w;
			height = h;
			// sum is fixed at construction, so later changes to width or height do not update it.
			sum = w+h;
		}
	}	
	

}
