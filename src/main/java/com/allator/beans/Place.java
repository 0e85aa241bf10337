/*
 * ORMLite entity for the place table with a title, category data, tags, preview and logo strings,
 * int flags and a floor. It carries categories in two forms: the persisted categories string and
 * the transient cats list, and this class never derives one from the other.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "place")
public class Place {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    /**
     * A single int category column, kept apart from both cats and categories.
     */
    @DatabaseField
    private int catId;
    /**
     * Not annotated, so ORMLite neither stores nor loads it; after a query it is null until
     * setCats is called.
     */
    private List<Integer> cats;
    @DatabaseField
    private String categories;
    @DatabaseField
    private String tags;
    /**
     * top, hasBonus and hasOffer are int columns rather than booleans; the class attaches no
     * meaning to their values.
     */
    @DatabaseField
    private int top;
    @DatabaseField
    private String preview;
    @DatabaseField
    private String logo;
    @DatabaseField
    private int hasBonus;
    @DatabaseField
    private int hasOffer;
    /**
     * Stored as a plain int, with 0 for an object whose floor was never set.
     */
    @DatabaseField
    private int floor;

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

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public List<Integer> getCats() {
        return cats;
    }

    public void setCats(List<Integer> cats) {
        this.cats = cats;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getHasBonus() {
        return hasBonus;
    }

    public void setHasBonus(int hasBonus) {
        this.hasBonus = hasBonus;
    }

    public int getHasOffer() {
        return hasOffer;
    }

    public void setHasOffer(int hasOffer) {
        this.hasOffer = hasOffer;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
}
