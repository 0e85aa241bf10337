/*
 * Pairs each constant with a short prefix string and tests whether a text starts with any of them.
 */
package com.allator.ui.utils;

/**
 * Цвет префикса
 *
 */
public enum ColorizedPrefixEnum {

    Escape("esc"),
    Elevator("elv"),
    Parking("p");

    private String val;

    ColorizedPrefixEnum(String val){
        this.val = val;
    }

    public String getVal(){
        return val;
    }

    /**
     * Matches by prefix, so "parking" matches Parking through "p"; a null argument throws
     * NullPointerException.
     */
    public static boolean contains(String prefix){
        for (ColorizedPrefixEnum currEnum : ColorizedPrefixEnum.values()) {
            if (prefix.startsWith(currEnum.getVal())) {
                return true;
            }
        }
        return false;
    }

}
