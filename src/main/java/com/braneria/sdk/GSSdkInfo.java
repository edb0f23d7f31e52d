/*
 * Exposes static SDK metadata: a version string read once from a bundled properties resource and
 * then cached, a setter for a shared location, and a hashed device id that the device info
 * provider computes with SHA-1.
 */
package com.braneria.sdk;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class GSSdkInfo {

	private final static String FILE_NAME = "com/braneria/sdk/version.properties";
	private static String version = null;
	private static Location location = null;
		
	/**
	 * Provides the version of the SDK
	 */
	public static String getVersion(){
		if ( version == null ) {
			InputStream in = null;
			Properties props = new Properties();
			try {
				in = GSSdkInfo.class.getClassLoader().getResourceAsStream(FILE_NAME);
				props.load(in);						
			} catch (Exception e) {
				Log.e("Braneria", "Unable to load build.properties.", e);
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch (Exception e2) {
						/* Ignore exception */
					} 
				}
			}
			// If the resource is missing or fails to load, props stays empty and the built-in
			// default is returned; caching it means later calls skip the read.
			version = props.getProperty("sdk.version", "2.0.2");
		}
		return version;
	}
	
	public static void updateLocation(Location newLocation){
		location = newLocation;
	}

	public static String getHashedDeviceId(Context context){
		return DeviceInfoProvider.getDeviceInfoController(context).getHashedAndroidId("SHA-1");
	}
}
