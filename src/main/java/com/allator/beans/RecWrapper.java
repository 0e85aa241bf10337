/*
 * Parcelable holder for a receipt check result: a needConfirm int, the receipt id and a nested
 * ReceiptValidateRes, so it can travel in Intents or Bundles. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order (int, string, parcelable), or the
 * fields are read back wrongly.
 */
package com.allator.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class RecWrapper implements Parcelable {
    private int needConfirm;
    private String receiptId;
    private ReceiptValidateRes data;

    protected RecWrapper(Parcel in) {
        needConfirm = in.readInt();
        receiptId = in.readString();
        // The ReceiptValidateRes class loader lets the nested Parcelable be created; if data was
        // written as null, it reads back as null.
        data = in.readParcelable(ReceiptValidateRes.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild objects and arrays from a
     * Parcel.
     */
    public static final Creator<RecWrapper> CREATOR = new Creator<RecWrapper>() {
        @Override
        public RecWrapper createFromParcel(Parcel in) {
            return new RecWrapper(in);
        }

        @Override
        public RecWrapper[] newArray(int size) {
            return new RecWrapper[size];
        }
    };

    /**
     * Used to build an instance in code before its setters are called.
     */
    public RecWrapper() {

    }

    public int getNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(int needConfirm) {
        this.needConfirm = needConfirm;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public ReceiptValidateRes getData() {
        return data;
    }

    public void setData(ReceiptValidateRes data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(needConfirm);
        dest.writeString(receiptId);
        // The flags passed in are forwarded so the nested object follows the same write rules.
        dest.writeParcelable(data, flags);
    }


}
