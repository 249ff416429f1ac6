package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.Range2D;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares the slots a component occupies with a test range supplied by a subclass.
 */
public abstract class AbstractRangeCondition extends AbstractCondition {
	private static final Logger logger = LoggerFactory.getLogger(AbstractRangeCondition.class);

	/**
	 * Specifies containment between two ranges: The component's range, and the test range.
	 */
	public static enum RangeContainment {
		/**
		 * True if every slot of the component's range is contained in the test range.
		 */
		FULLY_CONTAINED,
		/**
		 * True if any slot of the component's range is contained in the test range.
		 */
		PARTLY_CONTAINED,
		/**
		 * True if no slot of the component's range is contained in the test range.
		 */
		NOT_CONTAINED
	}

	protected final RangeContainment containment;

	public AbstractRangeCondition(RangeContainment containment) {
		this.containment = containment;
	}

	@Override
	public boolean test(ComponentState comp) {
		Range2D<Rack.Slot> compRange = getComponentRange(comp);
		Range2D<Rack.Slot> testRange = getTestRange();

		// A null test range makes the condition false instead of throwing.
		if (testRange == null) {
			logger.error(DebugController.DEV, "Unhandled situation. Condition will evaluate to false.");
			return false;
		}

		return compareRanges(compRange, testRange);
	}

	private Range2D<Rack.Slot> getComponentRange(ComponentState comp) {
		RackElement elm = getRackController().getRackElement(comp);
		return getNavigator().getRange(elm);
	}

	/**
	 * Gets the range to test against.
	 *
	 * @return the range to test against.
	 */
	protected abstract Range2D<Rack.Slot> getTestRange();

	private boolean compareRanges(Range2D<Rack.Slot> compRange, Range2D<Rack.Slot> testRange) {
		// Stops at the first slot that decides the result.
		for (Rack.Slot s : compRange) {
			boolean contained = testRange.contains(s);
			// Check condition
			switch (containment) {
			case FULLY_CONTAINED:
				if (!contained) {
					return false;
				}
				break;
			case NOT_CONTAINED:
				if (contained) {
					return false;
				}
				break;
			// Falls through to default when not contained, which does nothing, so the loop
			// continues.
			case PARTLY_CONTAINED:
				if (contained) {
					return true;
				}
			default:
				// Do nothing
			}
		}

		// No slot decided the result
		switch (containment) {
		case FULLY_CONTAINED:
		case NOT_CONTAINED:
			return true;
		case PARTLY_CONTAINED:
			return false;
		default:
			logger.error(DebugController.DEV, RangeContainment.class.getSimpleName() + "-type not supported: {}", containment);
			return false;
		}
	}

}
