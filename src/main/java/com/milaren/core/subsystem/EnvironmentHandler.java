package com.milaren.core.subsystem;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.saveload.SLComponent;
import com.milaren.core.saveload.SLVar;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.ValueStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the environment-parameters that are part of the exchange-Element.
 */
public class EnvironmentHandler {

    /** Logger. */
    private static final Logger logger = LoggerFactory.getLogger(EnvironmentHandler.class);

    private final ComponentState component;

    // Parameters for environment
    /** Target TypeOfActor for evaluation. */
    private static final String CONSTANT_TARGET_TOA = "target_toa";

    /** reference to typicals */
    private static final String CONSTANT_TYPICAL_VAR = "typicalname_var";

    /** list of variables that will be included in application (null=all) */
    private static final String LIST_ENVIRONEMT_INCLUDED = "environment_included_vars";

    /** list of variables that will be removed from application */
    private static final String LIST_ENVIRONEMT_EXCLUDED = "environment_excluded_vars";

    // Internal things
    private String targetToa = "module";
    private String typicalVarId = "typical_name";

    /**
     * null in the include list means every variable is included.
     */
    private List<String> environment_included_vars = null;
    private List<String> environment_excluded_vars = null;

    /**
     * Will read the constants and lists from the given Development-Elememnt
     * 
     * @param component
     * @param data
     * @throws NullPointerException
     *             if the given data is <code>null</code>
     */
    public EnvironmentHandler(ComponentState component, FrameControllerData data) {
        this.component = component;
        initData(data.getSupData());
    }

    private void initData(Dataset dataset) {
        if (dataset == null) {
            // Something is very wrong - nothing to read
            logger.error("Surprisingly no data supplied on '{}'", this);
        } else {
            // Data exists, now find the relevant data used by this class

            // Try to fetch the target tooa, default is "module"
            if (dataset.existConstant(CONSTANT_TARGET_TOA)) {
                this.targetToa = dataset.getConstantValue(CONSTANT_TARGET_TOA);
            }

            if (dataset.existConstant(CONSTANT_TYPICAL_VAR)) {
                this.typicalVarId = dataset.getConstantValue(CONSTANT_TYPICAL_VAR);
            }

            if (dataset.existList(LIST_ENVIRONEMT_INCLUDED)) {
                // An "all" entry anywhere in the list turns it into null, which means include
                // everything.
                environment_included_vars = dataset.getListAsStrings(LIST_ENVIRONEMT_INCLUDED);
                // Special case- if list contains "all" list will be set to null
                if (environment_included_vars.contains("all")) {
                    environment_included_vars = null;
                }
            }

            if (dataset.existList(LIST_ENVIRONEMT_EXCLUDED)) {
                environment_excluded_vars = dataset.getListAsStrings(LIST_ENVIRONEMT_EXCLUDED);
            }
            // The excluded list is created when absent so the typical reference variable can
            // always be added to it.
            if (environment_excluded_vars == null) {
                environment_excluded_vars = new ArrayList<>();
            }
            // The typical reference variable is always excluded so it is never copied from the
            // typical onto the target.
            environment_excluded_vars.add(typicalVarId);
        }
    }

    /**
     * Copies the enforced variable values from the source typical to the target component as constant constraints.
     */
    private static void updateComponent(Component targetComponent, SLComponent sourceComponent, List<String> include, List<String> exclude) {
        StateVector stateVector = targetComponent.getStateVector();

        for (SLVar var : sourceComponent.getSLStateVars()) {
            String varId = var.getID();

            // Variables rejected by the filters are skipped before the existence check, so they
            // are never logged as missing.
            if (!shouldEnforce(var, include, exclude))
                continue;

            if (!stateVector.existVar(varId)) {
                logger.error("The variable '{}' existed on source but not on target '{}'.", varId, targetComponent);
            } else {
                // The source value becomes a constant constraint on the target variable of the
                // same ID.
                stateVector.getVar(varId).setConstantConstraint(var.getValue());
            }
        }

    }

