/*
 * Maps a virt_beacon table row through ORMLite: a database-generated id and a foreign reference to
 * a BeaconInfo row.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "virt_beacon")
public class VirtBeacon {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Only the BeaconInfo id column is stored, so a queried VirtBeacon gets a BeaconInfo with just
     * its id filled unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private BeaconInfo binfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BeaconInfo getBinfo() {
        return binfo;
    }

    public void setBinfo(BeaconInfo binfo) {
        this.binfo = binfo;
    }
}
