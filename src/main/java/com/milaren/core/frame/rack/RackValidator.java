/*
 * Answers fit and legality questions about the rack by testing ranges of slots from RackNavigator.
 * canMove and canMutate test an element's own role through getValidRange and the role-based
 * isValidRange. canInsert tests a component type. canInsertDontMoveSlot instead takes the range
 * anchored at the given slot and requires each slot to be empty and compliant with restrictions.
 * The role-based range check combines visual width, an optional position-domain check, slot
 * availability, occupancy by others and type restrictions. Only the controller and its SizeHelper
 * are held, both taken at construction.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.rack.Rack.Slot;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackValidator {

  private static final Logger logger = LoggerFactory.getLogger(RackValidator.class);

  private RackController rackController;
  private SizeHelper sizeHelper;

  public RackValidator(RackController rackController) {
    this.rackController = rackController;
    this.sizeHelper = rackController.getSizeHelper();
  }

  public static boolean isValidSize(Rectangle size) {
    // A null size, or one with height or width below 1, is logged and rejected. Example: width 0
    // fails.
    boolean isValid = size != null && size.height() >= 1 && size.width() >= 1;
    if (!isValid) {
      logger.error("invalid size: {}.", size);
    }
    return isValid;
  }

  public static boolean isEmptySlot(Slot slot) {
    // An empty slot must exist, be available and hold no element.
    return slot != null && slot.isAvailable() && !slot.isOccupied();
  }

  private boolean hasRoomFor(Rectangle newSize, Slot startSlot, Role self, boolean checkPosition) {
    // An empty valid range means there is no room.
    Range2D<Slot> validRange = getNavigator().getValidRange(newSize, startSlot, self, checkPosition);
    return !validRange.isEmpty();
  }

  boolean canInsert(Rectangle newSize, Slot startSlot, ComponentType componentType) {
    Range2D<Slot> validRange = getNavigator().getValidRange(newSize, startSlot, componentType);
    return !validRange.isEmpty();
  }

  public boolean canInsertDontMoveSlot(Rectangle size, Position pos, ComponentType compType) {
    Slot slot = rackController.getNavigator().getSlot(pos);
    return canInsertDontMoveSlot(size, slot, compType);
  }

  public boolean canInsertDontMoveSlot(Rectangle size, Position pos, String compType) {
    Slot slot = rackController.getNavigator().getSlot(pos);
    // The type ID is resolved against the slot role's domain. If no match is found it stays null,
    // and isCompliantRestrictions then rejects every slot.
    ComponentType type = getComponentType(slot.getRole(), compType);
    return canInsertDontMoveSlot(size, slot, type);
  }

  private boolean canInsertDontMoveSlot(Rectangle size, Slot slot, ComponentType compType) {
    // Unlike canInsert, this uses the range requested at this exact slot.
    Range2D<Slot> range = getNavigator().requestRange(size, slot);
    return isValidRange(range, compType);
  }

  boolean canMutate(Role role, Rectangle newSize) {
    Slot s = getNavigator().getSlot(role);
    return hasRoomFor(newSize, s, role, true);
  }

  boolean canMove(Role role, Slot slot) {
    Rack rack = rackController.getRack();
    Role otherRole = slot.getRole();
    // Moving an empty role onto an empty slot is always allowed.
    if (role.isNone() && otherRole.isNone()) {
      return true;
    }

    // An empty role can never take a slot that holds another role.
    if (role != otherRole && role.isNone()) {
      if (!role.isNone() || otherRole.isNone()) {
        logger.error(DebugController.DEV, "Unhandled position variable case");
      }
      return false;
    }

    RackElement elm = rack.getElement(role);
    // The element's current size is tested at the target slot, with checkPosition false, so the
    // position-domain check is skipped.
    return hasRoomFor(elm.getSize(), slot, role, false);
  }

  boolean isValidRange(Range2D<Slot> range, ComponentType componentType) {
    if (range == null) {
      return false;
    }

    // A non-null range with no slots passes, because the loop never runs.
    for (Slot s : range) {
      if (isEmptySlot(s) && isCompliantRestrictions(componentType, s)) {
        continue;
      } else {
        return false;
      }
    }

    return true;
  }

  boolean isValidRange(Range2D<Slot> range, Role self, boolean checkPosition) {
    Rack rack = rackController.getRack();

    // A null or empty range fails, as does a role without a component value.
    if (range == null || range.isEmpty()) {
      return false;
    } else if (self.getComponentValue() == null) {
      logger.error(DebugController.DEV, "No component value.");
      return false;
    }

    ComponentType componentType = ((ComponentState) self.getComponentValue()).getTypeData();
    if (!isVisualWidthValid(range, self.getComponentValue())) {
      return false;
    }

    // Do not allow drop a rack element at a illegal position.
    Position newPosition = getNavigator().getPosition(range.get(0, 0));
    boolean isElementLegal = rack.getElement(self).isLegal();
    ComponentState cmp = (ComponentState) self.getComponentValue();
    // The position-domain check runs only when asked for and only for an element currently legal;
    // an illegal element may still be placed.
    if (checkPosition && isElementLegal && !this.isLegalPosition(newPosition, cmp)) {
      return false;
    }

    for (Slot s : range) {
      if (!s.isAvailable() || isOccupiedByOthers(s, self)
          || !isCompliantRestrictions(componentType, s)) {
        return false;
      }
    }

    return true;
  }

  boolean isOccupiedByOthers(Slot slot, Role role) {
    // A slot counts as taken by others when it holds more than one occupant, even if one is this
    // role, or when it is occupied but not by this role.
    return slot.occupationCount() > 1 || (!slot.isOccupiedBy(role) && slot.isOccupied());
  }

  boolean isOccupied(Position pos) {
    Slot slot = getNavigator().getSlot(pos);
    return slot.isOccupied();
  }

  boolean isCompliantRestrictions(ComponentType ctype, Slot s) {
    Rack rack = rackController.getRack();
    RestrictionChecker restrictionChecker = rack.getRestrictionChecker();
    // A null type always fails; otherwise the rack's restriction checker judges the type at the
    // slot's position.
    return ctype != null && restrictionChecker.isLegal(ctype, getNavigator().getPosition(s));
  }

  // we can check every single column instead of the range, since when they are selected
  // the component occupies all columns any way.
  boolean isVisualWidthValid(Range2D<Slot> validRange, Component component) {
    StateVar visualSize = sizeHelper.getVisualSizeVar(component, Axis.X);
    // A missing or non-discrete visual-width variable does not block the range.
    if (visualSize == null) {
      logger.warn("visual size var is not defined.");
      return true;
    }
    if (!visualSize.hasDiscreteDomain()) {
      logger.warn("Non-discrete legalvalues on : {}", visualSize);
      return true;
    }
    List<StateValue> legalStateValues = visualSize.getLegalValues();
    List<Integer> legalValues = StateValueUtils.getIntegerValues(legalStateValues);

    int totalRackElementVisualWidth = 0;
    // The widths of the range's columns are summed from its first row. Example: columns 2 and 3
    // with widths 10 and 20 give 30, which must be in the visual-width domain.
    for (Slot slot : validRange.firstRow()) {
      int column = getNavigator().getPosition(slot).x;
      totalRackElementVisualWidth += sizeHelper.columnWidth(column);
    }

    return legalValues.contains(totalRackElementVisualWidth);
  }

  boolean isLegalPosition(Position newPosition, ComponentState cmp) {
    // PosXVar and PosYVar should not be null.
    StateVar posX = rackController.getPosXVar(cmp);
    StateVar posY = rackController.getPosYVar(cmp);
    String xCoord = String.valueOf(newPosition.x);
    String yCoord = String.valueOf(newPosition.y);

    // Both coordinates are tested as decimal strings against the component's X and Y variables.
    return posX.isLegalValue(xCoord) && posY.isLegalValue(yCoord);
  }

  public boolean areAllRolesLegal() {
    Collection<Role> roles = rackController.getRoles();
    for (Role role : roles) {
      // Empty roles are skipped; any other illegal role makes the whole check fail.
      if (!role.isNone() && role.isIllegal()) {
        return false;
      }
    }
    return true;
  }

  public boolean isLegalPosition(Position position, String componentTypeID) {
    Slot slot = getNavigator().getSlot(position);
    // True only for an available slot with an empty role whose domain accepts the type ID as
    // legal.
    if (slot.isAvailable()) {
      Role role = slot.getRole();
      if (role.isNone()) {
        return role.isLegalValue(componentTypeID);
      }
    }
    return false;
  }

  public boolean isAvailable(Position p) {
    return rackController.getRack().isAvailable(p);
  }

  private ComponentType getComponentType(Role role, String type) {
    // The first ComponentType in the domain with a matching ID is returned.
    for (StateValue v : role.getDomain()) {
      if (v instanceof ComponentType && v.getID().equals(type)) {
        return (ComponentType) v;
      }
    }
    return null;
  }

  private RackNavigator getNavigator() {
    return rackController.getNavigator();
  }

}
