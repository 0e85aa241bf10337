/*
 * Holds one row of the status table. For each kind of downloadable data it keeps a Date of the
 * last update and, for most kinds, a boolean flag recording whether that update finished. The
 * fields come in pairs such as offersUpdated with offersUpdatedDone and mapFloor1 with
 * map1UpdatedDone, while beaconsUpd and mapUpdated have no flag of their own. The TAG enum names
 * the same kinds of data. Several flag readers are synchronized on the instance, and two of them
 * write their value to the Android log each time they are read.
 */
package com.allator.beans;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "status")
public class Status {
    /**
     * Primary key set by the caller, not generated, so the same id reads and writes the same
     * status row.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * Update timestamps are null until a setter or a database read fills them.
     */
    @DatabaseField
    private Date offersUpdated;
    @DatabaseField
    private Date beaconsUpd;
    @DatabaseField
    private Date bonusUpdated;
    @DatabaseField
    private Date placecatUpd;
    @DatabaseField
    private Date geomesUpd;
    /**
     * Map-wide timestamp, kept separately from the six per-floor dates below.
     */
    @DatabaseField
    private Date mapUpdated;
    /**
     * One timestamp per floor, numbered 1 to 6, matching FLOOR1 to FLOOR6 in TAG and the map1 to
     * map6 done flags below.
     */
    @DatabaseField
    private Date mapFloor1;
    @DatabaseField
    private Date mapFloor2;
    @DatabaseField
    private Date mapFloor3;
    @DatabaseField
    private Date mapFloor4;
    @DatabaseField
    private Date mapFloor5;
    @DatabaseField
    private Date mapFloor6;
    @DatabaseField
    private int receiptStatus;
    /**
     * Completion flags default to false on a new object and are stored as their own boolean
     * columns.
     */
    @DatabaseField
    private boolean map1UpdatedDone;
    @DatabaseField
    private boolean map2UpdatedDone;
    @DatabaseField
    private boolean map3UpdatedDone;
    @DatabaseField
    private boolean map4UpdatedDone;
    @DatabaseField
    private boolean map5UpdatedDone;
    @DatabaseField
    private boolean map6UpdatedDone;
    @DatabaseField
    private boolean offersUpdatedDone;
    @DatabaseField
    private boolean bonusUpdatedDone;
    @DatabaseField
    private boolean placecatUpdatedDone;
    @DatabaseField
    private boolean placesUpdatedDone;
    @DatabaseField
    private boolean geomesUpdatedDone;
    @DatabaseField
    private boolean hideMaster;
    /**
     * vtype and venabled are plain int columns with no range checks in their setters.
     */
    @DatabaseField
    private int vtype;
    @DatabaseField
    private int venabled;


    /**
     * Thirteen data kinds. FLOOR1 to FLOOR6, OFFERS, BONUS, PLACES, PLACE_CATEGORY and GEOMES line
     * up with fields here, while OFFER_TYPE and PLACE_TYPE have no field of their own in this
     * class.
     */
    public enum TAG {FLOOR1, FLOOR2, FLOOR3, FLOOR4, FLOOR5, FLOOR6, OFFERS, BONUS, PLACES, OFFER_TYPE, PLACE_CATEGORY, PLACE_TYPE, GEOMES}


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public Date getOffersUpdated() {
        return offersUpdated;
    }

    public void setOffersUpdated(Date offersUpdated) {
        this.offersUpdated = offersUpdated;
    }

    public Date getBonusUpdated() {
        return bonusUpdated;
    }

    public void setBonusUpdated(Date bonusUpdated) {
        this.bonusUpdated = bonusUpdated;
    }

    public Date getMapFloor1() {
        return mapFloor1;
    }

    public void setMapFloor1(Date mapFloor1) {
        this.mapFloor1 = mapFloor1;
    }

    public Date getMapFloor2() {
        return mapFloor2;
    }

    public void setMapFloor2(Date mapFloor2) {
        this.mapFloor2 = mapFloor2;
    }

    public Date getMapFloor3() {
        return mapFloor3;
    }

    public void setMapFloor3(Date mapFloor3) {
        this.mapFloor3 = mapFloor3;
    }

    public Date getMapFloor4() {
        return mapFloor4;
    }

    public void setMapFloor4(Date mapFloor4) {
        this.mapFloor4 = mapFloor4;
    }

    public Date getMapFloor5() {
        return mapFloor5;
    }

    public void setMapFloor5(Date mapFloor5) {
        this.mapFloor5 = mapFloor5;
    }

