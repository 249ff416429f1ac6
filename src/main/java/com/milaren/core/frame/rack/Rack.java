package com.milaren.core.frame.rack;

import com.milaren.core.api.Role;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.frame.rack.behaviors.RestrictionRackBehavior;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A grid of {@link Role}s and corresponding {@link RackElement}s. The items are
 * organized into {@link Column}s of {@link Slot}s.
 * <pre>
 * ---> (columns)
 * |
 * |
 * v
 * (rows)
 * </pre>
 *
 * Its primary purpose is to provide some constraints and apparatus for
 * validating the rack's content. This is used by the controller.
 */
public class Rack implements BehaviorManager.IRestrictionSetChangeListener {
	private static final Logger logger = LoggerFactory.getLogger(Rack.class);

	//
	// Members
	//

	/** A convenience-flag which turns on or off debug printing */
	private static final boolean DEBUG = false;

	/**
	 * A "grid" of {@link Slot}s representing the content of the rack, divided
	 * into columns and rows, in the order given by numbers of {@link Column}s
	 * and {@link Slot}s respectively
	 */
	private final List<Column> columns = new ArrayList<>();

	/** A map of the elements in the rack */
	private final Map<Role, RackElement> elements = new HashMap<>();

	/** The controller of the rack */
	private final RackController rackController;

	/** Debugging information provider */
	private final RackDebugInfoProvider debugInfoProvider;

	/** Check if the rack is restricted */
	private final RestrictionChecker restrictionChecker;

	/** The dimensions of the complete rack */
	private final Rectangle size;

	/**
	 * A dynamic rectangle containing the current dimension of the space in
	 * which the rack is available
	 */
	private Rectangle sizeAvailable;

	//
	// Constructors and initializers
	//

	Rack(RackController rackController, List<Role> roles) {
		this.rackController = rackController;
		restrictionChecker = new RestrictionChecker();
		debugInfoProvider = new RackDebugInfoProvider(this, rackController);

		size = rackController.getSizeHelper().rackSize();
		// The available area starts as the full rack and is later shrunk through
		// setAvailableSlots.
		sizeAvailable = new Rectangle(size.width(), size.height());

		getDebugInfoProvider().setPrinting(DEBUG);

		initColumns(roles);
	}

	//
	// Methods
	//

	/**
	 * Retrieves the size/dimensions of the rack
	 * @return
	 */
	public Rectangle getSize() {
		return this.size;
	}

	/**
	 * @return true if the rack contains more than one column.
	 */
	public boolean hasMultipleColumns() {
		// Width counts columns, so a width of 2 or more means more than one column.
		return size.width() > 1;
	}

	// position
	/** Returns true if the position does exist in the range of the rack's matrix */
	public boolean exist(Position pos) {
		// Positions are 1-based on both axes; (1,1) is the top-left slot.
		return pos.x >= 1 && pos.x <= size.width()
				&& pos.y >= 1 && pos.y <= size.height();
	}

	/**
	 * Tells if the position is available given the rack's available dimensions
	 *
	 * @param pos
	 * @return
	 */
	public boolean isAvailable(Position pos) {
		// Checks only against the currently available area, so a position may exist in the rack
		// yet not be available.
		return pos.x >= 1 && pos.x <= sizeAvailable.width()
			&& pos.y >= 1 && pos.y <= sizeAvailable.height();
	}

	/**
	 * Initializes the columns in the rack
	 * @param roles
	 */
	private void initColumns(List<Role> roles) {
		// This initial column is never added; it is replaced at i == 0 because 0 % rows is always
		// 0.
		Column current = new Column(1);
		int colCount = 1;
		for (int i = 0; i < roles.size(); i++) {
			// Roles fill column by column. With height 3 and 7 roles, columns hold slots 1-3, 4-6
			// and 7, and slot numbers run 1..n across the whole rack.
			if (i % getRowCount() == 0) {
				current = new Column(colCount++);
				columns.add(current);
			}

			// Slot numbers are 1-based and global, not per column.
			Slot s = new Slot(i + 1, roles.get(i));
			current.add(s);
		}
	}

	/**
	 * @return the total number of rows in the rack based on its height. This does not return the available rows.
	 */
	public int getRowCount() {
		return size.height();
	}

