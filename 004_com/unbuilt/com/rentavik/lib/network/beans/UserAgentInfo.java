/*
 * Describes the client device for network requests. Setters fill in platform version, device,
 * family, build, density and screen resolution, and toString renders all eight fields as a
 * bracketed list. equals and hashCode compare the same eight fields, so two instances holding the
 * same values compare equal and hash alike.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.util.Constants;

import java.text.MessageFormat;

public class UserAgentInfo {

	/**
	 * v and Platform have no setters, so in the shown code they keep these defaults in every
	 * instance.
	 */
	private String v = "1";
	private String Platform = "Android";
	private String PlatformVersion;
	private String Device;
	private String ScreenResolution;
	private String DeviceFamily;
	/**
	 * Defaults to the SDK version constant; setBuild replaces it.
	 */
	private String Build = Constants.SDK_VERSION;
	private String Density;
	
	public void setPlatformVersion(String platformVersion) {
		this.PlatformVersion = platformVersion;
	}
	
	public void setDevice(String device) {
		this.Device = device;
	}
	
	public void setDeviceFamily(String deviceFamily) {
		DeviceFamily = deviceFamily;
	}
	
	public void setBuild(String build) {
		Build = build;
	}
	
	public void setDensity(String density) {
		Density = density;
	}

	@Override
	public String toString() {
		// MessageFormat fills {0} to {7} in argument order, and a field that was never set is
		// printed as null.
		return MessageFormat
				.format("[v={0}, Platform={1}, PlatformVersion={2}, Device={3}, DeviceFamily={4}, Build={5}, Density={6}, ScreenResolution={7}]",
						v, Platform, PlatformVersion, Device,
						DeviceFamily, Build, Density, ScreenResolution);
	}

	public String getScreenResolution() {
		return ScreenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		ScreenResolution = screenResolution;
	}

	@Override
	public int hashCode() {
		// Each field is folded in as result = 31 * result + fieldHash, with 0 for null; for
		// example, a null Build turns the starting 1 into 31 before Density is added.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((Build == null) ? 0 : Build.hashCode());
		result = prime * result + ((Density == null) ? 0 : Density.hashCode());
		result = prime * result + ((Device == null) ? 0 : Device.hashCode());
		result = prime * result
				+ ((DeviceFamily == null) ? 0 : DeviceFamily.hashCode());
		result = prime * result
				+ ((Platform == null) ? 0 : Platform.hashCode());
		result = prime
				* result
				+ ((PlatformVersion == null) ? 0 : PlatformVersion.hashCode());
		result = prime
				* result
				+ ((ScreenResolution == null) ? 0 : ScreenResolution.hashCode());
		result = prime * result + ((v == null) ? 0 : v.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Fields are compared with the same null handling as hashCode, so equal objects get equal
		// hash codes, and a field that is null on both sides counts as equal.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain UserAgentInfo.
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
		if (Density == null) {
			if (other.Density != null) {
				return false;
			}
		} else if (!Density.equals(other.Density)) {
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
		return true;
	}

}
