/*
 * Turns the rack configuration data and component state variables into element sizes in slots and
 * into column widths, row heights and offsets. Element sizes come from per-type static tables,
 * overridden by a component's own size variables when both axes have one. Column and row lengths
 * come from per-index variables on the owner component, numbered from 1, and fall back to the
 * configured default whenever no variable covers the index. All variable lookups go through
 * getVar, which yields null when the variable is absent or has the wrong value type.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a helper class that knows how to translate a variable value into a Size.
 */
public class SizeHelper
{
    private static final Logger logger = LoggerFactory.getLogger(SizeHelper.class);
    private final Map<String, Integer> sizeMapX, sizeMapY;
    private final String sizeVarX, sizeVarY, visualSizeVarX, visualSizeVarY;
    /**
     * Default column width and row height, truncated to int when read from the data and cast back
     * to int where used.
     */
    private final double multiplierX, multiplierY;
    private final List<String> multiplierVarsX, multiplierVarsY;
    private final String availabilityVarX, availabilityVarY;
    private final Rectangle rackSize;
    private final ComponentState owner;

    SizeHelper(RackControllerData data, ComponentState owner)
    {
        this.sizeMapX = data.getElementsStaticWidth();
        this.sizeMapY = data.getElementsStaticHeight();
        this.sizeVarX = data.getElementsWidthVar();
        this.sizeVarY = data.getElementsHeightVar();
        this.visualSizeVarX = data.getElementsGeoWidthVar();
        this.visualSizeVarY = data.getElementsGeoHeightVar();
        this.multiplierX = data.getColumnDefaultWidth().intValue();
        this.multiplierY = data.getRowDefaultHeight().intValue();
        this.multiplierVarsX = data.getColumnsGeoWidth();
        this.multiplierVarsY = data.getRowsGeoHeight();
        this.availabilityVarX = data.getColumnsAvailabilityVar();
        this.availabilityVarY = data.getRowsAvailabilityVar();
        this.rackSize = data.getRackDimension();
        this.owner = owner;
    }

    Rectangle rackSize()
    {
        // Hands out an immutable copy, so the package-private setters cannot change the stored
        // rack size.
        return new Rectangle.ImmutableRectangle(rackSize);
    }

    /**
     * Returns the size of the component, taken from its size variables when
     * both exist, otherwise from the static size table.
     */
    Rectangle findSize(ComponentState comp)
    {
        Rectangle size = findSize(comp.getTypeData());

        StateVar varX = getSizeVar(comp, Axis.X);
        StateVar varY = getSizeVar(comp, Axis.Y);
        // Both variables must exist; with only one, the table size is kept unchanged.
        if (varX != null && varY != null)
        {
            int w = StateValueUtils.getInt(varX.getValue());
            int h = StateValueUtils.getInt(varY.getValue());
            Rectangle compSize = new Rectangle(w, h);
            if (!size.equals(compSize))
            {
                logger.info("Size of component '"+comp+"' {} was different from specified init size {}", size, compSize);
                size = compSize;
            }
        }
        return size;

    }

    Rectangle findSize(ComponentType type)
    {
        // A rack with a single column forces width 1 without consulting the width table.
        boolean hasMultipleColumns = rackSize().width() > 1;
        int w = hasMultipleColumns ? getSize(type, sizeMapX) : 1;
        int h = getSize(type, sizeMapY);
        return new Rectangle(w, h);
    }

    private int getSize(ComponentType type, Map<String, Integer> sizeMap)
    {
        Integer tmp = sizeMap.get(type.getID());
        // A type missing from the table is logged and treated as size 1.
        if (tmp != null) return tmp;
        logger.error("No entry for '{}' in the size table.", type.getID());
        return 1;
    }

    int columnWidth(int col)
    {
        // Indexes are 1-based: with three width variables, columns 1 to 3 read them, while column
        // 0 or 4 returns the default.
        if (multiplierVarsX.isEmpty() || col < 1 || col > multiplierVarsX.size())
        {
            return (int) multiplierX;
        }
        StateVar var = getMultiplierVar(Axis.X, col);
        return StateValueUtils.getInt(var.getValue());
    }

    private int rowHeight(int row)
    {
        if (multiplierVarsY.isEmpty() || row < 1 || row > multiplierVarsY.size())
        {
            return (int) multiplierY;
        }
        StateVar var = getMultiplierVar(Axis.Y, row);
        return StateValueUtils.getInt(var.getValue());
    }

    /**
     * Both bounds are inclusive, so columnWidths(2, 3) adds columns 2 and 3; from greater than to
     * gives 0.
     */
    int columnWidths(int from, int to)
    {
        int total = 0;
        for (int col = from; col <= to; col++)
        {
            total += columnWidth(col);
        }
        return total;
    }

    StateVar getColumnVisualWidth(int col)
    {
        // Null means the column has no width variable, so columnWidth gives it the default.
        if (multiplierVarsX.isEmpty() || col < 1 || col > multiplierVarsX.size())
        {
            return null;
        }
        return getMultiplierVar(Axis.X, col);

    }

    int rowHeights(int from, int to)
    {
        int total = 0;
        for (int row = from; row <= to; row++)
        {
            total += rowHeight(row);
        }
        return total;
    }

    /**
     *
     * @param toCol Exclusive
     */
    int columnOffset(int toCol)
    {
        // Sums columns 1 up to toCol - 1, so columnOffset(3) is the width of columns 1 and 2 and
        // columnOffset(1) is 0.
        int offset = 0;
        for (int col = 1; col < toCol; col++)
        {
            offset += columnWidth(col);
        }
        return offset;
    }

    /**
     *
     * @param toRow Exclusive
     */
    int rowOffset(int toRow)
    {
        int offset = 0;
        for (int row = 1; row < toRow; row++)
        {
            offset += rowHeight(row);
        }
        return offset;
    }

    private StateVar getMultiplierVar(Axis axis, int no)
    {
        List<String> multiplierVars = axis == Axis.X ? multiplierVarsX : multiplierVarsY;
        if (no < 1 || no > multiplierVars.size())
        {
            logger.error("There exist no " + axis + " multiplier for " + no);
            return null;
        }
        // Converts the 1-based number to the list's 0-based index.
        String varId = multiplierVars.get(no - 1);
        return getVar(owner, varId, StateConstants.ValueType.VAL_INTEGER);
    }

    public StateVar getSizeVar(BaseComponent comp, Axis axis)
    {
        String varId = axis == Axis.Y ? sizeVarY : sizeVarX;
        return getVar(comp, varId, StateConstants.ValueType.VAL_INTEGER);
    }

    public StateVar getVisualSizeVar(BaseComponent comp, Axis axis)
    {
        String varId = axis == Axis.Y ? visualSizeVarY : visualSizeVarX;
        //The visualSize could either be an integer value or a real number
        return getVar(comp, varId, null);
    }


    public StateVar getAvailablityVar(Axis axis)
    {
        String varId = axis == Axis.Y ? availabilityVarY : availabilityVarX;
        return getVar(owner, varId, StateConstants.ValueType.VAL_INTEGER);
    }

    private static StateVar getVar(BaseComponent comp, String varId, StateConstants.ValueType expected)
    {
        // Null is returned when the variable is missing and also when it exists with a value type
        // other than expected; a null expected accepts any type.
        if (comp.getStateVector().existVar(varId))
        {
            StateVar var = comp.getStateVector().getVar(varId);
            if (expected == null || var.getValueType() == expected)
            {
                return var;
            }
            logger.error("Var '{}' did not have domain of type '{}' on component '{}'", varId, expected.toString(), comp.getTypeID());
        }
        return null;
    }

}
