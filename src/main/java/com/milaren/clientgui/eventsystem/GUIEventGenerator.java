/*
 * Delivers GUI events and sensor picks to registered listeners on one background executor thread.
 * Blocking GUI events and all sensor events share one FIFO queue whose head is the event now being
 * delivered. A new entry fires at once only if the queue was empty; otherwise it waits until the
 * head's last listener finishes and advanceQueue removes the head and fires the next one. Other
 * GUI events fire directly, and user actions keep a start/stop nesting count that pauses the GUI
 * on the outermost start and readies it on the outermost stop.
 */
package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.panels.CommonItemPanel;
import com.milaren.util.NotifyingThread;
import com.milaren.util.NotifyingThreadCompleteListener;
import com.milaren.util.debug.DebugController;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Event Generator. Blocking events and sensor events are queued so that only one of them is distributed to the
 * listeners at a time. User actions that start or stop a state pause and wake up the GUI, counted so that nested start/stop
 * pairs are handled.
 * 
 */
public final class GUIEventGenerator {

    /**
     * The log object, specific to this class.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.eventsystem.GUIEventGenerator");

    /**
     * Starts false, so shouldNotFire drops every GUI event and user action until
     * enableEvents(true) is called; sensor events never check it.
     */
    private volatile boolean eventsEnabled = false;
    /**
     * Nesting depth of user-action start/stop pairs; it never drops below zero because a stop only
     * decrements a positive count.
     */
    private volatile int stateStartStopCount = 0;
    private final CopyOnWriteArrayList<DFGUI> listeners = new CopyOnWriteArrayList<DFGUI>();
    /**
     * A single worker thread, so listener notifications run one after another in the order
     * submitted, never in parallel.
     */
    private final ExecutorService exec = Executors.newSingleThreadExecutor();
    private SensorEventhandler sensorEventHandler = new SensorEventhandler();

    /**
     * A queue of pending events. The head of the queue can contains either a generic {@link DFGUI} event or a
     * {@link SensorListener} event. Used to maintain the order between different event types.
     */
    private LinkedBlockingQueue<QueueableEvent> queuedEvents = new LinkedBlockingQueue<QueueableEvent>();

    public void addListener(DFGUI eventListener) {
        // addIfAbsent keeps a listener from being registered twice, so it receives each event
        // once.
        this.listeners.addIfAbsent(eventListener);
    }

    public void removeListener(DFGUI eventListener) {
        this.listeners.remove(eventListener);
    }

    public void enableEvents(boolean toEventOrNotToEvent) {
        this.eventsEnabled = toEventOrNotToEvent;
    }

    public void cleanUp() {

        this.sensorEventHandler.cleanUp();

        // Panels among the listeners are destroyed before the list is emptied.
        for (final DFGUI listener : this.listeners) {
            if (listener instanceof CommonItemPanel) {
                final CommonItemPanel cp = (CommonItemPanel) listener;
                cp.destroy();
            }
        }
        this.listeners.clear();
    }

    /**
     * Is this a major event (means potentially blocking?)
     * 
     * @return true if the event is queued before it is fired
     */
    public static boolean isEventBlocking(int eventId) {
        // Only these four types pass through the queue; every other type except user actions is
        // delivered immediately.
        return (eventId == DFGUI.DFGUI_NEW_CURRENT || eventId == DFGUI.DFGUI_NO_CURRENT || eventId == DFGUI.DFGUI_UNLOCK || eventId == DFGUI.DFGUI_LOCK);
    }

    public boolean isQueueBlocked() {
        // The head is the event currently in delivery, so a size above one means a new entry must
        // wait. For example, NEW_CURRENT is being delivered (size 1), NO_CURRENT arrives (size 2)
        // and stays queued.
        return queuedEvents.size() > 1;
    }

    public void fireQueuedEvent() {
        // peek rather than poll: the event remains the head while it is delivered, keeping later
        // entries blocked until advanceQueue removes it.
        QueueableEvent qe = queuedEvents.peek();
        if (qe != null) {
            if (qe instanceof QueueableGUIEvent) {
                QueueableGUIEvent event = (QueueableGUIEvent) qe;
                doFireEvent(event.getType(), event.getObject());
            } else if (qe instanceof QueueableSensorEvent) {
                QueueableSensorEvent event = (QueueableSensorEvent) qe;
                doFireSensorEvent(event.getSensorId());
            }
        }
    }

    private final boolean isUserAction(int type) {
        return type == DFGUI.DFGUI_USERACTION;
    }

