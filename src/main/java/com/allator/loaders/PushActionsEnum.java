package com.allator.loaders;

/**
 * Screens a push message can open, named by the message's "action" value.
 */
public enum PushActionsEnum {
    ShowBonus,
    ShowMyBonus,
    ShowProfile,
    ShowServiceOrders;

    public static PushActionsEnum findByName(String name) {
        for (PushActionsEnum action : values()) {
            if (action.name().equals(name)) {
                return action;
            }
        }
        return null;
    }
}
