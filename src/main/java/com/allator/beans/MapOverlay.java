/*
 * ORMLite entity for the map_overlay table that places an item with a type string at float x, y
 * coordinates and links it to an AMap row through a foreign key.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "map_overlay")
public class MapOverlay {
    @DatabaseField(id = true)
    private String id;
    /**
     * Only the AMap's id is stored. foreignAutoRefresh is not set, so a loaded overlay gets an
     * AMap with just its id filled until it is refreshed.
     */
    @DatabaseField(foreign = true)
    private AMap map;
    @DatabaseField
    private String mapcode;
    @DatabaseField
    private String type;
    @DatabaseField
    private float x;
    @DatabaseField
    private float y;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AMap getMap() {
        return map;
    }

    public void setMap(AMap map) {
        this.map = map;
    }

    public String getMapcode() {
        return mapcode;
    }

    public void setMapcode(String mapcode) {
        this.mapcode = mapcode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
