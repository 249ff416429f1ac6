package com.milaren.core.subsystem;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.event.StructureAdapter;
import com.milaren.core.event.StructureEvent;
import com.milaren.core.frame.LineController;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.saveload.SLComponent;
import com.milaren.core.saveload.SceneSaver;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.StateVectorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the filtering of parameters and some of the cloning logic of the subsystem component.
 * <p>
 * Upon creation, this class fetches the data from the given StateData. Listeners are added to the environment components when their save
 * components are requested.
 */
public class EnvironmentGenerator {

    /** Logger. */
    private static final Logger logger = LoggerFactory.getLogger(EnvironmentGenerator.class);

    // Instance vars
    private final ComponentState owner;
    private final SubSystemController controller;

    // Keys of the environment data
    private static final String OWNER_TYPICALS = "typicals_owner";
    private static final String LIST_TYPICALIDS = "typical_name_vars";
    private static final String LIST_FILTERLIST = "typical_name_filter";

    // Parameters for cloning

    /** Filters for references to typicals. */
    private List<String> typeids = new ArrayList<>();
    /**
     * "All Strings" is always filtered, so a typical reference with that ID, ignoring case, is
     * never used; configured filters are added to it, not substituted.
     */
    private Set<String> typeFilter = new HashSet<>(Arrays.asList("All Strings"));

    /* Other */
    private final HashMap<Component, StateListener> typicalListeners = new HashMap<>();

    /**
     * Fetches the data from the given StateData.
     * 
     * @param controller
     * 
     * 
     * @param component
     * @param data
     * @throws NullPointerException
     *             if the given data is <code>null</code>
     */
    public EnvironmentGenerator(SubSystemController controller, ComponentState component, FrameControllerData data) {
        this.owner = component;
        this.controller = controller;

        initData(data.getSupData());
    }

    private void initData(Dataset dataset) {
        if (dataset == null) {
            // Something is very wrong - nothing to read
            logger.error("Surprisingly no data supplied on '{}'", this);
        } else {
            // Data exists, now find the relevant data used by this class
            if (dataset.existList(LIST_TYPICALIDS)) {
                // This replaces the default empty list, so without this data entry the environment
                // is always empty.
                typeids = dataset.getListAsStrings(LIST_TYPICALIDS);
            }
            if (dataset.existList(LIST_FILTERLIST)) {
                Collection<String> filterList = dataset.getListAsStrings(LIST_FILTERLIST);
                typeFilter.addAll(filterList);
            }
        }
    }

    private ComponentState getTypicalsOwner() {
        // Start from the root system component and follow the role path to the typicals owner
        ComponentState comp = ((ComponentState) owner.getWorld().getManager().getConfiguration().getComponent("system1"));
        comp = (ComponentState) comp.navigateRolePath(OWNER_TYPICALS);
        return comp;
    }

    /**
     * Converts a collection of typical var ids to typical references
     * 
     * @param typicalVarIds
     *            ids of the variables holding the typical references
     * 
     * @return a collection of typical references, empty and filtered references excluded
     */
    private Collection<String> getTypicalRefs(Collection<String> typicalVarIds) {


        Collection<String> typicalRefs = new ArrayList<>();
        for (String typicalVarId : typicalVarIds) {
            // Variable IDs that are missing are logged and skipped; the remaining IDs are still
            // processed.
            StateVector componentStateVector = owner.getStateVector();
            if (!componentStateVector.existVar(typicalVarId)) {
                logger.error("No variable found with id '{}'.", typicalVarId);
                continue;
            }
            String typicalRef = componentStateVector.getVar(typicalVarId).getValue().getID();
            // Empty references and filtered references are dropped silently, without logging.
            if (typicalRef.equals("") || filterReferences(typicalRef)) {
                continue;
            }
            typicalRefs.add(typicalRef);
        }

        return typicalRefs;
    }

