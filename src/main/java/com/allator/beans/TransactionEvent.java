/*
 * Maps a transaction_event table row through ORMLite: a code-supplied primary key id and a title.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "transaction_event")
public class TransactionEvent {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;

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
}
