package com.rentavik.lib.downloadtracker;

import com.rentavik.lib.util.Signature;

/**
 * This object describes host application which need to track download process.
 */
final class DownloadTrackingBean {

    /**
     * deviceId and host are carried but play no part in calculateToken.
     */
    private String deviceId = "";
    // unique id of application (package of application)
    private String bundleId = "";
    private String version = "1.0";
    /**
     * Boxed, so it can be set to null, which then enters the token as the text null.
     */
    private Boolean distribution = true;
    private String host = "sdk";
    /**
     * calculateToken uses this default unless setKey is called first.
     */
    private String key = "YOUR_SIGNATURE_KEY";

    /**
     * Signs bundleId, version and distribution joined with no separator. For example, bundleId
     * "com.example.app", version "1.0" and distribution true sign the text
     * "com.example.app1.0true". The defaults alone give "1.0true".
     */
    public String calculateToken() {
        return Signature.getSignature(bundleId + version + distribution, key);
    }

    /**
     * Gets the value of the deviceId property.
     *
     * @return possible object is {@link String }
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the value of the bundleId property.
     *
     * @return possible object is {@link String }
     */
    public String getBundleId() {
        return bundleId;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets the value of the distribution property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean getDistribution() {
        return distribution;
    }

    /**
     * Gets the value of the host property.
     *
     * @return possible object is {@link String }
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the value of the key property.
     *
     * @return possible object is {@link String }
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the deviceId property.
     *
     * @param deviceId allowed value is {@link String }
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets the value of the bundleId property.
     *
     * @param bundleId allowed value is {@link String }
     */
    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    /**
     * Sets the value of the version property.
     *
     * @param version allowed value is {@link String }
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sets the value of the distribution property.
     *
     * @param distribution allowed value is {@link Boolean }
     */
    public void setDistribution(Boolean distribution) {
        this.distribution = distribution;
    }

    /**
     * Sets the value of the host property.
     *
     * @param host allowed value is {@link String }
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets the value of the key property.
     *
     * @param key allowed value is {@link String }
     */
    public void setKey(String key) {
        this.key = key;
    }
}
