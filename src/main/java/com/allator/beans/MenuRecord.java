/*
 * Builds menu entries, one per MenuRecordType constant in declaration order, and keeps the most
 * recent list in a static field. Each entry takes its title and icon from its type. data is an
 * optional string set later by callers.
 */
package com.allator.beans;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MenuRecord {
    private static List<MenuRecord> recordList;

    /**
     * Each call replaces the static list with new entries. Lists returned earlier are not changed,
     * but getRecordList then returns only the newest one.
     */
    public static List<MenuRecord> createList() {
        recordList = new ArrayList<>();
        for (MenuRecordType recordType : MenuRecordType.values()) {
            MenuRecord rec = new MenuRecord(recordType);
            recordList.add(rec);
        }
        return recordList;
    }

    /**
     * Returns null until createList has run at least once.
     */
    public static List<MenuRecord> getRecordList() {
        return recordList;
    }

    private String data;
    private MenuRecordType recordType;

    /**
     * The constructor is private, so entries can only be created through createList.
     */
    private MenuRecord(MenuRecordType recordType) {
        this.recordType = recordType;
    }

    public String getTitle(Context context) {
        return context.getString(recordType.getStringId());
    }

    public int getImageId() {
        return recordType.getImageId();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public MenuRecordType getRecordType() {
        return recordType;
    }
}
