/*
 * ORMLite entity for the "favorite" table: a caller-assigned id, a title, a logo string and a like
 * flag.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorite")
public class Favorite {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String favLogo;

    @DatabaseField
    private boolean like;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public Favorite() {

    }

    /**
     * Sets all four columns in one call, for building an entry before saving it.
     */
    public Favorite(int id, String title, String favLogo, boolean like) {
        this.id = id;
        this.title = title;
        this.favLogo = favLogo;
        this.like = like;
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

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
