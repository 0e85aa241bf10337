/*
 * Maps a place_type table row through ORMLite; its only column, id, is the primary key and is set
 * by the code, not generated.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "place_type")
public class PlaceType {
    @DatabaseField(id = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
