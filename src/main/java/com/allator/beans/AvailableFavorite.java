/*
 * ORMLite entity for the available_favorite table holding an id, a title and a logo string. It has
 * a no-argument constructor for ORMLite and a full one for building rows in code.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "available_favorite")
public class AvailableFavorite {
    /**
     * Primary key assigned by the caller, not generated by the database.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String favLogo;

    public AvailableFavorite() {

    }

    public AvailableFavorite(int id, String title, String favLogo) {
        this.id = id;
        this.title = title;
        this.favLogo = favLogo;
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

    public String getFavLogo() {
        return favLogo;
    }

    public void setFavLogo(String favLogo) {
        this.favLogo = favLogo;
    }
}
