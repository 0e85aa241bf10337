/*
 * ORMLite entity for the "map" table; each row describes one floor, keyed by its floor number,
 * with size, colour and border-style columns. Border points are stored only as the raw dbcoords
 * blob. The borderCoords list is not a column, so code outside this class must fill or convert it.
 * places and overlay are foreign collections that ORMLite fills from PlaceMap and MapOverlay rows
 * linked back through their "map" field.
 */
package com.allator.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "map")
public class AMap {
    /**
     * The floor number is the caller-assigned primary key, not a generated one, so two maps saved
     * with the same floor refer to the same row.
     */
    @DatabaseField(id = true)
    private int floor;
    @DatabaseField
    private int width;
    @DatabaseField
    private int height;
    /**
     * Colours are kept as plain strings, and this class does not check their format.
     */
    @DatabaseField
    private String bgColor;
    @DatabaseField
    private String selectColor;
    @DatabaseField
    private int borderWidth;
    @DatabaseField
    private String borderColor;
    /**
     * Stored as a BYTE_ARRAY column; the getter and setter pass the same array reference through.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] dbcoords;
    /**
     * Has no DatabaseField annotation, so it is never persisted or loaded by ORMLite.
     */
    private List<Point> borderCoords;
    /**
     * foreignFieldName must match the field name in PlaceMap that points back to this map. Without
     * eager=true ORMLite loads the collection lazily.
     */
    @ForeignCollectionField(foreignFieldName = "map")
    private Collection<PlaceMap> places;
    /**
     * It is linked the same way as places, through MapOverlay's "map" field.
     */
    @ForeignCollectionField(foreignFieldName = "map")
    private Collection<MapOverlay> overlay;

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public byte[] getDbcoords() {
        return dbcoords;
    }

    public void setDbcoords(byte[] dbcoords) {
        this.dbcoords = dbcoords;
    }

    public List<Point> getBorderCoords() {
        return borderCoords;
    }

    public void setBorderCoords(List<Point> borderCoords) {
        this.borderCoords = borderCoords;
    }

    public Collection<PlaceMap> getPlaces() {
        return places;
    }

    public void setPlaces(Collection<PlaceMap> places) {
        this.places = places;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Collection<MapOverlay> getOverlay() {
        return overlay;
    }

    public void setOverlay(Collection<MapOverlay> overlay) {
        this.overlay = overlay;
    }

    public String getSelectColor() {
        return selectColor;
    }

    public void setSelectColor(String selectColor) {
        this.selectColor = selectColor;
    }
}
