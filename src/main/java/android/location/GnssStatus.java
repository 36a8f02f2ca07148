/*
 * Declares a Parcelable set of per-satellite readings, all as native methods; its static
 * initializer throws, so the class never finishes initializing and none of these members can run.
 */
package android.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class GnssStatus implements Parcelable {
    static {
        // Stub class: loading it always fails.
        if (true) {
            throw new NoClassDefFoundError();
        }
    }
    public native int getSatelliteCount();
    public native boolean usedInFix(int index);
    public native boolean hasEphemerisData(int index);
    public native boolean hasAlmanacData(int index);
    public native int getSvid(int index);
    public native int getConstellationType(int index);
    public native float getAzimuthDegrees(int index);
    public native float getElevationDegrees(int index);
    public native float getCn0DbHz(int index);

    /**
     * The Parcelable contract methods are native too, so writing to a Parcel also fails at class
     * load.
     */
    public native int describeContents();
    public native void writeToParcel(Parcel dest, int flags);

}