    public Date getMapUpdated() {
        return mapUpdated;
    }

    public void setMapUpdated(Date mapUpdated) {
        this.mapUpdated = mapUpdated;
    }

    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public Date getPlacecatUpd() {
        return placecatUpd;
    }

    public void setPlacecatUpd(Date placecatUpd) {
        this.placecatUpd = placecatUpd;
    }

    public Date getBeaconsUpd() {
        return beaconsUpd;
    }

    public void setBeaconsUpd(Date beaconsUpd) {
        this.beaconsUpd = beaconsUpd;
    }

    public Date getGeomesUpd() {
        return geomesUpd;
    }

    public void setGeomesUpd(Date geomesUpd) {
        this.geomesUpd = geomesUpd;
    }

    public void setGeomesUpdatedDone(boolean geomesUpdatedDone) {
        this.geomesUpdatedDone = geomesUpdatedDone;
    }

    /**
     * Synchronized on this Status object, and logs the flag at info level under the tag
     * offersUpdatedDone on every call, so frequent polling adds log lines.
     */
    public synchronized boolean isOffersUpdatedDone() {
        Log.i("offersUpdatedDone", "" + offersUpdatedDone);
        return offersUpdatedDone;
    }

    public void setOffersUpdatedDone(boolean offersUpdatedDone) {
        this.offersUpdatedDone = offersUpdatedDone;
    }

    public synchronized boolean isBonusUpdatedDone() {
        return bonusUpdatedDone;
    }

    public void setBonusUpdatedDone(boolean bonusUpdatedDone) {
        this.bonusUpdatedDone = bonusUpdatedDone;
    }

    public synchronized boolean isPlacecatUpdatedDone() {
        return placecatUpdatedDone;
    }

    /**
     * Unlike the offers, bonus, category, places and floor 1 to 5 readers, this one and
     * isMap6UpdatedDone take no lock.
     */
    public boolean isGeomesUpdatedDone() {
        return geomesUpdatedDone;
    }

    public void setPlacecatUpdatedDone(boolean placecatUpdatedDone) {
        this.placecatUpdatedDone = placecatUpdatedDone;
    }

    /**
     * Also logs on every read, under the tag placesUpdatedDone.
     */
    public synchronized boolean isPlacesUpdatedDone() {
        Log.i("placesUpdatedDone", "" + placesUpdatedDone);
        return placesUpdatedDone;
    }

    public void setPlacesUpdatedDone(boolean placesUpdatedDone) {
        this.placesUpdatedDone = placesUpdatedDone;
    }

    public synchronized boolean isMap1UpdatedDone() {
        return map1UpdatedDone;
    }

    public void setMap1UpdatedDone(boolean map1UpdatedDone) {
        this.map1UpdatedDone = map1UpdatedDone;
    }

    public synchronized boolean isMap2UpdatedDone() {
        return map2UpdatedDone;
    }

    public void setMap2UpdatedDone(boolean map2UpdatedDone) {
        this.map2UpdatedDone = map2UpdatedDone;
    }

    public synchronized boolean isMap3UpdatedDone() {
        return map3UpdatedDone;
    }

    public void setMap3UpdatedDone(boolean map3UpdatedDone) {
        this.map3UpdatedDone = map3UpdatedDone;
    }

    public synchronized boolean isMap4UpdatedDone() {
        return map4UpdatedDone;
    }

    public void setMap4UpdatedDone(boolean map4UpdatedDone) {
        this.map4UpdatedDone = map4UpdatedDone;
    }

    public synchronized boolean isMap5UpdatedDone() {
        return map5UpdatedDone;
    }

    public void setMap5UpdatedDone(boolean map5UpdatedDone) {
        this.map5UpdatedDone = map5UpdatedDone;
    }

    public Date getMapFloor6() {
        return mapFloor6;
    }

    public void setMapFloor6(Date mapFloor6) {
        this.mapFloor6 = mapFloor6;
    }

    public boolean isMap6UpdatedDone() {
        return map6UpdatedDone;
    }

    public void setMap6UpdatedDone(boolean map6UpdatedDone) {
        this.map6UpdatedDone = map6UpdatedDone;
    }

    public boolean isHideMaster() {
        return hideMaster;
    }

    public void setHideMaster(boolean hideMaster) {
        this.hideMaster = hideMaster;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    public int getVenabled() {
        return venabled;
    }

    public void setVenabled(int venabled) {
        this.venabled = venabled;
    }
}
