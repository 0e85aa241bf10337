/*
 * Maps a service_order table row through ORMLite: title, place title, status id and title, booked
 * flag, booking time and a small image reference. Only id is a key; the other columns are plain
 * values with no foreign link.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "service_order")
public class ServiceOrder {
    /**
     * id = true makes this the primary key with a value supplied by the code. ORMLite does not
     * generate it, so two objects with the same id address the same row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String placeTitle;
    @DatabaseField
    private int statusId;
    @DatabaseField
    private String statusTitle;
    /**
     * Kept as an int, not a boolean; JsonMapper turns a JSON true or false into 1 or 0 when it
     * fills this field.
     */
    @DatabaseField
    private int booked;
    /**
     * JsonMapper builds this Date from a number of epoch milliseconds.
     */
    @DatabaseField
    private Date timeBooked;
    @DatabaseField
    private String imageSmall;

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

    public String getPlaceTitle() {
        return placeTitle;
    }

    public void setPlaceTitle(String placeTitle) {
        this.placeTitle = placeTitle;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public int getBooked() {
        return booked;
    }

    public void setBooked(int booked) {
        this.booked = booked;
    }

    public Date getTimeBooked() {
        return timeBooked;
    }

    public void setTimeBooked(Date timeBooked) {
        this.timeBooked = timeBooked;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }
}
