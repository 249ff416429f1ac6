package com.syrofen.cortonaj3d.api;

import java.util.EventObject;

/**
 * Generic class for viewer events.
 */
public abstract class CortonaEvent extends EventObject {
    /**
     * Constructor
     *
     * @param source object on which the event occurred
     */
    public CortonaEvent(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
