/*
 * ORMLite entity for the discount_card table storing an id, a subscriber id and the strcat string.
 * The cats list travels with the object but is not a column.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "discount_card")
public class DiscountCard {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int subscriberId;
    @DatabaseField
    private String strcat;
    private List<Cat> cats;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getStrcat() {
        return strcat;
    }

    public void setStrcat(String strcat) {
        this.strcat = strcat;
    }

    public List<Cat> getCats() {
        return cats;
    }

    public void setCats(List<Cat> cats) {
        this.cats = cats;
    }

    public static class Cat {
        public String title;
    }
}
