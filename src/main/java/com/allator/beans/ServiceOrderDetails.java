/*
 * Maps a service_order_detail table row through ORMLite: image, description, status, booking
 * flags, phone, comment, person count and booking time for one record. orderId and placeId are
 * plain int columns, not ORMLite foreign fields, so no join or refresh happens through them.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "service_order_detail")
public class ServiceOrderDetails {
    /**
     * Primary key supplied by the code (id = true), separate from orderId; another object with the
     * same id targets the same row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int orderId;
    @DatabaseField
    private int placeId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String imageLarge;
    @DatabaseField
    private String description;
    @DatabaseField
    private int statusId;
    /**
     * booked and showform are int columns; when JsonMapper fills them, a JSON boolean becomes 1 or
     * 0 and a JSON null becomes 0.
     */
    @DatabaseField
    private int booked;
    @DatabaseField
    private int showform;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String comment;
    /**
     * Primitive, so a JSON null fills it with 0 and an absent key leaves the default 0; both look
     * the same as a real zero.
     */
    @DatabaseField
    private int personCount;
    /**
     * Null when unset; JsonMapper reads it from epoch milliseconds and maps a JSON null to null.
     */
    @DatabaseField
    private Date timeBooked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getBooked() {
        return booked;
    }

    public void setBooked(int booked) {
        this.booked = booked;
    }

    public int getShowform() {
        return showform;
    }

    public void setShowform(int showform) {
        this.showform = showform;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPersonCount() {
        return personCount;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    public Date getTimeBooked() {
        return timeBooked;
    }

    public void setTimeBooked(Date timeBooked) {
        this.timeBooked = timeBooked;
    }
}
