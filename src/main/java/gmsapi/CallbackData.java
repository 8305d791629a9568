/*
 * A Parcelable wrapper around a single Bundle: writeToParcel writes the bundle and CREATOR reads
 * it back, so both sides depend on this one-field layout.
 */
package gmsapi;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The extra data a service reply may carry, as a Bundle.
 */
public final class CallbackData implements Parcelable {
    public static final Parcelable.Creator<CallbackData> CREATOR = new Parcelable.Creator<CallbackData>() {
        @Override
        public CallbackData createFromParcel(Parcel parcel) {
            // The class's own loader is passed so that parcelable values inside the bundle can be
            // resolved when they are unparceled.
            return new CallbackData(parcel.readBundle(CallbackData.class.getClassLoader()));
        }

        @Override
        public CallbackData[] newArray(int size) {
            return new CallbackData[size];
        }
    };

    public final Bundle data;

    public CallbackData(Bundle data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(this.data);
    }
}
