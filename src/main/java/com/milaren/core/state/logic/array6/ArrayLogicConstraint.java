/*
 * Binds one constraint of the state logic to a single Array variable and forwards every value
 * operation to the ArrayController along with that variable's index. The constructor resolves the
 * variable from the constraint's rule reference. It then builds an ArrayValueMap, with a
 * dictionary when one is needed, which the controller uses to translate between state values and
 * Array values. The enforce and unset methods catch controller exceptions and log them under the
 * constraint name, and enforce then reports false instead of letting the exception escape.
 */
package com.milaren.core.state.logic.array6;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.logic.LogicConstraint;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class for Array components. methods delegate to ArrayController.
 */
public class ArrayLogicConstraint extends LogicConstraint
{

    private static final Logger logger =
            LoggerFactory.getLogger("com.milaren.core.state.logic.array6.ArrayLogicHandle");

    private final ArrayController controller;
    private final int varId;
    private final ArrayValueMap valuemap;

    ArrayValueMap getValueMap()
    {
        return valuemap;
    }

    ArrayLogicConstraint(ConstraintData data, ArrayController controller) throws Exception
    {
        super(data, controller);
        this.controller = controller;
        // The index must be resolved before initValueMap runs, because both the dictionary lookup
        // and the variable type depend on it. A negative index means the rule reference is
        // unknown.
        this.varId = controller.getVarNumber(data.ruleRef);

        if (varId < 0)
        {
            throw new Exception("Array Variable not found : " + data.ruleRef);
        }

        this.valuemap = initValueMap(data);
    }

    @Override
    public void init()
    {
        super.init();
    }

    private ArrayValueMap initValueMap(ConstraintData cData)
    {
        Table dicttable = cData.getDictionary();
        // Proto-typed values always need a dictionary; any other value type uses one only when the
        // constraint data supplies a dictionary table.
        boolean needDictionary = getValueType().isProto() ? true : dicttable != null;
        ArrayDictionary dictionary = null;

        if (needDictionary)
        {
            dictionary = controller.getDictionary(varId,// variable
                    getValueType(), // value type from LogicHandle
                    dicttable, // dictionary from constraint data
                    getTableName(), // table in corexml
                    cData.referenceDomain); // dictionary reference domain
        }

        // The Array variable type, together with the constraint's value type, decides which
        // conversion ArrayValueMap applies.
        int arrtype = controller.getVarType(varId);

        return new ArrayValueMap(this.getValueType(), arrtype, dictionary);
    }

    int getVarID()
    {
        return varId;
    }

    @Override
    protected List<StateValue> createLogicDomain()
    {
        return controller.getDomain(varId, valuemap);
    }

    @Override
    public boolean isAligned(StateValue value)
    {
        // Aligned only when the variable currently holds exactly one value and it equals the given
        // one. An empty or multi-valued result is never aligned.
        List<StateValue> values = controller.getValues(varId, valuemap);
        if (values.size() == 1 && values.get(0).equals(value))
        {
            return true;
        }

        return false;
    }

    @Override
    protected boolean enforce(StateValue value, int priority)
    {
        boolean flag = true;
        try
        {
            // Any exception from the controller is logged and returned as false, so callers see a
            // failed enforcement rather than an exception.
            flag = controller.setVar(this.getVarID(), value, priority, valuemap);
        }
        catch (Exception ae)
        {
            logger.error("exception in : " + getName(), ae);
            flag = false;
        }

        return flag;
    }

    @Override
    public void unsetValue()
    {
        // NOTE: Output-only constraints cannot be unset
        if (isOutputOnly())
        {
            logger.warn("{} is an output-only variable, cannot be unset", getName());
            return;
        }

        logger.trace(DebugController.MARK, "unsetValue : {}", getName());

        try
        {
            // Failures are only logged, because this method has no way to report them to the
            // caller.
            controller.unsetValue(this.getVarID());
        }
        catch (Exception ae)
        {
            logger.error("exception in : " + getName(), ae);
        }
    }

    @Override
    protected boolean enforce(Collection<StateValue> values, int priority)
    {
        logger.trace(DebugController.TEST, "testily implemented. Setting {} with {}", this, values);

        boolean flag = true;
        try
        {
            // Same handling as the single-value enforce, but the whole collection is passed to the
            // controller in one call.
            flag = controller.setVar(this.getVarID(), values, priority, valuemap);
        }
        catch (Exception ae)
        {
            logger.error("exception in : " + getName(), ae);
            flag = false;
        }

        return flag;
    }

    @Override
    public List<StateValue> getValues()
    {
        return controller.getValues(varId, valuemap);
    }

    @Override
    public List<StateValue> getLegalValues()
    {
        // Input-only constraints report their full domain. All others ask the controller for the
        // values selectable at priority 0.
        if (isInputOnly())
        {
            return getDomainList();
        }
        return getLegalValues(0);
    }

    @Override
    public List<StateValue> getLegalValues(int priority)
    {
        return controller.getSelectables(varId, valuemap, priority);
    }

    @Override
    public boolean isSelected()
    {
        return controller.isSelected(varId);
    }

    @Override
    public Map<String, String> getDebugStateInfo()
    {
        return controller.getDebugStateInfo(varId);
    }

    @Override
    public String getDebugStateFormatString()
    {
        return controller.getDebugStateVarFormatString();
    }

    @Override
    protected boolean notifyRollback(boolean b)
    {
        return super.notifyRollback(b);
    }

}
