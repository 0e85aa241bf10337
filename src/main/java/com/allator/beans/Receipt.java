/*
 * Plain value object for a receipt: purchase date, sum, numeric status and error codes, and the
 * matching text fields. It has only getters and setters, with no persistence or parcel support.
 */
package com.allator.beans;

import java.util.Date;

public class Receipt {
    /**
     * The getter and setter share the same mutable Date reference.
     */
    private Date purchased;
    private float sum;
    private int statusId;
    private int errorId;
    private String receiptError;
    private String receiptStatus;

    public Date getPurchased() {
        return purchased;
    }

    public void setPurchased(Date purchased) {
        this.purchased = purchased;
    }

    public float getSum() {
        return sum;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public String getReceiptError() {
        return receiptError;
    }

    public void setReceiptError(String receiptError) {
        this.receiptError = receiptError;
    }

    public String getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(String receiptStatus) {
        this.receiptStatus = receiptStatus;
    }
}
