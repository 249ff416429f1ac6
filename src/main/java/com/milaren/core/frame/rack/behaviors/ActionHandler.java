/*
 * Keeps action behaviors in two lists, split by whether their action works on the rack itself or
 * on its elements, and runs them when a rack event arrives. update sorts the element list and runs
 * it against every component of the event, then sorts the rack list and runs it against the
 * event's owner. Each run tests the condition, checks that the trigger is compatible, then
 * executes the action. A failure in either step is logged, and the remaining behaviors still run.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.RackEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ActionHandler {

  private static final Logger logger = LoggerFactory.getLogger(ActionHandler.class);

  private List<ActionRackBehavior> elementBehaviors = new ArrayList<>();

  private List<ActionRackBehavior> rackBehaviors = new ArrayList<>();

  /**
   * The list is chosen by the action's isRackAction flag, and remove checks the same flag, so that
   * flag must not change while the behavior is registered.
   */
  void add(ActionRackBehavior behavior) {
    if (behavior.getAction().isRackAction()) {
      rackBehaviors.add(behavior);
    } else {
      elementBehaviors.add(behavior);
    }
  }

  void remove(ActionRackBehavior behavior) {
    if (behavior.getAction().isRackAction()) {
      rackBehaviors.remove(behavior);
    } else {
      elementBehaviors.remove(behavior);
    }
  }

  void removeAll(Collection<ActionRackBehavior> behaviors) {
    for (ActionRackBehavior ab : behaviors) {
      remove(ab);
    }
  }

  /**
   * Both lists are sorted again on every event, so behaviors added since the last event take their
   * place by order. Every element action runs before any rack action.
   */
  void update(RackEvent event) {
    sortActionBehaviors(elementBehaviors);
    updateRackElementBehaviours(event.getTrigger(), event.getComponents());
    sortActionBehaviors(rackBehaviors);
    updateRackBehaviours(event.getTrigger(), event.getOwner());
  }

  private void updateRackElementBehaviours(BehaviorManager.BehaviorTrigger trigger,
      Collection<ComponentState> comps) {
    // Behavior is the outer loop, so one behavior runs on all components before the next behavior
    // starts.
    for (ActionRackBehavior behavior : elementBehaviors) {
      for (ComponentState component : comps) {
        executeBehavior(trigger, behavior, component);
      }
    }
  }

  private void updateRackBehaviours(BehaviorManager.BehaviorTrigger trigger, ComponentState owner  ) {
    for (ActionRackBehavior behavior : rackBehaviors) {
      executeBehavior(trigger, behavior, owner);
    }
  }

  private void executeBehavior(BehaviorManager.BehaviorTrigger trigger, ActionRackBehavior behavior,
      ComponentState component) {
    boolean condition;
    try {
      condition = behavior.getCondition().test(component);
    } catch (Exception e) {
      logger.error("Failed evaluating condition: " + behavior.getCondition() + ". Ignoring behavior.");
      e.printStackTrace();
      return;
    }

    // The condition is evaluated before the trigger check, so it runs even for events whose
    // trigger the behavior would ignore.
    if ( condition &&  behavior.getTrigger().isCompatible(trigger)) {
      System.out.println("Executing " + behavior.getAction() + " due to condition " + behavior
          .getCondition() + " on component '" + component + "'");
      try {
        behavior.getAction().execute(component);
      } catch (Exception e) {
        logger.error("Failed executing action: " + behavior.getAction());
        e.printStackTrace();
      }
    }
  }

  private void sortActionBehaviors(List<ActionRackBehavior> actionBehaviors) {
    actionBehaviors.sort(
        (ab1, ab2) -> {
          Integer order1 = ab1.getAction().getOrder();
          Integer order2 = ab2.getAction().getOrder();
          // A missing order on either side is logged, and the pair compares as equal.
          if (order1 == null || order2 == null) {
            logger.error("unassigned order for ActionBehaviour: {}", (order1 == null) ? ab1 : ab2);
            return 0;
          } else {
            return order1.compareTo(order2);
          }
        });
  }
}
