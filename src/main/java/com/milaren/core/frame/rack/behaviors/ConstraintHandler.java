/*
 * Keeps track of which constraint behaviors are applied to which rack components, and keeps that
 * in step with each behavior's condition. Behaviors are registered with add. update then re-tests
 * every registered condition against the given components: it releases constraints whose condition
 * turned false and applies those whose condition turned true. The shared key map is the only
 * record of what is applied, so removal, deletion and re-evaluation all consult it before calling
 * a constraint. Exceptions from conditions or constraints are logged and never reach the caller.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.RackEvent;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used by the {@link ConstraintRackBehavior} class to manage the constraints.
 *
 */
class ConstraintHandler
{
    private static final Logger logger = LoggerFactory.getLogger(ConstraintHandler.class);
    
    /**
     * Registered behaviors in insertion order; update evaluates them in this order for each
     * component.
     */
    private final List<ConstraintRackBehavior> behaviors = new ArrayList<ConstraintRackBehavior>();
    
    /**
     * Holds (component, behavior) pairs whose constraint is currently established. Values are only
     * ever put as true, so presence of a key is what marks a pair as established.
     */
    private final Map<MyCompoundKey, Boolean> establishedBehaviors = new HashMap<>();
    
    private final RackController rackController;
    
    public ConstraintHandler(RackController rackController)
    {
        this.rackController = rackController;
    }
    
    void add(ConstraintRackBehavior c) {
        behaviors.add(c);
    }
    
    /**
     * Registers the behavior, then re-evaluates every registered behavior, not only the new one,
     * against the given components.
     */
    void addAndUpdate(ConstraintRackBehavior c, Collection<ComponentState> components) {
        add(c);
        update(components);
    }
    
    void remove(ConstraintRackBehavior c) {
        // List.remove drops only the first equal entry, so a behavior added twice stays registered
        // once.
        behaviors.remove(c);
        // getComponents returns a fresh list, so unestablishing inside the loop can shrink the map
        // without disturbing the iteration.
        for(ComponentState comp : getComponents(c)) {
            unestablish(comp, c);
        }
    }

    void removeAll(Collection<ConstraintRackBehavior> constraints) {
        constraints.forEach(b -> remove(b));
    }
    
    void update(RackEvent e) {
        // The removed components' constraints are released straight from the map without testing
        // their conditions, and only after that is the whole rack re-evaluated.
        if(e.getTrigger() == BehaviorManager.BehaviorTrigger.ELEMENT_REMOVED) {
            unestablish(e.getComponents());
            // Re-update the remaining components as well
            update(rackController.getRackComponents());
        } else {
            update(e.getComponents());
        }
    }
    

    void update(Collection<ComponentState> components) {
        for (ComponentState c : components) {
            update(c);
        }
    }

    /**
     * Compares each condition's result with the recorded state. For example, a behavior
     * established on this component whose condition now returns false goes into toBeUnestablished;
     * its key then leaves the map and its constraint's unestablish runs on the component. Pairs
     * whose state already matches the condition are left alone.
     */
    private void update(ComponentState comp)
    {
        Collection<ConstraintRackBehavior> toBeUnestablished = new HashSet<>();
        Collection<ConstraintRackBehavior> toBeEstablished   = new HashSet<>();
        
        for (ConstraintRackBehavior behavior : behaviors) {
            boolean condition;
            try
            {
                // evaluate condition.
                condition = behavior.getCondition().test(comp);
            }
            catch(Exception e)
            {
                // Condition evaluation failed: skip this behavior
                logger.error("Failed evaluating condition: " + behavior.getCondition() + ". Ignoring behavior." );
                e.printStackTrace();
                // A throwing condition leaves this pair's recorded state unchanged for this pass.
                continue;
            }
            
            // Should it be established or not?
            if (isEstablished(comp, behavior))
            {
                // It is established: unestablish it if the condition is false
                if(condition == false)
                    toBeUnestablished.add(behavior);
            }
            else
            {
                // Not established yet and the condition is true: establish the constraint
                if(condition == true)
                    toBeEstablished.add(behavior);                
            }
        }
        
        // First we unestablish the ones to be unestablished.
        for(ConstraintRackBehavior c : toBeUnestablished) {
            // Decisions are applied only after every condition has been evaluated, so all
            // conditions for this component see its state before any constraint in this pass
            // changes it.
            System.out.println("UNestablishing " + c.getConstraint() + " due to condition " + c.getCondition() + " on component '" + comp + "'");
            unestablish(comp, c);
        }
        // Then we establish the ones to be established.
        for(ConstraintRackBehavior c : toBeEstablished) {
            System.out.println("Establishing " + c.getConstraint() + " due to condition " + c.getCondition() + " on component '" + comp + "'");
            establish(comp, c);
        }
    }
    
