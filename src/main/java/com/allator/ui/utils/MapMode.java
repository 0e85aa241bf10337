package com.allator.ui.utils;

/**
 * Варианты отображения карты
 *  MODE_MAP - просто карта
 *  MODE_ROUTE - карта с маршрутом
 *  MODE_NONE - пустая карта
 *  MODE_ROUTE_PREPARE - режим построения маршрута
 *
 *
 */
public enum MapMode {
    MODE_MAP,
    MODE_ROUTE,
    MODE_NONE,
    MODE_ROUTE_PREPARE
}
