package com.rentavik.lib.persistance;

import android.content.Context;

/**
 * Factory for instantiating {@link IRentavikState} objects. Currently instantiates 
 * {@link RentavikStatePrefsImpl} implementation.
 * 
 *
 */
public final class StateFactory {

	/**
	 * The only state type getStateObject accepts.
	 */
	public static final int PREFERENCES_TYPE = 1;
	
	private StateFactory() {}
	
	/**
	 * Creates instance of {@link IRentavikState} implementation. 
	 * @param stateType type of state object to create: {@link #PREFERENCES_TYPE}
	 * @param stateObjId id of state object to create. Should be equal to associated rentavik view id.
	 * @param context context that should be used for instantiating objects.
	 * @return {@link IRentavikState} object.
	 */
	public static IRentavikState getStateObject(int stateType, String stateObjId, Context context) {
		
		// Every call returns a new object, even for an id used before.
		switch (stateType) {
		case PREFERENCES_TYPE:
			return new RentavikStatePrefsImpl(stateObjId, context);
		default: 
			// Any value other than PREFERENCES_TYPE ends up here.
			throw new IllegalArgumentException("Unknown state object type!");
		}
	}

}
