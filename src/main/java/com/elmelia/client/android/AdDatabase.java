/*
 * Keeps the ad client's local SQLite store: downloaded ads with validity windows tied to a
 * playlist (ads), playlists with an expiry (pls), queued tracking URLs per ad (trs), key/value
 * channel settings (ch), plus a lock table (lck). open() must run before any other instance
 * method, because it creates the helper and the writable database that every query uses; close()
 * releases it. getCurrentAd joins the two main tables in code: it picks the playlist that expires
 * last among the live ones, then the ads of one type that are active now in that playlist. Times
 * are compared against the current time in whole seconds.
 */
package com.elmelia.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import com.elmelia.client.android.Elmelia.AdType;

final class AdDatabase {

	/**
	 * Null until open() runs; every query, insert and transaction method dereferences it.
	 */
	private SQLiteDatabase db;
	private final Context context;
	private static final String[] plsColumns = new String[] { "_id", "validTo" };
	private static final String[] lckColumns = new String[] { "lockState",
			"updatedAt" };
	/**
	 * Projection for the cursors returned by getAllAds and getCurrentAd; readers can resolve
	 * indexes by name with getColumnIndexMap.
	 */
	protected static final String[] adsColumns = new String[] { "_id", "plid",
			"cid", "adid", "adType", "fileUrl", "fileUrlLq", "campaignUrl",
			"validFrom", "validTo", "localFile", "md5", "adBytes", "duration",
			"closeImageUrl", "vdmsg", "talk2meUrl" };
	private static final String[] trsColumns = new String[] { "_id", "adId",
			"url", "type" };
	private DatabaseHelper helper;

