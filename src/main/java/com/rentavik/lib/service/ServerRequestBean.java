package com.rentavik.lib.service;

import com.rentavik.lib.constants.Constants;

/**
 * This class is Java object that is used in JSON
 * 
 */
public class ServerRequestBean {
	/**
	 * Version of request/response protocol
	 */
	private final String V = "1";

	/**
	 * AppInfo object
	 */
	private final AppInfo AppInfo = new AppInfo();

	/**
	 * DeviceInfo object
	 */
	private final DeviceInfo DeviceInfo = new DeviceInfo();

	/**
	 * SDKInfo object
	 */
	private final SDKInfo SDKInfo = new SDKInfo();

	/**
	 * Just getter for private AppInfo field
	 */
	public AppInfo getAppIngo() {
		return AppInfo;
	}

	/**
	 * Just getter for private DeviceInfo field
	 */
	public DeviceInfo getDeviceInfo() {
		return DeviceInfo;
	}

	/**
	 * Just getter for private SDKInfo field
	 */
	public SDKInfo getSDKInfo() {
		return SDKInfo;
	}
	/**
	 * Empty-string defaults make unset fields serialize as "" rather than null. The version code
	 * defaults to 0.
	 */
	private static class AppInfo {
		/**
		 * Bundle id of application that uses rentavik library
		 */
		String BundleId = "";
		/**
		 * Publisher Id
		 */
		String PublisherId = "";
		/**
		 * Human version name
		 */
		String Version = "";
		/**
		 * Real version code
		 */
		int VersionInt;
	}
	/**
	 * Fields without a default, such as Carrier and MAC, stay null unless their setters are
	 * called.
	 */
	private static class DeviceInfo {
		/**
		 * Android id
         */
		String AndroidId = "";
		/**
		 * Carrier name
		 */
		String Carrier;
		/**
		 * Current timestamp
		 */
		String ClientDateTime = "";
		/**
		 * Numeric type of conection
		 */
		int ConnectionType;
        /**
		 * Detailed name of connection type
		 */
		String ConnectionTypeDetailed = "";
		/**
		 * Screen density
		 */
		String Density;
		/**
		 * Screen resolution
		 */
		String ScreenResolution;
		/**
		 * Device type
		 */
		String Device;
		String DeviceFamily;
		/**
		 * Device id
		 */
		String DeviceId = "";
		/**
		 * Current IP
		 */
		String IpAddress = "";
		/**
		 * Mac address
		 */
		String MAC;
		/**
		 * MNC of device carrier
		 */
		String MNC;
		/**
		 * MCC of device carrier
		 */
		String MCC;
		/**
		 * Platform name
		 */
		final String Platform = "Android";
		/**
		 * Platform version
		 */
		String PlatformVersion;
		/**
		 * User Agent string
		 */
		String WebUserAgent;
	}
	private static class SDKInfo {
	    
	    /**
	     * The build id and version come from constants and have no setters.
	     */
	    private String BuildID = Constants.BUILD_ID;
	    private String Version = Constants.SDK_VERSION;
	    
