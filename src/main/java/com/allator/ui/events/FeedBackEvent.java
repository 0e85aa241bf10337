/*
 * Wraps a list of feedback types in an event object with a public field.
 */
package com.allator.ui.events;

import com.allator.beans.FeedBackType;

import java.util.List;

public class FeedBackEvent {
    public List<FeedBackType> types;

    public FeedBackEvent(List<FeedBackType> types) {
        this.types = types;
    }
}
