package com.rentavik.lib.component;

/**
 * Component of such kind is contained both in created and in failed to show
 * collectors. Use it to define relation between this component and event.
 *
 */
public final class FailedToShow {

    /**
     * Equality and hashing use all three fields, so duplicate failures collapse when stored in a
     * Set.
     */
    private final String mPubId;
    private final String mZoneId;
    private final String mRvcr;

    /**
     * Constuctor which takes main relation defining parameters: publisher id,
     * zone id and rvcrc.
     *
     * @param pubId publisher/entity id.
     * @param zoneId zone/item id.
     * @param rvcr result code of the items creation.
     */
    public FailedToShow(String pubId, String zoneId, Integer rvcr) {
        mPubId = pubId;
        mZoneId = zoneId;
        // Throws NullPointerException when rvcr is null; only the string form is kept, so equality
        // compares text.
        mRvcr = rvcr.toString();
    }

    public String getPubId() {
        return mPubId;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public String getRvCr() {
        return mRvcr;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Publiusher id: ");
        sb.append(mPubId).append(", zone id: ").append(mZoneId).append(", rvcr: ").append(mRvcr);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mRvcr == null) ? 0 : mRvcr.hashCode());
        result = prime * result + ((mPubId == null) ? 0 : mPubId.hashCode());
        result = prime * result + ((mZoneId == null) ? 0 : mZoneId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes; the class is final, so no subclass can ever be equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FailedToShow other = (FailedToShow) obj;
        if (mRvcr == null) {
            if (other.mRvcr != null) {
                return false;
            }
        }
        else if (!mRvcr.equals(other.mRvcr)) {
            return false;
        }
        if (mPubId == null) {
            if (other.mPubId != null) {
                return false;
            }
        }
        else if (!mPubId.equals(other.mPubId)) {
            return false;
        }
        if (mZoneId == null) {
            if (other.mZoneId != null) {
                return false;
            }
        }
        else if (!mZoneId.equals(other.mZoneId)) {
            return false;
        }
        return true;
    }

}
