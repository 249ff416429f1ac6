package com.milaren.clientgui;

import com.milaren.clientgui.eventsystem.DFGUI;

/**
 *  This class provides functionality for listening on event
 */
public class GUIEventReceiver implements DFGUI {
    private final GUIController gControl;

    /**
     * Constructor
     * 
     * @param gctrl The GUIController to register this listener onto
     */
    public GUIEventReceiver( GUIController gctrl){
        gControl = gctrl;
    }

    /** This method get called each time an event occures with a GUIController as the sender.
     * And delegate each event to the correct handling method.
     */
    @Override
    public void eventFired(int event, Object obj) {
    	
    	// Only event 2 (world changed) is handled. It resets the frame title to "Untitled", and
    	// every other event is ignored.
    	switch ( event){
    		case DFGUI.DFGUI_CLEANUP: // world changed
    			gControl.setTitle(null );
    			break;
            default:
                break;
    	}
    }
}
