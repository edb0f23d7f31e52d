package com.elmelia.client.android;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.elmelia.client.android.Elmelia.AdType;
import com.elmelia.client.android.ElmeliaUtils.ElmeliaLogger;
import com.elmelia.client.android.ElmeliaUtils.MeasureEvent;

/**
 * 
 * Used to parse elmelia playlist and get a playable ad.
 * 
 */
final class PlistAdParser {

	/**
	 * Processing flags/identifiers that should match values in the received
	 * ad plist.
	 */
	/** The plist tag. */
	private static String PLIST_TAG = "plist";

	/** The dict tag. */
	private static String DICT_TAG = "dict";

	/** The ads key. */
	private static String ADS_KEY = "ads";

	/** The valid key. */
	private static String VALID_KEY = "valid";

	/** The base tracker key. */
	private static String BASE_TRACKER_KEY = "basetracker";

	/** The key tag. */
	private static String KEY_TAG = "key";

	/** The channel id key. */
	private static String CHANNEL_ID_KEY = "ci";

	/** The ad id key. */
	private static String AD_ID_KEY = "ai";

	/** The campaign url key. */
	private static String CAMPAIGN_URL_KEY = "cu";

	/** The ad type key. */
	private static String AD_TYPE_KEY = "at";

	/** The file url key. */
	private static String FILE_URL_KEY = "fu";

	/** The file url low key. */
	private static String FILE_URL_LOW_KEY = "fu_low";

	/** The valid from key. */
	private static String VALID_FROM_KEY = "vf"; 

	/** The valid to key. */
	private static String VALID_TO_KEY = "vt"; 

	/** The md5 key. */
	private static String MD5_KEY = "md";

	/** The size key. */
	private static String SIZE_KEY = "sz";

	/** The channel settings key. */
	private static String CHANNEL_SETTINGS_KEY = "chsettings";

	/** The duration key. */
	private static String DURATION_KEY = "dur";

	/** The close image key. */
	private static String CLOSE_IMAGE_KEY = "closeimg";

	/** The vdmsg key. */
	private static String VDMSG_KEY = "vdmsg";

	/** The talk2 me key. */
	private static String TALK2ME_KEY = "tu";

	/** The version attribute. */
	private static String VERSION_ATTR = "version";

	/** The supported version. */
	private static String SUPPORTED_VERSION = "1.0";

	/** The ads. */
	private List<AdInfo> ads; // ordered list of ads

	/** The ttl seconds. */
	private long ttlSeconds; // number of seconds this plist is valid for

	/** The base tracker. */
	private String baseTracker; // a base tracker URL used by this ad network

	/** 
	 * Gets the ttl seconds.
	 *
	 * @return the ttl seconds
	 */
	final long getTtlSeconds() {
		return ttlSeconds;
	}

