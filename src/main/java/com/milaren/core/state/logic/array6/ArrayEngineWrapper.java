/*
 * Wraps an Array logic engine and turns settings addressed by variable name into engine indices,
 * values and priorities. On construction it walks through any chain of piggyback engines to find
 * an extension engine and switches one extension off on it. Contradiction handling starts in
 * solve, which checks the engine state and takes the first rollback selection through next. auto
 * then re-applies each returned selection at its own priority until the engine yields null,
 * collecting the variable indices it touched. set, unset and valueOf find variables through the
 * engine's model, and dumpStack logs the engine's user selections only when debug logging is on.
 */
package com.milaren.core.state.logic.array6;

import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.engines.extension.ExtensionEngine;
import com.array.runtime.engines.piggyback.PiggybackEngine;
import com.array.shared.ParserHelp;
import com.milaren.core.state.logic.array6.exceptions.RollbackSelfException;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * engine wrapper.
 */
public class ArrayEngineWrapper implements ArrayEngine
{
    private static final Logger logger =
            LoggerFactory.getLogger("com.milaren.core.state.logic.array6.ArrayEngineWrapper");

    /**
     * The engine passed to the constructor, after extension disabling. Every method below calls
     * this one instance, so engine state such as a started rollback is shared between calls.
     */
    private final IEngine engine;
    /**
     * Used only by toString and as the prefix of stack dump titles.
     */
    private final String debugName;

    public ArrayEngineWrapper(IEngine engine, String debugName)
    {
        this.engine = disableExtensions(engine);
        this.debugName = debugName;
    }

    private IEngine disableExtensions(IEngine newlyCreatedEngine)
    {
        // The same engine object is returned, so the extension is switched off on the engine
        // itself rather than through a new wrapper.
        ExtensionEngine extensionEngine = findExtensionEngine(newlyCreatedEngine);
        if (extensionEngine != null)
        {
            logger.debug(DebugController.DEV, "Found an ExtensionEngine! Disabling extensions...");
            extensionEngine.disableExtension(7);
        }
        return newlyCreatedEngine;
    }

    private ExtensionEngine findExtensionEngine(IEngine e)
    {
        // Recurses through getPiggy once for each PiggybackEngine layer, so an extension engine
        // nested several levels deep is still found. Any other engine type ends the search with
        // null, and then nothing is disabled.
        if (e instanceof ExtensionEngine)
        {
            return (ExtensionEngine) e;
        }
        else if (e instanceof PiggybackEngine)
        {
            return findExtensionEngine(((PiggybackEngine) e).getPiggy());
        }
        return null;
    }

    @Override
    public ISelection solve(String arrsyntax)
    {
        ISelection sel = null;
        int[] changes = null;

        // When state() returns false, solve returns null at once and no rollback is started.
        boolean contradiction = engine.state();
        if (!contradiction)
        {
            return sel;
        }

        // Only the first rollback selection is taken here; later ones are fetched by auto or
        // next(ISelection).
        sel = next();
        logger.debug("Engine.rollback() returned: {}", sel);

        if (sel == null)
        {
            // A null selection is read in two ways. If the engine still reports changes, null is
            // returned and the caller carries on. If there are no changes, no selection is left to
            // drop, so RollbackSelfException is thrown.
            changes = engine.getChanges();

            boolean hasChanges = (changes != null && changes.length > 0);
            if (hasChanges)
            {
                // This is a special case: even though Array has not returned a flat contradiction, there are changes. We
                // ignore this contradiction for the moment.
                return sel;
            }
            else
            {
                logger.warn("Special Rollback dead-end detected (contradiction, no changes). Cannot set '{}'.",
                        arrsyntax);

                throw new RollbackSelfException();
            }
        }
        else
        {
            // check if there is a contradiction with the one who wants to enforce a setting
            if (isSame(arrsyntax, sel))
            {
                logger.warn("Rollback dead-end detected. Cannot set '{}'.", arrsyntax);
                // The rollback that next() started is cancelled before the exception leaves, so
                // the engine is not left in the middle of it.
                cancel();
                dumpStack("solve: After engine.rollbackCancel");

                throw new RollbackSelfException();
            }
        }
        return sel;
    }

    @Override
    public List<Integer> auto(ISelection sel)
    {
        int priority;
        IValue value;
        IVariable variable;
        List<Integer> conflictIds = new ArrayList<Integer>();

        int id;
        // The loop ends only when next returns null, and a null argument gives an empty list.
        // Example: if sel is for variable 4 and next then yields variable 9 and then null, both
        // are re-set and the result is [4, 9].
        while (sel != null)
        {
            variable = sel.getVariable();
            priority = sel.getPriority();
            value = sel.getValue();
            logger.debug("Re-setting {} with priority {} and value {}",
                    VarargHelper.va(variable.getName(), Integer.valueOf(priority), value));
            id = variable.getIndex();
            setVar(id, value, priority);
            conflictIds.add(id);
            sel = next();
        }
        dumpStack("auto: After last rollback");

        return conflictIds;
    }

    @Override
    public ISelection next()
    {
        return engine.rollback(false);
    }

