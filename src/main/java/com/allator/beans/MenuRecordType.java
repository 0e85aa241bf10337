/*
 * Lists the seven menu entries; each pairs a title string resource with an icon drawable.
 * Declaration order sets the order in which MenuRecord.createList emits them.
 */
package com.allator.beans;

import com.allator.R;

public enum MenuRecordType {
    Offers(R.string.offers_cinema, R.drawable.star),
    Cinema(R.string.cinema, R.drawable.movie),
    Places(R.string.places, R.drawable.shop),
    Restaurants(R.string.restaurants, R.drawable.rest),
    Bonuses(R.string.presents, R.drawable.present),
    Map(R.string.map, R.drawable.map),
    My(R.string.my_water, R.drawable.my_m5);

    private int stringId;
    private int imageId;

    private MenuRecordType(int stringId, int imageId) {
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
