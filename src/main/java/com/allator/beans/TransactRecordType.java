/*
 * Kinds of menu row, each holding the string resource id of its title; TransactRecord.createMenu
 * walks them in declaration order, so reordering the constants reorders the menu.
 */
package com.allator.beans;

import com.allator.R;

public enum TransactRecordType {
    Presents(R.string.m_presents), Bonuses(R.string.m_bonuses), Favorites(R.string.m_favorites), Invites(R.string.invite_friend), Notices(R.string.m_notices), Feedback(R.string.feed_title), ServiceOrders(R.string.m_service_orders);

    private int stringId;

    TransactRecordType(int stringId) {
        this.stringId = stringId;
    }

    public int getStringId() {
        return stringId;
    }
}
