package com.milaren.clientgui.units;

import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.util.gui.block.ImageLayoutHolder;

import java.awt.GridLayout;

public class ImageLayoutUnit extends GUIUnit {
    // The corresponding ImageLayoutHolder
    private ImageLayoutHolder holder;

    /** True while we are waiting for a startWaiting-stopWaiting pair. We skip updating the GUI
     * when this flag is true. */
    private boolean waiting = false;

    public ImageLayoutUnit(GUIUnitData data) {
        super(data);
    }

    public void init() {
        holder = new ImageLayoutHolder(getUnitData());
        setLayout(new GridLayout());
        add(holder.getPanel());
        setOpaque(false);
        getGUIController().addGUIListener(this);
    }

    public void cleanUp() {
        getGUIController().removeGUIListener(this);
        removeAll();
    }

    /**
     * Events are handled in this order: UserAction waits first, then the waiting check, then
     * visibility.
     */
    public void eventFired(final int event, final Object obj) {
        if (event == DFGUI.DFGUI_USERACTION) {
            UserAction ua = (UserAction) obj;
            if (ua.state == UserAction.STATE_START) {
                startWaiting();
            } else if (ua.state == UserAction.STATE_STOP) {
                stopWaiting();
            }
            return;
        }

        // While waiting, ignore update-events
        if (waiting) {
            return;
        }

        // If we are not actually showing on screen, then skip the screen update
        if (!isShowing()) {
            return;
        }

        // Listen to some of the events.
        if (event == DFGUI.DFGUI_NEW_CURRENT) {
            // Only event 0 refreshes the holder; other event codes are ignored.
            holder.update();
        }
    }

    private void startWaiting() {
        waiting = true;
    }

    /**
     * Refreshes once the wait ends, because update events that came during the wait were dropped.
     */
    private void stopWaiting() {
        waiting = false;

        // If we are not actually showing on screen, then skip the screen update
        if (!isShowing()) {
            return;
        }

        holder.update();
    }
}