    private boolean isEstablished(ComponentState component, ConstraintRackBehavior behavior)
    {
        MyCompoundKey key = MyCompoundKey.of(component, behavior);
        Boolean isEstablished = establishedBehaviors.get(key);
        
        // Same as a containsKey check, since the map only ever holds true.
        return (isEstablished != null && isEstablished == true);
    }
    
    private void unestablish(ComponentState component, ConstraintRackBehavior behavior)
    {
        MyCompoundKey key = MyCompoundKey.of(component, behavior);
        unestablish(key);
    }
    
    private void unestablish(MyCompoundKey key)
    {
        // Map.remove returns null only when the key was absent, because no null value is stored;
        // in that case the constraint is not called.
        if(establishedBehaviors.remove(key) == null) {
            logger.error(DebugController.DEV, "Tried unestablishing non established constraint.");
            return;
        }
        ComponentState comp = key.getComponent();
        ConstraintRackBehavior behavior = key.getBehavior();
        try
        {
            behavior.getConstraint().unestablish(comp);
        }
        catch(Exception e)
        {
            logger.error("Failed unestablishing constraint: " + behavior.getConstraint());
            e.printStackTrace();
        }        
    }
    
    private void establish(ComponentState component, ConstraintRackBehavior behavior)
    {
        MyCompoundKey key = MyCompoundKey.of(component, behavior);
        // The key is recorded before the constraint runs, so a constraint whose establish throws
        // still counts as established and will be unestablished by later updates or removal.
        establishedBehaviors.put(key, true);
        
        try
        {
            behavior.getConstraint().establish(component);
        }
        catch(Exception e)
        {
            logger.error("Failed establishing constraint: " + behavior.getConstraint());
            e.printStackTrace();
        }
    }
    
    private void unestablish(Collection<ComponentState> components) {
        // findBehaviorKeys copies the matching keys into a new list first, because unestablish
        // removes entries from the map being scanned.
        Collection<MyCompoundKey> keys = findBehaviorKeys(components);
        for(MyCompoundKey k: keys) {
            System.out.println("UNestablishing " + k.getBehavior().getConstraint() + " on component '" + k.getComponent() + "' due to deletion" );
            unestablish(k);
        }
    }
    
    private Collection<MyCompoundKey> findBehaviorKeys(Collection<ComponentState> components) {
        Collection<MyCompoundKey> keys = new ArrayList<MyCompoundKey>();
        for(MyCompoundKey k: establishedBehaviors.keySet()) {
            if(components.contains(k.getComponent())) {
                keys.add(k);
            }
        }
        return keys;
    }
    
    private Collection<ComponentState> getComponents(ConstraintRackBehavior constraint){
        Collection<ComponentState> comps = new ArrayList<ComponentState>();
        for(MyCompoundKey k: establishedBehaviors.keySet()) {
            if(constraint.equals(k.getBehavior())) {
                comps.add(k.getComponent());
            }
        }
        return comps;
    }
    
    /**
     * of always stores the component at index 0 and the behavior at index 1, which getComponent
     * and getBehavior cast back.
     */
    private static class MyCompoundKey
    {
        public final Object[] objs;
        
        /**
         * Computed on the first hashCode call and never recomputed, so the elements' own hash
         * codes must not change while the key is in the map.
         */
        private Integer hashCode; // Caching of the hashcode because of post-construction immutability of the key.
        
        public MyCompoundKey(Object... objs)
        {
            this.objs = objs;
        }
        
        /**
         * Returns the component that is part of this key.
         */
        ComponentState getComponent()
        {
            return (ComponentState)objs[INDEX_COMPONENT];
        }
        
        /**
         * Returns the constraint that is part of this key.
         */
        ConstraintRackBehavior getBehavior()
        {
            return (ConstraintRackBehavior)objs[INDEX_BEHAVIOR];
        }
        
        /**
         * Convenience shorthand method.
         */
        static MyCompoundKey of(ComponentState comp, ConstraintRackBehavior behavior)
        {
            return new MyCompoundKey(comp, behavior);
        }
        
        private static final int INDEX_COMPONENT = 0;
        private static final int INDEX_BEHAVIOR  = 1;
        
        @Override
        public int hashCode()
        {
            if(hashCode == null)
            {
                hashCode = 0;
                // Sums the element hashes, skipping nulls; for element hashes 5 and 7 the key's
                // hash is 12. The sum ignores order, but equals still compares position by
                // position.
                for(Object o : objs)
                {
                    if(o == null)
                        continue;
                    hashCode += o.hashCode();
                }
            }
            
            return hashCode;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if(obj == this)
                return true;
            if(!(obj instanceof MyCompoundKey))
                return false;
            
            MyCompoundKey other = (MyCompoundKey)obj;
            
            if(objs.length != other.objs.length)
                return false;
            
            for(int i=0; i < objs.length; i++)
            {
                // A null element makes two keys unequal unless they are the same instance.
                if(objs[i] == null)
                    return false;
                
                if(!objs[i].equals(other.objs[i]))
                    return false;
            }
            
            return true;
        }
    }
}
