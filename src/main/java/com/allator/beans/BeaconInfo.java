/*
 * ORMLite entity for the "beacon_info" table with a caller-assigned id. A foreign collection links
 * it to its VirtBeacon rows through their "binfo" field and loads them together with this object.
 * A unique foreign column links it to one PushMessage, so each PushMessage can be attached to at
 * most one BeaconInfo row.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "beacon_info")
public class BeaconInfo {
    /**
     * The id is supplied by the caller rather than generated by the database.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int bId;
    @DatabaseField
    private int pri;
    @DatabaseField
    private int lim;
    @DatabaseField
    private String act;
    @DatabaseField
    private String prox;
    /**
     * eager=true makes ORMLite query the VirtBeacon rows as soon as a BeaconInfo is read, not when
     * the collection is first used.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "binfo")
    private Collection<VirtBeacon> bcns;
    /**
     * unique=true allows only one row per PushMessage. foreignAutoRefresh loads the full
     * PushMessage fields on query, not just its id.
     */
    @DatabaseField(foreign = true, unique = true, foreignAutoRefresh = true)
    private PushMessage pl;
    @DatabaseField
    private String mes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getbId() {
        return bId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public int getPri() {
        return pri;
    }

    public void setPri(int pri) {
        this.pri = pri;
    }

    public int getLim() {
        return lim;
    }

    public void setLim(int lim) {
        this.lim = lim;
    }

    public String getProx() {
        return prox;
    }

    public void setProx(String prox) {
        this.prox = prox;
    }

    public PushMessage getPl() {
        return pl;
    }

    public void setPl(PushMessage pl) {
        this.pl = pl;
    }

    public Collection<VirtBeacon> getBcns() {
        return bcns;
    }

    public void setBcns(Collection<VirtBeacon> bcns) {
        this.bcns = bcns;
    }
}
