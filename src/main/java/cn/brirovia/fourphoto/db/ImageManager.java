package cn.brirovia.fourphoto.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image storage and media store queries
 * 
 */
public class ImageManager {
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final String APPLICATION_NAME = "Camera Menue";
	private static final String TAG = "ImageManager";
	/**
	 * Resolved once at class load, so every save in this process goes to the same folder under
	 * external storage.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/" + APPLICATION_NAME;
	/**
	 * Sentinel URIs that callers compare by their string form, not real content locations.
	 */
	public static final Uri ERROR_SDCARD = Uri.parse("error_sdcard");
	public static final Uri ERROR_MEMORY = Uri.parse("error_memory");
	

	/**
	 * Builds a file name from the time taken
	 * 
	 * @param dateTaken
	 * @return
	 */
	private static String createName(long dateTaken) {
		// Names have one-second resolution, so two saves within the same second get the same file
		// name; addImage then numbers the later one.
		return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
	}

	/**
	 * Saves the bitmap as a new image
	 * @param context
	 * @param b
	 * @return uri of the stored image, or ERROR_SDCARD / null on failure
	 */
	public static synchronized Uri addImage(Context context, Bitmap b) {
		// The same timestamp feeds both the file name and DATE_TAKEN, so the two always match.
		long dateTaken = System.currentTimeMillis();
		String name = createName(dateTaken) + ".png";
		for (int i = 1; new File(PATH, name).exists(); i++)
			name = createName(dateTaken) + "_" + i + ".png";
		Log.i(TAG, PATH);
		// No raw bytes are passed, so the bitmap is the only content source.
		return addImageAsApplication(context, name, dateTaken,
				PATH, name, b, null);
	}
	

	/**
	 * Writes the image file and registers it in the media store
	 * @param context 
	 * @param title 
	 * @param dateTaken 
	 * @param directory
	 * @param filename
	 * @param b
	 * @param jpeg
	 * @return Uri
	 */
	private static Uri addImageAsApplication(Context context, String title,
			long dateTaken, String directory, String filename, Bitmap b,
			byte[] jpeg) {
		Uri uri = null;
		String filePath = directory + "/" + filename;
		OutputStream outputStream = null;
		boolean state = false;
		try {
			// Check sdcard
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(directory);
				if (!dir.exists()) {
					// The result is ignored; if the folder still does not exist, createNewFile
					// throws and the method returns null.
					dir.mkdirs();
					Log.d(TAG, dir.toString() + " create");
				}
				File file = new File(directory, filename);
				// An existing file is left untouched, and the media store row is still inserted
				// below.
				if (!file.exists()) {
					state = file.createNewFile();
					if (state) {
						outputStream = new FileOutputStream(file);
						if (b != null) {
							b
									.compress(Bitmap.CompressFormat.PNG, 100,
											outputStream);
							// Recycles the caller's bitmap, so it must not be drawn or saved again
							// after this call.
							b.recycle();
						} else {
							outputStream.write(jpeg);
						}
					}
				}
				// Write to the mediastore
				ContentValues values = new ContentValues(7);
				values.put(MediaStore.Images.Media.TITLE, title);
				values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
				values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.ImageColumns.DATA, filePath);
				ContentResolver resolver = context.getContentResolver();
				// May return null, which callers treat the same as a failed save.
				uri = resolver.insert(IMAGE_URI, values);
				// Asks the media scanner to scan the new file so it shows up in galleries.
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
						Uri.parse("file://" + filePath)));
			} else {
				uri = ERROR_SDCARD;
			}
		} catch (FileNotFoundException e) {
			Log.w(TAG, e);
			// I/O failures return null while any other exception yields ERROR_SDCARD, so callers
			// must check for both.
			return null;
		} catch (IOException e) {
			Log.w(TAG, e);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			uri = ERROR_SDCARD;
		} finally {
			// Closes the stream on every path; a failure while closing is ignored.
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Throwable t) {
			}
		}

		return uri;
	}
	
	/**
	 * Deletes an image from the media store
	 * @param context
	 * @param id
	 * @return number of deleted rows
	 */
	public static synchronized int delImage(Context context,int id){
		ContentResolver resolver = context.getContentResolver();
		String basePath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
		String path = basePath+"/"+id;
		Uri uri = Uri.parse(path);
		int count = resolver.delete(uri, null, null);
		// Sent even when no row was deleted.
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		
		return count;
	}
	
	/**
	 * Queries the image with the next smaller id
	 * @param context
	 * @param _id
	 */
	public synchronized static Cursor getPreviousImage(Context context,int _id){
		ContentResolver resolver = context.getContentResolver();
		// The limit rides on the sort order, so the cursor holds at most one row and is empty at
		// the first image. The caller owns and must close it.
		Cursor cursor = resolver.query(IMAGE_URI, new String[]{"_id"},"_id<?", 
				new String[]{String.valueOf(_id)}, MediaStore.Images.Media._ID + " desc limit 1");
		return cursor ;
	}
	
	/**
	 * Queries the image with the next larger id
	 * @param context
	 * @param _id
	 */
	public synchronized static Cursor getNextImage(Context context,int _id){
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(IMAGE_URI, new String[]{"_id"},"_id>?", 
				new String[]{String.valueOf(_id)}, MediaStore.Images.Media._ID + " asc limit 1");
		return cursor ;
	}

	/**
	 * Queries the image with the largest id
	 * @param context
	 */
	public synchronized static Cursor getLastImage(Context context){
		ContentResolver resolver = context.getContentResolver();
		// Media ids are positive, so this matches every row, and the descending order picks the
		// largest id.
		Cursor cursor = resolver.query(IMAGE_URI, new String[]{"_id"},"_id>0", 
				null, MediaStore.Images.Media._ID + " desc limit 1");
		return cursor ;
	}
	
}
