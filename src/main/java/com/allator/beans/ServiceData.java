/*
 * Persists one row of the service_data table through ORMLite. The row holds eight text fields,
 * which are descriptions and link strings, and one int column. Each field has a plain getter and
 * setter with no checks or conversion. The id column is marked id = true rather than generatedId,
 * so the caller must set the id before the row is created or updated.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "service_data")
public class ServiceData {

    /**
     * Primary key supplied by the caller; two objects with the same id map to the same row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String about;
    @DatabaseField
    private String start;
    @DatabaseField
    private String bonusEmail;
    /**
     * Kept as text even when it holds a number; TransactRecord.createMenu parses it and treats a
     * null or non-numeric value as 0.
     */
    @DatabaseField
    private String bonusFriend;
    @DatabaseField
    private String parking;
    @DatabaseField
    private String rulesLink;
    @DatabaseField
    private String cardLink;
    @DatabaseField
    private String webLink;
    @DatabaseField
    private int receiptButton;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getBonusEmail() {
        return bonusEmail;
    }

    public void setBonusEmail(String bonusEmail) {
        this.bonusEmail = bonusEmail;
    }

    public String getBonusFriend() {
        return bonusFriend;
    }

    public void setBonusFriend(String bonusFriend) {
        this.bonusFriend = bonusFriend;
    }

    public String getRulesLink() {
        return rulesLink;
    }

    public void setRulesLink(String rulesLink) {
        this.rulesLink = rulesLink;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getCardLink() {
        return cardLink;
    }

    public void setCardLink(String cardLink) {
        this.cardLink = cardLink;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public int getReceiptButton() {
        return receiptButton;
    }

    public void setReceiptButton(int receiptButton) {
        this.receiptButton = receiptButton;
    }

}
