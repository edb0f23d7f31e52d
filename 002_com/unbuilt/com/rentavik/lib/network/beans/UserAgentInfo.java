package com.rentavik.lib.network.beans;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;

import java.text.MessageFormat;

/**
 * This class contains information which is included into ordma web user agent.
 */
public class UserAgentInfo implements Cloneable {

    /**
     * Shared by all instances; used only to report a failed clone.
     */
    protected static final LoggerExt LOG = LoggerExt.getInstance();
    protected static final String TAG = "UserAgentInfo";
    /**
     * This class contains API versions that are supported.
     * <li>ormma</li>
     * <li>rewards</li>
     * <li>mraid</li>
     */
    private static class ApiVersions {
        /**
         * Held by the ApiVersions object, which is not part of equals or hashCode, so these
         * versions never affect comparison.
         */
        String mraid;
        String ormma;
        String rewards;
    }

    /**
     * User agent version
     */
    private String v = "1";

    /**
     * Platform name
     */
    private String Platform = "Android";

    /**
     * Device platform version
     */
    private String PlatformVersion;

    /**
     * Device type name
     */
    private String Device;

    /**
     * Screen resolution
     */
    private String ScreenResolution;

    /**
     * Family what device belongs to
     */
    private String DeviceFamily;

    /**
     * Build of SDK
     */
    private String Build = Constants.SDK_VERSION;

    /**
     * Network carrier
     */
    private String Carrier;

    /**
     * Oficial android Density.
     */
    private String Density;

    /**
     * This is field set as a part of Density but holds a value from {@link android.util.DisplayMetrics}.
     */
    private String androidDensityID;

    /**
     * Mobile country code
     */
    private String MCC;

    /**
     * Mobile network code
     */
    private String MNC;

    /**
     * Web view user agent
     */
    private String webUserAgent;

    /**
     * Application version name
     */
    private String appVersion = "";

    /**
     * Distinct application version integer representation
     */
    private int appVersionInt;

    /**
     * Supported API versions.
     */
    private final ApiVersions apiVersions;

    /**
     * Creates a new user agent information instance.
     */
    public UserAgentInfo() {
        // Created once per instance and never replaced; each setter writes into this same object.
        apiVersions = new ApiVersions();
    }

    /**
     * Build ID of SDK
     */
    private String BuildID = Constants.BUILD_ID;

    /**
     * Set the version of the Android OS this is running on
     * 
     * @param aPlatformVersion
     */
    public void setPlatformVersion(String aPlatformVersion) {
        this.PlatformVersion = aPlatformVersion;
    }

    /**
     * Set the device type name.
     * 
     * @param Device
     */
    public void setDevice(String Device) {
        this.Device = Device;
    }

    /**
     * Set the cannonical device family name.
     * 
     * @param DeviceFamily
     */
    public void setDeviceFamily(String DeviceFamily) {
        this.DeviceFamily = DeviceFamily;
    }

    /**
     * Set the build of the SDK we are using
     * 
     * @param Build
     */
    public void setBuild(String Build) {
        this.Build = Build;
    }

    /**
     * Set the dependent-API density
     * 
     * @param Density
     */
    public void setDensity(String Density) {
        this.Density = Density;
    }

    /**
     * Set the independent-API density
     * 
     * @param androidDensityID The direct value for {@link android.util.DisplayMetrics#densityDpi}
     */
    public void setAndroidDensityId(int androidDensityID) {
        // Kept as a decimal string so it is compared and printed like the other fields, e.g. 240
        // becomes "240".
        this.androidDensityID = Integer.toString(androidDensityID);
    }

    /**
     * Get string representation of this object
     * 
     * @return String of this object print to string
     */
    public String toString() {
        // MessageFormat prints a null argument as "null". Carrier, MCC, MNC, the app version and
        // the API versions are left out of this text.
        return MessageFormat
                .format("[v={0}, Platform={1}, PlatformVersion={2}, Device={3}, DeviceFamily={4}, Build={5}, BuildID={6}, Density={7}, androidDensityID={8}, ScreenResolution={9}, webUserAgent={10}]", v,
                        Platform, PlatformVersion, Device, DeviceFamily, Build, BuildID, Density, androidDensityID,
                        ScreenResolution, this.webUserAgent);
    }

    /**
     * Get the device's screen resolution
     * 
     * @return
     */
    public String getScreenResolution() {
        return ScreenResolution;
    }

    /**
     * Set the device's screen resolution
     * 
     * @param ScreenResolution
     */
    public void setScreenResolution(String ScreenResolution) {
        this.ScreenResolution = ScreenResolution;
    }

