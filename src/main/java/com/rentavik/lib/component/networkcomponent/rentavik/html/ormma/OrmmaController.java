package com.rentavik.lib.component.networkcomponent.rentavik.html.ormma;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the native controllers an {@link OrmmaView} exposes to the ORMMA bridge script.
 */
public abstract class OrmmaController {

    /**
     * Position and size of an expanded or played item, in pixels.
     */
    public static class Dimensions implements Parcelable {
        public int x;
        public int y;
        public int width;
        public int height;

        public Dimensions() {
        }

        /**
         * Reads in the order writeToParcel writes: x, y, width, height. Changing one order without
         * the other swaps values between fields.
         */
        protected Dimensions(final Parcel in) {
            x = in.readInt();
            y = in.readInt();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(width);
            out.writeInt(height);
        }

        public static final Parcelable.Creator<Dimensions> CREATOR = new Parcelable.Creator<Dimensions>() {
            @Override
            public Dimensions createFromParcel(final Parcel in) {
                return new Dimensions(in);
            }

            @Override
            public Dimensions[] newArray(final int size) {
                return new Dimensions[size];
            }
        };
    }

    /**
     * How an audio or video item is played.
     */
    public static class PlayerProperties implements Parcelable {
        /**
         * autoPlay and showControl default to true, doLoop and audioMuted to false. A property the
         * ad leaves out keeps these values.
         */
        public boolean autoPlay = true;
        public boolean showControl = true;
        public boolean doLoop;
        public boolean audioMuted;

        public PlayerProperties() {
        }

        protected PlayerProperties(final Parcel in) {
            // Each boolean travels as an int, 1 for true and 0 for false, in the same order
            // writeToParcel writes them.
            autoPlay = in.readInt() != 0;
            showControl = in.readInt() != 0;
            doLoop = in.readInt() != 0;
            audioMuted = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            out.writeInt(autoPlay ? 1 : 0);
            out.writeInt(showControl ? 1 : 0);
            out.writeInt(doLoop ? 1 : 0);
            out.writeInt(audioMuted ? 1 : 0);
        }

        public static final Parcelable.Creator<PlayerProperties> CREATOR = new Parcelable.Creator<PlayerProperties>() {
            @Override
            public PlayerProperties createFromParcel(final Parcel in) {
                return new PlayerProperties(in);
            }

            @Override
            public PlayerProperties[] newArray(final int size) {
                return new PlayerProperties[size];
            }
        };
    }

    /**
     * Both are final, so a controller stays bound to one view and context for its whole life.
     */
    protected final OrmmaView mOrmmaView;
    protected final Context mContext;

    public OrmmaController(final OrmmaView adView, final Context context) {
        mOrmmaView = adView;
        mContext = context;
    }

    /**
     * Stops every listener the controller has registered.
     */
    public abstract void stopAllListeners();
}
