/*
 * Maps a yabonus table row through ORMLite: a code-supplied id, a type string, an int cashBack and
 * a card link string.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "yabonus")
public class Yabonus {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String type;
    /**
     * An int, so JsonMapper truncates a fractional JSON value toward zero, e.g. 4.5 becomes 4.
     */
    @DatabaseField
    private int cashBack;
    @DatabaseField
    private String cardlink;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCashBack() {
        return cashBack;
    }

    public void setCashBack(int cashBack) {
        this.cashBack = cashBack;
    }

    public String getCardlink() {
        return cardlink;
    }

    public void setCardlink(String cardlink) {
        this.cardlink = cardlink;
    }
}
