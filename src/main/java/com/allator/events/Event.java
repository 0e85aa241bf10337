package com.allator.events;

import android.os.Bundle;

/**
 * EventBus message carrying a server reply that has no broadcast of its own (the receipt polls).
 */
public class Event {
    public enum Type {POLL_GET, POLL_RATE}

    public Type type;
    public Bundle bundle;

    public Event(Type type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }
}
