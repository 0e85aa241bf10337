/*
 * Plain holder for one schedule entry: a millisecond time, a format string, an int price and an
 * int saleAllowed value, with no persistence annotations.
 */
package com.allator.beans;

public class CinemaScheduleItem {
    /**
     * Held as a long because millisecond timestamps exceed the int range.
     */
    private long millis;
    private String format;
    private int price;
    private int saleAllowed;

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSaleAllowed() {
        return saleAllowed;
    }

    public void setSaleAllowed(int saleAllowed) {
        this.saleAllowed = saleAllowed;
    }
}
