package com.rentavik.lib.conveniencelayer;

import com.rentavik.lib.util.Utils;

public class RentavikAdSize {
    /**
     * Predefined RENTAVIK banner ad size.
     */
    public static final RentavikAdSize BANNER = new RentavikAdSize(320, 53, false);
    /**
     * Predefined RENTAVIK rectangle ad size.
     */
    public static final RentavikAdSize REACTANGLE = new RentavikAdSize(300, 250, false);
    /**
     * Predefined RENTAVIK leaderboard ad size.
     */
    public static final RentavikAdSize LEADERBOARD = new RentavikAdSize(728, 90, false);
    /**
     * RENTAVIK interstitial ads size.
     */
    public static final RentavikAdSize INTERSTITIAL = new RentavikAdSize(0, 0, true);
    
    public static final RentavikAdSize UNKNOWN = new RentavikAdSize(0, 0, false);

    /**
     * Freely configurable width of the ad view.
     */
    private int mAdWidth;

    /**
     * Freely configurable height of the ad view.
     */
    private int mAdHeight;

    /**
     * Whether or not this instance of {@link RentavikAdSize} is for interstitial
     * {@link RentavikAdLayout}.
     */
    private boolean mIsInterstitial;

    /**
     * Creates an instance of an {@link RentavikAdSize} with freely configured
     * height and width of the view.
     * 
     * @param adHeight
     *            The ad view's height.
     * @param adWidth
     *            The ad view's width.
     */
    public RentavikAdSize(int adHeight, int adWidth) {
        // The argument order is height first, the reverse of setAdSize and the private
        // constructor.
        mAdHeight = adHeight;
        mAdWidth = adWidth;
        mIsInterstitial = false;
    }

    /**
     * This is used for the predefined sizes and takes width first. INTERSTITIAL and UNKNOWN are
     * both 0x0 and differ only by the flag.
     */
    private RentavikAdSize(int adWidth, int adHeight, boolean isInterstitial) {
        mAdWidth = adWidth;
        mAdHeight = adHeight;
        mIsInterstitial = isInterstitial;
    }

    /**
     * Set ad size
     * 
     * @param adWidth
     *            The ad view's width.
     * @param adHeight
     *            The ad view's height.
     */
    public void setAdSize(int adWidth, int adHeight) {
        mAdWidth = adWidth;
        mAdHeight = adHeight;
    }
    
    /**
     * Whether this instance of {@link RentavikAdSize} corresponds to interstitial
     * mode for {@link RentavikAdLayout}.
     * 
     * @return true for the interstitial size.
     */
    public boolean isInterstitial() {
        return mIsInterstitial;
    }

    /**
     * Width of the ad size.
     *  
     * @return Ads width, or 0 if this is interstitial ad.
     */
    public int getWidth() {
        return mAdWidth;
    }

    /**
     * Height of the ad size.
     * 
     * @return Ads height, or 0 if this is interstitial ad.
     */
    public int getHeight() {
        return mAdHeight;
    }

    /**
     * Gets a {@code String} representation of this ad size.
     * 
     * @return
     *      String represent ad size in format "{width}x{height}",
     *      or null if the size is unknown or has zero size.
     */
    @Override
    public String toString() {
        // Null is returned when either dimension is 0, so "320x0" and INTERSTITIAL both give null.
        // Only when both are non-zero is text like "320x53" produced.
        if (mAdWidth != UNKNOWN.mAdWidth && mAdHeight != UNKNOWN.mAdHeight) {
            return String.valueOf(mAdWidth) + "x" + String.valueOf(mAdHeight);
        } else {
            return null;
        }
    }

    /**
     * Parses a {@code String} representation of an ad size.
     * Format of size string should be the following: {width}x{height} (e.g. "320x53", "300x250"). 
     * 
     * @param adSize
     *      String represent ad size {width}x{height}.
     * @return
     *      Size of ad, or null if the {@code adSize}
     *      has the wrong format.
     */
    public static RentavikAdSize parseAdSize(String adSize) {
        // The separator is a lowercase "x" only, so "320X53" returns null.
        if (adSize != null && adSize.contains("x")) {
            // Parts after the second are ignored, e.g. "320x53x9" parses as 320x53. A trailing "x"
            // such as "320x" leaves one part.
            String params[] = adSize.split("x");
            if (params.length < 2) {
                return null;
            }
            int width = Utils.getIntValue(params[0], -1);
            int height = Utils.getIntValue(params[1], -1);
            // -1 is the parse-failure marker, so a literal "-1" in either position is also
            // rejected.
            if (width != -1 && height != -1) {
                // the public constructor takes height first
                return new RentavikAdSize(height, width);
            }
        }
        return null;
    }
}
