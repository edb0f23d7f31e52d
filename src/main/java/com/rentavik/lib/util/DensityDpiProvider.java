package com.rentavik.lib.util;

import android.util.DisplayMetrics;

/**
 * This class holds a set of constants (see below) that represent various densities.
 */
public final class DensityDpiProvider {
    
    public static final String LOW    = "Low";
    public static final String MEDIUM = "Medium";
    public static final String HIGH   = "High";  
    public static final String XHIGH  = "XHigh";
    
    /*
     *  Variable for representing of the density if current density setting is not recognized.
     *  This controls what creative will be shown by default
     */
    private static String sDefaultDensityValue = LOW;
    
    private DensityDpiProvider() {
        // this constructor is not designed for the object creation
    }
    
    /**
     * Values other than the four constants are ignored and the previous default stays. A null
     * argument throws NullPointerException from equals().
     */
    public static void setDefaultDensityValue(String densityValue) {
        if (densityValue.equals(LOW) || densityValue.equals(MEDIUM) || densityValue.equals(HIGH) ||
                densityValue.equals(XHIGH)) {
            sDefaultDensityValue = densityValue;
        }     
    }
    
    /**
     * Returns value from the DisplayMetrics that describes the screen density
     * 
     * @param displayMetrics the {@link DisplayMetrics} from which the data are taken
     * 
     * @return String that describes density value wrapped to corresponding constant
     */
    public static String getDisplayDensity(DisplayMetrics displayMetrics) {
        String densityValue;
        // Any density other than the four listed, including densities added in later platform
        // levels, maps to the configurable default.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                densityValue = MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                densityValue = LOW;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                densityValue = HIGH;
                break;
                
            case DisplayMetrics.DENSITY_XHIGH:
                densityValue = XHIGH;
                break;
               
            // The default is LOW unless setDefaultDensityValue changed it.
            default:
                densityValue = sDefaultDensityValue;
        }
        return densityValue;
    }

}
