package com.rentavik.lib.constants;

import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * Constants of URIs.
 * 
 */
public final class UriConstants implements ServerConfigurationService.IServerConfigurable {

	/** Shortcut for more readability. */
	private static final LoggerExt LOG = LoggerExt.getInstance();

	/** TAG. */
	private static final String TAG = UriConstants.class.getSimpleName();

	/**
	 * Holder for UriConstants singleton class.
	 *
	 */
	private static class InstanceHolder {
		/** Object represents the UriConstants singleton class */
		static final UriConstants INSTANCE = new UriConstants();
	}

	/** Constructor. */
	private UriConstants() {
		// Registration lets the server configuration replace the primary host and the content root
		// after construction.
		ServerConfigurationService.addRecipient(this);
	}

	/** Encrypted currency point URL. */
	public static final String CURRENCY_SECURED_POINT = RentavikProperties
			.getString("currency.encrypted.point");

	/** Ad server list URL. */
	public static final String AD_SERVER_URI = RentavikProperties
			.getString("connect.adServerList");

	/** URL for single ad download track. */
	public static final String SINGLE_DOWNLOAD_TRACK_URI = RentavikProperties
			.getString("connect.singleDownloadTrackUri");

	/** URL for the single AD. */
	public static final String SINGLE_AD_URI = RentavikProperties
			.getString("connect.singleAdUri");

	/** URL for single ad Track click. */
	public static final String SINGLE_TRACK_CLICK_URI = RentavikProperties
			.getString("connect.singleTrackClickUri");

	/** URL for single ad tracking. */
	public static final String SINGLE_TRACK_URI = RentavikProperties
			.getString("connect.singleTrackUri");

	/** Secondary single ad host. */
	public static final String SECONDARY_HOST3 = RentavikProperties
			.getString("connect.singleAdHost3");

	/** Secondary single ad host. */
	public static final String SECONDARY_HOST2 = RentavikProperties
			.getString("connect.singleAdHost2");

	/** Secondary single ad host. */
	public static final String SECONDARY_HOST1 = RentavikProperties
			.getString("connect.singleAdHost1");

	/**
	 * This is the fallback for mPrimaryHost when the configuration lacks primaryhost.
	 */
	private static final String PRIMARY_HOST_DEFAULT = RentavikProperties
			.getString("connect.singleAdHost");
	/**
	 * This is the fallback for mContentRoot when the configuration lacks contentRoot.
	 */
	private static final String CONTENT_ROOT_DEFAULT = RentavikProperties
			.getString("connect.contentRoot");

	/** Secondary currency host. */
	public static final String CURRENCY_SECONDARY_HOST3 = RentavikProperties
			.getString("currency.host3");

	/** Secondary currency host. */
	public static final String CURRENCY_SECONDARY_HOST2 = RentavikProperties
			.getString("currency.host2");

	/** Secondary currency host. */
	public static final String CURRENCY_SECONDARY_HOST1 = RentavikProperties
			.getString("currency.host1");

	/** Primary currency host. */
	public static final String CURRENCY_PRIMARY_HOST = RentavikProperties
			.getString("currency.host");

	/** Server list URL. */
	public static final String CURRENCY_SERVER_LIST = RentavikProperties
			.getString("connect.serverList");

	/** Configuration service URL. */
	public static final String CONFIGURATION_URI = RentavikProperties
			.getString("connect.confService");

	/** Key for finding a primary host. */
	private static final String PRIMARY_HOST_KEY = "primaryhost";

	/** Key for finding a content root. */
	private static final String CONTENT_ROOT_URL = "contentRoot";

	/** Primary host to be used to serve ad requests. */
	private String mPrimaryHost = PRIMARY_HOST_DEFAULT;
	
	/** Content root url. */
	private String mContentRoot = CONTENT_ROOT_DEFAULT;

	/**
	 * Get singleton instance.
	 *
	 * @return an instance of the class UriConstants.
	 */
	public static UriConstants getInstance() {
		// The holder class is loaded only on first call, so this registers itself once and lazily.
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Configures instance of singleton.
	 */
	@Override
	public void configure(final Map<String, Object> configurationData) {
		// Each call resets both fields, so a key left out of a later configuration goes back to
		// its default rather than keeping an older server value.
		mPrimaryHost = getValue(configurationData, PRIMARY_HOST_KEY, PRIMARY_HOST_DEFAULT);
		mContentRoot = getValue(configurationData, CONTENT_ROOT_URL, CONTENT_ROOT_DEFAULT);
	}
	
	/**
	 * Returns the configured value for the key, or the default when it is missing or null. A
	 * non-string value throws ClassCastException.
	 */
	private static String getValue(Map<String, Object> mConfigurationData, 
			String key, String defaultValue) {
		String result = defaultValue;
		String url = (String)mConfigurationData.get(key);
		if (url != null) {
			result = url;
			LOG.logDebug(TAG, "New value: {0} = {1}", key, url);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return TAG;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isConstantRecepient() {
		// Returns true always, marking this object as a recipient of constant values.
		return true;
	}

	/**
	 * Getter for primary host.
	 *
	 * @return the primaryHost
	 */
	public String getPrimaryHost() {
		// Returns the configured host, or the properties default until configure supplies one.
		return mPrimaryHost;
	}

	/**
	 * Getter for content root url.
	 *
	 * @return the content root url
	 */
	public String getContentRoot() {
		return mContentRoot;
	}
}
