/*
 * Parcelable holder of a gift id and title, so gifts can be passed in Intents and Bundles.
 */
package com.allator.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Gift implements Parcelable {
    private int id;
    private String title;

    public Gift() {

    }

    /**
     * Reads in the same order writeToParcel writes, id then title. Changing one order without the
     * other swaps or corrupts the values.
     */
    protected Gift(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Gift objects from a
     * Parcel.
     */
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }
}
