package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ComponentTranslatorData;
import com.milaren.clientgui.reader.EventData;
import com.milaren.clientgui.reader.EventHandlerData;
import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickEventListener;
import com.milaren.core.event.PickType;
import com.milaren.core.event.StructureAdapter;
import com.milaren.core.event.StructureEvent;
import com.milaren.core.event.SystemEvent;
import com.milaren.core.event.SystemListener;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.PointElement;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges core pick, system and structure events into GUI events on the owning GUIController.
 * Configured event handlers run after the built-in dispatch for each event.
 */
public class CoreEventReceiver implements SystemListener {

    /**
     * The log object, specific to this class.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.eventsystem.CoreEventReceiver");

    /**
     * The GUIController that owns this instance.
     */
    private GUIController owner;

    /**
     * The tool that will control the MODIFYPICK callback (if any).
     */
    private ModifyPick modifyPick;

    /**
     * Eventhandlers associated with this controller instance (if any).
     */
    private List<EventHandler> eventHandlers = null;

    /**
     * Init me with an owner.
     * 
     * @param owner
     *            the GUIController that owns this instance
     */
    public CoreEventReceiver(GUIController owner) {
        this.owner = owner;
    }

    /**
     * Clean up after myself.
     */
    public void cleanUp() {
        // Assumes listenForCoreToGUIEvents ran first, or the remove call gets a null listener. It
        // must run before owner is cleared, because the owner is needed to reach the
        // configuration.
        owner.getManager().getConfiguration().removePickedEventListener(pickEventListener);
        if (structureListener != null) {
            owner.getConfigurationAPI().removeStructureListener(structureListener);
            structureListener = null;
        }
        owner = null;
        modifyPick = null;
    }

    /**
     * Set the MODIFYPICK callback, defined by the current model.
     * 
     * @param modpickdata
     *            The callback definition gathered from the input data to the GUI.
     */
    public void setModifyPick(ComponentTranslatorData modpickdata) {
        // Replaces any previous callback. Each call creates a new ModifyPick from the given data.
        modifyPick = new ModifyPick(modpickdata);
    }

    /**
     * Set the conditionalHandlers associated with this GUI. The data is gathered from the input data to the GUI.
     */
    public void setEventHandlers(EventHandlerData eventData) {
        logger.error("UNFINISHED PROTOTYPE - Configurable guieventhandlers defined in model, but not yet implemented");

        // Each call discards the handlers from any earlier call. Handlers whose event class is
        // neither 1 nor 2 are logged and left out, so the list can end up empty but never null
        // after this point.
        eventHandlers = new ArrayList<EventHandler>();

        final Iterator<EventData> iter = eventData.getEventHandlers();
        while (iter.hasNext()) {
            final EventData event = iter.next();

            final EventHandler eventhandler = createEventHandler(event);

            if (eventhandler != null) {
                eventHandlers.add(eventhandler);
            } else {
                logger.error("PROTOTYPE - unsupported eventclass : {}", event);
            }
        }
    }

