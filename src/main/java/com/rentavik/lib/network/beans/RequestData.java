/*
 * Holds the fields of one outgoing request in an inner Request object and exposes a few of them
 * directly on RequestData. RequestData creates exactly one Request in its constructor. Its
 * delegating accessors read and write that object's fields, and getData hands out the object
 * itself for everything else. Request fills most fields with empty strings or zero, stamps a
 * day-and-time value and a ccs value once, and leaves several fields null until they are set. Both
 * classes deep-copy through clone, and Request's equality covers every field plus the enclosing
 * RequestData, while setValidCookies pulls cookies from CookieManager.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Arrays;
import java.util.Calendar;

public class RequestData implements ICookieRequest, Cloneable {
	/**
	 * Shared logger that both clone methods use to report a CloneNotSupportedException before
	 * returning null.
	 */
	protected static final LoggerExt LOG = LoggerExt.getInstance();
	protected static final String TAG = "RequestData";
	
	/**
	 * Assigned in the constructor and reassigned only on the copy made by clone; the delegating
	 * accessors below dereference it without a null check.
	 */
	private Request data;

	public RequestData() {
		data = new Request();
	}

	public String getPublisher() {
		return data.publisher;
	}

	public void setPublisher(String publisher) {
		this.data.publisher = publisher;
	}

	/**
	 * There is no matching outer setter, so rvCR is set through getData().setRvCR.
	 */
	public String getRvCR() {
		return data.rvCR;
	}

	public String getZone() {
		return data.zone;
	}
	
	/**
	 * Non-static inner class: each instance carries a hidden reference to the RequestData that
	 * created it, which getOuterType exposes and which hashCode and equals both include.
	 */
	public class Request implements Cloneable {
		/**
		 * Shadows the outer TAG, so failures logged from Request.clone carry this tag instead.
		 */
		protected static final String TAG = "RequestData.Request";
		
		private String Id;
		private String acceptLanguage;
		/**
		 * Holds at most one entry when set through setAdSize; null means no size has been given.
		 */
		private String[] zoneSize;
		private String type;
		private String deviceId;
		private String bundleId;
		private String pubTargeting;
		private String publisher;
		private UserAgentInfo userAgentInfo;
		/**
		 * Null until setCookie or the outer setValidCookies fills it.
		 */
		private CookieHolder[] cookie;
		private String zone;
		private String clientDateTime;
		private String ipAddress;
		private Integer noTrack;
		private String placement;
		private Integer adPool;
		private Integer debugFlags;
		private String crParms;
		private String rvCR;
		private String appUserId;
		private String ccs;
		private String[] selectThisCreative;
		private Integer cct;
		private String cctDetailed;
		private String encMAC;
		private String mac;
		private String androidId;
		private String encDevId;
		
		/**
		 * Strings start empty, the Integers here start at zero and type starts as "iq"; zoneSize,
		 * userAgentInfo, cookie, appUserId, cct, cctDetailed, mac, encMAC and selectThisCreative
		 * stay null until set.
		 */
		public Request() {
			Id = "";
			acceptLanguage = "";
			deviceId = "";
			androidId = "";
			encDevId = "";
			rvCR = "";
			type = "iq";
			bundleId = "";
			pubTargeting = "";
			publisher = "";
			zone = "";
			ipAddress = "";
			noTrack = 0;
			placement = "";
			adPool = 0;
		    debugFlags = 0;
		    crParms = "";
		    
			// Computed once at construction, so it reflects when this object was built, and clones
			// keep the same stamp.
			clientDateTime = calculateClientDateTime();
			// Also captured once here and not refreshed later.
			ccs = Utils.getCCSString();
		}
		
		public String getBundleId(){
			return bundleId;
		}
		
		public void setBundleId(String bundleId){
			this.bundleId = bundleId;
		}

		/**
		 * Encodes the day of week and local clock time as "day,time" without zero padding.
		 * Calendar numbers Sunday as 1 through Saturday as 7, and time is hours times 100 plus
		 * minutes. For example, Tuesday at 14:05 gives "3,1405" and Sunday at 00:07 gives "1,7".
		 */
		private String calculateClientDateTime() {
			Calendar calendar = Calendar.getInstance();
	
			int mDay = calendar.get(Calendar.DAY_OF_WEEK);
			int mMinutes = calendar.get(Calendar.MINUTE);
			int mHours = calendar.get(Calendar.HOUR_OF_DAY);
	
			return mDay + "," + (mHours * 100 + mMinutes);
		}
		
		public void setUserAgentInfo(UserAgentInfo userAgentInfo) {
			this.userAgentInfo = userAgentInfo;
		}
		
		public void setId(String Id)
		{
			this.Id = Id;
		}
		
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		/**
		 * Mixes all 28 fields with the usual 31-multiplier scheme, starting from the enclosing
		 * RequestData's hash, which is identity-based because RequestData does not override
		 * hashCode. Null fields and null arrays contribute 0, and arrays hash by content. Any new
		 * field must be added here and in equals alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((Id == null) ? 0 : Id.hashCode());
			result = prime * result + ((acceptLanguage == null) ? 0 : acceptLanguage.hashCode());
			result = prime * result + ((adPool == null) ? 0 : adPool.hashCode());
			result = prime * result + Arrays.hashCode(zoneSize);
			result = prime * result
					+ Arrays.hashCode(selectThisCreative);
			result = prime * result + ((bundleId == null) ? 0 : bundleId.hashCode());
			result = prime * result + ((ccs == null) ? 0 : ccs.hashCode());
			result = prime * result + ((cct == null) ? 0 : cct.hashCode());
			result = prime * result + ((cctDetailed == null) ? 0 : cctDetailed.hashCode());
			result = prime * result + ((clientDateTime == null) ? 0 : clientDateTime.hashCode());
			result = prime * result + Arrays.hashCode(cookie);
			result = prime * result + ((crParms == null) ? 0 : crParms.hashCode());
			result = prime * result + ((debugFlags == null) ? 0 : debugFlags.hashCode());
			result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
			result = prime * result + ((androidId == null) ? 0 : androidId.hashCode());
			result = prime * result + ((encDevId == null) ? 0 : encDevId.hashCode());
			result = prime * result + ((ipAddress == null) ? 0 : ipAddress.hashCode());
			result = prime * result + ((noTrack == null) ? 0 : noTrack.hashCode());
			result = prime * result + ((placement == null) ? 0 : placement.hashCode());
			result = prime * result + ((pubTargeting == null) ? 0 : pubTargeting.hashCode());
			result = prime * result + ((publisher == null) ? 0 : publisher.hashCode());
			result = prime * result + ((rvCR == null) ? 0 : rvCR.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			result = prime * result + ((userAgentInfo == null) ? 0 : userAgentInfo.hashCode());
			result = prime * result + ((zone == null) ? 0 : zone.hashCode());
			result = prime * result + ((appUserId == null) ? 0 : appUserId.hashCode());
			result = prime * result + ((mac == null) ? 0 : mac.hashCode());
			result = prime * result + ((encMAC == null) ? 0 : encMAC.hashCode());
			return result;
		}

		/**
		 * Equal only for exactly the same class with the same enclosing RequestData, compared by
		 * identity since RequestData inherits Object.equals, and matching values in every field.
		 * Arrays compare element by element. Because clientDateTime has minute resolution,
		 * otherwise identical requests built in different minutes differ.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Request other = (Request) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (Id == null) {
				if (other.Id != null)
					return false;
			} else if (!Id.equals(other.Id))
				return false;
			if (acceptLanguage == null) {
				if (other.acceptLanguage != null)
					return false;
			} else if (!acceptLanguage.equals(other.acceptLanguage))
				return false;
			if (adPool == null) {
				if (other.adPool != null)
					return false;
			} else if (!adPool.equals(other.adPool))
				return false;
			if (!Arrays.equals(zoneSize, other.zoneSize))
				return false;
			if (!Arrays.equals(selectThisCreative, other.selectThisCreative))
				return false;
			if (bundleId == null) {
				if (other.bundleId != null)
					return false;
			} else if (!bundleId.equals(other.bundleId))
				return false;
			if (ccs == null) {
				if (other.ccs != null)
					return false;
			} else if (!ccs.equals(other.ccs))
				return false;
			if (cct == null) {
				if (other.cct != null)
					return false;
			} else if (!cct.equals(other.cct))
				return false;
			if (cctDetailed == null) {
				if (other.cctDetailed != null)
					return false;
			} else if (!cctDetailed.equals(other.cctDetailed))
				return false;
			if (clientDateTime == null) {
				if (other.clientDateTime != null)
					return false;
			} else if (!clientDateTime.equals(other.clientDateTime))
				return false;
			if (!Arrays.equals(cookie, other.cookie))
				return false;
			if (crParms == null) {
				if (other.crParms != null)
					return false;
			} else if (!crParms.equals(other.crParms))
				return false;
			if (debugFlags == null) {
				if (other.debugFlags != null)
					return false;
			} else if (!debugFlags.equals(other.debugFlags))
				return false;
			if (deviceId == null) {
				if (other.deviceId != null)
					return false;
			} else if (!deviceId.equals(other.deviceId))
				return false;
			if (androidId == null) {
				if (other.androidId != null)
					return false;
			} else if (!androidId.equals(other.androidId))
				return false;
			if (encDevId == null) {
				if (other.encDevId != null)
					return false;
			} else if (!encDevId.equals(other.encDevId))
				return false;
			if (ipAddress == null) {
				if (other.ipAddress != null)
					return false;
			} else if (!ipAddress.equals(other.ipAddress))
				return false;
			if (noTrack == null) {
				if (other.noTrack != null)
					return false;
			} else if (!noTrack.equals(other.noTrack))
				return false;
			if (placement == null) {
				if (other.placement != null)
					return false;
			} else if (!placement.equals(other.placement))
				return false;
			if (pubTargeting == null) {
				if (other.pubTargeting != null)
					return false;
			} else if (!pubTargeting.equals(other.pubTargeting))
				return false;
			if (publisher == null) {
				if (other.publisher != null)
					return false;
			} else if (!publisher.equals(other.publisher))
				return false;
			if (rvCR == null) {
				if (other.rvCR != null)
					return false;
			} else if (!rvCR.equals(other.rvCR))
				return false;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			if (userAgentInfo == null) {
				if (other.userAgentInfo != null)
					return false;
			} else if (!userAgentInfo.equals(other.userAgentInfo))
				return false;
			if (zone == null) {
				if (other.zone != null)
					return false;
			} else if (!zone.equals(other.zone))
				return false;
			if (appUserId == null) {
				if (other.appUserId != null)
					return false;
			} else if (!appUserId.equals(other.appUserId))
				return false;
			if (mac == null) {
				if (other.mac != null)
					return false;
			} else if (!mac.equals(other.mac))
				return false;
			if (encMAC == null) {
				if (other.encMAC != null)
					return false;
			} else if (!encMAC.equals(other.encMAC))
				return false;
			return true;
		}

		/**
		 * Gives equals and hashCode access to the hidden enclosing instance; on a clone this is
		 * still the RequestData the original belonged to.
		 */
		private RequestData getOuterType() {
			return RequestData.this;
		}

		public String getRvCR() {
			return rvCR;
		}

		public void setRvCR(String rvCR) {
			this.rvCR = rvCR;
		}

		public String getAppUserId() {
			return appUserId;
		}

		public void setAppUserId(String appUserId) {
			this.appUserId = appUserId;
		}

		/**
		 * Wraps the single size in a fresh one-element array; null clears the size rather than
		 * storing an array that holds null.
		 */
		public void setAdSize(final String adSize) {
			if (adSize != null) {
				zoneSize = new String[] {adSize};
			} else {
				zoneSize = null;
			}
			
		}
		
		/**
		 * Returns the internal array itself, so a caller's changes alter this request.
		 */
		public String[] getAdSize() {
			return zoneSize;
		}

		public CookieHolder[] getCookie() {
			return cookie;
		}

		/**
		 * Stores the caller's array as given; the outer setValidCookies goes through here.
		 */
		public void setCookie(CookieHolder[] cookie) {
			this.cookie = cookie;
		}

		@Override
		public String toString() {
			// Prints zoneSize under the label adSizes and renders every array by content.
			return "Request [Id=" + Id + ", acceptLanguage=" + acceptLanguage
					+ ", adSizes=" + Arrays.toString(zoneSize) + ", deviceId="
					+ deviceId + ", androidId=" + androidId + ", encDevId=" + encDevId + ", rvCR=" + rvCR + ", type="
					+ type + ", cookie=" + Arrays.toString(cookie)
					+ ", bundleId=" + bundleId + ", appUserId=" + appUserId
					+ ", pubTargeting=" + pubTargeting + ", publisher="
					+ publisher + ", userAgentInfo=" + userAgentInfo + ", zone="
					+ zone + ", clientDateTime=" + clientDateTime
					+ ", ipAddress=" + ipAddress + ", noTrack=" + noTrack
					+ ", placement=" + placement + ", adPool=" + adPool
					+ ", debugFlags=" + debugFlags + ", crParms=" + crParms
					+ ", ccs=" + ccs + ", cct=" + cct + ", cctDetailed="
					+ cctDetailed + ", mac=" + mac + ", encMAC=" + encMAC
					+ ", selectThisCreative=" + Arrays.toString(selectThisCreative) + "]";
		}

		public String getCcs() {
			return ccs;
		}

		public void setCcs(String ccs) {
			this.ccs = ccs;
		}

		public Integer getCct() {
			return cct;
		}

		public void setCct(Integer cct) {
			this.cct = cct;
		}

		public String getCctDetailed() {
			return cctDetailed;
		}

		public void setCctDetailed(String cctDetailed) {
			this.cctDetailed = cctDetailed;
		}

		public String getEncDevId() {
			return encDevId;
		}

		public void setEncDevId(String encDevId) {
			this.encDevId = encDevId;
		}

		public String getAndroidId() {
			return androidId;
		}

		public void setAndroidId(String androidId) {
			this.androidId = androidId;
		}

		/**
		 * Starts from a field-by-field copy, then gives the copy its own zoneSize,
		 * selectThisCreative and cookie arrays and its own UserAgentInfo, so mutating them on one
		 * side leaves the other untouched. Strings and Integers stay shared since they are
		 * immutable. The copy keeps the original's enclosing RequestData. If cloning is refused,
		 * it logs and returns null.
		 */
		@Override
		public Request clone() {
			try {
				Request data = (Request)super.clone();
				if (zoneSize != null) {
					data.zoneSize = zoneSize.clone();
				}
				if (selectThisCreative != null) {
					data.selectThisCreative = selectThisCreative.clone();
				}
				if (cookie != null) {
					// Each element is cloned in turn, so every cookie entry must be non-null at
					// this point.
					data.cookie = new CookieHolder[cookie.length];
					for (int i = 0; i < cookie.length; i++) {
						data.cookie[i] = cookie[i].clone();
					}
				}
				if (userAgentInfo != null) {
					data.userAgentInfo = userAgentInfo.clone();
				}
				return data;
			} catch (CloneNotSupportedException ex) {
				LOG.logThrowable(TAG, ex);
			}
			return null;
		}

		public String getAcceptLanguage() {
			return acceptLanguage;
		}

		public void setAcceptLanguage(String acceptLanguage) {
			this.acceptLanguage = acceptLanguage;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getEncMAC() {
			return encMAC;
		}

		public void setEncMAC(String encMAC) {
			this.encMAC = encMAC;
		}

		/**
		 * Keeps a reference to the caller's array without copying it.
		 */
		public void setSelectThisCreative(String[] creativeId) {
			this.selectThisCreative = creativeId;
		}
	
		public String[] getSelectThisCreative() {
			return selectThisCreative;
		}
	}
	
	/**
	 * Returns the live Request rather than a copy, so edits through it change this RequestData.
	 */
	public Request getData() {
		return data;
	}

	public void setZone(String zone) {
		this.data.zone = zone;
	}
	
	public String getPubTargeting() {
		return data.pubTargeting;
	}

	public void setPubTargeting(String pubTargeting) {
		this.data.pubTargeting = pubTargeting;
	}

	public void setCrParms(String crParms) {
		this.data.crParms = crParms;
	}

	public String getCrParms() {
		return data.crParms;
	}

	/**
	 * Replaces whatever cookie array the request held with the result of
	 * CookieManager.getValidCookies.
	 */
	@Override
	public void setValidCookies() {
		data.setCookie(CookieManager.getValidCookies());
	}
	
	/**
	 * Shallow-copies this object, then swaps in a clone of its Request so the two RequestData
	 * instances stop sharing mutable request state. The cloned Request's enclosing instance
	 * remains this object rather than the new copy, which matters to Request.equals and hashCode.
	 * After logging a CloneNotSupportedException it returns null.
	 */
	@Override
	public RequestData clone() {
		try {
			RequestData request = (RequestData)super.clone();
			if (data != null) {
				request.data = data.clone();
			}
			
			return request;
		} catch (CloneNotSupportedException ex) {
			LOG.logThrowable(TAG, ex);
		}
		return null;
	}
}