	/**
	 * Find a random ad to play. Returns null if none found.
	 * 
	 * @param context
	 *            the context
	 * @param adType
	 *            the ad type
	 * @param isRandom
	 *            the is random flag (currently unused)
	 * @return the ad info
	 */
	static AdInfo findPlayableAd(Context context, AdType adType, boolean isRandom) {
		AdInfo ret = null;
		// Locking on the application context keeps this lookup from overlapping with other code
		// that locks the same object.
		synchronized (context.getApplicationContext()) {
			AdDatabase db = null;
			Cursor adsCursor = null;
			Cursor trackingCursor = null;
			try {
				db = new AdDatabase(context).open();
				// Only the first row whose local file passes isFileValid is used. Rows with a
				// missing or invalid file are passed over.
				adsCursor=db.getCurrentAd(adType,true);
				if (adsCursor != null && adsCursor.moveToFirst()) {
					Map<String, Integer> adsColumnsToIndexMap = AdDatabase.getColumnIndexMap(adsCursor, AdDatabase.adsColumns);
					do {
						// for each ad - check if file is valid in system.. if none - select another
						String md5 = adsCursor.getString(adsColumnsToIndexMap.get("md5"));
						String localFile = adsCursor.getString(adsColumnsToIndexMap.get("localFile"));
						if (ElmeliaUtils.isFileValid(context, localFile)) {
							String canvasUrl = adsCursor.getString(adsColumnsToIndexMap.get("campaignUrl"));
							long adDbRowId = adsCursor.getLong(adsColumnsToIndexMap.get("_id"));
							String adId = adsCursor.getString(adsColumnsToIndexMap.get("adid"));
							String fileUrl = adsCursor.getString(adsColumnsToIndexMap.get("fileUrl"));
							int duration = adsCursor.getInt(adsColumnsToIndexMap.get("duration"));
							String closeImageUrl = adsCursor.getString(adsColumnsToIndexMap.get("closeImageUrl"));
							String vdmsg = adsCursor.getString(adsColumnsToIndexMap.get("vdmsg"));
							String talk2me = adsCursor.getString(adsColumnsToIndexMap.get("talk2meUrl"));
							// The tracking cursor is opened at most once, because the loop breaks
							// right after building the ad. The finally block closes it.
							trackingCursor = db.getTrackingEventsForAd(adDbRowId);
							Map<String, Integer> trackingColToIndexMap = AdDatabase.getColumnIndexMap(trackingCursor, new String[] { "type", "url" });
							HashMap<MeasureEvent, List<String>> trackers = new HashMap<MeasureEvent, List<String>>();
							for (int i=0; i<trackingCursor.getCount(); ++i) {
								if (trackingCursor.moveToPosition(i) == false) {
									ElmeliaLogger.warn("findRandomAdToPlay", "Unexpected break from cursor");
									continue;
								}
								String type = trackingCursor.getString(trackingColToIndexMap.get("type"));
								String trackerUrl = trackingCursor.getString(trackingColToIndexMap.get("url"));
								// valueOf throws when the stored type is not a known event. The
								// outer catch then logs it and the method returns null.
								MeasureEvent event = MeasureEvent.valueOf(type);
								if (trackers.containsKey(event) == false) {
									trackers.put(event, new LinkedList<String>());
								}
								trackers.get(event).add(trackerUrl);
							}
							// An enclosing PlistAdParser instance is needed only because AdInfo is
							// an inner class. That instance is created with the no-argument
							// constructor, so it parses nothing.
							ret = (new PlistAdParser()).new AdInfo(adId, localFile, null, trackers, canvasUrl, 
									fileUrl, duration, closeImageUrl, vdmsg, talk2me);
							break;
						}
					} while(adsCursor.moveToNext());
				} else {
					ElmeliaLogger.info("findRandomAdToPlay", "Didn't find any current and ready ad, type=" + adType.toString());
				}
			} catch (Exception e) {
				ElmeliaLogger.info("findRandomAdToPlay", "Exception - " + ElmeliaUtils.stackTraceToString(e)+e);
			} finally {
				// cleanup any cursors/db handles
				if (adsCursor != null) adsCursor.close();
				if (trackingCursor != null) trackingCursor.close();
				if (db != null) db.close();
			}
		}
		return ret;
	}