    /**
     * Evaluates by examining the ID on the include and exclude list if the given variable should be enforced.
     * 
     * @param var
     * @param include
     *            the includes list, if <code>null</code> all variables are included
     * @param exclude
     *            the excludes list, if <code>null</code> no variables are excluded
     * @return <code>true</code> if the given variables should be applied
     */
    private static boolean shouldEnforce(SLVar var, List<String> include, List<String> exclude) {
        String varId = var.getID();
        // Exclusion is checked before inclusion, so a variable in both lists is skipped.
        if (exclude != null && exclude.contains(varId)) {
            logger.warn("Variable '{}' was skipped - contained in exlude filter.", varId);
            return false;
        }
        if (include != null && !include.contains(varId)) {
            logger.info("Variable '{}' was skipped - not contained in the include list.", varId);
            return false;
        }
        // This status check has no effect; consequence values are enforced like the rest.
        if (var.getSetStatus() == ValueStatus.CONSEQUENCE) {
        }
        return true;
    }

    /**
     * Update the components specified in the list with the contents of the typical. This is done by finding the environment typical the component is
     * named after in the typicalVarId.
     * 
     * @param components
     *            the list of components to update
     * @param environment
     *            the typicals used as a template
     * @param typicalVarId
     *            the typical var reference to search for
     * @see #updateComponent(Component, SLComponent, List, List)
     */
    private void updateComponents(Collection<Component> components, Collection<SLComponent> environment, String typicalVarId) {
        List<String> exclude = environment_excluded_vars;
        List<String> include = environment_included_vars;

        for (Component component : components) {
            // Get typical name
            if (!component.getStateVector().existVar(typicalVarId)) {
                logger.error("Typical variable id, {}, not found.", typicalVarId);
                continue;
            }

            // The component's typical reference value is matched exactly against the saved
            // component IDs.
            String typicalName = component.getStateVector().getVar(typicalVarId).getValue().getID();
            SLComponent slComponent = getEnvironmentComponent(environment, typicalName);
            if (slComponent != null) {
                updateComponent(component, slComponent, include, exclude);
            } else {
                logger.error("Environment component matching typcial id='{}' not found", typicalName);
            }
        }
    }

    /**
     * Returns the environment component matching the given id
     * <p>
     * If no matching component is found <code>null</code> is returned.
     * 
     * @param environment
     *            current environment
     * @param id
     *            id of environment component
     * @return the environment component with the given id
     */
    private static SLComponent getEnvironmentComponent(Collection<SLComponent> environment, String id) {
        for (SLComponent slComponent : environment) {
            if (slComponent.getID().equals(id)) {
                return slComponent;
            }
        }
        return null;
    }

    /**
     * Recursively find all descendants with the given type of actor.
     * 
     * @param component
     * @param targetToa
     *            the type of actor to match
     * @return the matching descendants
     */
    private static Collection<Component> getToaDescendants(ComponentState component, String targetToa) {
        // The owner itself is never a candidate, only its descendants.
        Collection<Component> descendants = getClusterDescendants(component);

        Collection<Component> result = new ArrayList<Component>();
        for (Component desc : descendants) {
            if (desc.isTypeOfActor(targetToa)) {
                result.add(desc);
            }
        }

        return result;
    }

    /**
     * Recursively get all descendants on the given component. This does not filter out any components based on their type of actor.
     * 
     * @param component
     * @return all descendants, empty if the given component is not a cluster
     */
    private static Collection<Component> getClusterDescendants(ComponentState component) {
        Collection<Component> descendants = new ArrayList<Component>();

        // The tree is walked depth first; nothing detects cycles, so the cluster structure must be
        // a tree.
        if (component.isCluster()) {
            // Search all children
            Collection<Component> clusterComponents = component.getClusterComponents();

            descendants.addAll(clusterComponents);
            for (Component child : clusterComponents) {
                // Cast to component state
                Collection<Component> childDescendents = getClusterDescendants((ComponentState) child);
                descendants.addAll(childDescendents);
            }
        }

        return descendants;
    }


    /**
     * Updates the given environment into all respective targets matching the typicalVarId variable. The environment is only updated if:
     * <p>
     * <ul>
     * <li>The target component is of the specified toa
     * <li>The value of the typicalVar is one of the environments typicals
     * <li>The variable passes the include and exclude lists
     * </ul>
     * 
     * @param environment
     *            the set of components representing the environment/typicals
     */
    public void handleEnviroment(Collection<SLComponent> environment) {
        // Targets are the descendants of the given type of actor, by default "module".
        Collection<Component> descendants = getToaDescendants(component, targetToa);
        updateComponents(descendants, environment, typicalVarId);
    }

}