    public final void fireEvent(final int eventType, final Object object) {
        if (isUserAction(eventType)) {
            // User actions bypass the queue
            doFireUserEvent((UserAction) object);
            return;
        }

        if (GUIEventGenerator.isEventBlocking(eventType)) {
            // Adding and checking under the same lock as advanceQueue means an entry either fires
            // here, when it became head, or is fired later by advanceQueue.
            synchronized (queuedEvents) {
                queuedEvents.add(new QueueableGUIEvent(eventType, object));
                if (isQueueBlocked()) {
                    return;
                }
            }
        }
        // Reached by non-blocking events, which are never queued, and by blocking events that
        // became the head.
        doFireEvent(eventType, object);
    }

    /**
     * User actions are never queued, so a dropped one has nothing to advance.
     */
    private void doFireUserEvent(final UserAction object) {
        final boolean stateStart = isStateStart(DFGUI.DFGUI_USERACTION, object);
        final boolean stateStop = isStateStop(DFGUI.DFGUI_USERACTION, object);
        updateStartStopCount(stateStart, stateStop);
        if (shouldNotFire(DFGUI.DFGUI_USERACTION, object, stateStart, stateStop)) {
            return;
        }
        if (stateStart) {
            pauseGui();
        }
        notifylisteners(DFGUI.DFGUI_USERACTION, object);

        if (stateStop) {
            logger.info("User-action done. Refreshing UI");
            wakeupGui();
        }
    }

    private void doFireEvent(final int eventType, final Object object) {
        final boolean stateStart = isStateStart(eventType, object);
        final boolean stateStop = isStateStop(eventType, object);
        // The count changes before shouldNotFire, so nesting is tracked even when the event itself
        // is dropped.
        updateStartStopCount(stateStart, stateStop);
        if (shouldNotFire(eventType, object, stateStart, stateStop)) {
            // A dropped blocking event must still leave the queue; no listener runs, so no
            // completion callback would remove it.
            notifylistenersDone(eventType, object);
            return;
        }
        if (stateStart) {
            pauseGui();
        }
        notifylisteners(eventType, object);

        if (stateStop) {
            logger.info("User-action done. Refreshing UI");
            wakeupGui();
        }
    }

    private void notifylistenersDone(final int eventType, final Object object) {
        // Non-blocking events were never queued, so only blocking ones may remove the head.
        if (isEventBlocking(eventType)) {
            logger.debug("Continuing with next queued event.");
            advanceQueue();
        }
    }

    private void advanceQueue() {
        synchronized (queuedEvents) {
            // Removes the finished head, then fires the new head while still holding the lock; the
            // monitor is reentrant, so a dropped head that calls advanceQueue again does not
            // deadlock.
            queuedEvents.poll();
            fireQueuedEvent();
        }
    }

    private void notifylisteners(final int eventType, final Object object) {
        // Every thread goes into the set before any is submitted, so an early finisher cannot see
        // an empty set and advance the queue while others are still pending.
        final Set<NotifyingThread> threads = new CopyOnWriteArraySet<NotifyingThread>();
        for (final DFGUI listener : this.listeners) {
            final NotifyingThread thread = createNotifyingThread(threads, listener, eventType, object);
            threads.add(thread);
        }

        for (final Thread thread : threads) {
            exec.execute(thread);
        }
    }

    private NotifyingThread createNotifyingThread(final Set<NotifyingThread> threads, final DFGUI listener, final int eventType,
            final Object object) {
        final NotifyingThread thread = new NotifyingThread() {

            @Override
            public void doRun() {
                listener.eventFired(eventType, object);
            }
        };
        // The callback captures this event's own set, so listeners of one event count down
        // independently of any other event.
        thread.addListener(new NotifyingThreadCompleteListener() {

            @Override
            public void notifyOfThreadComplete(Thread thread) {
                threads.remove(thread);
                if (threads.size() == 0) {
                    // The last listener to finish advances the queue. If there are no listeners,
                    // or shouldNotFire drops a queued blocking event, doFireEvent advances it instead.
                    notifylistenersDone(eventType, object);
                }
            }
        });
        return thread;
    }

    /**
     * Control to clear for default gui interaction?
     */
    private void wakeupGui() {
        // Called once the outermost user-action stop has been delivered.
        GUIController.getInstance().setReady();
    }

    /**
     * Control to pause for userinterface?
     */
    private void pauseGui() {
        // Called before the outermost user-action start is delivered.
        GUIController.getInstance().setWorking();
    }

    private boolean isStateStart(final int eventType, final Object object) {
        if (eventType != DFGUI.DFGUI_USERACTION) {
            return false;
        }
        // The cast relies on USERACTION events carrying a UserAction payload.
        final UserAction ail = (UserAction) object;
        // State 1: started
        if (ail.state != UserAction.STATE_START) {
            return false;
        }
        return true;
    }

    private boolean isStateStop(final int eventType, final Object object) {
        if (eventType != DFGUI.DFGUI_USERACTION) {
            return false;
        }
        final UserAction ail = (UserAction) object;
        // State 2: stopped
        if (ail.state != UserAction.STATE_STOP) {
            return false;
        }

        return true;
    }

