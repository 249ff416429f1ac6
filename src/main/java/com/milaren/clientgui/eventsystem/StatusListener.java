package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.reader.StatusIndicatorData;

/**
 * Status listener is listening to status changes.
 *
 */
public interface StatusListener
{
    /**
     * Receives every status change sent by the handler.
     */
    public void statusChanged(StatusIndicatorData.StatusType status);
}
