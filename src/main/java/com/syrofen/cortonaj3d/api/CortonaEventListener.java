package com.syrofen.cortonaj3d.api;

import java.util.EventListener;

/**
 * One callback receives all event kinds, so implementations test the concrete CortonaEvent
 * subclass themselves.
 */
public interface CortonaEventListener extends EventListener {
    /**
     * Invoked on viewer event. The event may be any CortonaEvent descendant.
     */
    public void onCortonaEvent(CortonaEvent event);
}
