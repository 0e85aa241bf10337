/*
 * ORMLite entity for the bonus_details table holding a place id, image, title, price, type id,
 * text and an extra image string, all set through plain accessors.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bonus_details")
public class BonusDetails {
    /**
     * Primary key set by the caller. The class declares no constructor, so ORMLite creates
     * instances through the implicit no-argument one.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * A plain int column, not a foreign field, so loading this row never loads a place; it stays 0
     * when not set.
     */
    @DatabaseField
    private int placeId;
    @DatabaseField
    private String image;
    @DatabaseField
    private String title;
    @DatabaseField
    private int price;
    @DatabaseField
    private int bonusTypeId;
    @DatabaseField
    private String text;
    @DatabaseField
    private String imageExtra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBonusTypeId() {
        return bonusTypeId;
    }

    public void setBonusTypeId(int bonusTypeId) {
        this.bonusTypeId = bonusTypeId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageExtra() {
        return imageExtra;
    }

    public void setImageExtra(String imageExtra) {
        this.imageExtra = imageExtra;
    }
}
