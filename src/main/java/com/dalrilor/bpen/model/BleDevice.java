/*
 * Parcelable pen record holding a MAC address and a name, rebuilt from a parcel by CREATOR.
 */
package com.dalrilor.bpen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pen as the launcher's pen service (BBBDelegates) reports it over AIDL.
 */
public class BleDevice implements Parcelable {
    private final String mac;
    private final String name;

    /**
     * Reads mac then name, the order writeToParcel writes them; changing one order without the
     * other swaps the two fields.
     */
    protected BleDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
    }
}
