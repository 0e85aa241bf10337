package com.allator.ui.utils;

/**
 * Точка перехода между экранами, элемент ActivityRoute
 */
public class ActivityRoutePoint {
}