	AdDatabase(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Each call builds a new helper; getWritableDatabase runs onCreate or onUpgrade the first time
	 * the file is missing or its version differs, and throws if the database cannot be opened.
	 */
	final AdDatabase open() throws SQLException {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the shared database, so further calls fail until open() is called
	 * again.
	 */
	final void close() {
		helper.close();
	}

	/**
	 * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
	 */
	final long insertTrackingEvent(long adId, String type, String url) {
		ContentValues values = new ContentValues();
		values.put("adId", adId);
		values.put("url", url);
		values.put("type", type);
		return db.insert("trs", null, values);
	}

	final Cursor getTrackingEvents() {
		return db.query("trs", trsColumns, null, null, null, null, null);
	}

	/**
	 * Sorting on the type text keeps the events of one type together for the caller.
	 */
	final Cursor getTrackingEventsForAd(long adId) {
		return db.query("trs", trsColumns, "adId=" + adId, null, null, null,
				"type");
	}

	/**
	 * Returns how many rows were removed, 0 when the id is unknown.
	 */
	final int deleteTrackingEvent(long id) {
		return db.delete("trs", "_id=" + id, null);
	}

	final long insertPlaylistEntry(long validTo) {
		ContentValues values = new ContentValues();
		values.put("validTo", validTo);
		return db.insert("pls", null, values);
	}

	/**
	 * Yields at most one row, the live playlist that expires last: with entries validTo 100 and
	 * 200 and validAfter 150 only 200 comes back, and validAfter 250 gives an empty cursor.
	 */
	final Cursor getPlaylistEntriesValidAfter(long validAfter) {
		return db.query("pls", plsColumns, "validTo>" + validAfter, null, null,
				null, "validTo desc", "1");
	}

	/**
	 * Strict comparison, so an entry whose validTo equals the argument is kept.
	 */
	final int deleteExpiredPlaylistEntries(long validTo) {
		return db.delete("pls", "validTo<" + validTo, null);
	}

	/**
	 * Returns the row id or -1; cid, adid, adType, fileUrl, localFile and md5 are declared not
	 * null, so a null in any of them makes the insert fail.
	 */
	final long insertAd(long plid, String cid, String adid, String adType,
			String fileUrl, String fileUrlLq, String campaignUrl,
			long validFrom, long validTo, String localFile, String md5,
			long adBytes, int duration, String closeImageUrl, String vdmsg,
			String talk2meUrl) {
		ContentValues values = new ContentValues();
		values.put("cid", cid);
		values.put("adid", adid);
		values.put("adType", adType);
		values.put("plid", plid);
		values.put("fileUrl", fileUrl);

		values.put("fileUrlLq", fileUrlLq);

		values.put("campaignUrl", campaignUrl);
		values.put("validFrom", validFrom);
		values.put("validTo", validTo);
		values.put("localFile", localFile);
		values.put("md5", md5);
		values.put("adBytes", adBytes);
		// The column is declared text, so SQLite stores the int duration as text.
		values.put("duration", duration);
		values.put("closeImageUrl", closeImageUrl);
		values.put("vdmsg", vdmsg);
		values.put("talk2meUrl", talk2meUrl);
		ElmeliaUtils.ElmeliaLogger.debug(this, "So the VALUES ARE = " + plid
				+ "\t" + cid + "\t" + adid + "\t" + adType + "\t" + fileUrl
				+ "\t" + fileUrlLq + "\t" + campaignUrl + "\t" + validFrom
				+ "\t" + validTo + "\t" + localFile + "\t" + md5 + "\t"
				+ adBytes);
		return db.insert("ads", null, values);
	}

	final Cursor getAllAds() {
		return db.query("ads", adsColumns, null, null, null, null, null);
	}

	/**
	 * Returns null when no playlist is live or any step throws; otherwise the caller owns the
	 * cursor and must close it. An ad matches when validFrom <= now < validTo, so with now = 1000
	 * an ad running 1000 to 1000 is excluded.
	 */
	final Cursor getCurrentAd(AdType adType, boolean randomize) {
		Cursor adCursor = null;
		Cursor cursorPlaylist = null;
		try{
		// Milliseconds divided by 1000, so stored times must be in seconds for the comparisons
		// below.
		long now = System.currentTimeMillis() / 1000;
		cursorPlaylist = getPlaylistEntriesValidAfter(now);
		if (cursorPlaylist.moveToFirst()) {
			Map<String, Integer> colIndex = getColumnIndexMap(cursorPlaylist,
					new String[] { "_id" });
			long playlistId = cursorPlaylist.getLong(colIndex.get("_id"));
			String whereClause = "adType='" + adType.toString() + "' AND "
					+ "plid" + "=" + playlistId + " AND " + "validFrom" + "<="
					+ now + " AND " + "validTo" + ">" + now;
			// RANDOM() gives a fresh shuffle on each call; null leaves SQLite's default order.
			String orderBy = randomize ? "RANDOM()" : null;
			adCursor = db.query("ads", adsColumns, whereClause, null, null,
					null, orderBy);

		}
		}catch (Exception e) {
				ElmeliaUtils.ElmeliaLogger.info(this, "Exception while fetching current ads " + e);
		}
		// The playlist cursor is closed on both the success and the exception path; the ad cursor
		// stays open for the caller.
		if (cursorPlaylist != null) {
			cursorPlaylist.close();
		}
		return adCursor;
	}

	final int deleteAd(String cid, String adId, String adType) {
		// Values are bound as arguments; null is bound as the text "null"
		String whereClause = "cid=? AND " + "adid" + "=? AND " + "adType" + "=?";
		// All three values must match; returns the number of rows deleted.
		return db.delete("ads", whereClause, new String[] {
				String.valueOf(cid), String.valueOf(adId), String.valueOf(adType) });
	}

	/**
	 * Only ads whose validTo is strictly below the argument are removed.
	 */
	final int deleteExpiredAds(long validTo) {
		return db.delete("ads", "validTo<" + validTo, null);
	}

	/**
	 * Returns null when the key is absent, the column is missing or any error occurs; the cursor
	 * is closed in every case by the finally block.
	 */
	final String getChannelValue(String key) {
		Cursor c = null;
		String result = null;
		try {
			c = db.query("ch", new String[] { "val" }, "key=?",
					new String[] { String.valueOf(key) }, null, null, null);
			if (c.moveToFirst()) {
				int index = c.getColumnIndex("val");
				if (index >= 0) {
					result = c.getString(index);
				}
			}
		} catch (Throwable t) {
			ElmeliaUtils.ElmeliaLogger.info(this, "Exception while trying to retreive value from ch. " + t);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	final void setChannelValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("val", value);

		// replace inserts or overwrites the row with the same primary key, so each key holds one
		// value; val is not null, so a null value fails and returns -1, which is logged.
		long i = db.replace("ch", null, values);
		if (i < 0) {
			ElmeliaUtils.ElmeliaLogger.info(this,
					"The update to the channel settings table was not applied - ("
							+ key + "," + value + ")");
		}
	}

	/**
	 * Use in the usual order: begin, then setTransactionSuccessful once the work is done, then
	 * endTransaction; ending without marking success rolls the changes back.
	 */
	final void beginTransaction() {
		db.beginTransaction();
	}

	final void endTransaction() {
		db.endTransaction();
	}

	final void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	
	/**
	 * A null cursor yields an empty map; a column the cursor lacks makes getColumnIndexOrThrow
	 * throw IllegalArgumentException.
	 */
	static Map<String, Integer> getColumnIndexMap(Cursor cursor, String[] columnNames) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (cursor != null) {
			for (String column : columnNames) {
				map.put(column, cursor.getColumnIndexOrThrow(column));
			}
		}
		return map;
	}

	static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(final Context context) {
			// Raising the version number makes the next open run onUpgrade.
			super(context, "elmelia_2423779_adclient", null, 31);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("create table ads (_id integer primary key autoincrement, "
					+ "plid integer not null, "
					+ "cid text not null, "
					+ "adid text not null, "
					+ "adType text not null, "
					+ "campaignUrl text, "
					+ "fileUrl text not null, "
					+ "fileUrlLq text, "
					+ "validFrom integer not null, "
					+ "validTo integer not null, "
					+ "localFile text not null, "
					+ "md5 text not null, "
					+ "adBytes integer not null, "
					+ "duration text, "
					+ "closeImageUrl text, "
					+"vdmsg text, "
					+ "talk2meUrl text" + ");");
			db.execSQL("create table pls (_id integer primary key autoincrement, validTo integer not null);");
			db.execSQL("create table trs (_id integer primary key autoincrement, adId integer not null, url text not null, type text not null);");
			db.execSQL("create table ch (key String primary key not null, val String not null);");
			db.execSQL("create table lck (lockState integer not null, updatedAt integer not null);");
			ElmeliaUtils.ElmeliaLogger.info(this,
					"Creating database elmelia_2423779_adclient");
		}

		/**
		 * Any version change handled here drops all five tables and recreates them empty,
		 * discarding ads, playlists, tracking events and settings.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			ElmeliaUtils.ElmeliaLogger.info(this, "Upgrading db from v "
					+ oldVersion + " to " + newVersion + ", all data destroyed.");
			db.execSQL("DROP TABLE IF EXISTS ads");
			db.execSQL("DROP TABLE IF EXISTS pls");
			db.execSQL("DROP TABLE IF EXISTS trs");
			db.execSQL("DROP TABLE IF EXISTS ch");
			db.execSQL("DROP TABLE IF EXISTS lck");
			onCreate(db);
		}
	}

}
