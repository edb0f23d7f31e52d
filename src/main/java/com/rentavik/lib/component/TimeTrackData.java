package com.rentavik.lib.component;

import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for storing information about responses from the networks and the time
 * necessary for them. Each record also contains the network
 * from which the response was received.
 */

public class TimeTrackData implements Cloneable {

	protected static final LoggerExt LOG = LoggerExt.getInstance();
	protected static final String TAG = TimeTrackData.class.getSimpleName();

	/**
	 * Network a response is being awaited from
	 */
	private String mNetwork;

	/**
	 * Start time of the current attempt in milliseconds since the epoch, 0 if none
	 */
	private long mTimeStartAttempt;

	/**
	 * List of information about the time necessary for a response from the network
	 */
	private List<Map<String, String>> mTimeTrackList = new ArrayList<Map<String, String>>();

	public TimeTrackData() {
	}
	
	/**
	 * Request tracking beginning
	 * @param network - network from which will be respond
	 */
	public void requestSentToNetwork(String network) {
		mTimeStartAttempt = System.currentTimeMillis();
		mNetwork = network;
	}

	/**
	 * Network response received - stop tracking and save the result
	 */
	public void gotResponseFromNetwork() {
		// A zero start time means no attempt is open, so a second response call without a new
		// request adds no record.
		if (mTimeStartAttempt != 0) {
			Long elapsedMillis = System.currentTimeMillis() - mTimeStartAttempt;
			// Each record is a one-entry map from network name to elapsed milliseconds as text,
			// e.g. a request at 1000 and a reply at 1350 stores "350".
			mTimeTrackList.add(createRecord(mNetwork, elapsedMillis.toString()));
			mTimeStartAttempt = 0;
		}
	}

	/**
	 * Clears the collected data.
	 */
	public void newSession() {
		mTimeTrackList.clear();
	}

	private static Map<String, String> createRecord(String key, String value) {
		Map<String, String> record = new HashMap<String, String>();
		record.put(key, value);
		return record;
	}

	public List<Map<String, String>> getTimeTrackList() {
		return mTimeTrackList;
	}

	@Override
	public TimeTrackData clone() {
		TimeTrackData timeTrackData = null;
		try {
			timeTrackData = (TimeTrackData) super.clone();
			// Copies the list so adding to or clearing the clone's list leaves this one alone; the
			// record maps themselves are shared between both.
			timeTrackData.mTimeTrackList = (List<Map<String, String>>) 
					((ArrayList<Map<String, String>>)mTimeTrackList).clone();
		} catch (CloneNotSupportedException e) {
			LOG.logThrowable(TAG, e);
		}
		// Null only if the clone call threw.
		return timeTrackData;
	}

}
