/*
 * Abstract viewer event that reports a navigation mode through getNavigationMode.
 */
package com.syrofen.cortonaj3d.api;

public abstract class NavigationModeChangedEvent extends CortonaEvent {
    public NavigationModeChangedEvent(Object source) {
        super(source);
    }

    public abstract int getNavigationMode();
}
