/*
 * Keeps a local ad cache in step with a remote playlist on a singleton background thread.
 * getInstance creates or restarts that thread, updates the playlist URL and notifies LOCK so a new
 * cycle starts at once. Each cycle downloads the playlist only once the stored one has expired,
 * and after a download purges expired rows, orphaned trackers and surplus files. It then downloads
 * ad files until each AdType has maxCached of them. Between cycles the thread sleeps on LOCK for
 * the remaining validity, the playlist TTL, or a backoff after failures.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.elmelia.client.android.Elmelia.AdType;
import com.elmelia.client.android.ElmeliaUtils.ElmeliaLogger;

final class PlaylistSyncThread implements Runnable {

	private Context context;
	private String playlistUrl;

	private Thread thread;
	/**
	 * Seconds to sleep after the current cycle: reset to 0 at its start, written by
	 * refreshPlaylist, and overridden by backoff.
	 */
	private long delaySeconds;

	/**
	 * Monitor the sync thread sleeps on; getInstance notifies it to cut a sleep short.
	 */
	private static final Object LOCK = new Object();
	private static PlaylistSyncThread instance = null;

	/**
	 * Synchronized so concurrent callers cannot create two instances. playlistUrl is replaced on
	 * every call, but a new context is adopted only when a new thread is started. On first
	 * creation the constructor has already started a thread, so the state check sees it and starts
	 * no second one.
	 */
	static synchronized PlaylistSyncThread getInstance(Context context, String playlistUrl) {

		if (instance == null) {
			instance = new PlaylistSyncThread(context, playlistUrl);
		}

		instance.playlistUrl = playlistUrl;

		if (instance.thread == null || instance.thread.getState() == Thread.State.TERMINATED) {
			instance.context = context;
			instance.thread = new Thread(instance);
			instance.thread.start();
		}

		synchronized (LOCK) {
			LOCK.notifyAll();
		}

		return instance;
	}

	private PlaylistSyncThread(Context context, String playlistUrl) {
		this.context = context;
		this.playlistUrl = playlistUrl;

		thread = new Thread(this);
		thread.start();
	}

	@Override
	public final void run() {
		ElmeliaUtils.ElmeliaLogger.debug(this, "run method called on thread:"+thread.getId());
		// Counts consecutive failed cycles; it drives the backoff below and is reset to 0 after a
		// cycle that completes.
		long delayFactor = 0;
		while (true) {
			try {
				delaySeconds = 0;
				try
				{
					boolean shouldTryAgain = refreshPlaylist();
					// True means a new playlist was downloaded, so expired data is purged before
					// files are fetched. The 1 ms wait on LOCK is only a brief pause.
					if (shouldTryAgain) {
						try {
							synchronized (LOCK) {
								LOCK.wait(1L);
								delaySeconds = delaySeconds;
							}
						} catch (InterruptedException e) {
						}
						cleanup();
					}
					// Runs every cycle, even while the stored playlist is still valid, so files
					// that failed to download earlier are tried again.
					maybeFetchAdFiles();
					delayFactor = 0;
				} catch (Exception e) {
					// Any exception from refreshing or fetching ends up here and lengthens the
					// next sleep instead of ending the thread.
					delayFactor++;
					ElmeliaUtils.ElmeliaLogger.debug(this, "Exception in background thread: "+ElmeliaUtils.stackTraceToString(e) + e);
				}
			} finally // exponential backoff after consecutive failures, capped at 600 seconds
			{
				// Worked example: after 3 consecutive failures the sleep is 2^3 = 8 seconds; from
				// the 10th failure on, 2^10 = 1024 is capped at 600.
				if (delayFactor > 0) {
					delaySeconds = Math.min((long) Math.pow(2, delayFactor), 600);
				}

				// A delay below 1 second is raised to 1, so the loop always sleeps between cycles.
				if (delaySeconds <= 1) {
					delaySeconds = 1;
				}

				try {
					synchronized (LOCK) {
						ElmeliaUtils.ElmeliaLogger.debug(this, "Calling after seconds "+delaySeconds);
						// A getInstance call notifies LOCK and ends this wait early.
						LOCK.wait(delaySeconds * 1000);
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	//Return true to allow cleanup
	private boolean refreshPlaylist() throws Exception {
		AdDatabase dbHelper = new AdDatabase(context).open();
		if(dbHelper==null)
		throw new Exception(" No dbhelper");
		Cursor cursor = null;
		try {
			// Times are compared in Unix seconds. If the first stored entry valid after now has
			// validTo later than now, nothing is downloaded and the sleep lasts until it expires.
			// For example, validTo = now + 300 gives delaySeconds = 300 and a false return, which
			// also skips cleanup.
			long now = System.currentTimeMillis() / 1000L;
			cursor = dbHelper.getPlaylistEntriesValidAfter(now);
			if (cursor.moveToFirst()) {
				int validToColumn = cursor.getColumnIndex("validTo");
				if(validToColumn < 0)
				throw new Exception(" No valid_to col in play-list result. Possible db corruption");
				long validTo = cursor.getLong(validToColumn);
				if (now < validTo) {
					delaySeconds = validTo - now;
					cursor.close();
					cursor = null;
					dbHelper.close();
					return false;
				}
			}
		

			ElmeliaUtils.ElmeliaLogger.debug(this, "Starting plist download");
			// From here on, a network, parse or non-positive TTL failure propagates to run and
			// triggers backoff; the finally still closes the cursor and database.
			final String playlistURLStr = ElmeliaUtils.buildAdUrl(playlistUrl, context);
			ElmeliaUtils.ElmeliaLogger.verbose(this, "PL url = " + playlistURLStr);
			final URL playlistURL = new URL(playlistURLStr);
			URLConnection urlc = playlistURL.openConnection();
			InputStream in = urlc.getInputStream();
			PlistAdParser parser = new PlistAdParser(in, context);
			if (parser.getTtlSeconds() <= 0)
			throw new Exception("Playlist with non-positive duration.");
			// The TTL becomes the next sleep, so a 3600-second TTL means the next check comes
			// about an hour later unless getInstance wakes the thread.
			delaySeconds = parser.getTtlSeconds();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		return true;
	}

	/**
	 * Works in two phases. With the database open it computes how many files each AdType lacks and
	 * gathers a downloader for each row of getCurrentAd(type, true). It then closes the database
	 * before any network transfer. Exceptions are logged and rethrown to run for backoff.
	 */
	private void maybeFetchAdFiles() throws Exception {
		AdDatabase dbHelper = new AdDatabase(context).open();
		Cursor cursor = null;

		try {
			if(dbHelper!=null)
			{
				Map<AdType, List<File>> cache = mapCachedFiles(dbHelper);
				Map<AdType, List<AdFileDownloader>> downloaders = new HashMap<AdType, List<AdFileDownloader>>();
				Map<AdType, Integer> numToDownload = new HashMap<AdType, Integer>();
	
				for (AdType type : AdType.values()) {
					// Worked example: maxCached 3 with 1 cached file gives need 2. With 3 or more
					// cached, need is 0 or negative and no rows are read for that type.
					int need = type.maxCached.get() - cache.get(type).size();
					List<AdFileDownloader> dls = new LinkedList<AdFileDownloader>();
					numToDownload.put(type, need);
					downloaders.put(type, dls);
	
					if(cursor != null)
					{
						cursor.close();
						cursor = null;
					}
					// The previous type's cursor is closed first, so at most one cursor is open at
					// a time.
					cursor = dbHelper.getCurrentAd(type, true);
					if (cursor != null && cursor.moveToFirst() && need > 0) {
						//need > 0 is added so that we do not run down the db queries if we do not care of the results
						Map<String, Integer> columnIndexMap = AdDatabase.getColumnIndexMap(cursor, new String[] { "fileUrl", "localFile", "adType", "md5" });
						do {
							final AdFileDownloader dl = new AdFileDownloader(cursor.getString(columnIndexMap.get("fileUrl")), cursor.getString(columnIndexMap.get("md5")), cursor.getString(columnIndexMap.get("localFile")));
							dls.add(dl);
						} while (cursor.moveToNext());
					}
				}
	
				cursor.close();
				dbHelper.close();
				cursor = null;
				dbHelper = null;
				for (AdType type : AdType.values()) {
					int need = numToDownload.get(type);
					List<AdFileDownloader> dls = downloaders.get(type);
					final int len = dls.size();
					// Downloaders are tried in query order until need reaches 0. A false return,
					// such as for a file already valid locally, leaves need unchanged, so the next
					// row is tried. An exception from download skips every remaining download for
					// all types.
					for (int i = 0; i < len && need > 0; ++i) {
						final AdFileDownloader dl = dls.remove(0);
						boolean status = false;
						status = dl.download();
	
						if (status)
						need--;
	
					}
				}
			}
			else
			{
				throw new Exception("Can't proceed because we can't open db.");
			}
		} catch (Exception e) {
			ElmeliaUtils.ElmeliaLogger.info(this, "finished maybeFetchAdFiles with exception: "+ElmeliaUtils.stackTraceToString(e)+e);
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Assigns each file in the cache directory to every AdType whose current ads name it as
	 * localFile, and deletes files that no type names. The lists therefore count what is on disk,
	 * not what the database expects. Every AdType gets a list, possibly empty, so callers can use
	 * get(type).size() without a null check.
	 */
	private Map<AdType, List<File>> mapCachedFiles(AdDatabase dbHelper) {
		Map<AdType, List<File>> cachedFiles = new HashMap<AdType, List<File>>();

		Map<AdType, Set<String>> cachedFilesFromDB = new HashMap<AdType, Set<String>>();
		for (AdType type : AdType.values()) {
			cachedFiles.put(type, new LinkedList<File>());
			cachedFilesFromDB.put(type, new HashSet<String>());
		}
		Cursor cursor = null;
		try {
			for (AdType type : AdType.values()) {
				if(cursor != null)
				{
					cursor.close();
				}
				cursor = dbHelper.getCurrentAd(type, false);
				if (cursor != null && cursor.moveToFirst()) {
					int localFileColumn = cursor.getColumnIndex("localFile");
					// A type without a localFile column adds no names, so its files survive only
					// if another type names them.
					if (localFileColumn < 0) {
						continue;
					}
					do {
						cachedFilesFromDB.get(type).add(cursor.getString(localFileColumn));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			ElmeliaUtils.ElmeliaLogger.info(this, "Ignoring exception while creating file map: "+e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		File cacheDir = ElmeliaUtils.getCacheDirFile(context);
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				boolean used = false;
				for (AdType type : AdType.values()) {
					if (cachedFilesFromDB.get(type).contains(file.getName())) {
						cachedFiles.get(type).add(file);
						used = true;
					}
				}

				// A failed delete is ignored, and the file is found and tried again on the next
				// scan.
				if (!used) {
					try {
						ElmeliaUtils.ElmeliaLogger.verbose(this, "Deleting uncategorized file: "+file.getName());
						file.delete();
					} catch (Exception e) {
					}
				}
			}
		}
		return cachedFiles;
	}

	/**
	 * Runs four steps, each in its own try so one failure does not stop the rest. It deletes
	 * expired playlist entries, then expired ads, then tracking events whose ad is gone, and
	 * finally trims each AdType's cached files to maxCached. It runs only after a new playlist has
	 * been fetched.
	 */
	private void cleanup() {
		AdDatabase dbHelper = new AdDatabase(context).open();
		if(dbHelper == null)
		{
			ElmeliaUtils.ElmeliaLogger.warn(this, "Can't proceed with cleanup because we can't open db.");
			return;
		}
		//// delete old playlist entries
		try {
			int numDeleted = dbHelper.deleteExpiredPlaylistEntries(System.currentTimeMillis() / 1000L);
			ElmeliaUtils.ElmeliaLogger.debug(this, "playlists deleted = "+numDeleted);
		} catch (Exception e) {
			ElmeliaUtils.ElmeliaLogger.info(this, "Exception while deleting playlists: "+e);
		}
		//// delete old ads
		try {
			int numDeleted = dbHelper.deleteExpiredAds(System.currentTimeMillis() / 1000L);
			ElmeliaUtils.ElmeliaLogger.debug(this, "ads deleted = "+numDeleted);
		} catch (Exception e) {
			ElmeliaUtils.ElmeliaLogger.info(this, "Exception while deleting ads: "+e);
		}
		//// delete old tracking events
		Cursor trackerCursor = null, adCursor = null;
		try {
			// get all the trackers in the DB
			Map<Long, Long> trackerIDsToAdID = new HashMap<Long, Long>();
			trackerCursor = dbHelper.getTrackingEvents();
			if (trackerCursor.moveToFirst()) {
				Map<String, Integer> trackerCursorColumnsMap = AdDatabase.getColumnIndexMap(trackerCursor, new String[] { "_id", "adId" });
				do {
					long trackerID = trackerCursor.getLong(trackerCursorColumnsMap.get("_id"));
					long adID = trackerCursor.getLong(trackerCursorColumnsMap.get("adId"));
					trackerIDsToAdID.put(new Long(trackerID), new Long(adID));
				} while (trackerCursor.moveToNext());
			}

			Set<Long> adIDs = new HashSet<Long>();
			adCursor = dbHelper.getAllAds();
			if (adCursor.moveToFirst()) {
				Map<String, Integer> adCursorColumnsMap = AdDatabase.getColumnIndexMap(adCursor, new String[] { "_id" });
				do {
					long adID = adCursor.getLong(adCursorColumnsMap.get("_id"));
					adIDs.add(new Long(adID));
				} while (adCursor.moveToNext());
			}

			int numDeleted = 0;
			// A tracker is deleted when its adId is not among the ads left after the expired-ads
			// delete, so trackers of ads removed just above go too.
			for (Long trackerID : trackerIDsToAdID.keySet()) {
				if (!adIDs.contains(trackerIDsToAdID.get(trackerID)))
					numDeleted += dbHelper.deleteTrackingEvent(trackerID.longValue());
			}

			ElmeliaUtils.ElmeliaLogger.debug(this, "trackers deleted = "+numDeleted);
		} catch (Exception e) {
			ElmeliaUtils.ElmeliaLogger.info(this, "Exception while deleting old trackers: "+e);
		} finally {
			if (adCursor != null) {
				adCursor.close();
				// Nulled so the file step, which reuses adCursor, does not close it a second time.
				adCursor = null;
			}
			if (trackerCursor != null) {
				trackerCursor.close();
			}	
		}
		//// delete old files
		try {
			// Names of files still listed for current ads; when trimming, files outside this set
			// are deleted before listed ones.
			Set<String> candidateFiles = new HashSet<String>();
			for (AdType type : AdType.values()) {
				if(adCursor != null)
				{
					adCursor.close();
				}
				adCursor = dbHelper.getCurrentAd(type, false);
				if (adCursor.moveToFirst()) {
					Map<String, Integer> adCursorColumnsMap = AdDatabase.getColumnIndexMap(adCursor, new String[] { "localFile" });
					do {
						candidateFiles.add(adCursor.getString(adCursorColumnsMap.get("localFile")));
					} while (adCursor.moveToNext());
				}
			}

			Map<AdType, List<File>> fileMapping = mapCachedFiles(dbHelper);
			for (AdType type : AdType.values()) {
				// delete surplus files, files not listed in the db first
				int removeCount = fileMapping.get(type).size() - type.maxCached.get();
				// Worked example: maxCached 2 with 5 mapped files gives removeCount 3. With 1
				// unlisted file, that file goes first, then 2 listed files picked at random. A
				// failed delete leaves removeCount unchanged, so the next file is tried.
				if (removeCount > 0) {
					List<File> listedFiles = new ArrayList<File>(fileMapping.get(type).size());
					List<File> unlistedFiles = new ArrayList<File>(fileMapping.get(type).size());

					for (File file : fileMapping.get(type)) {
						if (candidateFiles.contains(file.getName()))
							listedFiles.add(file);
						else
							unlistedFiles.add(file);
					}

					// Shuffling picks which files to delete at random rather than in directory
					// order.
					Collections.shuffle(unlistedFiles);
					for (File file : unlistedFiles) {
						boolean deleted = false;
						if (removeCount > 0) {
							ElmeliaUtils.ElmeliaLogger.debug(this, "Deleting old file: "+file.getName());
							deleted = file.delete();
							if (deleted) {
								removeCount--;
							}
						} else {
							break;
						}
					}

					if (removeCount > 0) {
						Collections.shuffle(listedFiles);
						for (File file : listedFiles) {
							boolean deleted = false;
							if (removeCount > 0) {
								ElmeliaUtils.ElmeliaLogger.debug(this, "Deleting new file: "+file.getName());
								deleted = file.delete();
								if (deleted) {
									removeCount--;
								}
							} else {
								break;
							}

						}
					}
				}
			}
		} catch (Exception e) {
			ElmeliaUtils.ElmeliaLogger.info(this, "Exception while deleting old files: "+e);
		} finally {
			if (adCursor != null) {
				adCursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Downloads one ad file under a fixed partial-download name in the cache and renames it to
	 * localFile only after it validates, so a half-written file never appears under the final
	 * name.
	 */
	private final class AdFileDownloader {
		private String url;
		private String md5;
		private String localFile;
		private int BUFFER_SIZE = 65536;

		AdFileDownloader(final String url, final String md5, final String localFile) {
			this.url = url;
			this.md5 = md5;
			this.localFile = localFile;
		}

		/**
		 * Returns true only when a new file was fetched, validated and renamed. Returns false when
		 * localFile was already valid or the fetched file failed validation. Any exception is
		 * logged and rethrown as a new Exception.
		 */
		final boolean download() throws Exception {
			boolean retVal = false;
			boolean valid = false;
			int totalRead = 0;
			try {
				byte[] buffer = new byte[BUFFER_SIZE];

				{
					valid = ElmeliaUtils.isFileValid(context, localFile);
				}

				if (!valid) {
					ElmeliaUtils.ElmeliaLogger.debug(this, "Going to dowload file: "+url);
					int bytesRead = 0;

					// The partial name is fixed, so all downloads share one scratch file; they run
					// one after another on the single sync thread.
					ElmeliaUtils.deleteCachedFile(PlaylistSyncThread.this.context, "vdo_298379dks_partial"); //delete any previously unfinished download

					final URL downloadURL = new URL(url);
					URLConnection urlc = downloadURL.openConnection();

					InputStream in = urlc.getInputStream();
					FileOutputStream fos = ElmeliaUtils.openCacheOutput(context, "vdo_298379dks_partial");

					// read returns -1 at end of stream, which ends the loop; each chunk of up to
					// 64 KiB is written as it arrives.
					while (bytesRead >= 0) {
						bytesRead = in.read(buffer);
						if (bytesRead > 0) {
							totalRead += bytesRead;
							fos.write(buffer, 0, bytesRead);
						}
					}
					fos.close();
					in.close();

					// A file that fails this check stays under the partial name until the next
					// download deletes it.
					valid = ElmeliaUtils.isFileValid(context, "vdo_298379dks_partial");
					if (valid) {
						//mark complete
						ElmeliaUtils.renameCachedFile(context, "vdo_298379dks_partial", localFile);
						retVal =  true;
						
					}
				}

				ElmeliaUtils.ElmeliaLogger.verbose(this, localFile + ": valid=" + valid + ". bytes = " + totalRead);
			} catch (Exception e) {
				ElmeliaUtils.ElmeliaLogger.info(this, "Caught exception during file download - "+e);
				throw new Exception("Error in Download");
			}
			return retVal;
		}

	}
}
