/*
 * Marker interface for action types; UNKNOWN is a shared placeholder instance.
 */
package com.milaren.clientgui.actions;

public interface ActionType {

    public static final ActionType UNKNOWN = new ActionType() {
    };
}
