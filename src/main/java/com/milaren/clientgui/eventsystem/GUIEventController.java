package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.GUIEventReceiver;
import com.milaren.clientgui.reader.ComponentTranslatorData;
import com.milaren.clientgui.reader.GUIControlData;
import com.milaren.core.Manager;
import com.milaren.remote.event.vbis.VBISEventGenerator;

/**
 * The GUIEventController is the glue between the vb-kernel and the gui. It wires up the receivers for core, state, gui and
 * vbis events and forwards gui and sensor events to the event generator.
 * 
 */
public class GUIEventController {

    /**
     * The owner of this instance.
     */
    private final GUIController owner;

    /**
     * Reference to the instance that handles core events.
     */
    public CoreEventReceiver coreEventReceiver;

    /**
     * Reference to the instance that handles gui events.
     */
    private GUIEventGenerator guiEventHandler;

    private GUIEventReceiver guiEventReceiver;

    /**
     * Reference to the instance that handles state events.
     */
    private StateEventReceiver stateEventReceiver;

    /**
     * Reference to the instance that handles vbis events.
     */
    private VBISEventHandler remoteEventHandler;

    /**
     * Initialize with an owner.
     * 
     * @param owner
     *            the GUIController that owns this instance
     */
    public GUIEventController(GUIController owner) {
        this.owner = owner;
    }

    /**
     * Must run before any other method here. cleanUp, fireGUIEvent and the listener methods use
     * the objects created here without null checks.
     */
    public void init() {
        // Generate gui events.
        this.guiEventHandler = new GUIEventGenerator();

        // Handle core events.
        this.coreEventReceiver = new CoreEventReceiver(this.owner);
        Manager.addSystemListener(this.coreEventReceiver);

        // Handle gui events.
        this.guiEventReceiver = new GUIEventReceiver(this.owner);
        this.owner.addGUIListener(this.guiEventReceiver);

        // Handle state events.
        this.stateEventReceiver = new StateEventReceiver(this.owner);
    }

    /**
     * Fails with NullPointerException if init never ran. The state listener is removed even if
     * listenForCoreEvents never added it.
     */
    public void cleanUp() {

        this.owner.getConfigurationAPI().removeStateListener(this.stateEventReceiver);
        this.owner.removeGUIListener(this.guiEventReceiver);

        this.guiEventHandler.cleanUp();

        // The receiver is unregistered from the Manager before its own cleanUp clears its owner,
        // so no system event reaches it with a null owner.
        if (this.coreEventReceiver != null) {
            Manager.removeSystemListener(this.coreEventReceiver);
            this.coreEventReceiver.cleanUp();
            this.coreEventReceiver = null;
        }

        if (this.remoteEventHandler != null) {

            // stop listen for Vbis events.
            VBISEventGenerator.removeListener(this.remoteEventHandler);
            this.remoteEventHandler = null;
        }
    }

    /**
     * Initialize event handling from the core system.
     */
    public void initCoreEventHandling() {
        // The EventModifyData bound in to DFCore event handling...
        final GUIControlData gd = this.owner.getGUIData().getGUIControlData();
        if (gd != null) {

            // Both settings are optional. Without them, picks pass through unmodified and no
            // configured handlers run.
            final ComponentTranslatorData mp = gd.getEventModifyData();
            if (mp != null) {
                this.coreEventReceiver.setModifyPick(mp);
            }

            if (gd.getEventHandlers() != null) {
                this.coreEventReceiver.setEventHandlers(gd.getEventHandlers());
            }
        }

    }

    /**
     * Register for listening on core events.
     */
    public void listenForCoreEvents() {
        // Register callback for pick events and redirect them to the gui's event system
        this.coreEventReceiver.listenForStructureEvents();
        // Requires init first, and initCoreEventHandling before it if picks should already be
        // modified when the first events arrive.
        this.coreEventReceiver.listenForCoreToGUIEvents();

        // Register callback for state events.
        this.owner.getConfigurationAPI().addStateListener(this.stateEventReceiver);
    }

    public void initVbisEventHandling() {
        // remote event handling
        this.remoteEventHandler = new VBISEventHandler(this.owner);
        // The handler is kept so cleanUp can unregister it from the static generator. Calling this
        // twice leaves the first handler registered.
        VBISEventGenerator.addListener(this.remoteEventHandler);
    }

    /**
     * Public to call from other places.
     * 
     * @param type
     *            the event type
     * @param object
     *            the event argument
     */
    public void fireGUIEvent(int type, Object object) {
        this.guiEventHandler.fireEvent(type, object);
    }

    public void addGUIListener(DFGUI d) {
        this.guiEventHandler.addListener(d);
    }

    public void removeGUIListener(DFGUI d) {
        this.guiEventHandler.removeListener(d);
    }

    public void enableGUIEvents(boolean b) {
        this.guiEventHandler.enableEvents(b);
    }

    public void fireSensorEvent(String roleid) {
        this.guiEventHandler.fireSensorEvent(roleid);
    }

    public void addSensorListener(SensorListener sensor) {
        this.guiEventHandler.addSensorListener(sensor);
    }

    public void removeSensorListener(SensorListener sensor) {
        this.guiEventHandler.removeSensorListener(sensor);
    }

}
