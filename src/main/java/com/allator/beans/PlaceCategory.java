/*
 * ORMLite entity for the place_category table with an id, a title, a shop count and an image
 * string.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "place_category")
public class PlaceCategory {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private int shopCount;
    @DatabaseField
    private String image;

    /**
     * ORMLite needs this constructor to create instances when it reads rows.
     */
    public PlaceCategory() {

    }

    /**
     * Sets only the title; id and shopCount stay 0 and image stays null.
     */
    public PlaceCategory(String title) {
        this.title = title;
    }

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

    public int getShopCount() {
        return shopCount;
    }

    public void setShopCount(int shopCount) {
        this.shopCount = shopCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