    /**
     * Runs the optional MODIFYPICK callback first, then fires the matching GUI event, then offers
     * the event to configured class-1 handlers.
     */
    protected final void coreEvent(final PickEvent event) {
        PickEvent currentEvent = event;

        if (modifyPick != null) {
            // Overrided picking.
            final PickEvent newevent = modifyPick.modifyEvent(currentEvent);
            final BaseComponent compo = newevent.getComponent();
            // A callback that returns an event with no component blocks the pick completely.
            // Neither GUI events nor handlers see it.
            if (compo == null) {
                logger.trace(DebugController.TEST, "event blocked by 'modifyPick' : {}", currentEvent);
                return;
            }
            // A different event object means a redirect. The replacement component is picked
            // through the configuration, which raises a fresh pick event, so this one stops here.
            // That new event passes through the callback again, so a callback that always returns
            // a new object with a component would repeat indefinitely.
            if (newevent != currentEvent) {
                // Re-pick the replacement component instead of handling this event.
                owner.getManager().getConfiguration().componentPicked(compo);
                return;
            }
            currentEvent = newevent;
        }

        // Only COMPONENT picks feed the multi-selection tracking, and this happens before any
        // listener is told about the new current component.
        if (currentEvent.getType() == PickType.COMPONENT) {
            // New current: Track in list.
            // TODO : Implement it for module connections as well.
            owner.getMultiSelectionController().componentSelected(currentEvent.getComponent());
        }

        switch (currentEvent.getType()) {
            case COMPONENT:
                owner.fireGUIEvent(DFGUI.DFGUI_NEW_CURRENT, currentEvent.getComponent());
                break;
            case NOCOMPONENT:
                owner.fireGUIEvent(DFGUI.DFGUI_NO_CURRENT, currentEvent.getComponent());
                break;
            case MOUSEOVER_IN:
                owner.fireGUIEvent(DFGUI.DFGUI_MOUSE_ON, currentEvent.getComponent());
                break;
            case MOUSEOVER_OUT:
                owner.fireGUIEvent(DFGUI.DFGUI_MOUSE_OFF, currentEvent.getComponent());
                break;
            case DRAG_BEGIN:
                owner.fireGUIEvent(DFGUI.DFGUI_DRAG_BEGIN, currentEvent.getComponent());
                break;
            case DRAG_END:
                owner.fireGUIEvent(DFGUI.DFGUI_DRAG_END, currentEvent.getComponent());
                break;
            case SENSOR:
                final String sensorid = currentEvent.getSensorID();
                // A sensor id of "none" (any case) ends processing here, so configured handlers
                // also never see that event. getSensorID must not return null for SENSOR picks.
                if (sensorid.equalsIgnoreCase("none")) {
                    return;
                }

                owner.fireSensorEvent(sensorid);
                break;
            case MEASUREMENT_POINT_SELECTED:
                final String pointId = currentEvent.getSensorID();
                // The cast assumes measurement-point picks always carry a ComponentState. Any
                // other component type throws ClassCastException.
                ComponentState component = (ComponentState) currentEvent.getComponent();
                ComponentElement compElm = new ComponentElement(component);
                // The path is always the fixed element "me", so the point id is resolved against
                // the picked component itself.
                PathElement pathElm = new PathElement("me");
                PointElement poinElm = new PointElement(pointId);
                MeasurementPointSelection selection = new MeasurementPointSelection(compElm, pathElm, poinElm);
                owner.fireGUIEvent(DFGUI.DFGUI_MEASUREMENT_POINT_SELECTED, selection);
                break;
            default:// TODO: Handle unrecognized pickevents
        }

        // Runs for every pick type that gets this far, including the default branch. Only handlers
        // of event class 1 are cast to CoreEventHandler.
        if (eventHandlers != null) {
            // FIXME : Each handler is tested for matching eventId - better sorted in some way to avoid looping?
            final Iterator<EventHandler> iter = eventHandlers.iterator();
            while (iter.hasNext()) {
                final EventHandler handler = iter.next();
                // Event class 1: core (pick) events
                if (handler.getData().getEventClass() == EventData.EVENTCLASS_CORE) {
                    final CoreEventHandler shandler = (CoreEventHandler) handler;
                    shandler.pickevent(currentEvent);
                }
            }
        }
    }

    @Override
    public final void eventFired(SystemEvent event) {
        // Raw system event types: 3 resets the world and then cleans up the GUI in that order, 6
        // means data was parsed, and 1 means the manager is ready.
        if (event.getType() == SystemEvent.TYPE_RESET) {

            // Reset the world and clean up the GUI.
            owner.fireGUIEvent(DFGUI.DFGUI_RESET_WORLD, "resetWorld");
            owner.fireGUIEvent(DFGUI.DFGUI_CLEANUP, "cleanup");

        } else if (event.getType() == SystemEvent.TYPE_MODELLOAD) {

            owner.dataParsed();

        } else if (event.getType() == SystemEvent.TYPE_READY) {
            owner.managerIsReadyToDoIt();
        }

        // Class-2 handlers run after the built-in reaction for every system event type, including
        // ones handled above.
        if (eventHandlers != null) {
            // FIXME : Each handler is tested for matching eventId - better sorted in some way to avoid looping?
            final Iterator<EventHandler> iter = eventHandlers.iterator();
            while (iter.hasNext()) {
                final EventHandler handler = iter.next();
                // Event class 2: system events
                if (handler.getData().getEventClass() == EventData.EVENTCLASS_SYSTEM) {
                    final SystemEventHandler shandler = (SystemEventHandler) handler;
                    shandler.eventFired(event);
                }
            }
        }
    }

    /**
     * Register for event listening on removed components.
     */
    public void listenForStructureEvents() {
        // The listener is kept in a field so cleanUp can remove it. Call this once per instance.
        this.structureListener = new StructureAdapter() {

            @Override
            public void removedComponent(StructureEvent e) {
                owner.fireGUIEvent(DFGUI.DFGUI_COMPONENT_REMOVED, e.getComponent());
            }

            @Override
            public void removedComponentFromGroup(StructureEvent e) {
                owner.fireGUIEvent(DFGUI.DFGUI_COMPONENT_REMOVED, e.getComponent());
            }
        };
        this.owner.getConfigurationAPI().addStructureListener(this.structureListener);
    }

    private StructureAdapter structureListener = null;

    private PickEventListener pickEventListener = null;

    /**
     * Register for pick events and fire gui event accordingly.
     */
    public void listenForCoreToGUIEvents() {
        // The listener is kept in a field so cleanUp can remove it. Calling this again overwrites
        // the field, and the earlier listener can then no longer be removed.
        this.pickEventListener = new PickEventListener() {

            @Override
            public final void pickevent(final PickEvent event) {
                coreEvent(event);
            }
        };

        // Also listen for events from the api
        // that can be created for example
        // as a result of modifypick functions
        // in the gui configuration files
        this.owner.getManager().getConfiguration().addPickedEventListener(this.pickEventListener);
    }

