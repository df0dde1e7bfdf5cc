// Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: the
// images table in SQLite, served by insert, query, delete and openFile, for the items under
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves image rows from a SQLite table through insert, query, delete and openFile, where an item
 * uri narrows the selection to its _id.
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final int IMAGES = 1;
	private static final int IMAGE = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " _display_name TEXT, datetaken INTEGER, mime_type TEXT, _data TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != IMAGES)
			throw new IllegalArgumentException("Unknown uri " + uri);
		long id = helper.getWritableDatabase().insert("images", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query("images", projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = where(uri, selection);
		String[] args = whereArgs(uri, selectionArgs);
		// As on a phone, the item's file goes with its row.
		Cursor files = db.query("images", new String[] {"_data"}, where, args, null, null, null);
		while (files.moveToNext()) {
			if (files.getString(0) != null)
				new File(files.getString(0)).delete();
		}
		files.close();
		return db.delete("images", where, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no row and returns 0, unlike Android's media provider, which updates the
		// matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri, unlike Android's media provider, which returns the MIME type
		// of the table or item.
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] {"_data"}, null, null, null);
		try {
			if (MATCHER.match(uri) != IMAGE || !c.moveToFirst() || c.getString(0) == null)
				throw new FileNotFoundException("No file for " + uri);
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			c.close();
		}
	}

	/** An item uri narrows the selection to its _id. */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case IMAGES:
			return selection;
		case IMAGE:
			return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != IMAGE)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0)
			System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}
}
