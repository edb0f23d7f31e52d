/*
 * Holds the profile gender and age in static fields shared by every caller. The constructor fills
 * them from the same preference file SOMADialog writes, but only while the enable flag is true or
 * absent. The setters filter their input, so the fields hold only null, "f" or "m" for gender and
 * an age from 0 to 99.
 */
package com.smaato.SOMA;

import android.content.Context;
import android.content.SharedPreferences;

public class SOMAUserProfile {
	
	private static String somaGender = null;
	private static int somaAge = 0;
	
	private static final String profileKey = "SOMAProfile"; // Name of the parameter store - Profile_Settings
	private static final String profileAgeKey = "SOMAAgeProfile"; // Key of the Age parameter
	private static final String profileGenderKey = "SOMAGenderProfile"; // Key of the Gender parameter
	private static final String profileEnableKey = "SOMAProfileEnable"; // Key of the Enable parameter
	
	public static String getSomaGender() {
		return somaGender;
	}
	
	/**
	 * Null clears the gender. Otherwise only the first letter counts, lower-cased, so "Female"
	 * gives "f", while "x" or an empty string leaves the old value.
	 */
	public static void setSomaGender(String somaGender) {
		if (somaGender == null) {
			SOMAUserProfile.somaGender = somaGender;
		} else {
			if (somaGender == null || somaGender.length() <= 0)
				return;
			final char sg = somaGender.toLowerCase().charAt(0);
			final String gender = Character.toString(sg);
			if (gender.equals("f") || gender.equals("m")){
				SOMAUserProfile.somaGender = gender;
			}
		}
	}
	
	public static int getSomaAge() {
		return somaAge;
	}
	
	/**
	 * Out-of-range values such as -1 or 100 are ignored, and the previous age is kept.
	 */
	public static void setSomaAge(int somaAge) {
		if (somaAge >= 0 && somaAge < 100){
			SOMAUserProfile.somaAge = somaAge;
		}
	}
	
	
	private void initFetchData(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(profileKey, 0);
		boolean isEnabled = settings.getBoolean(profileEnableKey, true);
		
		// When the profile is disabled nothing is loaded, and the static fields keep whatever they
		// held.
		if (isEnabled == true){			
			String g =settings.getString(profileGenderKey, null);
			setSomaGender(g);			
			int age = settings.getInt(profileAgeKey, 0);
			setSomaAge(age);
		}		
	}
	
	public SOMAUserProfile(Context context) {
		initFetchData(context);
	}

}