    @Override
    public int hashCode() {
        // Covers the same eleven fields that equals compares. Carrier, MCC, MNC, appVersion,
        // appVersionInt and apiVersions are excluded, so two infos that differ only in those are
        // equal and hash alike. Keep the two methods in step when adding a field.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((BuildID == null) ? 0 : BuildID.hashCode());
        result = prime * result + ((androidDensityID == null) ? 0 : androidDensityID.hashCode());
        result = prime * result + ((Build == null) ? 0 : Build.hashCode());
        result = prime * result + ((Density == null) ? 0 : Density.hashCode());
        result = prime * result + ((Device == null) ? 0 : Device.hashCode());
        result = prime * result + ((DeviceFamily == null) ? 0 : DeviceFamily.hashCode());
        result = prime * result + ((Platform == null) ? 0 : Platform.hashCode());
        result = prime * result + ((PlatformVersion == null) ? 0 : PlatformVersion.hashCode());
        result = prime * result + ((ScreenResolution == null) ? 0 : ScreenResolution.hashCode());
        result = prime * result + ((v == null) ? 0 : v.hashCode());
        result = prime * result + ((webUserAgent == null) ? 0 : webUserAgent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Fields are compared pairwise, and two nulls count as equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UserAgentInfo other = (UserAgentInfo) obj;
        if (Build == null) {
            if (other.Build != null) {
                return false;
            }
        } else if (!Build.equals(other.Build)) {
            return false;
        }
        if (BuildID == null) {
            if (other.BuildID != null) {
                return false;
            }
        } else if (!BuildID.equals(other.BuildID)) {
            return false;
        }
        if (Density == null) {
            if (other.Density != null) {
                return false;
            }
        } else if (!Density.equals(other.Density)) {
            return false;
        }
        if (androidDensityID == null) {
            if (other.androidDensityID != null) {
                return false;
            }
        } else if (!androidDensityID.equals(other.androidDensityID)) {
            return false;
        }
        if (Device == null) {
            if (other.Device != null) {
                return false;
            }
        } else if (!Device.equals(other.Device)) {
            return false;
        }
        if (DeviceFamily == null) {
            if (other.DeviceFamily != null) {
                return false;
            }
        } else if (!DeviceFamily.equals(other.DeviceFamily)) {
            return false;
        }
        if (Platform == null) {
            if (other.Platform != null) {
                return false;
            }
        } else if (!Platform.equals(other.Platform)) {
            return false;
        }
        if (PlatformVersion == null) {
            if (other.PlatformVersion != null) {
                return false;
            }
        } else if (!PlatformVersion.equals(other.PlatformVersion)) {
            return false;
        }
        if (ScreenResolution == null) {
            if (other.ScreenResolution != null) {
                return false;
            }
        } else if (!ScreenResolution.equals(other.ScreenResolution)) {
            return false;
        }
        if (v == null) {
            if (other.v != null) {
                return false;
            }
        } else if (!v.equals(other.v)) {
            return false;
        }
        if (webUserAgent == null) {
            if (other.webUserAgent != null) {
                return false;
            }
        } else if (!webUserAgent.equals(other.webUserAgent)) {
            return false;
        }
        return true;
    }

    /**
     * The copy is shallow. The clone shares this instance's ApiVersions object, so setting an API
     * version on either copy changes it for both. String fields are immutable, so sharing them is
     * harmless.
     */
    @Override
    public UserAgentInfo clone() throws CloneNotSupportedException {
        UserAgentInfo userAgentInfo;
        // Since the class implements Cloneable, super.clone does not throw here. If it ever did,
        // the exception would be logged and null returned instead of being rethrown.
        try {
            userAgentInfo = (UserAgentInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            LOG.logThrowable(TAG, e);
            userAgentInfo = null;
        }
        return userAgentInfo;
    }

    /**
     * Set mobile network code.
     * 
     * @param mnc
     */
    public void setMNC(String mnc) {
        this.MNC = mnc;
    }

    /**
     * Get mobile network code.
     * 
     * @return
     */
    public String getMNC() {
        return this.MNC;
    }

    /**
     * Set mobile country code.
     * 
     * @param mcc
     */
    public void setMCC(String mcc) {
        this.MCC = mcc;
    }

    /**
     * Get mobile country code.
     * 
     * @return
     */
    public String getMCC() {
        return this.MCC;
    }

    /**
     * Get carrier identifier.
     * 
     * @return carrier identifier
     */
    public String getCarrier() {
        return Carrier;
    }
    
    /**
     * Set carrier identifier.
     * 
     * @param carrier
     *            identifier code
     */
    public void setCarrier(String carrier) {
        Carrier = carrier;
    }

    /**
     * Get web user agent.
     * 
     * @return web user agent
     */
    public String getWebUserAgent() {
        return webUserAgent;
    }

    /**
     * Set web user agent.
     * 
     * @param aWebUserAgent
     *            - web user agent
     */
    public void setWebUserAgent(String aWebUserAgent) {
        this.webUserAgent = aWebUserAgent;
    }

    /**
     * Set the application version name
     * 
     * @param version
     */
    public void setApplicationVersion(String version) {
        appVersion = version;
    }

    /**
     * Get the application version name
     * 
     * @return
     */
    public String getApplicationVersion() {
        return appVersion;
    }

    /**
     * Set the application version code. It is unique integer representation of app version.
     * 
     * @param version
     */
    public void setApplicationVersionCode(int version) {
        appVersionInt = version;
    }

    /**
     * Get the application version code
     * 
     * @return
     */
    public int getApplicationVersionCode() {
        return appVersionInt;
    }

    /**
     * Returns MRAID version
     * 
     * @return
     */
    public String getMraidVersion() {
        return this.apiVersions.mraid;
    }

    /**
     * Sets MRAID version
     * 
     * @param apiVersion
     *            MRAID API version that is supported
     */
    public void setMraidVersion(final String apiVersion) {
        this.apiVersions.mraid = apiVersion;
    }

    /**
     * Returns ORMMA version
     * 
     * @return
     */
    public String getOrmmaVersion() {
        return this.apiVersions.ormma;
    }

    /**
     * Sets ORMMA version
     * 
     * @param apiVersion
     *            ORMMA API version that is supported
     */
    public void setOrmmaVersion(final String apiVersion) {
        this.apiVersions.ormma = apiVersion;
    }

    /**
     * Returns rewards version
     * 
     * @return
     */
    public String getRewardsVersion() {
        return this.apiVersions.rewards;
    }

    /**
     * Sets rewards version
     * 
     * @param apiVersion
     *            rewards API version that is supported
     */
    public void setRewardsVersion(final String apiVersion) {
        this.apiVersions.rewards = apiVersion;
    }
}