    /**
     * The current component is important to trace and quickly retrieve because many GUI elements works with it. If there is
     * no current component, the world component is returned instead.
     */
    public GenericComponent getCurrentComponent() {
        // Never returns null while the configuration API has a world component. Callers get the
        // world component whenever nothing is current.
        GenericComponent current = this.owner.getManager().getWorld().getCurrentComponent();
        if (current == null) {
            current = owner.getConfigurationAPI().getWorldComponent();

            logger.trace(DebugController.MARK, "no current component. Returns 'world' instead");
        }
        return current;
    }

    /**
     * Maps event class 1 to core pick handlers and 2 to system handlers. Any other class yields
     * null, which setEventHandlers skips.
     */
    private static final EventHandler createEventHandler(EventData event) {
        switch (event.getEventClass()) {

            case EventData.EVENTCLASS_CORE:
                return new CoreEventHandler(event);
            case EventData.EVENTCLASS_SYSTEM:
                return new SystemEventHandler(event);
            default:
                logger.error("PROTOTYPE - unsupported eventclass : {}", EventData.EVENTCLASS(event.getEventClass()));
                return null;
        }
    }

    /**
     * Handles the execution of an action triggered by an event.
     * 
     */
    private static abstract class EventHandler {
        private final EventData data;
        /**
         * This field is always null, so triggerAction never executes anything. The value from
         * getAction in the constructor is discarded.
         */
        private final GUIAction guiaction = null;

        EventHandler(final EventData data) {
            this.data = data;

            // A missing action is only logged. getAction is still called with the null action
            // data.
            final ActionData actionData = data.getAction();
            if (actionData == null) {
                logger.error("Missing action - {}", data.getID());
            }
            getAction(actionData);
        }

        protected final EventData getData() {
            return data;
        }

        protected final void triggerAction() {
            if (guiaction != null) {
                // Handlers have no pick or selection context, so the default context is set before
                // the readiness check.
                guiaction.setContext(GUIAction.DEFAULT_CONTEXT); // No context here.
                if (guiaction.isReady()) {
                    guiaction.execute();
                }
            }
        }

        private static GUIAction getAction(final ActionData data) {
            return GUIController.getInstance().getGUIActionManager().getAction(data);
        }
    }

    private static class CoreEventHandler extends EventHandler {

        private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.eventsystem.CoreEventReceiver");

        CoreEventHandler(EventData data) {
            super(data);
        }

        /**
         * The match between events and configured event handlers is now done here.
         * 
         * @param event
         *            the event to be matched against configured handlers
         * @return true if a match was found
         */
        private boolean match(PickEvent event) {

            // Configured event ids: 1 component, 2 no component, 3 plug, 4 sensor picked (matched
            // by filter value, case-insensitive), 5 mouse in, 6 mouse out.
            final int myevent = getData().getEventID();

            switch (myevent) {
                case EventData.COREEVENT.NEWCURRENT:
                    return (event.getType() == PickType.COMPONENT);

                case EventData.COREEVENT.NOCURRENT:
                    return (event.getType() == PickType.NOCOMPONENT);

                case EventData.COREEVENT.PLUGPICKED:
                    return (event.getType() == PickType.PLUG);

                case EventData.COREEVENT.SENSORPICKED:
                    // Not restricted to SENSOR picks. A null sensor id on another pick type would
                    // throw here.
                    final String sensorid = event.getSensorID();
                    if (sensorid.equalsIgnoreCase("none")) {
                        return false;
                    }

                    logger.info("match.sensorpicked - attempting to match event from sensor '" + sensorid + "' with : "
                            + getData().getFilterValue());

                    if (sensorid.equalsIgnoreCase(getData().getFilterValue())) {
                        // This is where the SensorPicked conditional event handler is activated.
                        event.getSensorID();
                        return true;
                    }
                    return false;

                case EventData.COREEVENT.SENSOR_MOUSEOVER:
                    return (event.getType() == PickType.MOUSEOVER_IN);

                case EventData.COREEVENT.SENSOR_MOUSEOUT:
                    return (event.getType() == PickType.MOUSEOVER_OUT);

                default:
                    logger.error("unrecognized coreevent : {}", EventData.COREEVENT.eventid(myevent));
                    return false;
            }
        }

        // Note that these methods are called without context.
        public void pickevent(final PickEvent event) {

            if (match(event)) {
                triggerAction();
            }
        }
    }

    private static class SystemEventHandler extends EventHandler implements SystemListener {

        SystemEventHandler(EventData data) {
            super(data);
        }

        @Override
        public final void eventFired(final SystemEvent e) {
            if (match(e)) {
                triggerAction();
            }
        }

        private boolean match(SystemEvent event) {
            // Translates the core system event type into the GUI numbering before comparing it
            // with the configured event id.
            final int eventtype = EventData.SYSTEMEVENT.coreSystemEventToGUISystemEvent(event.getType());
            // 0: no corresponding GUI system event
            if (eventtype == 0) {
                return false;
            }
            if (getData().getEventID() == eventtype) {
                return true;
            }
            return false;
        }
    }
}
