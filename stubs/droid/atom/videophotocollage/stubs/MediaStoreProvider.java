package droid.atom.videophotocollage.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store under Robolectric, which has none. It serves the authority
 * "media" and is registered by the start and by tests with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"), not in the app's manifest.
 * Each query re-indexes the image files (jpg, jpeg, png) or audio files (mp3, m4a, aac, wav, ogg)
 * under external storage into an in-memory SQLite table, then runs the projection, selection,
 * arguments and sort order it is given. An album (bucket) is a folder.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
			+ " bucket_display_name TEXT, datetaken INTEGER, title TEXT";
	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png");
	private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
		db.execSQL("CREATE TABLE audio (" + COLUMNS + ")");
		return true;
	}

	/**
	 * Uris whose path names "audio" (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) read the audio
	 * table, all others the images table.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean audio = uri.getPathSegments().contains("audio");
		String table = audio ? "audio" : "images";
		db.delete(table, null, null);
		index(Environment.getExternalStorageDirectory(), table, audio ? AUDIO_TYPES : IMAGE_TYPES);
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Walks dir and its subfolders in name order, so a file keeps its _id between queries while
	 * the files stay the same. bucket_id is the folder path's hashCode, datetaken the file's
	 * lastModified and title its name without the extension.
	 */
	private void index(File dir, String table, List<String> types) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (file.isDirectory()) {
				index(file, table, types);
			} else if (dot > 0 && types.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
				ContentValues values = new ContentValues();
				values.put("_data", file.getAbsolutePath());
				values.put("bucket_id", dir.getAbsolutePath().hashCode());
				values.put("bucket_display_name", dir.getName());
				values.put("datetaken", file.lastModified());
				values.put("title", name.substring(0, dot));
				db.insert(table, null, values);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Adds no row and gives null, where MediaStore returns the new row's Uri.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports 0 rows, unlike MediaStore, which removes the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
