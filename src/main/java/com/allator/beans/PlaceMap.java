/*
 * ORMLite entity for the place_map table holding a title, a map code, coordinate and image byte
 * arrays, and logo position and size for a row linked to an AMap. The decoded coords list and
 * Bitmap live only in memory beside the stored arrays. The class never converts between a stored
 * array and its in-memory counterpart, so callers set both sides through separate setters.
 */
package com.allator.beans;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "place_map")
public class PlaceMap {
    @DatabaseField(id = true)
    private int id;
    /**
     * Foreign key that stores only the AMap's id; a loaded PlaceMap's map has just its id until it
     * is refreshed.
     */
    @DatabaseField(foreign = true)
    private AMap map;
    @DatabaseField
    private String title;
    @DatabaseField
    private String mapcode;
    /**
     * BYTE_ARRAY stores the raw bytes in a blob column.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] dbcoords;
    /**
     * Not annotated, so it is never persisted; after a load it is null until setCoords is called.
     */
    private List<Point> coords;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] imageBytes;
    /**
     * In-memory only and not annotated, so ORMLite does not persist it; after a load it stays null
     * until setBitmap is called.
     */
    private Bitmap bitmap;
    /**
     * logoX, logoY, logoWidth and logoHeight are four independent float columns, each 0 when never
     * set.
     */
    @DatabaseField
    private float logoX;
    @DatabaseField
    private float logoY;
    @DatabaseField
    private float logoWidth;
    @DatabaseField
    private float logoHeight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AMap getMap() {
        return map;
    }

    public void setMap(AMap map) {
        this.map = map;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMapcode() {
        return mapcode;
    }

    public void setMapcode(String mapcode) {
        this.mapcode = mapcode;
    }

    public byte[] getDbcoords() {
        return dbcoords;
    }

    public void setDbcoords(byte[] dbcoords) {
        this.dbcoords = dbcoords;
    }

    public List<Point> getCoords() {
        return coords;
    }

    public void setCoords(List<Point> coords) {
        this.coords = coords;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getLogoX() {
        return logoX;
    }

    public void setLogoX(float logoX) {
        this.logoX = logoX;
    }

    public float getLogoY() {
        return logoY;
    }

    public void setLogoY(float logoY) {
        this.logoY = logoY;
    }

    public float getLogoWidth() {
        return logoWidth;
    }

    public void setLogoWidth(float logoWidth) {
        this.logoWidth = logoWidth;
    }

    public float getLogoHeight() {
        return logoHeight;
    }

    public void setLogoHeight(float logoHeight) {
        this.logoHeight = logoHeight;
    }
}
