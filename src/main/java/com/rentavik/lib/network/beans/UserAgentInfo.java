/*
 * Holds one mutable set of device, platform, build and app details, with setters and getters for
 * most fields. The setters fill it field by field, and toString, equals and hashCode all read the
 * same eleven fields: v, Platform, PlatformVersion, Device, DeviceFamily, Build, BuildID, Density,
 * androidDensityID, ScreenResolution and webUserAgent. Carrier, MCC, MNC, the app version fields,
 * the API versions and the adaptor set are stored but take no part in equality or in the text
 * form. Adaptor entries live in one static set that every instance shares.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Bean for user agent info.
 *
 */
public class UserAgentInfo implements Cloneable {

	protected static final LoggerExt LOG = LoggerExt
			.getInstance();

	/**
	 * Used as the log tag when clone catches an exception.
	 */
	protected static final String TAG = UserAgentInfo.class
			.getSimpleName();

	/**
	 * One set for the whole process, filled only through addAdaptorInfo and never cleared here.
	 */
	private static final Set<AdaptorVersion> ADAPTOR_VERSIONS = new HashSet<AdaptorVersion>();

    /**
     * Each instance points at the same static set, so an adaptor added later also shows up in
     * instances made earlier.
     */
    private Set<AdaptorVersion> adapters = ADAPTOR_VERSIONS;

	/**
	 * Defaults to "1" and has no setter, yet it still takes part in equals and hashCode.
	 */
	private String v = "1";

	private String Platform = "Android";

	private String PlatformVersion;

	/** can be null */
	private String Device;

	private String ScreenResolution;

	/** can be null */
	private String DeviceFamily;

	/**
	 * Starts from the SDK version constant; setBuild can replace it, and a changed value changes
	 * equality.
	 */
	private String Build = Constants.SDK_VERSION;

	/** Null is also allowed */
	private String Carrier;

	private String Density;

	/**
	 * This attribute can receive the following values:
	 * 		0 - 	default
	 * 		120 - 	LDPI
	 * 		160 - 	MDPI
	 * 		213 - 	TVDPI
	 * 		240 - 	HDPI
	 * 		320 - 	XHDPI
	 */
	private String androidDensityID;

	/** Can be null */
	private String MCC;

	/** Can be null */
	private String MNC;

	/** Can be null */
	private String webUserAgent;

	/**
	 * Empty rather than null until setApplicationVersion is called.
	 */
	private String appVersion = "";

	/**
	 * Stays 0 until setApplicationVersionCode is called.
	 */
	private int appVersionInt;

	/**
	 * Built once in the constructor and never replaced, so the MRAID, ORMMA and rewards setters
	 * only change its fields.
	 */
	private final ApiVersions apiVersions;

	private static class ApiVersions {
		String mraid;
		String ormma;
		String rewards;
	}

	/**
	 * Taken from a constant, with no setter in this class.
	 */
	private String BuildID = Constants.BUILD_ID;

	public UserAgentInfo() {
		super();
		apiVersions = new ApiVersions();
	}

	public void setPlatformVersion(String PlatformVersion) {
		this.PlatformVersion = PlatformVersion;
	}

	public void setDevice(String Device) {
		this.Device = Device;
	}

	public void setDeviceFamily(String DeviceFamily) {
		this.DeviceFamily = DeviceFamily;
	}

	public void setBuild(String Build) {
		this.Build = Build;
	}

	public void setDensity(String Density) {
		this.Density = Density;
	}

	/**
	 * Stores the decimal text of the number, so 240 becomes "240", and equals then compares it as
	 * a string.
	 */
	public void setAndroidDensityId(int androidDensityID) {
		this.androidDensityID = Integer.toString(androidDensityID);
	}

	@Override
	public String toString() {
		// The array order must match the {0} to {10} indices in the pattern below; a null field
		// prints as "null".
		Object[] tokens = new Object[] { v, Platform, PlatformVersion, Device,
				DeviceFamily, Build, BuildID, Density, androidDensityID,
				ScreenResolution, webUserAgent };
		String result = MessageFormat.format(
				"[v={0}, Platform={1}, PlatformVersion={2}, Device={3}, "
						+ "DeviceFamily={4}, Build={5}, BuildID={6}, "
						+ "Density={7}, androidDensityID={8}, "
						+ "ScreenResolution={9}, webUserAgent={10}]", tokens);
		return result;
	}

	public String getScreenResolution() {
		return ScreenResolution;
	}

