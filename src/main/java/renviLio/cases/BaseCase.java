/*
 * Rebuilds the contents of a rack component so that it matches a list of element descriptions,
 * reusing rack components of the same type where it can. construct runs fixed steps over one
 * shared map of reuse candidates keyed by each component's posx/posy. The steps are: take a
 * snapshot of the rack, swap in this case's behaviors, place every described element (reused or
 * newly created), delete leftovers in unavailable slots, reinsert the remaining leftovers, and
 * delete whatever is still unplaced. Each step removes what it handles from the map, so the steps
 * depend on this order. isHonoured later checks the result against slot availability, the
 * descriptions and the validator's role rules.
 */
package renviLio.cases;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Configuration;
import com.milaren.core.frame.FrameController;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.RackValidator;
import com.milaren.core.frame.rack.Rectangle;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.frame.rack.behaviors.RackBehavior;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCase implements Case {

    /**
     * The logger category is a fixed prefix plus the simple class name, not this class's package
     * name.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.rackcompleter." + BaseCase.class.getSimpleName());

    /**
     * Ids of the state variables read on components: posx/posy give the rack coordinates, and
     * width/height give the size, parsed as integers.
     */
    private static final String VAR_WIDTH = "width";
    private static final String VAR_HEIGHT = "height";
    private static final String VAR_POSX = "posx";
    private static final String VAR_POSY = "posy";

    private final String name;
    /**
     * The component whose frame controllers supply the RackController; every rack component is
     * also disconnected from it during construct.
     */
    private final ComponentState rack;
    /**
     * Null when the rack has no RackController among its frame controllers, and behaviorManager is
     * then null as well.
     */
    private final RackController rackController;
    private final BehaviorManager behaviorManager;
    /**
     * Each description becomes one mandatory placement; when this collection is null, construct
     * only logs a warning.
     */
    private final Collection<ElementDesc> insertElms;
    private final Collection<RackBehavior> behaviors;
    /**
     * Built over the same controller, and used for slot availability and role legality; the
     * dry-run insert checks instead go through rackController.getValidator().
     */
    private final RackValidator validator;
    private Configuration configuration;
    /**
     * False unless setDeleteIllegal is called; when true, a component with no legal placement is
     * deleted instead of being moved to an empty slot.
     */
    private boolean deleteIllegal;

    public BaseCase(String name, ComponentState rack, Collection<ElementDesc> insertElms,
                    Collection<RackBehavior> behaviors, Configuration configuration) {
        this.name = name;
        this.rack = rack;
        // The controller has to be found first, because the validator and the behavior manager are
        // both derived from it.
        rackController = getRackController(rack);
        validator = new RackValidator(rackController);
        behaviorManager = rackController != null ? rackController.getBehaviorManager() : null;
        this.insertElms = insertElms;
        this.behaviors = behaviors;
        this.configuration = configuration;
    }

    /**
     * Final, so subclasses cannot reorder the steps, and each step relies on the candidate map as
     * the step before it left it.
     */
    @Override
    public final void construct() {

        if (insertElms != null) {

            // Step 1: candidates for reuse.
            Map<Position, ComponentState> candidatesForReuse = populateCandidatesForReuse();

            // Step 2: behaviors management:
            // - remove/add BaseCase behaviors from current behavior pool
            behaviorManager.removeBehaviors(BaseCase.class.getSimpleName());
            // Every current rack component is detached from the rack but stays in the candidate
            // map; it only returns through a later insert or setRackElement, or it is deleted.
            disconnectAll();
            refreshBehaviors();

            // Step 3: mandatory components:
            // a) reuse similar from candidates by trying to use similar pos/size (default) or other pos/size (alternative)
            // b) or create new
            addMandatoryComponents(candidatesForReuse);

            // Step 4: delete components in unavailable slots:
            //  - for candidates for reuse that are in slots that we do not want them anymore.
            deleteComponentsInUnavailableSlots(candidatesForReuse);

            // Step 5: optional components:
            // - insert them to either empty spot or to a (reserved) occupied spot.
            addOptionalComponents(candidatesForReuse);

            // Step 6: unused components:
            // - delete components that do no fit in any legal position.
            deleteUnusedComponents(candidatesForReuse);
        }
        else {
            // Nothing is changed on the rack in this branch.
            logger.warn("No elements to insert for case '{}'", name);
        }
    }

    /*
     * Step 1
     */

    private Map<Position, ComponentState> populateCandidatesForReuse() {
        // Components with the same posx/posy share a key, so only the last one iterated stays in
        // the map.
        Map<Position, ComponentState> map = new HashMap<>();
        Collection<ComponentState> candidatesForReuse = rackController.getRackComponents();
        for (ComponentState cmp : candidatesForReuse) {
            Position pos = createComponentPosition(cmp);
            map.put(pos, cmp);
        }
        return map;
    }

    /*
     * Step 3: Mandatory
     */

    private void addMandatoryComponents(Map<Position, ComponentState> candidatesForReuse) {
        // Descriptions are handled in collection order, so earlier ones take matching candidates
        // and slots before later ones.
        for (ElementDesc elm : insertElms) {

            ComponentState component = getReusableComponent(elm, candidatesForReuse);
            // getKey finds the candidate's recorded position; it is null when no candidate was
            // found, and the next branch then replaces it.
            Position oldPos = getKey(candidatesForReuse, component);

            if (component == null) {
                component = createNewComponent(elm);
                // A new component has no previous place, so its init position is treated as the
                // position it already has, and insertMandatory tries that first.
                oldPos = elm.getInitPosition();
            }
            // Variable values from the description are applied whether the component was reused or
            // created.
            setVars(component, elm);
            insertMandatory(component, elm, oldPos);
            // The two-argument remove only drops the entry while the key still maps to this
            // component, so it removes a reused candidate from the pool and does nothing for a new
            // component.
            candidatesForReuse.remove(oldPos, component);
        }
    }

    private void insertMandatory(ComponentState component, ElementDesc elm, Position oldPos) {

        Position posAsIs = oldPos;
        Position posInit = elm.getInitPosition();

        Rectangle sizeAsIs = getSize(component);
        Rectangle sizeInit = elm.getInitSize();

        // The current position and size are kept only if the validator accepts them without moving
        // slots and all four ranges of the description contain them.
        if (!canInsert(component, posAsIs, sizeAsIs) || !isWithinRanges(elm, posAsIs, sizeAsIs)) {

            // Strategy
            // 1) Try dimensions from description, if fail
            // 2) Find combination, if fail
            // 3) Move to EMPTY slot, if fail
            // 4) Insert illegally/Delete

            ElementDesc.Combination combination;

            // The init position and size are tried next; only the validator checks them, not the
            // description's ranges.
            if (canInsert(component, posInit, sizeInit)) {
                combination = new ElementDesc.Combination(posInit, sizeInit);
            }
            else {
                // Otherwise the first listed combination that the validator accepts is taken, or
                // null when none is accepted.
                combination = findCompatibleCombination(elm.getCombinations(), component);
            }

            if (combination != null) {
                // The accepted combination is then nudged back toward the component's previous
                // position and size where that stays legal.
                ElementDesc.Combination alternative = improveCombination(component, combination, posAsIs, sizeAsIs, elm);
                insert(component, alternative.getPosition(), alternative.getSize());
            }
            else {
                // With no acceptable combination, the component keeps its size and is placed
                // without a validator check, or it is deleted.
                this.insertIllegallyOrDelete(component, posAsIs);
            }
        }
        else {
            insert(component, posAsIs, sizeAsIs);
        }
    }

    private void insertIllegallyOrDelete(ComponentState component, Position preferredPos) {
        if (deleteIllegal) {
            component.delete();
            logger.error("Found no legal combination for " + component + ". Deleting it.");
        }
        else {
            // The position could be occupied by a component not to be deleted,
            // so we had to find an empty slot.
            Position position;
            // The preferred position is used when the navigator reports it empty; otherwise an
            // empty position is searched for, starting from its x.
            if (rackController.getNavigator().isEmpty(preferredPos)) {
                position = preferredPos;
            }
            else {
                position = rackController.getNavigator().findEmptyPosition(component, preferredPos.x);
            }
            if (position == null) {
                logger.error("Could not insert " + component + " because no empty position was found. Deleting...");
                component.delete();
            }
            else {
                // Any empty position the navigator returns is taken at the component's current
                // size, without the validator's canInsert check.
                insert(component, position, getSize(component));
            }
        }
    }

    /**
     * Four attempts run in order, each built from the current best, and one is adopted only if it
     * is within the description's ranges and the validator accepts it. Example: initial (x2, y0,
     * 4x2), old position (5, 3), old size 3x1. The first attempt is (2, 3, 4x2); if it is
     * accepted, the second tries (2, 3, 4x1). Later attempts see the earlier adoptions, and the
     * initial combination is returned when none is adopted.
     */
    private ElementDesc.Combination improveCombination(ComponentState component, ElementDesc.Combination initial,
                    Position posOld, Rectangle sizeOld, ElementDesc elm) {

        ElementDesc.Combination best = initial;
        ElementDesc.Combination temp = null;

        // Try this:
        // - Select X coordinate from "best" combination (row)
        // - Select Y coordinate from "old" position
        // - Use best width/height
        temp = createCombination(best.x(), posOld.y, best.w(), best.h());
        if (isWithinRanges(elm, temp.getPosition(), temp.getSize()) && canInsert(component, temp)) {
            best = temp;
        }

        // Try this:
        // - Select X coordinate from "best" combination (row)
        // - Select Y coordinate from "best" combination (row)
        // - Use old height
        temp = createCombination(best.x(), best.y(), best.w(), sizeOld.height());
        if (isWithinRanges(elm, temp.getPosition(), temp.getSize()) && canInsert(component, temp)) {
            best = temp;
        }

        // Try this:
        // - Select X coordinate from "old" position
        // - Select Y coordinate from "best" combination (row)
        // - Use best width/height
        temp = createCombination(posOld.x, best.y(), best.w(), best.h());
        if (isWithinRanges(elm, temp.getPosition(), temp.getSize()) && canInsert(component, temp)) {
            best = temp;
        }

        // Try this:
        // - Select X coordinate from "best" combination (row)
        // - Select Y coordinate from "best" combination (row)
        // - Use old width
        temp = createCombination(best.x(), best.y(), sizeOld.width(), best.h());
        if (isWithinRanges(elm, temp.getPosition(), temp.getSize()) && canInsert(component, temp)) {
            best = temp;
        }

        return best;
    }

    private ElementDesc.Combination createCombination(int x, int y, int width, int height) {
        return new ElementDesc.Combination(new Position(x, y), new Rectangle(width, height));
    }

    /**
     * All four checks must hold: x and y in their position ranges, and width and height in their
     * size ranges.
     */
    private boolean isWithinRanges(ElementDesc elm, Position pos, Rectangle size) {
        boolean withinPosition = elm.getX().isContained(pos.x) && elm.getY().isContained(pos.y);
        boolean withinSize = elm.getWidth().isContained(size.width()) && elm.getHeight().isContained(size.height());
        return withinPosition && withinSize;
    }

    private ComponentState createNewComponent(ElementDesc elm) {
        // The created object is cast to ComponentState, and its state is finished before the size
        // is written.
        ComponentState c = (ComponentState) configuration.createComponent(elm.getComponent());
        c.finishState();
        // Setting the init size here makes getSize in insertMandatory return that size for a new
        // component.
        setSize(c, elm.getInitSize());
        return c;
    }

    /**
     * Dry run only: both overloads ask canInsertDontMoveSlot and do not change the rack.
     */
    private boolean canInsert(ComponentState component, ElementDesc.Combination comb) {
        return rackController.getValidator().canInsertDontMoveSlot(comb.getSize(), comb.getPosition(),
                        component.getTypeData());
    }

    private boolean canInsert(ComponentState component, Position position, Rectangle size) {
        return rackController.getValidator().canInsertDontMoveSlot(size, position, component.getTypeData());
    }

    private boolean insert(ComponentState component, Position pos, Rectangle size) {
        // The size is written into the width/height variables before placement; the returned flag
        // is whether setRackElement gave back a non-null element, and callers ignore it.
        setSize(component, size);
        return rackController.setRackElement(pos, component) != null;
    }

    private ElementDesc.Combination findCompatibleCombination(List<ElementDesc.Combination> combinations,
                    ComponentState component) {

        for (ElementDesc.Combination comb : combinations) {
            // Dry run
            boolean canInsert = canInsert(component, comb.getPosition(), comb.getSize());

            // Each tried combination and its result is printed to standard output, and the
            // accepted one is marked.
            System.out.print(comb + " ? " + canInsert);

            if (canInsert) {
                System.out.println(" <--- selected");
                return comb;
            }
            else {
                System.out.println();
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the key of the first entry whose value equals the given value, or
     * null when none does.
     */
    private static <K, V> K getKey(Map<K, V> candidatesForReuse, V value) {
        for (Map.Entry<K, V> e : candidatesForReuse.entrySet()) {
            if (e.getValue().equals(value)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Leftover candidates return to their recorded position at their current size if the validator
     * accepts it; otherwise the fallback places them anywhere empty or deletes them.
     */
    private void addOptionalComponents(Map<Position, ComponentState> candidatesForReuse) {

        Iterator<Map.Entry<Position, ComponentState>> iterator = candidatesForReuse.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Position, ComponentState> entry = iterator.next();
            Position position = entry.getKey();
            ComponentState component = entry.getValue();
            boolean canInsert = canInsert(component, position, getSize(component));
            if (canInsert) {
                rackController.setRackElement(position, component);
            }
            else {
                insertIllegallyOrDelete(component, position);
            }
            // Every entry is removed once handled, whether it was placed, moved or deleted.
            iterator.remove();
        }
    }

    private Position createComponentPosition(ComponentState cmp) {
        // Coordinates come from the posx/posy controls, converted with StateValueUtils.getInt.
        int coordinateX = StateValueUtils.getInt(cmp.getStateVector().getControl(VAR_POSX).getValue());
        int coordinateY = StateValueUtils.getInt(cmp.getStateVector().getControl(VAR_POSY).getValue());
        return new Position(coordinateX, coordinateY);
    }

    /*
     * Step 6
     */

    private void deleteUnusedComponents(Map<Position, ComponentState> candidatesForReuse) {
        // Deletes every component still left in the map.
        for (Map.Entry<Position, ComponentState> entry : candidatesForReuse.entrySet()) {
            entry.getValue().delete();
        }
    }

    /*
     * Step 4
     */

    private void deleteComponentsInUnavailableSlots(Map<Position, ComponentState> candidatesForReuse) {
        // Availability is checked at the position recorded in step 1, not at any new position.
        Iterator<Map.Entry<Position, ComponentState>> it = candidatesForReuse.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<Position, ComponentState> entry = it.next();
            Position pos = entry.getKey();
            if (!validator.isAvailable(pos)) {
                entry.getValue().delete();
                // Removing the entry keeps the deleted component out of steps 5 and 6.
                it.remove();
            }
        }
    }

    /**
     * Select from map a component of the same type, preferring one at the same x.
     *
     * @param elm element description to match
     * @param candidatesForReuse map to chose from
     * @return matching component, or null if none
     */
    private ComponentState getReusableComponent(ElementDesc elm, Map<Position, ComponentState> candidatesForReuse) {

        // First round: find match by typeid/position
        ComponentState component = null;
        // The first pass looks for a candidate of the same type whose recorded x equals the init
        // x; HashMap order decides between several matches. Example: with init x 3 and candidates
        // at (1, 0) and (3, 2), the one at (3, 2) is taken.
        for (Map.Entry<Position, ComponentState> entry : candidatesForReuse.entrySet()) {
            if (isSameComponentType(elm, entry.getValue())) {
                if (entry.getKey().x == elm.getInitPosition().x) {
                    component = entry.getValue();
                    break;
                }
            }
        }
        // Second round: find match by typeid only
        if (component == null) {
            // The second pass accepts any other candidate of the same type, so together the passes
            // return null only when no candidate has the type.
            for (Map.Entry<Position, ComponentState> entry : candidatesForReuse.entrySet()) {
                if (isSameComponentType(elm, entry.getValue())) {
                    if (entry.getKey().x != elm.getInitPosition().x) {
                        component = entry.getValue();
                        break;
                    }
                }
            }
        }
        return component;
    }

    @Override
    public boolean isHonoured() {
        // The compound assignment does not short-circuit, so all three checks always run, with
        // their debug logging, even after one fails.
        boolean honored = true;
        honored &= areSlotAvailabilityHonored();
        honored &= areMandatoryComponentsHonored();
        honored &= areRestrictionsHonored();
        return honored;
    }

    private boolean areSlotAvailabilityHonored() {
        // Positions here come from the navigator's view of each placed element, not from
        // posx/posy.
        for (ComponentState c : rackController.getRackComponents()) {
            RackElement e = rackController.getRackElement(c);
            Position p = rackController.getNavigator().getPosition(e);
            if (!validator.isAvailable(p)) {
                return false;
            }
        }
        return true;
    }

    private boolean areMandatoryComponentsHonored() {
        // Each description needs at least one rack component that matches its type, position
        // ranges and size ranges, and one component may satisfy several descriptions; an empty
        // collection passes.
        for (ElementDesc elm : insertElms) {
            boolean mandatoryApplied = false;
            for (ComponentState rackCmp : rackController.getRackComponents()) {
                if (isSameComponent(elm, rackCmp)) {
                    mandatoryApplied = true;
                    break;
                }
            }
            if (!mandatoryApplied) {
                return false;
            }
        }
        return true;
    }

    private boolean areRestrictionsHonored() {
        return validator.areAllRolesLegal();
    }

    private boolean isSameComponent(ElementDesc elm, ComponentState cmp) {
        return isSameComponentType(elm, cmp)
                        && isSamePosition(elm, cmp)
                        && isSameSize(elm, cmp);
    }

    private boolean isSameComponentType(ElementDesc elm, ComponentState cmp) {
        // The description's component id is compared with equals against the component's type id.
        boolean sameID = elm.getComponent().equals(cmp.getTypeID());
        logger.debug("sameID: {}, BaseCase ID: {}, Component ID: {}",
                        Boolean.toString(sameID), elm.getComponent(), cmp.getTypeID());
        return sameID;
    }

    private boolean isSamePosition(ElementDesc elm, ComponentState cmp) {
        // Position is read through the posx/posy controls and passes only if both the y and x
        // ranges contain it.
        int cmpPositionY = StateValueUtils.getInt(cmp.getStateVector().getControl(VAR_POSY).getValue());
        boolean sameY = elm.getY().isContained(cmpPositionY);
        logger.debug("sameY: {}, BaseCase ID: {}, Component ID: {}", Boolean.toString(sameY), elm.getY(), cmpPositionY);
        int cmpPositionX = StateValueUtils.getInt(cmp.getStateVector().getControl(VAR_POSX).getValue());
        boolean sameX = elm.getX().isContained(cmpPositionX);
        logger.debug("sameX: {}, BaseCase ID: {}, Component ID: {}", Boolean.toString(sameX), elm.getX(), cmpPositionX);
        return sameY && sameX;
    }

    private boolean isSameSize(ElementDesc elm, ComponentState cmp) {
        // Size is read through the width/height controls and passes only if both ranges contain
        // it.
        int cmpHeight = StateValueUtils.getInt(cmp.getStateVector().getControl(VAR_HEIGHT).getValue());
        boolean sameHeight = elm.getHeight().isContained(cmpHeight);
        logger.debug("sameHeight: {}, BaseCase ID: {}, Component ID: {}", Boolean.toString(sameHeight), elm.getHeight(), cmpHeight);
        int cmpWidth = StateValueUtils.getInt(cmp.getStateVector().getControl(VAR_WIDTH).getValue());
        boolean sameWidth = elm.getWidth().isContained(cmpWidth);
        logger.debug("sameWidth: {}, BaseCase ID: {}, Component ID: {}", Boolean.toString(sameWidth), elm.getWidth(), cmpWidth);
        return sameHeight && sameWidth;
    }

    /*
     * Step 2
     */

    private void disconnectAll() {
        Collection<ComponentState> components = rackController.getRackComponents();
        List<ComponentState> disconnected = new ArrayList<>();
        for (ComponentState c : components) {
            // disconnectFrom reports success; each failure is logged and left connected.
            if (c.disconnectFrom(rack)) {
                disconnected.add(c);
            }
            else {
                logger.error("Failed disconnecting: " + c);
            }
        }
        // A count mismatch means at least one component stayed connected, and that is logged once
        // more as a summary.
        if (components.size() != disconnected.size()) {
            logger.error("Failed disconnecting all components from rack during case transition.");
        }
    }

    @Override
    public void refreshBehaviors() {
        behaviorManager.removeBehaviors(BaseCase.class.getSimpleName());
        for (RackBehavior rb : behaviors) {
            behaviorManager.addBehavior(rb, BaseCase.class.getSimpleName());
        }
    }

    /* ======================= Static ======================= */

    private static Rectangle getSize(ComponentState cs) {
        // Width and height are parsed from the value ids with Integer.parseInt, so a non-numeric
        // id throws NumberFormatException. It returns null when either variable is missing.
        if (cs.getStateVector().existVar(BaseCase.VAR_WIDTH) && cs.getStateVector().existVar(BaseCase.VAR_HEIGHT)) {
            StateVar varW = cs.getStateVector().getVar(BaseCase.VAR_WIDTH);
            StateVar varH = cs.getStateVector().getVar(BaseCase.VAR_HEIGHT);
            String varWVal = varW.getValue().getID();
            String varHVal = varH.getValue().getID();
            int w = Integer.parseInt(varWVal);
            int h = Integer.parseInt(varHVal);
            return new Rectangle(w, h);
        }
        else {
            logger.error("width and/or height did not exist on '" + cs + "'");
            return null;
        }
    }

    private static void setSize(ComponentState cs, Rectangle size) {
        // The current value ids are compared as strings with the target numbers; for example,
        // width "4" against size width 4 matches, and nothing is written unless a dimension
        // differs.
        if (cs.getStateVector().existVar(BaseCase.VAR_WIDTH) && cs.getStateVector().existVar(BaseCase.VAR_HEIGHT)) {
            StateVar varW = cs.getStateVector().getVar(BaseCase.VAR_WIDTH);
            StateVar varH = cs.getStateVector().getVar(BaseCase.VAR_HEIGHT);
            String varWVal = varW.getValue().getID();
            String elmWVal = String.valueOf(size.width());
            String varHVal = varH.getValue().getID();
            String elmHVal = String.valueOf(size.height());
            if (varWVal.equals(elmWVal) && varHVal.equals(elmHVal)) {
                logger.info("Not setting size on '" + cs + "' because size is already " + size);
            }
            else {
                logger.info("Setting size on '" + cs + "' to " + size);
                varW.setValue(String.valueOf(elmWVal));
                varH.setValue(String.valueOf(elmHVal));
            }
        }
        else {
            logger.error("width and/or height did not exist on '" + cs + "'");
        }
    }

    private static void setVars(ComponentState cs, ElementDesc e) {
        // Each entry is an id/value pair; missing variables are only warned about, and values that
        // are already equal are not written again.
        for (String[] s : e.getVarValues()) {
            String varId = s[0];
            String val = s[1];
            if (cs.getStateVector().existVar(varId)) {
                StateVar var = cs.getStateVector().getVar(varId);
                if (var.getValue().getID().equals(val)) {
                    logger.info("Not setting " + varId + "=" + val + " (" + e.getComponent() + ") because value is already '" + val + "'");
                }
                else {
                    logger.info("Setting " + varId + "=" + val + " (" + e.getComponent() + ")");
                    var.setValue(val);
                }
            }
            else {
                logger.warn("Could not find var '" + varId + "' (" + e.getComponent() + ")");
            }
        }
    }

    private static final RackController getRackController(ComponentState cs) {
        // Returns the first RackController among the rack's frame controllers, or null when there
        // is none.
        for (FrameController fc : cs.getFrameControllers()) {
            if (fc instanceof RackController) {
                return (RackController)fc;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return BaseCase.class.getSimpleName() + "[name=" + name + ", elms=" + insertElms + "]";
    }

    /**
     * Takes effect on the next construct, through insertIllegallyOrDelete.
     */
    public void setDeleteIllegal(boolean deleteIllegal) {
        this.deleteIllegal = deleteIllegal;
    }
}