    /**
     * Evaluates whatever the given reference should be filtered or not.
     * 
     * @param reference
     *            the typical reference
     * @return <code>true</code> if the reference matches one of the filters, ignoring case
     */
    private boolean filterReferences(String reference) {
        // The null and empty checks cannot trigger with the current initialisation, since the set
        // always holds at least one entry.
        if (typeFilter != null && !typeFilter.isEmpty()) {

            for (String string : typeFilter) {
                if (reference.equalsIgnoreCase(string)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the first component whose ID matches exactly, or null.
     */
    private static Component findTypical(String typicalRef, List<Component> list) {
        for (Component typical : list) {
            if (typical.getID().equals(typicalRef)) {
                return typical;
            }
        }

        return null;
    }

    /**
     * Returns the typical components found in the environment
     * <p>
     * This method searches for the typicals present in the environment library to use for evaluation. This differs from
     * {@link #getEnvironmentSaveComponents()} which returns the save components used for cloning.
     * 
     * @return a collection of components
     */
    private Collection<Component> getEnvironmentComponents() {
        if (typeids.isEmpty()) {
            logger.error("List of typical name vars was empty - environment will be empty");
            return new ArrayList<>();
        }

        Collection<Component> result = new ArrayList<>();

        ComponentState typicalsOwner = getTypicalsOwner();

        // The typicals are looked up among the components of the line controller named "line" on
        // the typicals owner.
        LineController lineController = typicalsOwner.getLineController("line");
        Collection<String> typicalRefs = getTypicalRefs(typeids);

        for (String typicalRef : typicalRefs) {
            Component typical = findTypical(typicalRef, lineController.getLineComponents());
            if (typical == null) {
                logger.error("No typical with id '{}' found", typicalRef);
            } else {
                result.add(typical);
            }
        }
        return result;
    }

    /**
     * Returns the current components specified as the environment, used during cloning or dry-run evaluation.
     * <p>
     * Also starts listening for variable changes on these components.
     * 
     * @return a list of save components, one for each environment component
     */
    public Collection<SLComponent> getEnvironmentSaveComponents() {
        Collection<Component> components = getEnvironmentComponents();

        SceneSaver saver = new SceneSaver(owner.getWorld());
        List<SLComponent> result = new ArrayList<>();


        for (Component typical : components) {
            SLComponent slComponent = saver.createSLComponent(typical, true);
            result.add(slComponent);
        }

        // Listeners are registered on every call, but components already in the map are skipped,
        // so repeated calls add no duplicates.
        listenForChangedEnvironment(components);

        return result;
    }

    /**
     * Listens for changes from the given list of environment components.
     * <p>
     * Components that are already listened on are skipped.
     * 
     * @param envComponents
     *            current environment components
     */
    private void listenForChangedEnvironment(Collection<Component> envComponents) {
        if (envComponents == null || envComponents.isEmpty()) {
            logger.warn("Environment does not contain any components - no listeners added");
            return;
        }

        for (Component component : envComponents) {
            if (typicalListeners.containsKey(component)) {
                logger.info("Already listening on variables on component '{}'", component.getID());
                continue;
            }

            // One listener is shared by all variables of a component, so that same instance is
            // what removedComponent later detaches.
            StateListener varListener = new SubSystemStateListener(component.getID(), controller);
            Collection<StateVar> vars = ((StateVectorImpl) component.getStateVector()).getStateVariables();
            for (StateVar var : vars) {
                var.addListener(varListener);
            }

            typicalListeners.put(component, varListener);
        }
    }

    /**
     * This must be called for listeners to be removed when a typical is deleted; otherwise entries
     * stay in typicalListeners.
     */
    public void listenForStructureEvents() {
        owner.getWorld().addStructureListener(new StructureAdapter() {
            /**
             * Stop listening on var changes if typical is removed.
             */
            @Override
            public void removedComponent(StructureEvent e) {
                Component component = e.getComponent();
                if (!typicalListeners.containsKey(component)) {
                    // Typical was not part of any environment
                    return;
                }

                StateListener listener = typicalListeners.get(component);
                StateVectorImpl stateVector = (StateVectorImpl) component.getStateVector();
                // A removed component may have no state vector; the map entry is still dropped.
                if (stateVector != null) {
                    Collection<StateVar> vars = stateVector.getStateVariables();
                    for (StateVar var : vars) {
                        var.removeListener(listener);
                    }
                }

                typicalListeners.remove(component);

            };
        });
    }

}
