/*
 * Maps a receipt_status table row through ORMLite; its only column, id, is the primary key and is
 * set by the code, not generated.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "receipt_status")
public class ReceiptStatus {
    @DatabaseField(id = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
