/*
 * Parcelable server response holding error text, an integer result, a transaction number and an
 * activated value stored as an int. The Parcel constructor and writeToParcel use the same order
 * (string, int, string, int); a new field must be added to both at the same position.
 */
package com.allator.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerResult implements Parcelable {
    private String error;
    private int result;
    private String transactionNum;
    private int activated;

    protected ServerResult(Parcel in) {
        error = in.readString();
        result = in.readInt();
        transactionNum = in.readString();
        activated = in.readInt();
    }

    /**
     * Creates an empty result for code that fills it through setters.
     */
    public ServerResult() {

    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild objects and arrays from a
     * Parcel.
     */
    public static final Creator<ServerResult> CREATOR = new Creator<ServerResult>() {
        @Override
        public ServerResult createFromParcel(Parcel in) {
            return new ServerResult(in);
        }

        @Override
        public ServerResult[] newArray(int size) {
            return new ServerResult[size];
        }
    };

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getResult() {
        return result;
    }

    public String getTransactionNum() {
        return transactionNum;
    }

    public void setTransactionNum(String transactionNum) {
        this.transactionNum = transactionNum;
    }

    public void setResult(int result) {
        this.result = result;
    }


    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null error or transaction number is written as null and reads back as null.
        dest.writeString(error);
        dest.writeInt(result);
        dest.writeString(transactionNum);
        dest.writeInt(activated);
    }
}