	/**
	 * parses received ad plist XML and stores every valid ad in the database.
	 *
	 * @param stream the stream
	 * @param context the context
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the sAX exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws PlistParseException the plist parse exception
	 */
	PlistAdParser(InputStream stream, Context context) throws ParserConfigurationException, SAXException, IOException, PlistParseException {
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed document
		try {
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser doesn't support these features
		}
		DocumentBuilder builder = domFactory.newDocumentBuilder();
		Document dom = builder.parse(stream);
		Element root = dom.getDocumentElement();
		root.normalize();
		if (!PLIST_TAG.equalsIgnoreCase(root.getTagName())) {
			throw new PlistParseException("No plist at root");
		}
		// check the plist version
		if(!SUPPORTED_VERSION.equalsIgnoreCase(root.getAttribute(VERSION_ATTR))) {
			ElmeliaLogger.warn(this, "Invalid XML version " + root.getAttribute(VERSION_ATTR) + ", expected " + SUPPORTED_VERSION);
		}

		Node rootDict = nextNode(root.getFirstChild(), true);
		if(rootDict == null || !DICT_TAG.equalsIgnoreCase(rootDict.getNodeName())) {
			throw new PlistParseException("No dict found in plist -" + describeNode(rootDict));
		}
		Map<String, Object> pl = parseDict(rootDict);

		// get validity of playlist (in seconds)
		ttlSeconds = parseLongInRange("DUR_SEC_MAX", getStringValue(pl, VALID_KEY, false, null), 0, Elmelia.PLIST_VALID_DUR_SEC_MAX, false, Elmelia.PLIST_VALID_DUR_SEC_DEFAULT);
		// get base tracker url
		baseTracker = getStringValue(pl, BASE_TRACKER_KEY, false, null);

		// A missing or non-list "ads" entry throws at this point, before the database is opened.
		List<Object> adList = castToList(pl.get(ADS_KEY), "adList");

		ads = new ArrayList<PlistAdParser.AdInfo>(adList.size());
		AdDatabase db = new AdDatabase(context);
		db.open();
		int validAds = 0;
		db.beginTransaction();
		// The playlist row is written inside the outer transaction, so it is rolled back along
		// with the ads when no ad turns out valid. Its expiry is an absolute epoch second: now
		// plus ttlSeconds, e.g. 1000 + 600 = 1600.
		long newPlaylistId = db.insertPlaylistEntry(System.currentTimeMillis()/1000 + ttlSeconds);
		for (Object adObject : adList) {
			try {
				Map<String, Object> ad = castToMap(adObject, "ad dictionary");
				AdInfo result = new AdInfo(ad, newPlaylistId, baseTracker, db);
				if (result.valid == false) {
					continue;
				}
				++validAds;
				ads.add(result);
			} catch (RuntimeException e) {
				ElmeliaLogger.info(this, "Ignoring invalid ad - " + "moving on to other ads." + e.toString());
				// continue to try the next ad
			}
		}
		// The outer transaction is committed only when at least one ad was stored. Otherwise
		// ttlSeconds drops to 0, so the caller sees a playlist that has already expired.
		if (validAds > 0) {
			db.setTransactionSuccessful();
		} else {
			ttlSeconds = 0;
		}
		db.endTransaction();

		// parse out channel settings
		try {
			Object chSettings = pl.get(CHANNEL_SETTINGS_KEY);
			if (chSettings != null) {
				Map<String, Object> chSettingsMap = castToMap(chSettings, "ChannelSettings");
				Long skipSecs = getLongValue(chSettingsMap, ElmeliaUtils.skipSecsKey, false, null);
				if (skipSecs != null) {
					// Each setting changes a shared in-memory value and also stores it in the
					// database, except bannersec, which is kept in memory only.
					ElmeliaUtils.skipSecs.set(skipSecs.intValue());
					db.setChannelValue(ElmeliaUtils.skipSecsKey, skipSecs.toString());
					ElmeliaLogger.verbose(this, "skipSecs set to - " + skipSecs);
				}
				Long chId = getLongValue(chSettingsMap, ElmeliaUtils.channelIdKey, false, null);
				if (chId != null) {
					ElmeliaUtils.channelId.set(chId.intValue());
					db.setChannelValue(ElmeliaUtils.channelIdKey, chId.toString());
				}
				Long bannerSecs = getLongValue(chSettingsMap, "bannersec", false, null);
				if (bannerSecs != null) {
					ElmeliaUtils.bannerSecs.set(bannerSecs.intValue());
					
				}
				
				Object maxCached = chSettingsMap.get(ElmeliaUtils.maxCachedKey);
				if (maxCached != null) {
					Map<String, Object> maxCachedMap = castToMap(maxCached, "MaxCached");
					for (AdType adType : AdType.values()) {
						// Keys are AdType names as written in the plist. Types missing from the
						// map keep their current limit.
						Long maxCachedByType = getLongValue(maxCachedMap, adType.toString(), false, null);
						if (maxCachedByType != null) {
							adType.maxCached.set(maxCachedByType.intValue());
							db.setChannelValue(ElmeliaUtils.getMaxCachedKey(adType), maxCachedByType.toString());
						}
					}
				}
			}
		} catch (Throwable e) {
			// we don't care if parsing the channel settings fails - just
			// ignore and move on
			ElmeliaLogger.info(this, "Exception while parsing channel settings (ignored). " + e);
		}
		db.close();
	}

