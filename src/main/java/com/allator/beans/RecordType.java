/*
 * Lists the five profile rows; each has a title string resource and an icon drawable. Declaration
 * order sets the row order in ProfileRecord.createProfile.
 */
package com.allator.beans;

import com.allator.R;

public enum RecordType {
    My(R.string.m_profile, R.drawable.user_empty),
    Bonuses(R.string.m_bonuses, R.drawable.bonuses),
    Presents(R.string.m_presents, R.drawable.present),
    Invites(R.string.m_invite, R.drawable.meet_friend),
    Favorites(R.string.m_favorites, R.drawable.fav_icon);

    private int stringId;
    private int imageId;

    private RecordType(int stringId, int imageId) {
        this.stringId = stringId;
        this.imageId = imageId;
    }

    public int getStringId() {
        return stringId;
    }

    public int getImageId() {
        return imageId;
    }
}
