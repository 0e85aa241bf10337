/*
 * One route segment on a single floor: the from and to strings and the list of Points between
 * them, kept as plain values with no database mapping.
 */
package com.allator.beans;

import java.util.List;

public class RoutePoint {
    private int floor;
    private String from;
    private String to;
    private List<Point> pathList;

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public List<Point> getPathList() {
        return pathList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPathList.
     */
    public void setPathList(List<Point> pathList) {
        this.pathList = pathList;
    }
}
