/*
 * Narrows the discrete legal values of one column's visual-width variable so that every rack
 * element with a slot in that column can keep a total width it accepts. The public
 * filterLegalValues first collects the elements touching the column, then looks up each element's
 * legal X-axis visual sizes, and finally drops any candidate whose resulting span width is missing
 * from some element's list. Each candidate is tried only in this column, while the element's other
 * columns add their current widths from the size helper. Value sets that are not discrete are
 * logged and left unfiltered.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.api.StateValue;
import com.milaren.core.frame.FrameConstraint;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters out values on columns if the width of a component in a column would
 * be illegal for that component.
 *
 */
public class RackVisualWidthConstraint extends FrameConstraint<StateVar>
{

    private static final Logger logger = LoggerFactory.getLogger(RackVisualWidthConstraint.class);
    /**
     * Column whose width variable is filtered; it is matched against the x coordinate of element
     * and slot positions.
     */
    private int columnNumber;
    private RackController rackController;
    private Rack rack;
    private SizeHelper sizeHelper;

    public RackVisualWidthConstraint(RackController rackController, StateVar visualWidth,
                                     int columnNumber)
    {
        super(rackController, visualWidth);
        this.columnNumber = columnNumber;
        this.rackController = rackController;
        this.rack = rackController.getRack();
        this.sizeHelper = rackController.getSizeHelper();
    }

    @Override
    public void filterLegalValues(StateValueSet values)
    {
        if (!values.isDiscrete())
        {
            logger.error("Non-discrete legalvalues on : {}", getVar());
        }
        else
        {
            Set<RackElement> rackElements = getRackElementForVisualWidthCheck();
            Map<RackElement, List<StateValue>> rackElementsLegalVisualWidths = getRackElementsVisualWidths(rackElements);
            filterLegalValues(values, rackElementsLegalVisualWidths);
        }
    }

    private void filterLegalValues(StateValueSet values,
                                   Map<RackElement, List<StateValue>> rackElementsLegalVisualWidths)
    {
        // A value survives only if every element accepts it, because any element may remove it.
        // When no element is collected, or none has a visual-size variable, the map is empty and
        // all values stay.
        for (Map.Entry<RackElement, List<StateValue>> entry : rackElementsLegalVisualWidths.entrySet())
        {
            Iterator<StateValue> iterator = values.getList().iterator();
            while (iterator.hasNext())
            {
                StateValue value = iterator.next();
                boolean isLegal = isLegalValue(value, entry.getKey(), entry.getValue());
                if (!isLegal)
                {
                    iterator.remove();
                }
            }
        }
    }

    private boolean isLegalValue(StateValue value, RackElement rackElement,
                                 List<StateValue> rackElementsLegalVisualWidths)
    {
        RackNavigator navigator = rackController.getNavigator();
        Position position = navigator.getPosition(rackElement.getRole());
        int firstColumn = position.x;
        // An element covers width() columns starting at its x, so lastColumn is inclusive: x=2
        // with width 3 covers columns 2, 3 and 4.
        int lastColumn = firstColumn + rackElement.getSize().width() - 1;
        Integer totalRackElementVisualWidth = 0;
        for (int i = firstColumn; i <= lastColumn; i++)
        {
            if (i == columnNumber)
            {
                // Example: with the element at columns 2 to 4, columnNumber 3, a candidate of 40
                // and columns 2 and 4 at 30 each, the total is 100. The value's string form must
                // parse as an integer, or NumberFormatException escapes the filter.
                totalRackElementVisualWidth += Integer.valueOf(value.toString());
            }
            else
            {
                totalRackElementVisualWidth += sizeHelper.columnWidth(i);
            }
        }

        // The summed width must equal one of the element's legal widths exactly; near matches are
        // rejected.
        List<Integer> legalValues = StateValueUtils.getIntegerValues(rackElementsLegalVisualWidths);
        return legalValues.contains(totalRackElementVisualWidth);
    }

    private Map<RackElement, List<StateValue>> getRackElementsVisualWidths(Set<RackElement> rackElements)
    {
        Map<RackElement, List<StateValue>> result = new HashMap<>();
        for (RackElement elm : rackElements)
        {
            // Elements lacking a matching visual-size variable are skipped and leave the width unconstrained.
            StateVar visualSize = sizeHelper.getVisualSizeVar(elm.getComponent(), Axis.X);
            if (visualSize == null)
            {
                continue;
            }
            // These legal X-axis visual sizes are the totals that this element's summed span width
            // must hit.
            List<StateValue> legalStateValues = visualSize.getLegalValues();
            result.put(elm, legalStateValues);
        }
        return result;
    }

    private Set<RackElement> getRackElementForVisualWidthCheck()
    {
        Set<RackElement> rackElements = new HashSet<>();
        RackNavigator navigator = rackController.getNavigator();

        for (RackElement elm : rack.getElements())
        {
            // An element that covers several slots in this column is still checked only once,
            // because the result is a set.
            Range2D<Rack.Slot> slotRange = navigator.getRange(elm);
            for (Rack.Slot slot : slotRange)
            {
                Position position = navigator.getPosition(slot);
                if (position.x == columnNumber)
                {
                    rackElements.add(elm);
                }
            }
        }

        return rackElements;
    }
}
