/*
 * Attaches a listener to chosen state variables on a set of rack components and, whenever one
 * changes, sends a GENERAL rack event for that component to the controller's behavior manager.
 * Components and variable IDs are registered independently: adding either one attaches listeners
 * for every existing pairing with the other, and removing either detaches them. At most one
 * listener is kept per variable object, held in stateListeners so it can later be removed.
 * Blacklisted IDs are ignored by addVariable and removeVariable.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.api.StateControl;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateVar;
import com.milaren.util.Selectable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VariableChangeEventDispatcher
{
    private RackController rackController;
    private Set<ComponentState> components = new HashSet<>();
    /**
     * May hold the same ID several times; the copies act as a count of how often it was added.
     */
    private Collection<String> variableIDs = new ArrayList<>();
    private Collection<String> variableIDsBlackList = new ArrayList<>();

    private final Map<StateControl, StateListener> stateListeners = new HashMap<>();

    public VariableChangeEventDispatcher(RackController rc, Collection<String> variableIdsBlackList)
    {
        this(rc);
        variableIDsBlackList.addAll(variableIdsBlackList);
    }

    public VariableChangeEventDispatcher(RackController rc)
    {
        this.rackController = rc;
    }

    public void addVariable(String variableID)
    {
        if (variableIDsBlackList.contains(variableID))
        {
            return;
        }

        // Listeners attach only for the first copy of an ID, but every call adds another copy.
        if (!variableIDs.contains(variableID))
        {
            addListener(variableID, components.toArray(new ComponentState[components.size()]));
        }
        variableIDs.add(variableID);
    }

    public void removeVariable(String variableID)
    {
        if (variableIDsBlackList.contains(variableID))
        {
            return;
        }

        variableIDs.remove(variableID);
        // Listeners are detached only when the last copy is gone: adding "x" twice and removing it
        // once keeps them, and a second removal detaches them.
        if (!variableIDs.contains(variableID))
        {
            removeListener(variableID, components.toArray(new ComponentState[components.size()]));
        }
    }

    public void addComponent(ComponentState component)
    {
        components.add(component);
        variableIDs.forEach(variable -> addListener(variable, component));

    }

    public void removeComponent(ComponentState component)
    {
        components.remove(component);
        variableIDs.forEach(variable -> removeListener(variable, component));
    }

    private void removeListener(String variableID, ComponentState... cmps)
    {
        Arrays.asList(cmps).forEach(cmp -> {
            StateVar var = getStateVar(variableID, cmp);
            // stateListeners.remove both drops the mapping and supplies the listener to detach.
            if (var != null && stateListeners.containsKey(var))
            {
                var.removeListener(stateListeners.remove(var));
            }
        });
    }

    private void addListener(String variableID, ComponentState... cmps)
    {
        Arrays.asList(cmps).forEach(cmp -> {
            StateVar var = getStateVar(variableID, cmp);
            // The containsKey check keeps a variable from getting a second listener when the same
            // pairing is added again.
            if (var != null && !stateListeners.containsKey(var))
            {
                StateListener listener = new StateVarListener(cmp);
                stateListeners.put(var, listener);
                var.addListener(listener);
            }
        });

    }

    private StateVar getStateVar(String variableID, ComponentState cmp)
    {
        // Null components, deleting components and components lacking the variable yield null, and
        // the callers then skip them.
        if (cmp != null && !cmp.isDeleting() && cmp.getStateVector().existVar(variableID))
        {
            return cmp.getStateVector().getVar(variableID);
        }
        return null;
    }

    private class StateVarListener implements StateListener
    {

        private ComponentState component;

        public StateVarListener(ComponentState component)
        {
            this.component = component;
        }

        @Override
        public boolean stateValueChanged(Selectable source)
        {
            RackEvent event = new RackEvent(BehaviorManager.BehaviorTrigger.GENERAL, component,
                                            VariableChangeEventDispatcher.this.rackController.getOwner());
            VariableChangeEventDispatcher.this.rackController.getBehaviorManager().update(event);
            return true;
        }

        @Override
        public String getID()
        {
            return this.toString();
        }
    }
}