		/**
		 * mraid api version
		 */
		String MraidAPI = "";
		/**
		 * ormma api version
		 */
		String OrmmaAPI = "";
		/**
		 * rewards api version
		 */
		String RewardsAPI = "";
	}
	/**
	 * @see DeviceInfo.AndroidId
	 */
	public void setAndroidId(String androidId) {
		DeviceInfo.AndroidId = androidId;
	}
	/**
	 * @see DeviceInfo.Carrier
	 */
	public void setCarrier(String carrier) {
		DeviceInfo.Carrier = carrier;
	}
	/**
	 * @see DeviceInfo.ClientDateTime
	 */
	public void setClientDateTime(String clientDateTime) {
		DeviceInfo.ClientDateTime = clientDateTime;
	}
	/**
	 * @see DeviceInfo.ConnectionType
	 */
	public void setConnectionType(int connectionType) {
		DeviceInfo.ConnectionType = connectionType;
	}
	/**
	 * @see DeviceInfo.ConnectionTypeDetailed
	 */
	public void setConnectionTypeDetailed(String connectionTypeDetailed) {
		DeviceInfo.ConnectionTypeDetailed = connectionTypeDetailed;
	}
	/**
	 * @see DeviceInfo.Density
	 */
	public void setDensity(String density) {
		DeviceInfo.Density = density;
	}
	/**
	 * @see DeviceInfo.Device
	 */
	public void setDevice(String device) {
		DeviceInfo.Device = device;
	}
	/**
	 * @see DeviceInfo.DeviceFamily
	 */
	public void setDeviceFamily(String deviceFamily) {
		DeviceInfo.DeviceFamily = deviceFamily;
	}
	/**
	 * @see DeviceInfo.DeviceId
	 */
	public void setDeviceId(String deviceId) {
		DeviceInfo.DeviceId = deviceId;
	}
	/**
	 * @see DeviceInfo.IpAddress
	 */
	public void setIpAddress(String ipAddress) {
		DeviceInfo.IpAddress = ipAddress;
	}
	/**
	 * @see DeviceInfo.MAC
	 */
	public void setMac(String mac) {
		DeviceInfo.MAC = mac;
	}
	/**
	 * @see DeviceInfo.MNC
	 */
	public void setMNC(String mnc) {
		DeviceInfo.MNC = mnc;
	}
	/**
	 * @see DeviceInfo.MCC
	 */
	public void setMCC(String mcc) {
		DeviceInfo.MCC = mcc;
	}
	/**
	 * @see DeviceInfo.PlatformVersion
	 */
	public void setPlatformVersion(String platformVersion) {
		DeviceInfo.PlatformVersion = platformVersion;
	}
	/**
	 * @see DeviceInfo.ScreenResolution
	 */
	public void setScreenResolution(String screenResolution) {
		DeviceInfo.ScreenResolution = screenResolution;
	}
	/**
	 * @see DeviceInfo.WebUserAgent
	 */
	public void setWebUserAgent(String webUserAgent) {
		DeviceInfo.WebUserAgent = webUserAgent;
	}
	
	/**
	 * The request id is accepted and discarded. The bean has no field for it, so it never appears
	 * in the JSON.
	 */
	public void setRequestId(@SuppressWarnings("unused") String requestId) {
		
	}
	
	/**
	 * @see AppInfo.BundleId
	 */
	public void setBundleId(String bundleId) {
		AppInfo.BundleId = bundleId;
	}
	/**
	 * @see AppInfo.PublisherId
	 */
	public void setPublisher(String publisher) {
		AppInfo.PublisherId = publisher;
	}
	/**
	 * @see AppInfo.Version
	 */
	public void setApplicationVersion(String applicationVersion) {
		AppInfo.Version = applicationVersion;
	}
	/**
	 * @see AppInfo.VersionInt
	 */
	public void setApplicationVersionCode(int applicationVersionCode) {
		AppInfo.VersionInt = applicationVersionCode;
	}
	
	/**
	 * Mraid version.
	 * @see SDKInfo.MraidAPI 
	 */
	public void setMraidVersion(String mraid) {
		SDKInfo.MraidAPI = mraid;
	}
	/**
	 * Ormma version.
	 * @see SDKInfo.OrmmaAPI
	 */
	public void setOrmmaVersion(String ormma) {
		SDKInfo.OrmmaAPI = ormma;
	}
	/**
	 * Rewards version.
	 * @see SDKInfo.RewardsAPI
	 */
	public void setRewardsVersion(String rewards) {
		SDKInfo.RewardsAPI = rewards;
	}

	/**
	 * The app user id is accepted and discarded, like the request id.
	 */
	public void setAppUserId(@SuppressWarnings("unused") String appUserId) {}
}
