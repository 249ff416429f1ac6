package com.milaren.clientgui.eventsystem;

/**
 * Listener interface for events in the User Interface.
 * 
 */
public interface DFGUI {

    /**
     * Event ids index DFGUIEVENT_NAMES. The gaps (6, 9, 12, 15-19, 22-26) still have name entries,
     * so the array must keep one entry per id from 0 upward.
     */
    public static final int DFGUI_NEW_CURRENT = 0;
    public static final int DFGUI_COMPONENT_REMOVED = 1;
    public static final int DFGUI_CLEANUP = 2;
    public static final int DFGUI_NO_CURRENT = 3;
    public static final int DFGUI_SHOWPANEL = 4;
    public static final int DFGUI_LOADCOMPLETED = 5;
    public static final int DFGUI_LOCK = 7;

    public static final int DFGUI_UNLOCK = 8;
    public static final int DFGUI_MOUSE_ON = 10;
    public static final int DFGUI_MOUSE_OFF = 11;
    public static final int DFGUI_ENABLE_MOVEUP = 13;
    public static final int DFGUI_DISABLE_MOVEUP = 14;
    public static final int DFGUI_RESET_WORLD = 20;
    public static final int DFGUI_USERACTION = 21;
    public static final int SYSTEM_STARTED = 27;
    public static final int DFGUI_DRAG_BEGIN = 28;
    public static final int DFGUI_DRAG_END = 29;
    public static final int DFGUI_UNKNOWN = 30;
    public static final int DFGUI_MEASUREMENT_POINT_SELECTED = 31;

    /**
     * Length 32 bounds the valid event ids. GUIEventGenerator rejects any type that is negative or
     * not below this length, so a new id needs a matching name appended here.
     */
    public static final String[] DFGUIEVENT_NAMES = { "New Current", "Component removed", "Cleanup", "No Current", "Showpanel",
            "Load completed", "Update panel", "Lock Group", "Unlock Group", "Update all panels", "Mouse On", "Mouse Off",
            "Sensor picked", "Enable Moveup", "Disable Moveup", "Vbis Message", "Vbis Calculation Start",
            "Vbis calculation Stop", "Vbis general start", "Vbis general stop", "reset world", "User Action",
            "Vbis save start", "Vbis save stop", "Vbis load start", "Vbis load stop", "Vbis ping failed", "System started",
            "Drag Begin", "Drag End", "Unknown", "Measurement Point" };

    /**
     * An event happened. Get the current eventtype and the event. See static fields of this class for explanation on the
     * eventTypes available.
     * 
     * @param eventType
     *            the type of the event
     * @param event
     *            the event argument
     */
    void eventFired(int eventType, Object event);
}
