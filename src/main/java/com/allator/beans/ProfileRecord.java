/*
 * Builds the rows of the profile screen, one per RecordType in declaration order, and keeps the
 * most recent list in a static field. createProfile reads ServiceData once, then sets each row's
 * data text. Bonuses and Presents get plain counts, Invites gets the friend bonus, and My gets the
 * email bonus only when it has not yet been applied. Favorites gets no data.
 */
package com.allator.beans;

import android.content.Context;

import com.allator.dao.DaoUtils;
import com.allator.ui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProfileRecord {
    /**
     * Replaced on every call to createProfile.
     */
    private static List<ProfileRecord> recordList;

    public static List<ProfileRecord> createProfile(Context context, int presentsCount, int bonusesCount, boolean isBonusApplied) {
        recordList = new ArrayList<>();
        RecordType[] types = RecordType.values();
        ServiceData serviceData = DaoUtils.readServiceData();
        for (RecordType recordType : types) {
            ProfileRecord rec = new ProfileRecord(recordType);

            // The parsed number is used only to choose the word from Utils.getBalls; the text
            // shows the raw string. A null or non-numeric value becomes 0.
            int bonusFriendValue;
            try {
                bonusFriendValue = Integer.parseInt(serviceData.getBonusFriend());
            } catch (Exception e) {
                bonusFriendValue = 0;
            }
            // Builds "+N word" text, or an empty string when the value is null or "0". For
            // example, "50" gives "+50 " followed by getBalls(context, 50), and "abc" gives "+abc
            // " followed by getBalls(context, 0).
            String invites = serviceData.getBonusFriend() != null &&
                    !serviceData.getBonusFriend().equals("0")
                    ? String.format("+%s %s", serviceData.getBonusFriend(), Utils.getBalls(context,
                    bonusFriendValue))
                    : "";

            int bonusEmailValue;
            try {
                bonusEmailValue = Integer.parseInt(serviceData.getBonusEmail());
            } catch (Exception e) {
                bonusEmailValue = 0;
            }
            String emailBonusText = serviceData.getBonusEmail() != null &&
                    !serviceData.getBonusEmail().equals("0")
                    ? String.format("+%s %s", serviceData.getBonusEmail(), Utils.getBalls(context,
                    bonusEmailValue))
                    : "";

            // There is no case for Favorites, so its data stays null.
            switch (recordType) {
                case My:
                    // Once the email bonus is applied, the My row keeps null data instead of
                    // showing the bonus.
                    if (!isBonusApplied) rec.setData(emailBonusText);
                    break;
                case Bonuses:
                    rec.setData(bonusesCount + "");
                    break;
                case Presents:
                    rec.setData(presentsCount + "");
                    break;
                case Invites:
                    rec.setData(invites);
                    break;
            }
            recordList.add(rec);
        }
        return recordList;
    }

    /**
     * Returns null until createProfile has run.
     */
    public static List<ProfileRecord> getRecordList() {
        return recordList;
    }

    private String data;
    private RecordType recordType;

    private ProfileRecord(RecordType recordType) {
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

    public RecordType getRecordType() {
        return recordType;
    }
}
