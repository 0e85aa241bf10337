/*
 * Keeps one shared ordered list of route points that grows and shrinks at its end, so it works as
 * a stack of screen transitions.
 */
package com.allator.ui.utils;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Хранит последовательность точек перехода между экранами
 */
public class ActivityRoute {

    private static ActivityRoute INSTANCE;

    private LinkedList<ActivityRoutePoint> routePoints = new LinkedList<>();

    public static ActivityRoute getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new ActivityRoute();
        }
        return INSTANCE;
    }

    private ActivityRoute(){
    }

    /**
     * Swaps in a new list instead of clearing, so an iterator obtained earlier still walks the old
     * points.
     */
    public void reset(){
        routePoints = new LinkedList<>();
    }

    public void add(ActivityRoutePoint point){
        routePoints.add(point);
    }

    /**
     * Throws NoSuchElementException when the route is empty.
     */
    public ActivityRoutePoint removeLast(){
        return routePoints.removeLast();
    }

    public ListIterator<ActivityRoutePoint> iterator(){
        return this.routePoints.listIterator();
    }

}
