package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;

/**
 * Click-tracking reply. Only location has a getter, and the other public fields are read directly.
 */
public class TrackClickResult {
  public String type;
  public String Id;
  public CookieHolder[] cookie;
  public String location;
  public String message;
  /** Destination type that overrides the one of the creative; null keeps it. */
  public Integer destType;
  
  public String getLocation() {
    return location;
  }

  public CookieHolder[] getCookie() {
    return cookie;
  }

  public Integer getDestType() {
    return destType;
  }
}
