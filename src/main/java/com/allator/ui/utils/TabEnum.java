/*
 * Lists the main window's tabs, each paired with the string getName4GA returns; Discount, Profile,
 * About and Feed carry an empty string.
 */
package com.allator.ui.utils;

/**
 * перечисление вкладок главного окна
 *
 */
public enum TabEnum {

    /**
     * PushRouteManager puts name(), not this string, into its tab extra.
     */
    Offers("OffersPage"),
    Presents("BonusesPage"),
    Map("MapPage"),
    Places("PlaceCategoriesPage"),
    Parking("ParkingPage"),
    Restaurants("Restaurants"),
    Cinema("Cinema"),
    Prize("Prize"),
    ServiceOrder("ServiceOrder"),
    Discount(""),
    Profile(""),
    About(""),
    Feed(""),
    Cashbacks("Cashbacks");

    private String name4GA;

    TabEnum(String name4GA) {
        this.name4GA = name4GA;
    }

    public String getName4GA() {
        return name4GA;
    }

}
