/*
 * Builds the rows of a menu, one per TransactRecordType in declaration order, and keeps the last
 * built list in a static field that getRecordList returns. Only the Bonuses, Presents and Invites
 * rows get data, and each row's title comes from its type's string resource.
 */
package com.allator.beans;

import android.content.Context;

import com.allator.dao.DaoUtils;
import com.allator.ui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransactRecord {

    /**
     * Shared by all callers; each createMenu call replaces it, and it is null before the first
     * call.
     */
    private static List<TransactRecord> recordList;

    private String data;
    private TransactRecordType recordType;

    public static List<TransactRecord> createMenu(Context context, int presents, int bonuses) {
        recordList = new ArrayList<>();
        TransactRecordType[] menuTypes = TransactRecordType.values();
        ServiceData serviceData = DaoUtils.readServiceData();
        int friendBonus = 0;
        // parseInt throws on null or non-numeric text, which is caught so friendBonus stays 0; a
        // value of "50" gives 50.
        try {
            friendBonus = Integer.parseInt(serviceData.getBonusFriend());
        } catch (Exception e) {
            // not a number: keep 0
        }
        // For "50" this gives "+50 " followed by Utils.getBalls(context, 50), while a null or
        // exactly "0" value gives an empty string.
        String invitesData = (serviceData.getBonusFriend() != null && !serviceData.getBonusFriend().equals("0")) ?
                String.format("+%s %s", serviceData.getBonusFriend(), Utils.getBalls(context, friendBonus)) : "";

        for (TransactRecordType recordType : menuTypes) {
            TransactRecord transactRecord = new TransactRecord(recordType);

            switch (recordType) {
                case Bonuses:
                    transactRecord.setData("" + bonuses);
                    break;
                case Presents:
                    transactRecord.setData("" + presents);
                    break;
                case Invites:
                    transactRecord.setData(invitesData);
                    break;
                // Every other type keeps null data.
                default:

            }
            recordList.add(transactRecord);
        }
        return recordList;
    }

    public static List<TransactRecord> getRecordList() {
        return recordList;
    }

    private TransactRecord(TransactRecordType recordType) {
        this.recordType = recordType;
    }

    public String getTitle(Context context) {
        return context.getString(recordType.getStringId());
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public TransactRecordType getRecordType() {
        return recordType;
    }
}