	/**
	 * @return the total number of columns in the rack based on its width. This does not return the available columns.
	 */
	public int getColumnCount() {
		return size.width();
	}

	/** @return the vertical columns contained in this rack */
	public List<Column> getColumns() {
		return columns;
	}

	/** @return the n-th Column. The first column has index 1 */
	public Column getColumn(int no) {
		// Column numbers are 1-based, so getColumn(1) is the first entry.
		return columns.get(no - 1);
	}

	/**
	 * @return the number of available rows (based on the current number of available rows, and not the total number in the rack).
	 */
	public int getAvailableRows() {
		return this.sizeAvailable.get(Axis.Y);
	}

	/**
	 * @return the number of available columns (based on the current number of available columns, and not the total number in the rack).
	 */
	public int getAvailableColumns() {
		return this.sizeAvailable.get(Axis.X);
	}

	/**
	 * Mutates a Role in this rack, optimally without moving it.
	 *
	 * @param role    the role to be mutated
	 * @param newSize the desired new size of the role
	 */
	void mutate(Role role, Rectangle newSize) {
		Slot slot = getNavigator().getSlot(role);
		RackElement oldElm = getElement(role);

		RackValidator validator = new RackValidator(rackController);
		boolean canMutate = validator.canMutate(role,newSize);

		// An illegal mutation is still carried out; it is only logged as a warning, and legality
		// is recomputed at the end.
		if (!canMutate) {
			logger.warn("Illegally mutating role " + role + " (slot " + slot.slotNo + "): "
					+ oldElm.getSize() + " -> " + newSize);
		} else {
			logger.debug("Mutating role " + role + " (slot " + slot.slotNo + "): "
					+ oldElm.getSize() + " -> " + newSize);
		}

		// Move the role to the first valid position for the new size, if it is not already there.
		if (canMutate) {
			// The role is moved only when the mutation is legal and a valid range exists;
			// otherwise it is resized in place at its current slot.
			Range2D<Slot> validRange = getNavigator().getValidRange(newSize, slot, role, true);
			if (!validRange.isEmpty()) {
				slot = validRange.get(0, 0);
				Position elmPosition = getNavigator().getPosition(role);
				Position firstValidPosition = getNavigator().getPosition(slot);

				if (!elmPosition.equals(firstValidPosition)) {
					move(elmPosition, firstValidPosition);
					oldElm = getElement(role);
				}
			}
		}
		// The old occupation must be cleared before the new size is placed, or slots covered by
		// both sizes would keep a stale occupation.
		unoccupy(role);
		occupy(slot, newSize, role);
		RackElement newElm = getElement(role);
		// The new element is a fresh object, so associations must be carried over from the old
		// one.
		copyAssociations(oldElm, newElm);

		updateLegality();
	}

	/**
	 * Copies any associations from the old element to the new. This is to
	 * update references to the state which has been deleted during a rack move
	 *
	 * @param oldElm
	 *            the old element
	 * @param newElm
	 *            the new element
	 */
	private void copyAssociations(RackElement oldElm, RackElement newElm) {
		if (oldElm == null || newElm == null)
			return;

		// Copy association from old to new
		Collection<RackElement> associtions = oldElm.getAssociations();
		// Associations held by the old element are added to the new one.
		newElm.getAssociations().addAll(associtions);

		// Change association from old to new
		for (RackElement e : elements.values()) {
			// Every other element that pointed at the old element is redirected to the new one, so
			// no reference to the removed element remains.
			if (e.getAssociations().remove(oldElm)) {
				e.getAssociations().add(newElm);
			}
		}
	}

	/**
	 * Moves a role from one position in the rack to another, swapping it with the role found there.
	 * @param fromPos the position of the role to move
	 * @param toPos the position to move the selected role to
	 */
	void move(Position fromPos, Position toPos) {
		RackNavigator navigator = getNavigator();
		RackValidator validator = new RackValidator(rackController);
		Role role1 = navigator.getSlot(fromPos).getRole();
		Role role2 = navigator.getSlot(toPos).getRole();

		// Legality is only logged; the swap happens whether or not the move is legal.
		boolean legal = validator.canMove(role1, navigator.getSlot(role2));

		if (legal)
			logger.debug("Moving {} -> {} (legal)", fromPos, toPos);
		else
			logger.warn("Moving {} -> {} (not legal)", fromPos, toPos);

		swap(fromPos, toPos);
	}