    private void updateStartStopCount(boolean stateStart, boolean stateStop) {
        if (stateStart) {
            stateStartStopCount++;
        }
        // A stop with no matching start leaves the count at zero.
        if (stateStop && stateStartStopCount > 0) {
            stateStartStopCount--;
        }
    }

    private boolean shouldNotFire(final int eventType, final Object object, final boolean stateStart, final boolean stateStop) {

        if (!this.eventsEnabled) {
            logger.debug(DebugController.NOTE, "events are disabled");
            return true;
        }

        // Event types index DFGUIEVENT_NAMES, so only 0 to length-1 are accepted.
        if (eventType >= DFGUI.DFGUIEVENT_NAMES.length || eventType < 0) {
            logger.error("wrong eventtype {}", Integer.valueOf(eventType));
            return true;
        }

        // Nothing to send
        if (object == null) {
            logger.error("Trying to fireguiEvent with null argument");
            return true;
        }

        // Nobody is listening
        if (listeners.isEmpty()) {
            return true;
        }

        // Start, start, stop, stop gives counts 1, 2, 1, 0: only the first start fires and pauses,
        // and only the last stop fires and wakes the GUI.
        if (stateStart && this.stateStartStopCount > 1) {
            return true;
        }

        if (stateStop && this.stateStartStopCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sensor listener maintainence
     * 
     * @param sensor
     *            the listener to add
     */
    public void addSensorListener(SensorListener sensor) {
        this.sensorEventHandler.addListener(sensor);
    }

    public void removeSensorListener(SensorListener sensor) {
        this.sensorEventHandler.removeListener(sensor);
    }

    public void fireSensorEvent(String roleid) {
        synchronized (queuedEvents) {
            // Sensor events are always queued, keeping their order relative to blocking GUI
            // events.
            queuedEvents.add(new QueueableSensorEvent(roleid));
            if (isQueueBlocked()) {
                return;
            }
        }
        doFireSensorEvent(roleid);
    }

    private void doFireSensorEvent(String roleid) {
        this.sensorEventHandler.fireEvent(roleid);
    }

    private class SensorEventhandler {

        private final CopyOnWriteArrayList<SensorListener> listeners = new CopyOnWriteArrayList<SensorListener>();

        public void fireEvent(final String roleid) {
            // Same build-then-submit pattern as notifylisteners, for the same reason.
            final Set<NotifyingThread> threads = new CopyOnWriteArraySet<NotifyingThread>();
            for (final SensorListener listener : this.listeners) {
                final NotifyingThread thread = new NotifyingThread() {

                    @Override
                    public void doRun() {
                        listener.sensorPicked(roleid);
                    }
                };
                thread.addListener(new NotifyingThreadCompleteListener() {

                    @Override
                    public void notifyOfThreadComplete(final Thread thread) {
                        threads.remove(thread);
                        // Same advancing rule as GUI events. With no sensor listeners no
                        // completion fires, so fireEvent advances the queue itself.
                        if (threads.size() == 0) {
                            logger.debug("Continuing with next queued event.");
                            advanceQueue();
                        }
                    }
                });
                threads.add(thread);
            }
            // With no sensor listeners no completion fires, so the queue is advanced here.
            if (threads.isEmpty()) {
                advanceQueue();
                return;
            }

            for (final Thread thread : threads) {
                exec.execute(thread);
            }
        }

        public void addListener(SensorListener sensor) {
            this.listeners.addIfAbsent(sensor);
        }

        public void removeListener(SensorListener sensor) {
            this.listeners.remove(sensor);
        }

        public void cleanUp() {
            this.listeners.clear();
        }
    }

    /**
     * The queue can contain either events in the form of generic {@link DFGUI} events or a {@link SensorListener} event.
     */
    private interface QueueableEvent {
    }

    /**
     * A blocking GUI event kept until fireQueuedEvent replays it through doFireEvent.
     */
    private class QueueableGUIEvent implements QueueableEvent {
        private int type;
        private Object object;

        public QueueableGUIEvent(int type, Object object) {
            this.type = type;
            this.object = object;
        }

        public int getType() {
            return type;
        }

        public Object getObject() {
            return object;
        }

        @Override
        public String toString() {
            return "QueueableGUIEvent: type=" + type + ", object: " + object;
        }
    }

    /**
     * A queued sensor pick, replayed through doFireSensorEvent.
     */
    private class QueueableSensorEvent implements QueueableEvent {
        private String sensorId;

        public QueueableSensorEvent(String sensorId) {
            this.sensorId = sensorId;
        }

        public String getSensorId() {
            return sensorId;
        }

        @Override
        public String toString() {
            return "QueueableSensorEvent: sensor=" + sensorId;
        }
    }
}
