/*
 * Holds summ, date and time strings and a list of ShortPlace entries, and carries them between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * fields in the same order. The nested ShortPlace parcels itself the same way, so the list can
 * travel as a typed list.
 */
package com.allator.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReceiptValidateRes implements Parcelable {
    private String summ;
    private String date;
    private String time;
    private List<ShortPlace> shop;

    public ReceiptValidateRes() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (summ, date, time, shop).
     * Adding or reordering a field in only one of the two shifts every later read.
     */
    protected ReceiptValidateRes(Parcel in) {
        summ = in.readString();
        date = in.readString();
        time = in.readString();
        // Pairs with writeTypedList below: a null shop is written as a count of -1 and comes back
        // as null, not as an empty list.
        shop = in.createTypedArrayList(ShortPlace.CREATOR);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild the object and to make typed
     * arrays of it.
     */
    public static final Creator<ReceiptValidateRes> CREATOR = new Creator<ReceiptValidateRes>() {
        @Override
        public ReceiptValidateRes createFromParcel(Parcel in) {
            return new ReceiptValidateRes(in);
        }

        @Override
        public ReceiptValidateRes[] newArray(int size) {
            return new ReceiptValidateRes[size];
        }
    };

    public String getSumm() {
        return summ;
    }

    public void setSumm(String summ) {
        this.summ = summ;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<ShortPlace> getShop() {
        return shop;
    }

    public void setShop(List<ShortPlace> shop) {
        this.shop = shop;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summ);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeTypedList(shop);
    }

    /**
     * One entry of shop, reduced to a title. Being static nested, it needs no enclosing
     * ReceiptValidateRes and can declare its own static CREATOR.
     */
    public static class ShortPlace implements Parcelable {
        private String title;

        public ShortPlace() {

        }

        protected ShortPlace(Parcel in) {
            title = in.readString();
        }

        /**
         * Used by createTypedArrayList in the outer constructor to rebuild each list entry.
         */
        public static final Creator<ShortPlace> CREATOR = new Creator<ShortPlace>() {
            @Override
            public ShortPlace createFromParcel(Parcel in) {
                return new ShortPlace(in);
            }

            @Override
            public ShortPlace[] newArray(int size) {
                return new ShortPlace[size];
            }
        };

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
            dest.writeString(title);
        }
    }
}
