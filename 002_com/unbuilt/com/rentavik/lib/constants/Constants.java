package com.rentavik.lib.constants;

public final class Constants {
	
	private Constants() {}
	
	/**
	 * These constants are read once, when the class is first loaded, so later changes to
	 * RentavikProperties are not seen. parseBoolean gives false for a missing or non-"true" value.
	 */
	public final static boolean IS_DEBUG_MODE = Boolean.parseBoolean(RentavikProperties.getString("isDebug"));
	public final static String SDK_VERSION = RentavikProperties.getString("sdk.version");
	public final static String BUILD_ID = RentavikProperties.getString("buildID");
	public final static String GLOBAL_ADAPTOR_TIMEOUT = RentavikProperties.getString("globalAdaptorTimeout");
	public final static String RENTAVIK_IMAGE = "RENTAVIK_IMAGE";
	public final static String RENTAVIK_TEXT = "RENTAVIK_TEXT";
	public final static String RENTAVIK_SCRIPT = "RENTAVIK_SCRIPT";
	public final static String RENTAVIK_VIDEO = "RENTAVIK_VIDEO";
	
	@Deprecated
	public static final String DEFAULT_VIEW_ID = "RentavikViewSingleInstanceId";
	
	public static final String TYPE_KEY = "TYPE_KEY";
	public static final String YES = "YES";
	/**
	 * Milliseconds per second, e.g. 5 seconds times MILLIS gives 5000.
	 */
	public static final int MILLIS = 1000;
	
}
