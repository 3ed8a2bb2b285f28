// Stand-in for Android's media provider (authority "media") under Robolectric: external images, scanned from the external storage folder into SQLite.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves only external image and thumbnail URIs from an in-memory SQLite database, which it
 * refreshes on every image query by walking external storage; Android's media provider instead
 * keeps a persistent database fed by the media scanner. Insert and update always throw here,
 * whereas Android's provider accepts them. Delete removes only rows and leaves the files on disk,
 * while Android's provider also deletes the image file. Nothing here ever fills the thumbnails
 * table, so thumbnail queries return no rows, unlike Android, which generates thumbnails.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/images/media", 0);
		MATCHER.addURI("media", "external/images/media/#", 1);
		MATCHER.addURI("media", "external/images/thumbnails", 2);
		MATCHER.addURI("media", "external/images/thumbnails/#", 3);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
				+ " date_modified INTEGER, datetaken INTEGER, latitude REAL, longitude REAL, mime_type TEXT, _size INTEGER, title TEXT, _display_name TEXT, isprivate INTEGER)");
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
		return true;
	}

	/** Runs the caller's projection, selection, arguments and sort as given (the selection in parentheses, as Android's query builder puts it). */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		if (m < 2) scan();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(m < 2 ? "images" : "thumbnails");
		if (m % 2 == 1) qb.appendWhere("_id=" + ContentUris.parseId(uri));
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** Deletes rows only; the files stay. */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		String where = m % 2 == 1 ? "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")") : selection;
		int n = db.delete(m < 2 ? "images" : "thumbnails", where, selectionArgs);
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the media stand-in fills itself from the external storage folder");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media stand-in fills itself from the external storage folder");
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == 1 ? "vnd.android.cursor.item/image" : "vnd.android.cursor.dir/image";
	}

	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m < 0) throw new IllegalArgumentException("unknown media uri " + uri);
		return m;
	}

	/** As the media scanner would: adds new or changed image files under external storage (hidden folders and the app's own external cache, Android/data on a phone, skipped) and drops rows whose file is gone. */
	private void scan() {
		Map<String, Long> known = new HashMap<>();
		try (Cursor c = db.query("images", new String[] { "_data", "date_modified" }, null, null, null, null, null)) {
			while (c.moveToNext()) known.put(c.getString(0), c.getLong(1));
		}
		boolean changed = scanDir(Environment.getExternalStorageDirectory(), known, 0);
		for (String gone : known.keySet()) changed |= db.delete("images", "_data=?", new String[] { gone }) > 0;
		if (changed) getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/images/media"), null);
	}

	/** Leaves in known only the paths not found. */
	private boolean scanDir(File dir, Map<String, Long> known, int depth) {
		File[] files = dir.listFiles();
		boolean changed = false;
		if (files == null || depth > 32) return false;
		for (File f : files) {
			String name = f.getName();
			if (name.startsWith(".") || f.equals(getContext().getExternalCacheDir())) continue;
			if (f.isDirectory()) {
				changed |= scanDir(f, known, depth + 1);
				continue;
			}
			int dot = name.lastIndexOf('.');
			String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
			if (dot < 1 || !ext.matches("jpe?g|png|gif|bmp|webp")) continue;
			String path = f.getAbsolutePath();
			Long old = known.remove(path);
			long modified = f.lastModified() / 1000;
			if (old != null && old == modified) continue;
			ContentValues v = new ContentValues();
			v.put("_data", path);
			v.put("bucket_id", f.getParent().toLowerCase().hashCode());
			v.put("bucket_display_name", f.getParentFile().getName());
			v.put("date_modified", modified);
			v.put("datetaken", f.lastModified());
			v.put("mime_type", "image/" + (ext.equals("jpg") ? "jpeg" : ext));
			v.put("_size", f.length());
			v.put("title", name.substring(0, dot));
			v.put("_display_name", name);
			try {
				ExifInterface exif = new ExifInterface(path);
				String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
				if (taken != null) v.put("datetaken", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(taken).getTime());
				float[] ll = new float[2];
				if (exif.getLatLong(ll)) {
					v.put("latitude", ll[0]);
					v.put("longitude", ll[1]);
				}
			} catch (Exception e) {
				// no or unreadable EXIF: the file's own dates stand
			}
			if (old == null) {
				v.put("date_added", modified);
				db.insert("images", null, v);
			} else db.update("images", v, "_data=?", new String[] { path });
			changed = true;
		}
		return changed;
	}
}