	/**
	 * Swaps two roles in the rack
	 * @param fromPos the first position to move
	 * @param toPos Second position to be moved into the position of the first.
	 */
	private void swap(Position fromPos, Position toPos) {
		RackNavigator navigator = getNavigator();
		Slot slot1 = navigator.getSlot(fromPos);
		Slot slot2 = navigator.getSlot(toPos);

		Role role1 = slot1.getRole();
		Role role2 = slot2.getRole();

		RackElement elm1 = getElement(role1);
		RackElement elm2 = getElement(role2);

		logger.debug("Swapping slot " + slot1.slotNo + " " + fromPos + " and " + slot2.slotNo + " " + toPos + "");

		// Both roles are unoccupied before either is re-placed, so an overlap between the two
		// footprints cannot leave stale occupations.
		unoccupy(role1);
		unoccupy(role2);

		// Empty roles are not placed and get no element. Their getSize would not be read because
		// elm2 may be null.
		if (!role2.isNone())
			occupy(slot1, elm2.getSize(), role2);
		if (!role1.isNone())
			occupy(slot2, elm1.getSize(), role1);

		// The main roles of the two slots are exchanged after occupation, which covers only the
		// footprint.
		slot1.role = role2;
		slot2.role = role1;

		RackElement newElm1 = getElement(role1);
		RackElement newElm2 = getElement(role2);

		copyAssociations(elm1, newElm1);
		copyAssociations(elm2, newElm2);

		// Position variables are written after the swap: role2 now sits at fromPos and role1 at
		// toPos.
		rackController.setPositionVars(role2, fromPos);
		rackController.setPositionVars(role1, toPos);

		updateLegality();
	}

	/**
	 * Occupies the slots of this Rack by matching a given {@link Role} occupying these slots.
	 * @param slot
	 * @param size
	 * @param r
	 * @return
	 */
	RackElement occupy(Slot slot, Rectangle size, Role r) {
		// Marks every slot in the size-wide range starting at slot, then replaces any previous
		// element for the role.
		Range2D<Slot> range = getNavigator().getRange(slot, size);
		for (Slot s : range) {
			s.addOccupation(r);
		}
		RackElement re = new RackElement(r, size, rackController);
		elements.put(r, re);
		return re;
	}

	/**
	 * Unoccupies a given slot on the Rack by matching a Role with slots
	 * @param r
	 * @return the element for the given {@link Role}
	 */
	RackElement unoccupy(Role r) {
		// All slots are scanned because the role's footprint is not stored; the slot's main role
		// is left unchanged.
		for (Slot s : getNavigator().slotIterable()) {
			s.removeOccupation(r);
		}
		return elements.remove(r);
	}

	/**
	 * Returns the rack debug info provider.
	 * @return
	 */
	public RackDebugInfoProvider getDebugInfoProvider() {
		return debugInfoProvider;
	}

	/** Return true if the Rack has a given role **/
	boolean hasElement(Role r) {
		return elements.containsKey(r);
	}

	/** Returns the element for a given role **/
	RackElement getElement(Role r) {
		return elements.get(r);
	}

	/** Gets the collection of elements **/
	Collection<RackElement> getElements() {
		return elements.values();
	}

	// location

	/**
	 * Updates the legality of every element of the Rack.
	 */
	void updateLegality() {
		elements.values().forEach(RackElement::updateLegality);
	}

	/** Updates the number of existing rows or cols **/
	public void setAvailableSlots(int n, Axis axis) {
		if (axis == Axis.Y) {
			// An out-of-range count is logged but still applied, so the available area can exceed
			// the rack or become negative.
			if (n < 0 || n > getRowCount()) {
				logger.error("Number of available vertical slots was set to '{}'. This is outside the dimensions of the rack: {}", n, size);
			}
			this.sizeAvailable.setHeight(n);
		} else {
			if (n < 0 || n > getColumnCount()) {
				logger.error("Number of available horizontal slots was set to '{}'. This is outside the dimensions of the rack: {}", n, size);
			}
			this.sizeAvailable.setWidth(n);
		}
		// Availability must be updated before legality, since element legality may depend on slot
		// availability.
		updateAvailability();
		updateLegality();
	}