	public void setScreenResolution(String ScreenResolution) {
		this.ScreenResolution = ScreenResolution;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((BuildID == null) ? 0 : BuildID.hashCode());
		result = prime * result
				+ ((androidDensityID == null) ? 0 : androidDensityID.hashCode());
		result = prime * result + ((Build == null) ? 0 : Build.hashCode());
		result = prime * result + ((Density == null) ? 0 : Density.hashCode());
		result = prime * result + ((Device == null) ? 0 : Device.hashCode());
		result = prime * result
				+ ((DeviceFamily == null) ? 0 : DeviceFamily.hashCode());
		result = prime * result
				+ ((Platform == null) ? 0 : Platform.hashCode());
		result = prime * result
				+ ((PlatformVersion == null) ? 0 : PlatformVersion.hashCode());
		result = prime
				* result
				+ ((ScreenResolution == null) ? 0 : ScreenResolution.hashCode());
		result = prime * result + ((v == null) ? 0 : v.hashCode());
		result = prime * result
				+ ((webUserAgent == null) ? 0 : webUserAgent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so an instance of a subclass never equals a plain
		// UserAgentInfo.
		if (getClass() != obj.getClass())
			return false;
		UserAgentInfo other = (UserAgentInfo) obj;
		if (Build == null) {
			if (other.Build != null)
				return false;
		} else if (!Build.equals(other.Build))
			return false;
		if (BuildID == null) {
			if (other.BuildID != null)
				return false;
		} else if (!BuildID.equals(other.BuildID))
			return false;
		if (Density == null) {
			if (other.Density != null)
				return false;
		} else if (!Density.equals(other.Density))
			return false;
		if (androidDensityID == null) {
			if (other.androidDensityID != null)
				return false;
		} else if (!androidDensityID.equals(other.androidDensityID))
			return false;
		if (Device == null) {
			if (other.Device != null)
				return false;
		} else if (!Device.equals(other.Device))
			return false;
		if (DeviceFamily == null) {
			if (other.DeviceFamily != null)
				return false;
		} else if (!DeviceFamily.equals(other.DeviceFamily))
			return false;
		if (Platform == null) {
			if (other.Platform != null)
				return false;
		} else if (!Platform.equals(other.Platform))
			return false;
		if (PlatformVersion == null) {
			if (other.PlatformVersion != null)
				return false;
		} else if (!PlatformVersion.equals(other.PlatformVersion))
			return false;
		if (ScreenResolution == null) {
			if (other.ScreenResolution != null)
				return false;
		} else if (!ScreenResolution.equals(other.ScreenResolution))
			return false;
		if (v == null) {
			if (other.v != null)
				return false;
		} else if (!v.equals(other.v))
			return false;
		if (webUserAgent == null) {
			if (other.webUserAgent != null)
				return false;
		} else if (!webUserAgent.equals(other.webUserAgent))
			return false;
		return true;
	}

	/**
	 * The copy shares the apiVersions object and the adaptor set with the original. Setting the
	 * MRAID version on the copy therefore also changes it on the original. String fields are
	 * shared too, but strings cannot be changed.
	 */
	@Override
	public UserAgentInfo clone() throws CloneNotSupportedException {
		// shallow copy
		try {
			return (UserAgentInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			LOG.logThrowable(TAG, e);
			return null;
		}
	}

	public String getCarrier() {
		return Carrier;
	}

	public void setCarrier(String carrier) {
		Carrier = carrier;
	}

	public String getMCC() {
		return MCC;
	}

	public void setMCC(String MCC) {
		this.MCC = MCC;
	}

	public String getMNC() {
		return MNC;
	}

	public void setMNC(String MNC) {
		this.MNC = MNC;
	}

	/**
	 * String used as user agent in webview requests.
	 *
	 * @return can be null
	 */
	public String getWebUserAgent() {
		return webUserAgent;
	}

	public void setWebUserAgent(String webUserAgent) {
		this.webUserAgent = webUserAgent;
	}

	public void setApplicationVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Application version usually defined in AndroidManifest.xml
	 *
	 * @return application version, empty by default
	 */
	public String getApplicationVersion() {
		return appVersion;
	}

	/**
	 * Set app version very similar to
	 * {@link UserAgentInfo#setApplicationVersion(String)}
	 *
	 * @param appVersionInt
	 */
	public void setApplicationVersionCode(int appVersionInt) {
		this.appVersionInt = appVersionInt;
	}

	public int getApplicationVersionCode() {
		return appVersionInt;
	}

	/**
	 * Reads from the shared apiVersions holder; it is null until setMraidVersion is called.
	 */
	public String getMraidVersion() {
		return apiVersions.mraid;
	}

	public void setMraidVersion(String mraidVersion) {
		this.apiVersions.mraid = mraidVersion;
	}

	public String getOrmmaVersion() {
		return apiVersions.ormma;
	}

	public void setOrmmaVersion(String ormmaVersion) {
		apiVersions.ormma = ormmaVersion;
	}

	public String getRewardsVersion() {
		return apiVersions.rewards;
	}

	public void setRewardsVersion(String rewardsVersion) {
		apiVersions.rewards = rewardsVersion;
	}

	/**
	 * Static, so the entry reaches every instance at once through the shared set. A duplicate is
	 * dropped according to AdaptorVersion's equals and hashCode.
	 */
	public static void addAdaptorInfo(AdaptorVersion adapterInfo) {
		ADAPTOR_VERSIONS.add(adapterInfo);
	}

}
