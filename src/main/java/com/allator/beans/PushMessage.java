/*
 * ORMLite entity for the "push" table, built from a push Bundle. Each value can arrive under a
 * long key or a one-letter key (action/a, offer/o, bonus/b, my_compliment/c), and both are stored.
 * The getters named after the long keys return the long value, or the short one when the long one
 * is null. validate accepts a message only when at least one of these eight keys was present;
 * message text alone is not enough.
 */
package com.allator.beans;

import android.os.Bundle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "push")
public class PushMessage {
    /**
     * The database assigns this id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String message;

    @DatabaseField
    String action;
    @DatabaseField
    String a;

    @DatabaseField
    String offer;
    @DatabaseField
    String o;

    @DatabaseField
    String bonus;
    @DatabaseField
    String b;

    @DatabaseField
    String myCompliment;
    @DatabaseField
    String c;


    public PushMessage() {

    }

    /**
     * Bundle.getString returns null for a missing key, so any field can be null. Note that
     * myCompliment is read from the key "my_compliment".
     */
    public PushMessage(Bundle mes) {
        message = mes.getString("message");

        action = mes.getString("action");
        a = mes.getString("a");

        offer = mes.getString("offer");
        o = mes.getString("o");

        bonus = mes.getString("bonus");
        b = mes.getString("b");

        myCompliment = mes.getString("my_compliment");
        c = mes.getString("c");
    }

    /**
     * A Bundle that carries only "message" fails this check.
     */
    public boolean validate() {
        return action != null
                || a != null
                || offer != null
                || o != null
                || bonus != null
                || b != null
                || myCompliment != null
                || c != null;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        // Example: with action null and a set to "x", this returns "x". If both are set, action
        // wins.
        return action == null ? a : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getOffer() {
        return offer == null ? o : offer;
    }

    public String getO() {
        return o;
    }

    public String getBonus() {
        return bonus == null ? b : bonus;
    }

    public String getB() {
        return b;
    }

    public String getMyCompliment() {
        return myCompliment == null ? c : myCompliment;
    }

    public String getC() {
        return c;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