	/**
	 * Describe node.
	 *
	 * @param node the node
	 * @return the string
	 */
	private static String describeNode(Node node) {
		if (node==null) {
			return "null";
		}
		return "{ t:" + node.getNodeType() + ",p:" + node.getPrefix() + ", n:"  + node.getNodeName() +", v:" + node.getNodeValue()+", a:" + node.hasAttributes() 
				+ ", c:" + node.hasChildNodes() + "-" + (node.hasChildNodes() ? node.getFirstChild().getNodeValue() : "-") + "}";
	}

	/**
	 * get the next node satisfying certain conditions.
	 *
	 * @param n the n
	 * @param requireData the require data
	 * @return the next node
	 */
	private Node nextNode(Node n, boolean requireData) {
		try {
			// With requireData true, n itself is checked first. Otherwise the search begins at its
			// next sibling. Non-element nodes such as whitespace text are skipped either way.
			Node next = requireData ? n : n.getNextSibling();
			
			// ignore useless (i.e. blank nodes)
			while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
				next = next.getNextSibling();
			}
			return next;
		} catch (IndexOutOfBoundsException e) {
			// iteration impossible - no more nodes availabe
		}
		return null;
	}

	/**
	 * parses an array from a given node and returns it.
	 *
	 * @param n the n
	 * @return the list
	 */
	private List<Object> parseArray(Node n) {
		List<Object> l = new LinkedList<Object>();

		Node next = nextNode(n.getFirstChild(), true) ;
		while(next != null) {
			Object value = null;
			try {
				value = parseValue(next);
			} catch (RuntimeException e) {
				ElmeliaLogger.info(this, "Skipping this value - unexpected error " + "encountered- " + e + " - " + describeNode(next));
				next = nextNode(next, false);
				continue;
			}
			l.add(value);
			next = nextNode(next, false);
		}
		return l;
	}

	/**
	 * parses a dict from a given node and returns it.
	 *
	 * @param n the n
	 * @return the map
	 */
	private Map<String, Object> parseDict(Node n) {
		Map<String, Object> map = new HashMap<String, Object>();

		Node next = nextNode(n.getFirstChild(), true) ;
		while(next != null) {
			if (!KEY_TAG.equalsIgnoreCase(next.getNodeName())) {
				ElmeliaLogger.info(this, "Skipping unexpected non-key node - " + describeNode(next));
				next = nextNode(next, false);
				continue;
			}
			// A key element with no child (<key/>) makes getFirstChild return null and throws
			// here. This is not caught inside parseDict.
			String keyName = next.getFirstChild().getNodeValue();
			if (keyName == null) {
				ElmeliaLogger.info(this, "Skipping blank key.");
				next = nextNode(next, false);
				continue;
			}
			
			// get the next node,.. 
			next = nextNode(next, false);
			if (next == null) {
				ElmeliaLogger.info(this, "No more nodes left - skipping key - " + keyName + ".");
				break;
			}
			
			// should be value here ...
			Object value = null;
			try {
				value = parseValue(next);
			} catch (RuntimeException e) {
				// A value that fails to parse drops only its key. The walk continues with the next
				// element.
				ElmeliaLogger.debug(this, "Skipping this key: " + keyName + " - unexpected value encountered - " + describeNode(next));
				next = nextNode(next, false);
				continue;
			}
			map.put(keyName, value);
			
			// get the next node - should be a key....
			next = nextNode(next, false);
		}
		return map;
	}

	/**
	 * Parses the value.
	 *
	 * @param node the node
	 * @return the object
	 * @throws RuntimeException the runtime exception
	 */
	private Object parseValue(Node node) throws RuntimeException {		
		// Only element names matching a ValueType constant exactly (lowercase) are accepted. Any
		// other name, for example <true/> or <real>, makes valueOf throw, and the caller skips
		// that value.
		ValueType curValueType = ValueType.valueOf(node.getNodeName());
		Object value = null;

		switch (curValueType) {

		case dict:
			value = parseDict(node);
			break;
		case array:
			value = parseArray(node);
			break;
		case string:
			// An empty <string/> or <integer/> has no child, so a NullPointerException is thrown
			// and the caller skips the value. Integers are stored as Long, which is the type
			// getLongValue requires.
			value = node.getFirstChild().getNodeValue();
			break;
		case integer:
			value = new Long(node.getFirstChild().getNodeValue());
			break;
		default:
			throw new PlistParseException("Found an unexpected node -  (" + node.getNodeName() + "," + node.getNodeValue() + ").");
		}
		return value;
	}

	/**
	 * Enum to represent apple plist XML value types.
	 */
	private enum ValueType {
		
		/** The dict. */
		dict,
		
		/** The array. */
		array,
		
		/** The string. */
		string, 
		
		/** The integer. */
		integer
	}

	/**
	 * Make sure a long value is sane.
	 * 
	 * @param desc
	 *            a description of this value - used to disambiguate this value
	 *            in log messages.
	 * @param aString
	 *            the string to parse.
	 * @param rangeStart
	 *            ..
	 * @param rangeEnd
	 *            ..
	 * @param fail
	 *            if set to true, we should fail if the value is non-existant or
	 *            doesn't make sense
	 * @param defaultValue
	 *            what value should we assign to this parameter if the one
	 *            received is non-existent or bad and 'fail' is not set.
	 * @return ..
	 * @throws PlistParseException
	 *             ..s
	 */
	private long parseLongInRange(String desc, String aString, long rangeStart,
			long rangeEnd, boolean fail, long defaultValue) throws PlistParseException {

		long val = 0l;
		boolean ok = true;
		// A null input is treated as unparseable, so it follows the same fail-or-default path as
		// bad text.
		if (aString == null) {
			ok = false;
			aString = "";
		}
		try {
			val = Long.parseLong(aString);
		} catch (NumberFormatException e) {
			ok = false;
		}
		// Both range bounds are inclusive.
		if (ok == false || val < rangeStart || val > rangeEnd) {
			if (fail) {
				throw new PlistParseException("Required value didn't match spec"
						+ " (" + desc + ") - " + aString + " - [" + rangeStart
						+ "," + rangeEnd + "].");
			} else {
				ElmeliaLogger.info(this, "Replacing value that didn't match spec - "
						+ aString + " - [" + rangeStart + "," + rangeEnd
						+ "] with " + defaultValue + ".");
				val = defaultValue;
			}
		}

		return val;
	}

	/**
	 * Method to retrieve a string value out of a java map.. if it is a string.
	 * TODO may need some improvements.
	 * 
	 * @param pl
	 *            the map
	 * @param key
	 *            the key in the map
	 * @param failOnNonExistent
	 *            throw an exception if non-existent or not a string
	 * @param replaceNonExistentWith
	 *            replacement value - used to replace value if nonexistent or
	 *            not a string and param failOnNonExistent is not set.
	 * @return in lieu of the quantity we are looking for.. but may be non-existent or bad.. ..
	 */
	private String getStringValue(Map<String, Object> pl, String key,
			boolean failOnNonExistent, String replaceNonExistentWith) {

		Object value = pl.get(key);
		// A value of the wrong type, such as an <integer> where a string is expected, is handled
		// exactly as if it were missing.
		if (value == null || !(value instanceof String)) {
			if (failOnNonExistent) {
				throw new PlistParseException("Could not find key - " + key
						+ " - in map.");
			} else {
				value = replaceNonExistentWith;
			}
		}
		return (String) value;
	}

	/**
	 * Method to retrieve a long value out of a java map.. if it is a long value.
	 * TODO may need some improvements.
	 * 
	 * @param pl
	 *            the map
	 * @param key
	 *            the key in the map
	 * @param failOnNonExistent
	 *            throw an exception if non-existent or not a string
	 * @param replaceNonExistentWith
	 *            replacement value - used to replace value if nonexistent or
	 *            not a long and param failOnNonExistent is not set.
	 * @return in lieu of the quantity we are looking for.. but may be non-existent or bad.. ..
	 */
	private Long getLongValue(Map<String, Object> pl, String key,
			boolean failOnNonExistent, Long replaceNonExistentWith) {

		Object value = pl.get(key);
		// Only values parsed from <integer> elements are Longs, so a number written as a <string>
		// falls back to the default.
		if (value == null || !(value instanceof Long)) {
			if (failOnNonExistent) {
				throw new PlistParseException("Could not find key - " + key
						+ " - in map.");
			} else {
				value = replaceNonExistentWith;
			}
		}
		return (Long) value;
	}

	/**
	 * Convert the object to a list if it makes sense to do so.
	 *
	 * @param object the object
	 * @param desc the desc
	 * @return the list
	 * @throws PlistParseException the plist parse exception
	 */
	@SuppressWarnings("unchecked")
	private List<Object> castToList(Object object, String desc) throws PlistParseException {
		if (object != null && object instanceof List) {
			return (List<Object>) object;
		} else {
			throw new PlistParseException("Error trying to parse document" + " - " + desc);
		}
	}

	/**
	 * Convert the object to a map if it makes sense to do so.
	 *
	 * @param object the object
	 * @param desc the desc
	 * @return the map
	 * @throws PlistParseException the plist parse exception
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> castToMap(Object object, String desc) throws PlistParseException {
		if (object != null && object instanceof Map) {
			return (Map<String, Object>) object;
		} else {
			throw new PlistParseException("Error trying to parse document" + " - " + desc);
		}
	}

	PlistAdParser() {}

	/**
	 * A wrapper class for ad info in the plist.
	 */
	final class AdInfo {

		/** The channel id. */
		private String channelId;
		
		/** The ad id. */
		private String adId;
		
		/** The md5. */
		private String md5;
		
		/** The file name. */
		protected String fileName;
		
		/** the canvas URL that this ad refers to */
		protected String canvasUrl;

		/** url for the hi quality content [movie/zip] */
		private String fileUrl;
		/** url for the low quality / thumbnail. [movie/jpeg] */
		protected String fileUrlLq;
		/** The file size. */
		private long fileSize;

		/** whether the ad was stored successfully */
		protected boolean valid = false;
		/** the list of trackers that need to be called for each event */
		protected HashMap<MeasureEvent, List<String>> trackers;
		/**
		 * createdAt is set from the banner timeout value when the object is constructed, not from
		 * the current time.
		 */
		protected long createdAt = ElmeliaUtils.getBannerTimeoutMillis();

		private long rowId;
		private AdType adType;
		private long validFrom;
		private long validTo;
		private int duration;
		private String closeImageUrl;
		private String vdmsg;
		protected String talk2MeUrl;
		
			/**
			 * convert to string.
			 * 
			 * @return a string representation of the AdInfo.
			 */
			@Override
			public final String toString() {
				return "canvasUrl:" + canvasUrl + "\t:fileName"+fileName+"fileUrlLq:"+fileUrlLq;
			}

			/**
			 * Instantiates a new ad info.
			 *
			 * @param adInfo the ad info
			 * @param playlistId the playlist id
			 * @param baseTracker the base tracker
			 * @param alreadyOpenedDb - this database instance is already open and will be passed to this constructor
			 *            to keep transaction handling local to this function
			 */
			AdInfo(Map<String, Object> adInfo, long playlistId, String baseTracker,
					AdDatabase alreadyOpenedDb) throws PlistParseException {
				ElmeliaLogger.debug(this, adInfo.toString());
				channelId = getStringValue(adInfo, CHANNEL_ID_KEY, true, null);
				adId = getStringValue(adInfo, AD_ID_KEY, true, null);
				
				canvasUrl = getStringValue(adInfo, CAMPAIGN_URL_KEY, false, null);
				fileUrl = getStringValue(adInfo, FILE_URL_KEY, true, null);
				fileUrlLq = getStringValue(adInfo, FILE_URL_LOW_KEY, false, null);
				md5 = getStringValue(adInfo, MD5_KEY, false, "fakeMD5");
				String fileSizeStr = getStringValue(adInfo, SIZE_KEY, false, "0");
				// Sizes above 5 MiB (5242880 bytes), and any text that is not a number, reject the
				// ad. A missing "sz" counts as 0.
				fileSize = parseLongInRange(SIZE_KEY, fileSizeStr, 0,
						Elmelia.AD_LENGTH_MAX_BYTES, true, 0);
				String adTypeString = getStringValue(adInfo, AD_TYPE_KEY, true, null);
				
				try {
					adType = AdType.valueOf(adTypeString);
				} catch (IllegalArgumentException e) {
					throw new PlistParseException("Valid adType not found - " + adTypeString + ".");
				}
				String validFromAbsRelStr = getStringValue(adInfo, VALID_FROM_KEY, false, "0");
				// A negative "vf" means the ad became valid that many seconds ago. The upper bound
				// allows a start at most 7 days (604800 s) ahead. A value out of range or not a
				// number rejects the whole ad, because fail is true.
				long validFromRel = parseLongInRange(VALID_FROM_KEY, validFromAbsRelStr, Long.MIN_VALUE, 60*60*24*7, true, 0);

				// now check valid_to
				String validToAbsRelStr = getStringValue(adInfo, VALID_TO_KEY, false, Long.toString(600));
				// "vt" is relative to now, just like "vf". When it is absent, the default string
				// "600" parses to ten minutes of validity.
				long validToRel = parseLongInRange(VALID_TO_KEY, validToAbsRelStr, 0, Long.MAX_VALUE, true, 600);
				// the validity period must not be empty
				long curTime = System.currentTimeMillis() / 1000;
				// Both bounds are turned into absolute seconds only after this check. For example,
				// vf=-60 and vt=600 at curTime=1000 give validFrom=940 and validTo=1600.
				if (validToRel <= validFromRel) {
					throw new PlistParseException("Ad invalid - validToRel <= validFromRel (" 
							+ validToRel + "," + validFromRel + ").");
				} else {
					validFrom = validFromRel + curTime;
					validTo = validToRel + curTime;
				}
				String durationStr = getStringValue(adInfo, DURATION_KEY, false, "0");
				// Durations outside 0..100, and text that does not parse, quietly fall back to 0
				// and do not reject the ad.
				duration = (int) parseLongInRange(DURATION_KEY, durationStr, 0, 100, false, 0);
				closeImageUrl = getStringValue(adInfo, CLOSE_IMAGE_KEY, false, null);
				vdmsg = getStringValue(adInfo, VDMSG_KEY, false, null);
				talk2MeUrl = getStringValue(adInfo, TALK2ME_KEY, false, null);
				trackers = new HashMap<MeasureEvent, List<String>>();
				Map<String, String> dict = ElmeliaUtils.buildTokenMap(channelId, adId, adType, "apiKey");
				// Every MeasureEvent gets an entry, even an empty list, so later lookups by event
				// never return null here. The base tracker URL, when present, always comes first
				// in each list.
				for (MeasureEvent event : MeasureEvent.values()) {
					List<String> trackerList = new LinkedList<String>();
					// The token map is reused across events. putMeasureParam updates it before
					// each event's URLs get their replacements.
					ElmeliaUtils.putMeasureParam(dict, event);
					// add base url..
					if (baseTracker != null) {
						trackerList.add(ElmeliaUtils.applyReplacements(baseTracker, dict));
					}
					if (adInfo.containsKey(event.toString())) {
						List<Object> trks = castToList(adInfo.get(event.toString()), "Tracker" + ":" + event.toString());
						for (Object trk : trks) {
							// A tracker entry that is not a String throws ClassCastException. That
							// exception is caught by the per-ad catch in the parser constructor,
							// so only this ad is skipped.
							trackerList.add(ElmeliaUtils.applyReplacements((String) trk, dict));
						}
					}
					trackers.put(event, trackerList);
				}
				
				String extension = "";
				try {
					// If there is no '/', lastIndexOf returns -1 and substring throws. If the last
					// segment has no '.', the inner substring throws. The catch below leaves the
					// extension empty in both cases.
					String justUrl = fileUrl.substring(fileUrl.lastIndexOf('/')); 
					if (justUrl != null) {
						extension = justUrl.substring(justUrl.lastIndexOf('.'));
					}
				} catch (Exception e) {

				}
				// The local name depends only on the URL, through a name-based UUID, so the same
				// fileUrl always maps to the same file. The extension is taken from the last path
				// segment, and stays empty if that segment has no dot.
				fileName = ElmeliaUtils.filePrefix + UUID.nameUUIDFromBytes(this.fileUrl.getBytes()).toString() + extension;
				
				// This nests inside the transaction opened by the parser constructor. A failure
				// here is caught below and leaves valid false, so the ad is skipped but the loop
				// over the other ads keeps going. A nested transaction that ends unsuccessful rolls
				// back the constructor's whole transaction, so the catch removes this ad's row and
				// still marks it successful.
				alreadyOpenedDb.beginTransaction();
				
				try {
					// Any earlier row for the same channel, ad id and type is removed first, so
					// repeating an ad in later playlists replaces its row instead of adding a
					// duplicate.
					int deleted = alreadyOpenedDb.deleteAd(channelId, this.adId, adType.toString());
					ElmeliaLogger.debug(this, "Deleted " + deleted + " existing ads. Inserting ad type=" +adType.toString()
							 + ", pl=" + playlistId);
					rowId = alreadyOpenedDb.insertAd(playlistId, channelId, this.adId, adType.toString(), fileUrl, fileUrlLq,
							canvasUrl, validFrom, validTo, fileName, md5, fileSize, 
							duration, closeImageUrl, vdmsg, talk2MeUrl);
					if (rowId < 0) {
						throw new RuntimeException("Could not insert ad into database.");
					}
					for (MeasureEvent me : trackers.keySet()) {
						for (String trk : trackers.get(me)) {
							alreadyOpenedDb.insertTrackingEvent(rowId, me.toString(), trk);
						}
					}
					ElmeliaLogger.debug(this, "Inserted " + rowId + " into db for file - " + fileName + ".");
					alreadyOpenedDb.setTransactionSuccessful();
					valid = true;
				} catch (RuntimeException e) {
					ElmeliaLogger.warn(this, "Problem updating database - " + e);
					alreadyOpenedDb.deleteAd(channelId, this.adId, adType.toString());
					alreadyOpenedDb.setTransactionSuccessful();
				} finally {
					alreadyOpenedDb.endTransaction();
				}
			}
			
			
			/**
			 * Builds an ad info from values already stored in the database.
			 */
			AdInfo(String adId, String fileName,
					String fileUrlLq, HashMap<MeasureEvent, List<String>> trackers,
					String canvasUrl, String fileUrl, int duration,
					String closeImageUrl, String vdmsg,
					String talk2MeUrl
					 ) {
				
				this.adId = adId;
				this.fileName = fileName;
				this.fileUrlLq = fileUrlLq;
				this.trackers = trackers;
				this.canvasUrl = canvasUrl;
				this.fileUrl= fileUrl;
				this.duration = duration;
				this.closeImageUrl = closeImageUrl;
				this.vdmsg = vdmsg;
				this.talk2MeUrl = talk2MeUrl;
			}
	}

	/**
	 * Exception thrown when there is an issue parsing the plist.
	 */
	final class PlistParseException extends RuntimeException {
		
		/** The Constant serialVersionUID. */
		public static final long serialVersionUID = 2394121512363628590L;
				/**
				 * Instantiates a new plist parse exception.
				 *
				 * @param string the string
				 */
				public PlistParseException(String string) {
					super(string);
				}
			}

}
