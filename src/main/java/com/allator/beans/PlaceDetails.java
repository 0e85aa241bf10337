/*
 * ORMLite entity for the place_details table holding a title, logo, map code, place number, hours,
 * floor, phones, site, rating, preview and description. Every field except categoryTitle is a
 * column. The class declares no constructor, so ORMLite uses the implicit no-argument one.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "place_details")
public class PlaceDetails {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String favLogo;
    /**
     * A string column with the same name as in OfferDetails, PlaceMap and MapOverlay; this class
     * declares no link to them.
     */
    @DatabaseField
    private String mapcode;
    /**
     * placeNum is a string, so values with letters or leading zeros are kept exactly.
     */
    @DatabaseField
    private String placeNum;
    @DatabaseField
    private String hours;
    private String categoryTitle;
    @DatabaseField
    private int floor;
    /**
     * phones and site are single free-text columns; this class neither splits nor validates them.
     */
    @DatabaseField
    private String phones;
    @DatabaseField
    private String site;
    /**
     * A float column. It is 0 on an object where it was never set, which cannot be told apart from
     * a real zero rating.
     */
    @DatabaseField
    private float rating;
    @DatabaseField
    private String preview;
    @DatabaseField
    private String description;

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

    public String getFavLogo() {
        return favLogo;
    }

    public void setFavLogo(String favLogo) {
        this.favLogo = favLogo;
    }

    public String getMapcode() {
        return mapcode;
    }

    public void setMapcode(String mapcode) {
        this.mapcode = mapcode;
    }

    public String getPlaceNum() {
        return placeNum;
    }

    public void setPlaceNum(String placeNum) {
        this.placeNum = placeNum;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
