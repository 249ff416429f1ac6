/*
 * Registers rack behaviors of three kinds (restrictions, actions and constraints) under a source
 * object, so all behaviors from one source can be dropped together, and hands each behavior to its
 * handler. As a RackControllerListener it receives rack events through update and passes them
 * through a deferred queue, which feeds the constraint handler and then the action handler. The
 * queue stops processing from re-entering itself: an event raised while another is being handled,
 * or while blocked, waits in arrival order. Action and constraint conditions get setUp when added
 * and cleanUp when removed. Restrictions go only to the restriction handler, whose change
 * listeners are also registered through this class.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.RackControllerListener;
import com.milaren.core.frame.rack.RackEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BehaviorManager implements RackControllerListener {

  private static final Logger logger = LoggerFactory.getLogger(BehaviorManager.class);

  private final RackController rackController;
  private final RestrictionHandler restrictionHandler;
  private final ConstraintHandler constraintHandler;
  private final ActionHandler actionHandler;

  // Sets of behavior organized by their source.
  private Map<Object, Set<RestrictionRackBehavior>> restrictions = new HashMap<>();
  private Map<Object, Set<ActionRackBehavior>> actions = new HashMap<>();
  private Map<Object, Set<ConstraintRackBehavior>> constraints= new HashMap<>();

  /**
   * Each event taken from the queue goes to updateHandlers.
   */
  private DeferredProcessingQueue<RackEvent> triggerQueue = new DeferredProcessingQueue<RackEvent>() {
    @Override
    void doWork(RackEvent e) {
      updateHandlers(e);
    }
  };

  public BehaviorManager(RackController rackController) {
    this.rackController = rackController;
    restrictionHandler = new RestrictionHandler();
    constraintHandler = new ConstraintHandler(rackController);
    actionHandler = new ActionHandler();
  }


  // ADDING BEHAVIORS -----------------------------------------------------------------------------

  /**
   * Adds a behavior to the rack. Behaviors with the same source can be deleted all together.
   * @param behavior Behavior
   * @param source Behavior source
   */
  public void addBehavior(RackBehavior behavior, Object source) {
    // Overload resolution is static, so a call with a plain RackBehavior reference lands here.
    // This method casts by runtime type to reach the typed overload. Any other subtype is logged
    // and dropped.
    if (behavior instanceof RestrictionRackBehavior) {
      RestrictionRackBehavior restriction = (RestrictionRackBehavior) behavior;
      addBehavior(restriction, source);
    } else if (behavior instanceof ActionRackBehavior) {
      ActionRackBehavior action = (ActionRackBehavior) behavior;
      addBehavior(action, source);
    } else if (behavior instanceof ConstraintRackBehavior) {
      ConstraintRackBehavior constraint = (ConstraintRackBehavior) behavior;
      addBehavior(constraint, source);
    } else {
      logger.error("Unknow rack behavior behavoir {}.", behavior);
    }
  }

  /**
   * Adds a restriction to the rack. Restriction with the same source can be deleted all together.
   * @param restriction Restriction
   * @param source Restriction source
   */
  public void addBehavior(RestrictionRackBehavior restriction, Object source) {
    // A null source is rejected before the controller is set or anything is registered, so no
    // half-added behavior is left behind.
    if (source == null) {
      logger.error("Ignored adding behavoir {} because source was null.", restriction);
      return;
    }

    restriction.setRackController(rackController);

    addToMap(restrictions, restriction, source);
    restrictionHandler.add(restriction);
  }

  /**
   * Adds an action to the rack. Actions with the same source can be deleted all together.
   * @param action Action
   * @param source Action source
   */
  public void addBehavior(ActionRackBehavior action, Object source) {
    if (source == null) {
      logger.error("Ignored adding behavoir {} because source was null.", action);
      return;
    }
    action.setRackController(rackController);
    // setUp is paired with the cleanUp call in removeBehaviors.
    action.getCondition().setUp();

    addToMap(actions, action, source);
    actionHandler.add(action);
  }

  /**
   * Adds a constraint to the rack. Constraints with the same source can be deleted all together.
   * @param constraint Constraint
   * @param source Constraint source
   */
  public void addBehavior(ConstraintRackBehavior constraint, Object source) {
    if (source == null) {
      logger.error("Ignored adding behavoir {} because source was null.", constraint);
      return;
    }

    constraint.setRackController(rackController);
    constraint.getCondition().setUp();

    addToMap(constraints, constraint, source);
    // The new constraint is evaluated at once against the current rack components rather than
    // waiting for the next event.
    constraintHandler.addAndUpdate(constraint, rackController.getRackComponents());
  }

  // REMOVING BEHAVIORS ---------------------------------------------------------------------------

  /**
   * Removes all behaviors with the given source.
   * @param source source of the behavior to be deleted
   */
  public void removeBehaviors(Object source) {
    // When the source is unknown, removeFromMap returns an empty set, so the loops and handler
    // calls do nothing. Restrictions have no condition cleanup step.
    Set<ConstraintRackBehavior> c = removeFromMap(source, constraints);
    c.forEach(behavior -> behavior.getCondition().cleanUp());
    constraintHandler.removeAll(c);

    Set<ActionRackBehavior> a = removeFromMap(source, actions);
    a.forEach(behavior -> behavior.getCondition().cleanUp());
    actionHandler.removeAll(a);

    Set<RestrictionRackBehavior> r = removeFromMap(source, restrictions);
    restrictionHandler.removeAll(r);
  }


  // UPDATING MAPS --------------------------------------------------------------------------------

  private <T> void addToMap(Map<Object, Set<T>> map, T behavior,
      Object source) {
    // Each source gets its own HashSet, so adding an equal behavior twice under one source leaves
    // a single entry in the map.
    Set<T> behaviourSet = map.get(source);
    if (behaviourSet == null) {
      behaviourSet = new HashSet<>();
      map.put(source, behaviourSet);
    }
    behaviourSet.add(behavior);
    rackController.addDebugInfoLog("ADD behaviors, source: " + source);
    // This logs the whole manager state, built by toString, after each add.
    rackController.addDebugInfoLog(toString());
  }

  /**
   * The set removed from the map is handed to the caller. The empty set returned for an unknown
   * source is immutable.
   */
  private <T> Set<T> removeFromMap(Object source, Map<Object, Set<T>> map) {
    if (map.containsKey(source)) {
      rackController.addDebugInfoLog("REMOVE behaviors, source: " + source);
      return map.remove(source);
    }
    return Collections.emptySet();
  }


  // UPDATING -------------------------------------------------------------------------------------

  /**
   * Blocks the processing of new triggers. Once blocked, any call to update will result in the event
   * being enqueued for later processing. After unblocking, the queued events are processed in FIFO
   * order on the next call to update.
   */
  public void blockBehaviors(boolean block){
    // If block is set while events are being processed, the loop stops after the current event and
    // leaves the rest queued.
    triggerQueue.setBlocked(block);
  }

  @Override
  public void update(RackEvent e) {
    // Every event is queued first. It is processed at once only when the queue is neither blocked
    // nor already processing.
    triggerQueue.add(e);
  }

  /**
   * For each event, constraints are updated before actions run.
   */
  private void updateHandlers(RackEvent e) {
    rackController.addDebugInfoLog("UPDATING behaviors, trigger " + e);
    constraintHandler.update(e);
    actionHandler.update(e);
  }

  // ADD/REMOVE LISTENERS -------------------------------------------------------------------------

  public void addRestrictionSetChangeListener(IRestrictionSetChangeListener listener) {
    this.restrictionHandler.addRestrictionSetChangeListener(listener);
  }

  public void removeRestrictionSetChangeListener(IRestrictionSetChangeListener listener) {
    this.restrictionHandler.removeRestrictionSetChangeListener(listener);
  }


  // HELPER CLASSES -------------------------------------------------------------------------------

  private abstract class DeferredProcessingQueue<T> {

    private Queue<T> queue = new LinkedList<>();
    private boolean isUpdating = false;
    private boolean isBlocked = false;

    /**
     * If a handler raises a new event from inside doWork, isUpdating is still true. The event is
     * only queued, and the running while loop picks it up after the current one, so events are
     * never handled in a nested way.
     */
    public void add(T thing) {
      queue.add(thing);
      if (canStartProcessing()) {
        process();
      } else {
        logger.trace("Deferring " + thing);
      }
    }

    private void process() {
      isUpdating = true;
      while (!queue.isEmpty()) {
        T thing = queue.poll();
        logger.trace("Processing " + thing);
        doWork(thing);
        // Blocking is checked after doWork, so the event just taken is always fully handled before
        // the loop stops.
        if (isBlocked) {
            break;
        }
      }
      isUpdating = false;
    }

    private boolean canStartProcessing() {
      return !isBlocked && !isUpdating;
    }

    private void setBlocked(boolean block) {
      this.isBlocked = block;
    }

    abstract void doWork(T thing);
  }

  /**
   * GENERAL lists all five element and availability triggers as compatible. Every other constant
   * is compatible only with itself.
   */
  public enum BehaviorTrigger {
    ELEMENT_INSERTED,
    ELEMENT_REMOVED,
    ELEMENT_RESIZED,
    ELEMENT_MOVED,
    AVAILABILITY_CHANGED,
    GENERAL(ELEMENT_INSERTED, ELEMENT_REMOVED, ELEMENT_RESIZED, ELEMENT_MOVED,
        AVAILABILITY_CHANGED);

    private final Collection<BehaviorTrigger> compatible;

    BehaviorTrigger(BehaviorTrigger... triggers) {
      this.compatible = Arrays.asList(triggers);
    }

    /**
     * Here this is the behavior's trigger and the argument is the event's. A GENERAL behavior
     * fires on an ELEMENT_MOVED event. An ELEMENT_MOVED behavior does not fire on a GENERAL event,
     * because its compatible list is empty.
     */
    boolean isCompatible(BehaviorTrigger trigger) {
      return trigger == this || compatible.contains(trigger);
    }
  }

  public interface IRestrictionSetChangeListener {

    public void restrictionSetChanged(Set<RestrictionRackBehavior> restrictions);
  }

  /**
   * Used for the debug log in addToMap. It prints the three source maps one after another.
   */
  @Override
  public String toString() {
    StringBuilder sb=new StringBuilder();
    sb.append(System.lineSeparator());
    sb.append("BehaviorManager [");
    sb.append(System.lineSeparator());
    sb.append(System.lineSeparator());
    sb.append("RESTRICTIONS: "+restrictions);
    sb.append(System.lineSeparator());
    sb.append(System.lineSeparator());
    sb.append("ACTIONS: "+actions);
    sb.append(System.lineSeparator());
    sb.append(System.lineSeparator());
    sb.append("CONSTRAINTS: "+constraints);
    sb.append(System.lineSeparator());
    sb.append("]");
    sb.append(System.lineSeparator());
    return sb.toString();
  }
}
