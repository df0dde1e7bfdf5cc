package cn.brirovia.fourphoto.international;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p><b>About ImageUtil</b></p>
 * <p>
 * <pre> Contain some static methods to manipulate bitmapes.
 *</pre>
 */
public class ImageUtil {
	
	/**
	 * Default margins, in pixels, that callers can pass as sx and sy to keep an image clear of the
	 * screen edges.
	 */
	public static final int XSPACE = 20;
	public static final int YSPACE = 25;	
	
	/**
	 * Compute the best image size to display.
	 * @param context The Context 
	 * @param bm The selected bitmap
	 * @param sx The space on x axis.
	 * @param sy The space on y axis.
	 * @return Size array after compute.
	 */
	public static int[] getNewSize(Context context, Bitmap bm, int sx, int sy) {
		
		// getScreenSize casts context to Activity, so context must be one; size[0] is always the
		// shorter side and size[1] the longer, whatever the orientation.
		int[] size = getScreenSize(context);			
		int[] result = new int[2];
		
		final int DWIDTH = bm.getWidth();
		final int DHEIGHT = bm.getHeight();
		
		int newSize_x = DWIDTH + sx;
		int newSize_y = DHEIGHT + sy;
		
		// An image that fits with its margins keeps its own size; it is never enlarged.
		if ((newSize_x <= size[0]) && (newSize_y <= size[1])) {
			result[0] = DWIDTH;
			result[1] = DHEIGHT;
			
		} else {
			// Fit to the width first, then to the height if the vertical margin still overflows;
			// both keep the aspect ratio and truncate. Example: screen size 480x800, bitmap
			// 1000x500, sx 20, sy 25 gives 460x230.
			result[0] = size[0] - sx;
			double scale = (double)result[0] / DWIDTH;
			result[1] = (int) (DHEIGHT * scale);
			if (result[1] + sy > size[1]) {
				result[1] = size[1] - sy;
				scale = (double)result[1] / DHEIGHT;
				result[0] = (int) (DWIDTH * scale);
			}
		}
		
		return result;
	}
	
	/**
	 * Compute image size.
	 */
	public static int[] getNewSize(Bitmap bm, int w, int h) {
		int[] result = new int[2];
		
		final int DWIDTH = bm.getWidth();
		final int DHEIGHT = bm.getHeight();
		
		// Same fitting as the other getNewSize, but against w and h directly, with no margins.
		if ((DWIDTH <= w) && (DHEIGHT <= h)) {
			result[0] = DWIDTH;
			result[1] = DHEIGHT;
			
		} else {
			result[0] = w;
			double scale = (double)result[0] / DWIDTH;
			result[1] = (int) (DHEIGHT * scale);
			if (result[1] > h) {
				result[1] = h;
				scale = (double)result[1] / DHEIGHT;
				result[0] = (int) (DWIDTH * scale);
			}
		}
		
		return result;
	}	
	
	/**
	 * Compute image size specialize.
	 */
	public static int[] getSpeSize(Bitmap bm, int w, int h) {
		int[] result = new int[2];
		
		final int DWIDTH = bm.getWidth();
		final int DHEIGHT = bm.getHeight();
		
		// Unlike getNewSize, each side is clamped on its own, so the aspect ratio is not kept:
		// 800x300 into 400x400 gives 400x300.
		if ((DWIDTH <= w) && (DHEIGHT <= h)) {
			result[0] = DWIDTH;
			result[1] = DHEIGHT;
			
		} else {
			result[0] = w;
			if (DWIDTH >= w) {
				result[0] = w;
			} else {
				result[0] = DWIDTH;
			}
			
			if (DHEIGHT >= h) {
				result[1] = h;
			} else {
				result[1] = DHEIGHT;
			}
		}
		
		return result;
	}		

	/**
	 * Get the screen size of specified activity.
	 * @param context The context
	 * @return Size array.
	 */
	public static int[] getScreenSize(Context context) {
		
		// Retrieve screen size.
	    DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    
	    int[] size = new int[2];
	    if (width < height) {
	    	size[0] = width;
	    	size[1] = height;
	    } else {
	    	size[0] = height;
	    	size[1] = width;
	    }
	    
	    return size;
	}
	
	
	/**
	 * Load a bitmap from resource.
	 * @return The loaded bitmap from resource.
	 */
	public static Bitmap getDecodeImage(Context context, int id) {
		// Returns null when decoding yields nothing or memory runs out; only the out-of-memory
		// case shows a short toast.
		Bitmap result = null;
		
		try {
		// Get the requested image
		result = BitmapFactory.decodeResource(context.getResources(), id);
		
		} catch (OutOfMemoryError e) {
			
			// Release bitmap.
			if (result != null) {
				result.recycle();
				result = null;
			}
			
			Toast.makeText(context, context.getResources().getString(R.string.error_loadimage), Toast.LENGTH_SHORT)
			.show();
			e.printStackTrace();
		}									
		
		return result;
	}	
	
	
	/**
	 * <p>Load a bitmap file.</p> Warning: you should pass in an activity as context.
	 * @param context The activity.
	 * @return The bitmap object.
	 */
	public static Bitmap getDecodeImage(Context context) {
		Bitmap result = null;
		
		// Get selected image.
    	FourPhotoApplication fpa = (FourPhotoApplication) ((Activity)context).getApplication();    	
    	// flag is false only when no URI has been stored, and then the method returns null.
    	boolean flag = true;
    	InputStream is = null;
    	
    	// The URI is the one set by TakePhotoActivity after a gallery pick. A missing file also
    	// yields null, with no toast.
    	try {
    		if (fpa.getUri() != null) {
    			is = context.getContentResolver().openInputStream(fpa.getUri());
    			result = BitmapFactory.decodeStream(is);
    		} else {
    			flag = false;
    		}
    		
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (OutOfMemoryError e) {
    		
			// Release bitmap.
			if (result != null) {
				result.recycle();
				result = null;
			}

			Toast.makeText(context, context.getResources().getString(R.string.error_loadimage), Toast.LENGTH_SHORT)
			.show();
			e.printStackTrace();
    		
    	} finally {
    		// The stream is closed on every path, including after an out-of-memory error.
    		if (is != null) {
    			try {
    				is.close();
    			} catch (IOException ec) {
    				ec.printStackTrace();
    			}
    		}
    	}    	
    	
    	return (flag == true) ? result : null;
	}	
}
