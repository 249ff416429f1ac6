/*
 * Installs hard-coded sets of rack behaviors on rack components. The set for each rack is chosen
 * by the integer in its "constraintSet" state variable. doComplete() gathers every component with
 * a RACK frame controller and calls the per-rack doComplete. That method clears the behaviors this
 * completer registered before and then adds a new set. Each setup method builds conditions,
 * actions, constraints or restrictions and adds them to the rack's BehaviorManager with this
 * completer as owner. Values outside 1 to 12 only log a warning and add nothing.
 */
package renviLio;

import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateValue;
import com.milaren.core.complete.CompleterSkeleton;
import com.milaren.core.frame.FrameComplete;
import com.milaren.core.frame.FrameController;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.behaviors.ActionRackBehavior;
import com.milaren.core.frame.rack.behaviors.Anchor;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.frame.rack.behaviors.Border;
import com.milaren.core.frame.rack.behaviors.ConstraintRackBehavior;
import com.milaren.core.frame.rack.behaviors.RestrictionRackBehavior;
import com.milaren.core.frame.rack.behaviors.actions.CompleterAction;
import com.milaren.core.frame.rack.behaviors.actions.DuplicateAction;
import com.milaren.core.frame.rack.behaviors.actions.IAction;
import com.milaren.core.frame.rack.behaviors.actions.SetVariableAction;
import com.milaren.core.frame.rack.behaviors.conditions.AbstractRangeCondition;
import com.milaren.core.frame.rack.behaviors.conditions.CompoundCondition;
import com.milaren.core.frame.rack.behaviors.conditions.EmptyNeighborRangeCondition;
import com.milaren.core.frame.rack.behaviors.conditions.ICondition;
import com.milaren.core.frame.rack.behaviors.conditions.IRestrictionCondition;
import com.milaren.core.frame.rack.behaviors.conditions.NeighborCondition;
import com.milaren.core.frame.rack.behaviors.conditions.RackAnchorCondition;
import com.milaren.core.frame.rack.behaviors.conditions.RangeCondition;
import com.milaren.core.frame.rack.behaviors.conditions.RangeRestrictionCondition;
import com.milaren.core.frame.rack.behaviors.conditions.ToaCondition;
import com.milaren.core.frame.rack.behaviors.conditions.VariableCondition;
import com.milaren.core.frame.rack.behaviors.constraints.ConstantConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.CreateBehaviorConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.IConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.PositionYMirrorConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.PreventDeletionConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.RackAnchorConstraint;
import com.milaren.core.frame.rack.behaviors.restrictions.IRestriction;
import com.milaren.core.frame.rack.behaviors.restrictions.ToaRestriction;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackConstraintCompleter extends CompleterSkeleton implements FrameComplete {

  private final static Logger logger = LoggerFactory
      .getLogger("com.milaren.rackcompleter." + RackConstraintCompleter.class.getSimpleName());

  /**
   * Element names passed to ToaCondition and ToaRestriction in the setups below.
   */
  private static final String ELEMENT_1X1 = "element1x1";
  private static final String ELEMENT_1X2 = "element1x2";
  private static final String ELEMENT_2X1 = "element2x1";
  private static final String ELEMENT_2X2 = "element2x2";
  /**
   * Variable name targeted by every SetVariableAction and ConstantConstraint below.
   */
  private static final String ELM_COLOR = "elmColor";

  /**
   * Per-rack results are ignored, and this method always returns true.
   */
  @Override
  public boolean doComplete() {
    for (ComponentState rack : getRacks()) {
      doComplete(rack);
    }

    return true;
  }

  @Override
  public boolean doComplete(BaseComponent frame) {
    ComponentState comp = (ComponentState) frame;
    FrameController frameController = comp.getFrameController(FrameControllerData.FrameControllerType.RACK);
    if (frameController == null) {
      logger.error("Called on '{}' which does not have a rack", frame);
      return false;
    }

    RackController rackController = (RackController) frameController;
    BehaviorManager behaviorManager = rackController.getBehaviorManager();

    // removeBehaviors gets this completer, the same owner passed to every addBehavior below. The
    // set added on an earlier run is therefore cleared before the new set goes in, so repeated
    // runs do not stack copies.
    behaviorManager.removeBehaviors(this);

    setupBehaviors(behaviorManager, (ComponentState) frame);
    return true;
  }

  // Picks the behavior set named by the rack's "constraintSet" variable
  private void setupBehaviors(BehaviorManager behaviorManager, ComponentState frame) {
    // The variable is read as an int. For example, 9 installs setupBehaviorTestCase9, while 0 or
    // 13 falls to the default branch and only logs.
    StateValue constraintSet = frame.getStateVector().getVar("constraintSet").getValue();
    switch (StateValueUtils.getInt(constraintSet)) {
      case 1:
        testCompoundCondition1(behaviorManager);
        break;
      case 2:
        setupBehaviorTestCase2(behaviorManager);
        break;
      case 3:
        setupBehaviorTestCase3(behaviorManager);
        break;
      case 4:
        setupBehaviorTestCase4(behaviorManager);
        break;
      case 5:
        setupBehaviorTestCase5(behaviorManager);
        break;
      case 6:
        setupBehaviorTestCase6(behaviorManager);
        break;
      case 7:
        setupBehaviorTestCase7(behaviorManager);
        break;
      case 8:
        setupBehaviorTestCase8(behaviorManager, frame);
        break;
      case 9:
        setupBehaviorTestCase9(behaviorManager);
        break;
      case 10:
        setupBehaviorTestCase10(behaviorManager);
        break;
      case 11:
        setupBehaviorTestCase11(behaviorManager);
        break;
      case 12:
        setupBehaviorTestCase12(behaviorManager);
        break;
      default:
        logger.warn("No such behavior set exist: " + StateValueUtils.getInt(constraintSet));
        break;
    }
  }

  /**
   * Set 1 combines "posy less than 5" with an element1x1 test in a CompoundCondition. The
   * ConstantConstraint then sets elmColor to brown for matches.
   */
  private void testCompoundCondition1(BehaviorManager behaviorManager) {

    ICondition positionCondition = new VariableCondition("posy", VariableCondition.Operator.LESS_THAN, 5);
    ICondition toaCondition = new ToaCondition(ELEMENT_1X1);

    ICondition compoundCondition = new CompoundCondition(positionCondition, toaCondition);
    IConstraint setBrown = new ConstantConstraint(ELM_COLOR, "brown");
    ConstraintRackBehavior colorBrownConstraint = new ConstraintRackBehavior(compoundCondition, setBrown);

    behaviorManager.addBehavior(colorBrownConstraint, this);
  }

  /**
   * Set 2 adds three GENERAL-trigger actions: one runs the completer with id "testCompleter", and
   * two set elmColor. Yellow gets order 1 and blue gets order 2, the reverse of the order they are
   * added in.
   */
  private void setupBehaviorTestCase2(BehaviorManager behaviorManager) {
    String completerId = "testCompleter";
    IAction completerAction = new CompleterAction(completerId);
    ActionRackBehavior completerBehavior = new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL,
        completerAction);

    // ordered setvar
    IAction setBlue = new SetVariableAction(ELM_COLOR, "blue");
    setBlue.setOrder(2);
    ActionRackBehavior blue = new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL, setBlue);

    IAction setYellow = new SetVariableAction(ELM_COLOR, "yellow");
    setYellow.setOrder(1);
    ActionRackBehavior yellow = new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL, setYellow);

    behaviorManager.addBehavior(completerBehavior, this);
    behaviorManager.addBehavior(blue, this);
    behaviorManager.addBehavior(yellow, this);
  }

  /**
   * Set 3 restricts the range from Position(2,3) to Position(2,5) to element1x1 and element1x2,
   * passed as a list.
   */
  private void setupBehaviorTestCase3(BehaviorManager behaviorManager) {
    IRestrictionCondition range = new RangeRestrictionCondition(new Position(2, 3), new Position(2, 5));
    IRestriction toaRestriction = new ToaRestriction(Arrays.asList(ELEMENT_1X1, ELEMENT_1X2));

    RestrictionRackBehavior restrictionRackBehavior = new RestrictionRackBehavior(range, toaRestriction);
    behaviorManager.addBehavior(restrictionRackBehavior, this);
  }

  //TESTING: neighbor, compoundCondition
  private void setupBehaviorTestCase4(BehaviorManager behaviorManager) {
    ICondition toaCondition = new ToaCondition(ELEMENT_1X2);
    ICondition neighbor = new NeighborCondition(new ToaCondition(ELEMENT_1X1));
    ICondition compoundCondition = new CompoundCondition(toaCondition, neighbor);
    IAction setBlue = new SetVariableAction(ELM_COLOR, "blue");
    ActionRackBehavior actionRackBehavior =
        new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL, compoundCondition, setBlue);
    behaviorManager.addBehavior(actionRackBehavior, this);
  }

  /**
   * Set 5 is the only set here using the ELEMENT_INSERTED trigger instead of GENERAL. It sets
   * elmColor to yellow for element2x2.
   */
  private void setupBehaviorTestCase5(BehaviorManager behaviorManager) {
    ICondition toaCondition = new ToaCondition(ELEMENT_2X2);
    IAction setVar = new SetVariableAction(ELM_COLOR, "yellow");
    ActionRackBehavior actionColor =
        new ActionRackBehavior(BehaviorManager.BehaviorTrigger.ELEMENT_INSERTED, toaCondition, setVar);
    behaviorManager.addBehavior(actionColor, this);
  }

  /**
   * Set 6 sets elmColor to yellow when the rack anchor condition for BOTTOM holds.
   */
  private void setupBehaviorTestCase6(BehaviorManager behaviorManager) {
    ICondition anchorCondition = new RackAnchorCondition(Anchor.BOTTOM);
    IAction setVar = new SetVariableAction(ELM_COLOR, "yellow");
    ActionRackBehavior actionColor =
        new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL, anchorCondition, setVar);
    behaviorManager.addBehavior(actionColor, this);
  }

  /**
   * Set 7 uses the same BOTTOM anchor condition as set 6, but its action duplicates toward the
   * RIGHT border instead of setting a colour.
   */
  private void setupBehaviorTestCase7(BehaviorManager behaviorManager) {
    ICondition anchorCondition = new RackAnchorCondition(Anchor.BOTTOM);
    IAction setVar = new DuplicateAction(Border.RIGHT);
    ActionRackBehavior actionColor =
        new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL, anchorCondition, setVar);
    behaviorManager.addBehavior(actionColor, this);
  }

  /**
   * Set 8 passes the rack's mirrorPosY StateVar object itself, not its current value, to a
   * Y-mirror position constraint on element2x1.
   */
  private void setupBehaviorTestCase8(BehaviorManager behaviorManager, ComponentState frame) {
    ICondition toaCondition = new ToaCondition(ELEMENT_2X1);
    StateVar myVar = frame.getStateVector().getVar("mirrorPosY");
    IConstraint mirrorPositionConstraint = new PositionYMirrorConstraint(myVar);
    ConstraintRackBehavior mirrorPosition = new ConstraintRackBehavior(toaCondition, mirrorPositionConstraint);
    behaviorManager.addBehavior(mirrorPosition, this);
  }

  /**
   * Set 9 lays out three restriction ranges along the second coordinate. The two outer ranges
   * share one restriction, and the middle range has its own. It also adds a duplicate action and a
   * constraint for element1x2.
   */
  private void setupBehaviorTestCase9(BehaviorManager behaviorManager) {
    behaviorManager.removeBehaviors(this);
    Position center1 = Position.of(1, 4);
    Position center2 = Position.of(1, 6);

    // The first range runs from Position.of(1,1) to (3,3) and allows element1x1, element2x1 and
    // element2x2.
    IRestrictionCondition range = new RangeRestrictionCondition(Position.of(1, 1), Position.of(3, 3));
    IRestriction toar = new ToaRestriction(ELEMENT_1X1, ELEMENT_2X1, ELEMENT_2X2);
    RestrictionRackBehavior rb = new RestrictionRackBehavior(range, toar);
    behaviorManager.addBehavior(rb, this);

    // The middle range runs from (1,4) to (1,6) and allows only element1x2.
    IRestrictionCondition range2 = new RangeRestrictionCondition(center1, center2);
    IRestriction toar2 = new ToaRestriction(ELEMENT_1X2);
    RestrictionRackBehavior rb2 = new RestrictionRackBehavior(range2, toar2);
    behaviorManager.addBehavior(rb2, this);

    // The third range runs from (1,7) to (3,8) and reuses the same restriction object as the first
    // range.
    IRestrictionCondition range4 = new RangeRestrictionCondition(Position.of(1, 7), Position.of(3, 8));
    RestrictionRackBehavior rb3 = new RestrictionRackBehavior(range4, toar);
    behaviorManager.addBehavior(rb3, this);

    // Duplicates to the right only when the element is fully contained in the middle range and the
    // right-neighbor range is empty. Both tests are combined in one CompoundCondition.
    ICondition available = new EmptyNeighborRangeCondition(Border.RIGHT);
    ICondition range3 = new RangeCondition(AbstractRangeCondition.RangeContainment.FULLY_CONTAINED, center1, center2);
    ICondition compound = new CompoundCondition(range3, available);
    IAction constraint = new DuplicateAction(Border.RIGHT);
    ActionRackBehavior behavior = new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL, compound, constraint);
    behaviorManager.addBehavior(behavior, this);

    // Any element1x2 also gets a CreateBehaviorConstraint.
    ICondition condition2 = new ToaCondition(ELEMENT_1X2);
    IConstraint constraint2 = new CreateBehaviorConstraint();
    ConstraintRackBehavior behavior2 = new ConstraintRackBehavior(condition2, constraint2);
    behaviorManager.addBehavior(behavior2, this);
  }

  /**
   * Set 10 adds a TOP rack-anchor constraint for element2x1 and a BOTTOM one for element2x2.
   */
  private void setupBehaviorTestCase10(BehaviorManager behaviorManager) {
    behaviorManager.removeBehaviors(this);

    ICondition condition = new ToaCondition(ELEMENT_2X1);
    IConstraint constraint = new RackAnchorConstraint(Anchor.TOP);
    ConstraintRackBehavior behavior = new ConstraintRackBehavior(condition, constraint);
    behaviorManager.addBehavior(behavior, this);

    ICondition condition2 = new ToaCondition(ELEMENT_2X2);
    IConstraint constraint2 = new RackAnchorConstraint(Anchor.BOTTOM);
    ConstraintRackBehavior behavior2 = new ConstraintRackBehavior(condition2, constraint2);
    behaviorManager.addBehavior(behavior2, this);
  }

  /**
   * Set 11 puts a deletion-preventing constraint on element2x1.
   */
  private void setupBehaviorTestCase11(BehaviorManager behaviorManager) {
    ICondition condition = new ToaCondition(ELEMENT_2X1);
    IConstraint constraint = new PreventDeletionConstraint();
    ConstraintRackBehavior behavior = new ConstraintRackBehavior(condition, constraint);
    behaviorManager.addBehavior(behavior, this);
  }

  /**
   * Set 12 adds two rules on element1x1 that depend on testVar1: equal to 2 anchors the element to
   * the bottom, and different from 1 sets elmColor to yellow. For example, testVar1 = 2 matches
   * both rules, 3 matches only the colour rule, and 1 matches neither.
   */
  private void setupBehaviorTestCase12(BehaviorManager behaviorManager) {
    String variable1 ="testVar1";
    ICondition variableCondition1 = new VariableCondition(variable1, VariableCondition.Operator.EQUAL_TO, 2);
    ICondition toaCondition1 = new ToaCondition(ELEMENT_1X1);
    ICondition compoundCondition1 = new CompoundCondition(variableCondition1, toaCondition1);
    IConstraint anchorConstraint1 = new RackAnchorConstraint(Anchor.BOTTOM);
    ConstraintRackBehavior constraint1 = new ConstraintRackBehavior(compoundCondition1, anchorConstraint1);
    behaviorManager.addBehavior(constraint1, this);

    ICondition variableCondition1a = new VariableCondition(variable1, VariableCondition.Operator.DIFFERENT_FROM, 1);
    ICondition toaCondition1a = new ToaCondition(ELEMENT_1X1);
    ICondition compoundCondition1a = new CompoundCondition(variableCondition1a, toaCondition1a);
    IAction setVar = new SetVariableAction(ELM_COLOR, "yellow");
    ActionRackBehavior actionColor =
        new ActionRackBehavior(BehaviorManager.BehaviorTrigger.GENERAL, compoundCondition1a, setVar);
    behaviorManager.addBehavior(actionColor, this);

  }

  @Override
  public boolean doCompleteSupported() {
    return true;
  }

  /**
   * Uses the same rack test as doComplete: a ComponentState with a RACK frame controller, held
   * once each in a HashSet.
   */
  private Set<ComponentState> getRacks() {
    Set<ComponentState> comps = new HashSet<>();
    for (BaseComponent bc : getConfiguration().getAllGenericComponents()) {
      if (bc instanceof ComponentState) {
        ComponentState cs = (ComponentState) bc;
        if (getRackController(cs) != null) {
          comps.add(cs);
        }
      }
    }

    return comps;
  }

  private RackController getRackController(ComponentState rack) {
    return (RackController) rack.getFrameController(FrameControllerData.FrameControllerType.RACK);
  }
}