    @Override
    public ISelection next(ISelection sel)
    {
        // The selection is handed back to the engine first, and only then is the next rollback
        // candidate fetched.
        engine.rollbackLater(sel);
        dumpStack("next: After engine.rollbackLater");

        sel = next();

        return sel;
    }

    @Override
    public void cancel()
    {
        engine.rollbackCancel();
    }

    @Override
    public String valueOf(String arrsyntax)
    {
        int i = getIndex(arrsyntax);
        // The name is turned into an index through the model first, because the engine reads
        // values by index.
        IValue arrVal = engine.getValue(i);
        return arrVal.toString();
    }

    @Override
    public void set(String arrsyntax, String name)
    {
        int index = getIndex(arrsyntax);
        IModel model = engine.getModel();
        IVariable var = model.getVariable(index);
        int type = var.getType();

        // enumeration values have to be wrapped before parsing
        if (type == IVariable.VTYPE_ENUM)
        {
            name = ParserHelp.wrap(name);
        }
        // The text is parsed by the variable itself. The priority reused is the one the engine
        // already holds for that index, so set changes the value but keeps its priority.
        IValue value = var.createValue(name);
        int priority = engine.getPriority(index);

        setVar(index, value, priority);
    }

    private void setVar(int index, IValue value, int priority)
    {
        // setValue takes no priority, so the default priority must be set first. It stays the
        // engine default after this call.
        engine.setDefaultPriority(priority);
        engine.setValue(index, value);
    }

    private boolean isSame(String arrsyntax, ISelection rollback)
    {
        // The name is resolved through the model, and the rollback through its variable's own
        // index.
        int i = getIndex(arrsyntax);
        int j = getIndex(rollback);
        return i == j;
    }

    private int getIndex(String arrsyntax)
    {
        IModel model = engine.getModel();
        return model.getVariableIndex(arrsyntax);
    }

    private int getIndex(ISelection rollback)
    {
        IVariable var = rollback.getVariable();
        return var.getIndex();
    }

    public void selectableHack()
    {
        // check if variables should be involved in solving
        int nrOfVars = engine.getModel().getVariableCount();
        // Writes flag 0 to every variable in the model, the same value unset writes for a single
        // variable.
        int detailFlag = 0;
        for (int i = 0; i < nrOfVars; i++)
        {
            engine.setDetailFlag(i, detailFlag);
        }
    }

    @Override
    public ISelection[] getUserStack()
    {
        return engine.getUserSelections();
    }

    @Override
    public void dumpStack(String text)
    {
        // check if we are in debug level so that we don't assemble the string for nothing:
        if (!logger.isDebugEnabled())
        {
            return;
        }
        // Built only after the debug check, so the engine is not queried when the output would be
        // dropped.
        String title = debugName + " stack: " + text;
        logger.debug(title + '\n' + getStackDump());
    }

    public String getStackDump()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(">-----------------------------------------------").append('\n');

        // Lists the selections between two marker lines, one line per selection.
        ISelection[] uSels = engine.getUserSelections();
        formatSelections(sb, uSels);

        sb.append("<-----------------------------------------------");

        return sb.toString();
    }

    public void formatSelections(StringBuilder sb, ISelection[] uSels)
    {
        int idx;
        boolean bound;
        IVariable variable;
        for (int i = 0; i < uSels.length; i++)
        {
            ISelection sel = uSels[i];
            variable = sel.getVariable();
            idx = variable.getIndex();
            // The bound status is read from the engine by index at dump time, not from the
            // selection.
            bound = engine.isBound(idx);
            formatSelection(sb, sel, i, bound);
            sb.append('\n');
        }
    }

    public static final void formatSelection(StringBuilder sb, ISelection sel, int i, boolean bound)
    {

        IVariable variable = sel.getVariable();
        String name = variable.getName();
        variable.getIndex();
        int priority = sel.getPriority();
        IValue value = sel.getValue();

        // Produces lines such as "[0] : name(5) = value, bound=true", where 5 is the selection
        // priority.
        sb.append("[").append(i).append("] : ").append(name).append("(").append(priority).append(")").append(" = ")
                .append(value).append(", bound=").append(bound);
    }

    @Override
    public void initState()
    {
        boolean contradiction;
        dumpStack("initState: before state check");
        // On a contradiction, rollback(true) is called once and its result is ignored. Unlike
        // solve, this never throws.
        contradiction = engine.state();
        if (contradiction)
        {
            logger.warn("initState: Contradiction in the Array Logic Engine detected! Trying rollback.");
            engine.rollback(true);
            dumpStack("initState: After engine.rollback(true)");

        }
    }

    @Override
    public void unset(int varID)
    {
        dumpStack("unset: Before engine.resetVariable");
        // Takes the variable index directly, as returned in the list from auto.
        engine.resetVariable(varID);
        // clear the detail flag of the reset variable
        engine.setDetailFlag(varID, 0);
        dumpStack("unset: After engine.resetVariable");
    }

    @Override
    public String toString()
    {
        return debugName;
    }

    public IEngine getEngine()
    {
        return engine;
    }
}
