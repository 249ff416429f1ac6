/*
 * Locates slots of a Rack by 1-based (column, row) position, by role or by element, and steps to
 * neighbouring slots. It also iterates over all slots and cuts rectangular Range2D blocks from a
 * top-left slot and a size. Position-to-slot lookups go through rack.exist, so positions off the
 * rack give null; slot-to-position lookups scan the whole rack comparing by identity. requestRange
 * adds a size check on top of getRange, and the getValidRange overloads pass the result to a
 * RackValidator built from the controller. The role-based overload retries from a slot up or to
 * the left while an element grows.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Role;
import com.milaren.core.frame.rack.Rack.Column;
import com.milaren.core.frame.rack.Rack.Slot;
import com.milaren.core.proto.ComponentType;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackNavigator {

    private static final Logger logger = LoggerFactory.getLogger( RackNavigator.class );

    private Rack rack;
    /**
     * Built once per navigator from the controller and used only by the getValidRange overloads.
     */
    private RackValidator validator;

    public RackNavigator(Rack rack, RackController rackController) {
        this.rack = rack;
        validator = new RackValidator(rackController);
    }

    /*
     * Get slot -----------------------------
     */
    public Slot getSlot(int col, int row) {
        // Positions are 1-based; any position rack.exist rejects, such as column 0, yields null
        // before getColumn is reached.
        if (rack.exist(new Position(col, row)) == false) {
            return null;
        } else {
            return rack.getColumn(col).getSlot(row);
        }
    }

    public Slot getSlot(Role r) {
        // Linear scan in column order: the first slot whose role equals r wins. Null, with a
        // developer log, means r is not on the rack.
        for (Slot s : slotIterable(Axis.Y)) {
            if (s.getRole().equals(r)) {
                return s;
            }
        }
        logger.error(DebugController.DEV, "Requested non-rack role from rack.");
        return null;
    }

    public Slot getSlot(RackElement elm) {
        Role role = elm.getRole();
        return getSlot(role);
    }

    public Slot getSlot(Position pos) {
        return getSlot(pos.x, pos.y);
    }

    /*
     * Get position --------------------------
     */
    public Position getPosition(Role r) {
        // If r is not on the rack, getSlot returns null and the call below throws
        // IllegalArgumentException instead of returning null.
        return getPosition(getSlot(r));
    }

    public Position getPosition(RackElement element) {
        return getPosition(element.getRole());
    }

    public Position getPosition(Slot slot) {
        if (slot == null) {
            throw new IllegalArgumentException("Slot must not be null");
        }
        // Compares slots by identity (==), scanning each column top to bottom, so a slot object
        // this rack does not hold gives null. Example: the second slot of column 3 gives
        // Position(3, 2).
        for (int x = 1; x <= rack.getColumns().size(); x++) {
            Column c = rack.getColumn(x);
            for (int y = 1; y <= c.size(); y++) {
                if (c.getSlot(y) == slot) {
                    return new Position(x, y);
                }
            }
        }
        logger.error(DebugController.DEV, "Requested non-rack slot from rack.");
        return null;
    }

    /*
     * Delta slot ----------------------------
     */

    /** Get slot above */
    public Slot slotAbove(Slot s) {
        return deltaSlot(s, 0, -1);
    }

    /** Get slot below */
    public Slot slotBelow(Slot s) {
        return deltaSlot(s, 0, 1);
    }

    /** Get slot to left */
    public Slot slotLeft(Slot s) {
        return deltaSlot(s, -1, 0);
    }

    /** Get slot to right */
    public Slot slotRight(Slot s) {
        return deltaSlot(s, 1, 0);
    }

    /** Get slot located at (x-,y-)delta from input slot */
    public Slot deltaSlot(Slot s, int xDelta, int yDelta) {
        // s must be a slot of this rack, because the position is dereferenced directly. Example:
        // the slot at (2,3) with delta (0,-1) gives the slot at (2,2); stepping off an edge, such
        // as up from row 1, gives null through getSlot.
        Position pos = getPosition(s);
        Position posDerived = new Position(pos.x + xDelta, pos.y + yDelta);
        return getSlot(posDerived);
    }

    /*
     * Iterate -----------------------
     */
    Iterable<Slot> slotIterable(Axis axis) {
        // Y order walks each column top to bottom, one column after another; X order walks each
        // row left to right, one row after another.
        return makeIterable(axis == Axis.Y ? slotIteratorY() : slotIteratorX());
    }

    Iterable<Slot> slotIterable() {
        return makeIterable(slotIteratorY());
    }

    private Iterator<Slot> slotIteratorY() {
        // Chains the column iterators lazily, starting at column 1, so the rack needs at least one
        // column.
        return new Iterator<Slot>() {
            private int currentCol = 1;
            private Iterator<Slot> it;

            @Override
            public boolean hasNext() {
                return getIterator().hasNext();
            }

            private Iterator<Slot> getIterator() {
                if (it == null) {
                    // Moves to the next column only when the current iterator is exhausted and
                    // more columns remain; after the last column, hasNext reports false.
                    it = rack.getColumn(currentCol).iterator();
                } else if (!it.hasNext() && currentCol < rack.getColumnCount()) {
                    it = rack.getColumn(++currentCol).iterator();
                }
                return it;
            }

            @Override
            public Slot next() {
                return getIterator().next();
            }

            @Override
            public void remove() {}
        };
    }

    private Iterator<Slot> slotIteratorX() {
        // Builds a complete snapshot up front, in row-major order; positions that rack.exist
        // rejects are stored as null entries.
        List<Slot> slots = new ArrayList<>();
        for (int r = 1; r <= rack.getRowCount(); r++) {
            for (int c = 1; c <= rack.getColumnCount(); c++) {
                slots.add(getSlot(c, r));
            }
        }
        return slots.iterator();
    }

    private static <T> Iterable<T> makeIterable(Iterator<T> it) {
        // The lambda returns the same iterator every time, so each Iterable can be looped only
        // once; slotIterable makes a fresh iterator per call.
        return () -> it;
    }

    /*
     * Range ----------------------------
     */

    /**
     * Create a range of the specified size from the top left slot
     */
    Range2D<Slot> getRange(Slot startSlot, Rectangle size) {
        if (startSlot == null) {
            throw new IllegalArgumentException("Slot must be null");
        }
        // Slots are stored by (row, col) offset from the start, not by absolute position.
        // Positions outside the rack are skipped, so the result can be smaller than size, which
        // requestRange checks for. Example: start (2,3) with size 2x2 covers (2,3), (3,3), (2,4)
        // and (3,4).
        Position startPos = getPosition(startSlot);
        Range2D<Slot> srange = new Range2D<>();
        for (int col = 0; col < size.width(); col++) {
            for (int row = 0; row < size.height(); row++) {
                Position pos = new Position(startPos.x + col, startPos.y + row);
                if (rack.exist(pos)) {
                    srange.put(row, col, getSlot(pos));
                }
            }
        }
        return srange;
    }

    /** Get range between two slots */
    public Range2D<Slot> getRange(Position pos1, Position pos2) {
        Slot startSlot = getSlot(pos1);
        // Both corners are inclusive: (1,1) to (3,2) gives width 3 and height 2.
        Rectangle size = new Rectangle(pos2.x - pos1.x + 1, pos2.y - pos1.y + 1);
        return getRange(startSlot, size);
    }

    /** Get range based on the rack element provided */
    public Range2D<Slot> getRange(RackElement elm) {
        return getRange(getSlot(elm), elm.getSize());
    }

    /** Get range of the whole rack */
    public Range2D<Slot> getRange() {
        // Spans from (1,1) to the rack's available column and row counts.
        return getRange(getFirstPosition(), getLastPosition());
    }

    /**
     * Get a range of the same width as the source range located immediately to
     * the right.
     */
    public Range2D<Slot> rightRange(Range2D<Slot> range) {
        return rightRange(range, range.getSize().width());
    }

    /**
     * Get a range of width == 1 (i.e. single slot width) located immediately to the right.
     */
    public Range2D<Slot> rightRangeSingle(Range2D<Slot> range) {
        return rightRange(range, 1);
    }

    private Range2D<Slot> rightRange(Range2D<Slot> range, int width) {
        // Takes the top slot of the range's rightmost column; its right neighbour becomes the new
        // top-left, so the new range starts on the same row.
        Slot sourceEndSlot = range.lastCol().firstRow().get(0, 0);
        Slot targetStartSlot = slotRight(sourceEndSlot);
        // At the rack's right edge there is no neighbour, so the shared empty range is returned.
        if (targetStartSlot == null) {
            return Range2D.EMPTY_RANGE;
        } else {
            // Keeps the source range's height and sets only the requested width before building
            // the new range.
            Rectangle size = range.getSize();
            size.setWidth(width);
            return getRange(targetStartSlot, size);
        }
    }

    private Position getFirstPosition() {
        return new Position(1, 1);
    }

    private Position getLastPosition() {
        return new Position(rack.getAvailableColumns(), rack.getAvailableRows());
    }

    /*
     * Position Empty ----------------------------
     */
    public boolean isEmpty(Position pos) {
        Slot slot = getSlot(pos);
        // A position off the rack counts as not empty, after an error log.
        if (slot == null) {
            logger.error("No slot exist at " + pos);
            return false;
        }

        return slot.getRole().isNone();
    }

    /*
     * Find Empty ---------------------
     */
    public Position findEmptyPosition(ComponentState comp, int col) {
        Role empty = null;
        Role emptyAndLegal = null;
        // Unavailable slots are skipped. empty holds the last empty role seen, and emptyAndLegal
        // the first empty role that accepts the component's type id.
        for (Slot s : rack.getColumn(col)) {
            if (s.isAvailable() == false) {
                continue;
            }
            Role r = s.getRole();
            if (r.isNone()) {
                empty = r;
                if (r.isLegalValue(comp.getTypeID())) {
                    emptyAndLegal = r;
                    break; // best match is an empty legal position, no need to continue
                }
            }
        }
        // Prefers an empty slot that accepts the type; otherwise uses the last empty slot the loop
        // reached, or null if the column has none. getPosition then scans the rack again to find
        // that role.
        Role role = emptyAndLegal != null ? emptyAndLegal : empty;
        return role == null ? null : getPosition(role);
    }

    /*
     * Range Request ------------------------------
     */

    /** Validate rectangle input; valid if not 0 height || width */
    Range2D<Slot> requestRange(Rectangle newSize, Slot startSlot) {
        // Sizes that RackValidator.isValidSize rejects give the empty range without building
        // anything.
        if (RackValidator.isValidSize(newSize) == false) {
            logger.error("Can't take up less than 1 slot");
            return Range2D.EMPTY_RANGE;
        }
        Range2D<Slot> range = getRange(startSlot, newSize);
        Rectangle rangeSize = range.getSize();
        // A range clipped at the rack boundary is smaller than requested and is refused as a
        // whole, never returned in part. Example: a 3-wide request starting in the second-to-last
        // column yields width 2 and is refused.
        if (rangeSize.equals(newSize) == false) {
            // rectangle could not be constructed completely
            // for example out of rack boundary
            return Range2D.EMPTY_RANGE;
        }
        return range;
    }

    /**
     * Check range size and return a valid sub-range if one exist, otherwise an invalid
     * one
     */
    Range2D<Slot> getValidRange(
        Rectangle newSize, Slot startSlot, ComponentType componentType)
    {
        Range2D<Slot> range = requestRange(newSize, startSlot);
        // No retry here: a range the validator rejects for this component type becomes the empty
        // range.
        if (validator.isValidRange(range, componentType)) {
            return range;
        } else {
            return Range2D.EMPTY_RANGE;
        }
    }

    /**
     * Check range size and return a valid sub-range if one exist, otherwise an invalid
     * one
     */
    Range2D<Slot> getValidRange(
        Rectangle newSize, Slot startSlot, Role self, boolean checkPosition)
    {
        Range2D<Slot> range = requestRange(newSize, startSlot);
        // On failure, the start moves one slot up (if the element grows in height) or left (if it
        // grows only in width), and the same size is requested again. The recursion ends when
        // getNextSlot returns null or a range passes validation.
        if (validator.isValidRange(range, self, checkPosition)) {
            return range;
        } else {
            // recursive request - incrementally extend range in either
            // LEFT or UP direction
            RackElement elm = rack.getElement(self);
            Slot nextSlot = getNextSlot(startSlot, elm, newSize);
            if (nextSlot != null) {
                return getValidRange(newSize, nextSlot, self, checkPosition);
            } else {
                return Range2D.EMPTY_RANGE;
            }
        }
    }

    private Slot getNextSlot(Slot startSlot, RackElement elm, Rectangle newSize) {
        // An element rack.getElement does not know ends the retries.
        if (elm == null) {
            return null;
        }

        // determine if range is increasing in Y or X;
        // if it increases in both directions, Y is favored
        boolean yIncrease = newSize.get(Axis.Y) > elm.getSize().get(Axis.Y);
        boolean xIncrease = newSize.get(Axis.X) > elm.getSize().get(Axis.X);

        if (yIncrease) {
            return getNextSlotForIncreasingY(startSlot, elm);
        } else if (xIncrease) {
            return getNextSlotForIncreasingX(startSlot, elm);
        }
        return null;
    }

    private Slot getNextSlotForIncreasingX(Slot startSlot, RackElement elm) {
        // The column to the left must be free over the element's full height, as checked by
        // checkSlotForIncreasingX.
        Slot nextSlot = slotLeft(startSlot);

        if (RackValidator.isEmptySlot(nextSlot) == false) {
            return null; // no empty slot found
        }

        if (checkSlotForIncreasingX(nextSlot, elm) == false) {
            return null;
        }
        return nextSlot;
    }

    private Slot getNextSlotForIncreasingY(Slot startSlot, RackElement elm) {
        // check slot above
        Slot nextSlot = slotAbove(startSlot);

        if (RackValidator.isEmptySlot(nextSlot) == false) {
            return null; // no empty slot found
        }

        if (checkSlotForIncreasingY(nextSlot, elm) == false) {
            return null;
        }
        return nextSlot;
    }

    private boolean checkSlotForIncreasingY(Slot start, RackElement elm) {
        Slot slot = start;
        if (RackValidator.isEmptySlot(slot) == false) {
            return false;
        }
        // Checks the start slot and the width-1 slots to its right. Example: for width 3, the slot
        // above the start and the two to its right must all be empty.
        for (int i = 1; i < elm.getSize().width(); i++) {
            slot = slotRight(slot);
            if (RackValidator.isEmptySlot(slot) == false) {
                return false;
            }
        }
        return true;
    }

    private boolean checkSlotForIncreasingX(Slot start, RackElement elm) {
        Slot slot = start;
        if (RackValidator.isEmptySlot(slot) == false) {
            return false;
        }
        // Same walk as checkSlotForIncreasingY, but downward over height-1 slots below the start.
        for (int i = 1; i < elm.getSize().height(); i++) {
            slot = slotBelow(slot);
            if (RackValidator.isEmptySlot(slot) == false) {
                return false;
            }
        }
        return true;
    }

}
