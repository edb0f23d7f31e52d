/*
 * Stores files in the app's private files directory and tracks each one in a SQLite resource table
 * keyed by content uri path, mapping it to an absolute filename and MIME type. attachInfo sets the
 * authority-based base uri and creates the table; if that fails dbHelper stays null, table methods
 * then return null or zero, and file lookups throw FileNotFoundException. insertFile writes the
 * data and records the row through insert. query, getType, openFile, readFile2 and openInputStream
 * look that row up by path, and the file openers only proceed after resolveStoredFile places the
 * file under the files directory.
 */
package com.braneria.android.sdk;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class AdContentProvider extends ContentProvider {

	public final static Logger log = new Logger(AdContentProvider.class, 6);

	private String authority;

	private Uri baseUri;

	private DbHelper dbHelper;

	/**
	 * Set in onCreate so package code can reach the provider; null until the system creates it.
	 */
	private static AdContentProvider instance;

	static AdContentProvider getInstance() {
		return instance;
	}

	public boolean onCreate() {
		log.verbose("onCreate");
		instance = this;
		return true;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		log.verbose("attachInfo(auth=%s)", info.authority);
		authority = info.authority;
		baseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ authority);
		try {
			// The unique uri column lets replace in insert overwrite the row for an existing path
			// instead of adding a second one.
			dbHelper = new DbHelper(context);
			dbHelper.getWritableDatabase().execSQL(
				"create table if not exists resource(filename TEXT,uri TEXT unique,mime_type TEXT)");
		}
		catch(SQLiteException e) {
			log.error("Error initializing DB due to: " + e.toString());
			dbHelper.close();
			// A null dbHelper is what the table methods check before touching the database.
			dbHelper = null;
		}
		super.attachInfo(context, info);
	}

	final Uri getBaseUri() {
		return baseUri;
	}

	final Uri buildUri(String filename) {
		return Uri.withAppendedPath(baseUri, filename);
	}

	final boolean fileExists(String filename) {
		File file = new File(getFilesDir2(), filename);
		return file.exists();
	}

	final File getFilesDir2() {
		File filesDir = new File(getContext().getFilesDir().getAbsolutePath());
		if (!filesDir.exists())
			filesDir.mkdirs();
		return filesDir;
	}

	final boolean createDir2(String dirName) {
		log.debug("createDir(%s)", dirName);
		File dir = new File(getFilesDir2(), dirName);
		dir.mkdirs();
		// Checked after mkdirs so an already existing writable directory also counts as success.
		if (!dir.exists() || !dir.isDirectory() || !dir.canWrite())
			return false;
		return true;
	}

	final void removeDir2(String dirName) {
		log.debug("removeDir(%s)", dirName);
		File dir = new File(getFilesDir2(), dirName);
		if (!dir.exists())
			return;
		if (dir.isDirectory()) {
			// Subdirectories are emptied and removed by the recursive call, which passes a path
			// relative to the files directory; plain files are removed by the delete below.
			for (File child : dir.listFiles()) {
				if (child.isDirectory())
					removeDir2(dirName + File.separator
							+ child.getName());
				child.delete();
			}
		}
		dir.delete();
	}

	final Uri insertFile(String filename, Object data, String mimeType) {
		log.debug("insert(%s, %s, %s)", filename, data, mimeType);
		File file = new File(getFilesDir2(), filename);
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			// A slash after the first character marks a nested path such as "img/a.png", written
			// with a plain stream; a bare name like "a.png" goes through openFileOutput, which
			// rejects separators.
			if (filename.indexOf("/") > 0)
				fos = new FileOutputStream(file);
			else
				fos = getContext().openFileOutput(filename, Context.MODE_PRIVATE);

			// Any other data type writes nothing, leaving an empty file that is still recorded.
			if (data instanceof byte[])
				fos.write((byte[]) data);
			else if (data instanceof InputStream)
				Util.copyStream((InputStream) data, fos);
		}
		catch (IOException e) {
			log.logThrowable(e, "insert failed (file=%s)", filename);
			return null;
		}
		finally {
			Util.closeQuietly(fos);
		}
		ContentValues cv = new ContentValues();
		// The absolute path is stored; the uri key is added by insert from buildUri's path, e.g.
		// "/img/a.png".
		cv.put("filename", file.getAbsolutePath());
		cv.put("mime_type", mimeType);
		return insert(buildUri(filename), cv);
	}

	/**
	 * Example: "mime_type=?" becomes "mime_type=? AND uri=?"; null or blank selection becomes just
	 * "uri=?".
	 */
	private static String buildSelection(String selection) {
		final String uriMatch = "uri=?";
		if (selection != null) {
			selection = selection.trim();
			if (selection.length() > 0)
				return selection + " AND " + uriMatch;
		}
		return uriMatch;
	}

	/**
	 * The uri goes last so it binds the placeholder that buildSelection appends at the end.
	 */
	private static String[] appendArg(String[] selectionArgs, String uri) {
		if (selectionArgs == null || selectionArgs.length == 0)
			return new String[] { uri };
		String[] newSelectionArgs = new String[selectionArgs.length + 1];
		System.arraycopy(selectionArgs, 0, newSelectionArgs, 0,
				selectionArgs.length);
		newSelectionArgs[selectionArgs.length] = uri;
		return newSelectionArgs;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At call sites T is inferred as a runtime type, so checked exceptions pass without a
		// throws clause; the return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

	/**
	 * Returns the stored file if it lies inside the provider's files directory.
	 */
	private File resolveStoredFile(String filename) throws FileNotFoundException {
		File file = new File(filename);
		try {
			// Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a
			// sibling such as "files2" or the base directory itself from matching.
			String base = getFilesDir2().getCanonicalPath();
			String path = file.getCanonicalPath();
			if (path.startsWith(base + File.separator))
				return file;
		}
		catch (IOException e) {
			log.error("Error resolving file due to: " + e.toString());
		}
		// Reached both when the path falls outside the base and when resolving fails.
		throw new FileNotFoundException(filename);
	}

	/* ContentProvider Methods */

	public Uri insert(Uri uri, ContentValues cv) {
		log.debug("insert(%s)", uri);
		// Writes into the caller's ContentValues; only the path is keyed, so authority and query
		// are not part of it.
		cv.put("uri", uri.getPath());
		try {
			if (dbHelper != null
					&& dbHelper.getWritableDatabase().replace("resource", "uri", cv) > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
		}
		catch(SQLiteException e) {
			log.error("Error inserting content due to: " + e.toString());
		}
		log.error("insert failed: %s", uri);
		return null;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		log.debug("update(%s)", uri);
		if(dbHelper == null)
			return 0;
		int changedRows = 0;
		selection = buildSelection(selection);
		selectionArgs = appendArg(selectionArgs, uri.getPath());
		
		try {
			changedRows = dbHelper.getWritableDatabase().update("resource",
				values, selection, selectionArgs);
		}
		catch(SQLiteException e) {
			log.error("Error updating content due to: " + e.toString());
		}
		// Observers are notified only when at least one row actually changed.
		if (changedRows > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return changedRows;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		log.debug("delete(%s)", uri);
		if(dbHelper == null)
			return 0;
		int changedRows = 0;
		selection = buildSelection(selection);
		selectionArgs = appendArg(selectionArgs, uri.getPath());
		
		try {
			changedRows = dbHelper.getWritableDatabase().delete( "resource", selection, selectionArgs);
		}
		catch(SQLiteException e) {
			log.error("Error deleting content due to: " + e.toString());
		}
		if (changedRows > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return changedRows;
	}

	public String getType(Uri uri) {
		log.debug("getType(%s)", uri);
		// Reuses query, so the query part of the uri is ignored; the first row's type wins, and
		// null means no row or no database.
		Cursor c = query(uri, new String[] { "mime_type" }, null, null,
				null);
		if (c == null)
			return null;
		String mimeType = null;
		if (c.moveToFirst()) {
			mimeType = c.getString(0);
		}
		c.close();
		return mimeType;
	}

	/**
	 * Looks up the resource row whose uri matches the path of the given uri,
	 * ignoring any query part.
	 */
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		log.debug("query(%s)", url);
		String path = url.getPath();
		// A path like "/img/a.png?x" is reduced to "/img/a.png" before matching.
		String[] segments = path.split("\\?");
		path = segments[0];
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("resource");
		qb.appendWhere("uri=?");
		selectionArgs = appendArg(selectionArgs, path);
		Cursor cur = null;
		try {
			if(dbHelper != null)
				cur = qb.query(dbHelper.getReadableDatabase(),
						projection, selection, selectionArgs, null, null,
						sortOrder);
		}
		catch(SQLiteException e) {
			log.error("Error executing query due to: " + e.toString());
		}
		return cur;
	}

	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		log.debug("openFile(%s, %s)", uri, mode);
		Cursor c = null;
		try {
			c = query(uri, new String[] {"filename"}, null, null, null);
			if (c != null && c.moveToFirst()) {
				String filename = c.getString(0);
				File file = resolveStoredFile(filename);
				// "rw" in any case opens read-write; every other mode, including "w", opens
				// read-only.
				return ParcelFileDescriptor.open(file,
					mode.equalsIgnoreCase("rw") ? ParcelFileDescriptor.MODE_READ_WRITE
							: ParcelFileDescriptor.MODE_READ_ONLY);

			}
			else {
				log.error("file not found");
				throw new FileNotFoundException(uri.getPath());
			}
		}
		finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Reads the whole file as text using the platform default charset; any Throwable from lookup
	 * or reading propagates unchanged through sneakyThrow.
	 */
	final String readFile2(Uri uri) throws IOException {
		try {
			log.debug("readFile(%s)", uri);
			Cursor c = null;
			try {
				c = query(uri, new String[] {"filename"}, null, null, null);
				if (c != null && c.moveToFirst()) {
					String filename = c.getString(0);
					File file = resolveStoredFile(filename);
					StringBuffer sb = new StringBuffer(1024);
					BufferedReader br = new BufferedReader(
						new FileReader(file));
					try {
						char[] buf = new char[1024];
						int r;
						while ((r = br.read(buf)) != -1)
							sb.append(buf, 0, r);
					}
					finally {
						Util.closeQuietly(br);
					}
					return sb.toString();
				}
				else {
					log.error("file not found");
					throw new FileNotFoundException(uri.getPath());
				}
			}
			finally {
				if (c != null)
					c.close();
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns an open stream the caller must close; a missing row or a file outside the files
	 * directory throws FileNotFoundException even though none is declared.
	 */
	final FileInputStream openInputStream(Uri uri) {
		try {
			log.debug("getInputStream(%s)", uri);
			Cursor c = null;
			try {
				c = query(uri, new String[] {"filename"}, null, null, null);
				if (c != null && c.moveToFirst()) {
					String filename = c.getString(0);
					return new FileInputStream(resolveStoredFile(filename));
				}
				else {
					log.error("file not found");
					throw new FileNotFoundException(uri.getPath());
				}
			}
			finally {
				if (c != null)
					c.close();
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
}
