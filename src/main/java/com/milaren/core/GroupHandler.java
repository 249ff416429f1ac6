/*
 * Tracks the members of a group component for one owner. Members are indexed both by string id and
 * by id number. Adding or removing a member also registers or unregisters it as a dependant in the
 * owner's state vector. The owner's state vector must therefore be a StateVectorRules, and each
 * member must be a ComponentState and a GenericComponent, or the casts throw ClassCastException.
 */
package com.milaren.core;

import com.milaren.core.api.Component;
import com.milaren.core.state.StateVectorRules;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupHandler {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.GroupHandler");
    
    private final Map<String, Component> components = new HashMap<String, Component>();
    private final Map<Integer, Component> componentsByNumber = new HashMap<Integer, Component>();
    private final GenericComponent owner;

    public GroupHandler(GenericComponent owner) {
        this.owner = owner;
    }

    /**
     * Casts the owner's state vector and the member. This is where the type requirements on both
     * come from.
     */
    private void addToState(Component component) {
        ((StateVectorRules) owner.getStateVector()).addDependantComponent((ComponentState) component);
    }

    private void removeFromState(Component component) {
        ((StateVectorRules) owner.getStateVector()).removeDependantComponent((ComponentState) component);
    }

    public void add(Component component) {
        // put has already swapped in the new object when a duplicate id is found. The early return
        // then leaves the state vector and the number map pointing at the earlier member.
        Component existingComponent = components.put(component.getID(), component);
        if (existingComponent != null) {
            logger.warn("Already added: {} to the group for {}", component, owner);
            return;
        }
        addToState(component);
        Integer key = getNumberKey((GenericComponent) component);
        // Two members with different ids but the same id number leave the number map holding only
        // the later one. The id map and the state vector keep both.
        Component existingComponent2 = componentsByNumber.put(key, component);
        if (existingComponent2 != null) {
            logger.error("DEVERROR - On group for '{}', a component with the same number was added. Existing={}, New={}", owner, existingComponent2, component);
        }
    }

    private Integer getNumberKey(GenericComponent comp) {
        return comp.getIDNumber();
    }

    /**
     * Lookup is by id, so the removed entry is found by id rather than by object identity.
     */
    public void remove(Component component) {
        Component existingComponent = components.remove(component.getID());
        if (existingComponent == null) {
            logger.warn(DebugController.DEV, "Component not in group: {}", component);
            return;
        }
        removeFromState(component);
        Integer key = getNumberKey((GenericComponent) component);
        // Removes whatever member holds this number, even if a later add had replaced it.
        componentsByNumber.remove(key);
    }

    public boolean contains(Component c) {
        // Scans the values using equals, so the cost grows with the group size.
        return components.containsValue(c);
    }

    public Component get(String name) {
        return components.get(name);
    }

    public Component get(int number) {
        return componentsByNumber.get(number);
    }

    public List<Component> getComponents() {
        // Returns a new list, so callers can change it without touching the group.
        return new ArrayList<Component>(components.values());
    }

    public Collection<String> getComponentIDs() {
        // Returns the map's live key view, so it reflects later adds and removes.
        return components.keySet();
    }

    /**
     * Only empties the two maps. Members stay registered as dependants in the owner's state
     * vector.
     */
    public void clear() {
        components.clear();
        componentsByNumber.clear();
    }

    public int size() {
        return components.size();
    }

    public boolean containsKey(String id) {
        return components.containsKey(id);
    }
    
    @Override
    public String toString(){
        return components.toString();
    }
}