	/**
	 * Updates the {@link Slot} availability
	 */
	private void updateAvailability() {
		RackNavigator navigator = getNavigator();
		for (Slot slot : navigator.slotIterable()) {
			Position pos = navigator.getPosition(slot);
			// Slots keep their availability flag; e.g. with 2 available columns, every slot in
			// column 3 is marked unavailable.
			slot.setAvailable(pos.x <= sizeAvailable.width() && pos.y <= sizeAvailable.height());
		}
	}

	/**
	 * Returns a debug information string for the rack configuration
	 * @see #getDebugInfoProvider()
	 * @return a string with information about the rack
	 */
	@Override
	public String toString() {
		return this.debugInfoProvider.status();
	}

	public RestrictionChecker getRestrictionChecker() {
		return restrictionChecker;
	}

	/**
	 * Obtains the rack navigator
	 * @return
	 */
	private RackNavigator getNavigator() {
		return rackController.getNavigator();
	}

	//
	// Rack slot
	//

	/**
	 * At any given slot there might be one or several Roles occupying the same location.
	 * We represent the role on the slot as a main role. An occupation is a sort of
	 * hovering information.
	 */
	public class Slot {
		public final int slotNo;

		/**
		 * A role might be occupying more than one slot in the {@link Rack}, e.g., a role
		 * which has a size of Rectangle(2, 2) will occupy 4 slots. This means that the i-th slot
		 * will contain a reference to the Role bounding at that location.
		 */
		private Role role;

		/**
		 * All the occupations of this slot
		 */
		private Set<Role> occupations = new HashSet<>();

		private boolean available = true;

		Slot(int slotNo, Role role) {
			this.slotNo = slotNo;
			this.role = role;
		}

		public Role getRole() {
			return role;
		}

		/** Returns an unmodifiable set of all occupations */
		public Set<Role> occupations() {
			return Collections.unmodifiableSet(occupations);
		}

		public int occupationCount() {
			return occupations.size();
		}

		private void addOccupation(Role r) {
			occupations.add(r);
		}

		private boolean removeOccupation(Role r) {
			return occupations.remove(r);
		}

		/** Checks if the slot is occupied */
		public boolean isOccupied() {
			if (!occupations.isEmpty())
				return true;

			// A slot with no occupations still counts as occupied when its main role is not the
			// empty role.
			return !role.isNone();
		}

		boolean isOccupiedBy(Role r) {
			// Reference equality is used for the main role; an empty main role never counts as
			// occupying.
			return occupations.contains(r) || (role == r && !role.isNone());
		}

		private void setAvailable(boolean available) {
			this.available = available;
		}

		public boolean isAvailable() {
			return available;
		}

		@Override
		public String toString() {
			return RackDebugInfoProvider.slot(this);
		}
	}

	//
	// Rack column
	//

	/**
	 * At any given Rack there is one or more Columns. Each column keeps track
	 * of the Slots contained within it.
	 */
	static class Column implements Iterable<Slot> {
		/**
		 * A list of {@link Slot}s contained within this column.
		 */
		private List<Slot> slots = new ArrayList<>();

		/**
		 * The index number of the Column.
		 */
		public final int columnNo;

		Column(int columnNo) {
			this.columnNo = columnNo;
		}

		/**
		 * Adds a slot to the column.
		 * @param s
		 */
		private void add(Slot s) {
			slots.add(s);
		}

		/** @return the number of slots in this column */
		public int size() {
			return slots.size();
		}

		/** @return the n-th slot of this column. The first slot is at position 1 */
		public Slot getSlot(int pos) {
			return slots.get(pos - 1);
		}

		/** @return the i-th slot. The first slot is at position 0. */
		public Slot get(int i) {
			return slots.get(i);
		}

		@Override
		public Iterator<Slot> iterator() {
			return slots.iterator();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (Slot s : this) {
				sb.append(s);
				sb.append("\n");
			}
			return sb.toString();
		}
	}

	@Override
	public void restrictionSetChanged(Set<RestrictionRackBehavior> restrictions) {
		this.restrictionChecker.setRestrictions(restrictions);
	}
}
