/*
 * Abstract viewer event reporting a scene load outcome as a Success, Warning or Error status and
 * any exception.
 */
package com.syrofen.cortonaj3d.api;

public abstract class SceneLoadedEvent extends CortonaEvent {
    public static final int Success = 0;
    public static final int Warning = 1;
    public static final int Error = 2;

    public SceneLoadedEvent(Object source) {
        super(source);
    }

    public abstract int getStatus();

    public abstract Exception getError();
}
