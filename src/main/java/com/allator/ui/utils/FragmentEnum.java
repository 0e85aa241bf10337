package com.allator.ui.utils;

/**
 * Список фрагментов для переключения
 *
 */
public enum FragmentEnum {
    First,
    Main
}
