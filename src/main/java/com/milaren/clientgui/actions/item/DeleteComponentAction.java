/*
 * Deletes the picked component, or each component of a multi-selection, after optionally mapping
 * each one through a configured role path and sorting the results into deletable and non-deletable
 * groups. init reads the optional delete mode, role path and pick-after path from the
 * supplementary dataset. isReady and execute both rebuild the groups from the current selection
 * through getDeletableGroups, selectComponent and isDeletable. In multi-selection mode execute
 * first asks for confirmation. It then removes each deletable item, either directly or by clearing
 * the role that holds it, and on the last item may pick a component reached from the context
 * component.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteComponentAction  extends ItemAction {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.DeleteComponentAction");

    /**
     * Keys of the map built by getDeletableGroups; execute and isReady read the two groups back by
     * these names.
     */
    private static final String GROUP_DELETABLE = "deletable";
    private static final String GROUP_NOT_DELETABLE = "notdeletable";
    /**
     * Constant names looked up in the supplementary dataset by initData.
     */
    private static final String CONST_DELETEMODE = "deletemode";         // Constant
    private static final String CONST_ROLEPATH = "rolepath";          // Constant

    private static final String CONST_PICKAFTER = "nextpick";

    /**
     * STANDARD calls delete on the component itself, while FROMROLE requires a parent and clears
     * the parent's role variable instead.
     */
    private enum DeleteMode {
        STANDARD, FROMROLE
    }

    private DeleteMode deletemode = DeleteMode.STANDARD;    /* Default: standard */
    /**
     * Role path applied to each selected component before any check or deletion; null means the
     * selected components are used as they are.
     */
    private String rolepath = null;

    /**
     * Role path navigated from the context component to find what to pick after the last deletion;
     * null means nothing is picked.
     */
    private String pickpath = null;

    /**
     * Supplementary data is optional; without it the mode stays STANDARD and both paths stay null.
     */
    @Override
    public void init() {
        if (hasSupData()) {
            initData(getSupData());
        }
    }

    private void initData(Dataset dataset) {
        //Initializing 'deletemode' value
        if (dataset.existConstant(CONST_DELETEMODE)) {
            String tmp = dataset.getConstantValue(CONST_DELETEMODE);
            try {
                // Matching ignores case because the value is upper-cased first, so 'fromrole'
                // selects FROMROLE; unknown text is logged and falls back to STANDARD.
                deletemode = DeleteMode.valueOf(tmp.toUpperCase());
            } catch (Exception e) {
                logger.error("Unrecognized deletemode '{}'. Use one of : {}", tmp, (Object[]) DeleteMode.values());
                deletemode = DeleteMode.STANDARD;
            }
        }

        if (dataset.existConstant(CONST_ROLEPATH)) {
            rolepath = getSupData().getConstantValue(CONST_ROLEPATH);
        }

        if (dataset.existConstant(CONST_PICKAFTER)) {
            pickpath = getSupData().getConstantValue(CONST_PICKAFTER);
        }
    }

    private Collection<BaseComponent> getComponents() {
        // In multi-selection mode the selection controller's components are used; otherwise a
        // one-element set holding the action context's component.
        if (GUIController.getInstance().isInMultiSelectionMode()) {
            return GUIController.getInstance().getMultiSelectionController().getSelectedComponents();
        }
        return Collections.singleton(getContext().getComponent());
    }

    /**
     * Both groups are always present in the result, possibly empty; because they are sets, two
     * selections that map through the role path to the same component count once.
     */
    private Map<String, Collection<BaseComponent>> getDeletableGroups() {
        Set<BaseComponent> deletable = new HashSet<>();
        Set<BaseComponent> notDeletable = new HashSet<>();
        for (BaseComponent c : getComponents()) {
            // Components are mapped through rolepath before the deletability check, so the groups
            // hold the navigated targets rather than the selected items.
            BaseComponent component = selectComponent(c);
            if (isDeletable(component)) {
                deletable.add(component);
            } else {
                notDeletable.add(component);
            }
        }
        Map<String, Collection<BaseComponent>> components = new HashMap<>();
        components.put(GROUP_DELETABLE, deletable);
        components.put(GROUP_NOT_DELETABLE, notDeletable);
        return components;
    }

    /**
     * A component qualifies only if isComponent holds, in FROMROLE mode it also has a parent, and
     * its own canDelete agrees.
     */
    private boolean isDeletable(BaseComponent component) {
        if (!component.isComponent()) {
            return false;
        }
        if (deletemode == DeleteMode.FROMROLE) {
            if (!((ComponentState) component).hasParent()) {
                return false;
            }
        }
        boolean canDelete = ((ComponentState) component).canDelete();
        if (!canDelete) {
            return false;
        }
        return true;
    }


    /**
     * The groups are rebuilt on every call, so readiness follows the current selection and each
     * component's current state.
     */
    @Override
    public boolean isReady() {
        /* Is ready if any of the components can be deleted */
        if (getDeletableGroups().get(GROUP_DELETABLE).size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the JOptionPane answer; only YES_OPTION lets execute go on.
     */
    private int showDialog(Collection<BaseComponent> deletable, Collection<BaseComponent> notDeletable) {
        String cantDeleteAll = "";        // Append if some of the selected is not deletabe

        /* Building string to complete  "Are you sure you want to delete X of the Y selected components?" */
        String numberDelete = "all";
        // For example, with 3 deletable and 2 non-deletable items the text reads 'delete 3 of the
        // 5 selected Components', and with none non-deletable it reads 'delete all of the 5'.
        String numberSelected = String.valueOf(deletable.size() + notDeletable.size());

        if (notDeletable.size() > 0) {
            numberDelete = String.valueOf(deletable.size());
            cantDeleteAll = "<br>";

            cantDeleteAll += "The following " + notDeletable.size() + " selected Component(s) will not be deleted since this is illegal due to Component rules:";
            cantDeleteAll += "<ul>";
            // After 20 names a single ellipsis item is added and the listing stops, so at most 21
            // list items are shown.
            int linesLeft = 20;                /* Make sure that the dialog is not longer than the screen */
            for (BaseComponent component : notDeletable) {
                if (linesLeft == 0) {

                    cantDeleteAll += "<li><i>" + "..." + "</li></i>";
                    break;
                }
                cantDeleteAll += "<li><i>" + component.getName() + "</li>";
                linesLeft--;
            }
            cantDeleteAll += "</ul>";
        }
        return JOptionPane.showConfirmDialog(null, "<html>Are you sure you want to delete " +
                        numberDelete + " of the " + numberSelected + " selected Components?" + cantDeleteAll + "</html>",
                "Build Configurator", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }


    @Override
    public void execute() {
        // Defaults to yes so a single-component delete proceeds without any dialog.
        int answer = JOptionPane.YES_OPTION;

        Map<String, Collection<BaseComponent>> deletableGroups = getDeletableGroups();
        Collection<BaseComponent> deletable = deletableGroups.get(GROUP_DELETABLE);
        Collection<BaseComponent> notDeletable = deletableGroups.get(GROUP_NOT_DELETABLE);

        /* Perform sub dialog if there is a multiselection */
        if (GUIController.getInstance().isInMultiSelectionMode()) {
            answer = showDialog(deletable, notDeletable);
        }

        if (answer == JOptionPane.YES_OPTION) {
            // Counts handled items down; the pick-after step runs only while it equals 1.
            int componentsLeft = deletable.size();
            // Elements were already mapped through rolepath in getDeletableGroups.
            for (BaseComponent component : deletable) {

                // Checking 'canDelete' again - in case the component has been deleted by some of the previous deleted components
                if (!isDeletable(component)) {
                    logger.warn("Did not delete component " + component.getID() + " as it was not longer deletable.");
                    continue;
                }

                /* Getting the Component to show the next Component */
                GenericComponent nextcomponent = null;

                // The next component is resolved before the delete runs, starting from the context
                // component rather than from the one being deleted.
                if (componentsLeft == 1 && pickpath != null) {
                    BaseComponent startcomp = getContext().getComponent();
                    nextcomponent = ((ComponentState) startcomp).navigateRolePath(pickpath, false);
                    if (nextcomponent == null) {
                        logger.warn("The component to pick after delete has not been found. Finding path '{}' from component {}", pickpath, startcomp);
                    }
                }

                // Handling deletemode
                switch (deletemode) {
                    case STANDARD:
                        ((ComponentState) component).delete();
                        break;
                    case FROMROLE:
                        ComponentState comp = ((ComponentState) component);
                        if (!comp.hasParent()) {
                            logger.error("Deletemode 'fromrole' used, but component is free : " + comp);
                            // Returning ends the whole loop, so remaining items are not deleted
                            // and no pick happens.
                            return;    // No reason to continue with the next
                        }
                        StateControl role = comp.getParent().getStateVector().getRole(comp.getRole());
                        if (role == null) {
                            logger.error("UNEXPECTED ERROR - Role variable '{}' not found on : {}", comp.getRole(), comp.getParent());
                            return;
                        }
                        // Setting the parent's role variable to NONE is how FROMROLE removes the
                        // component, instead of calling delete on it.
                        role.setValue(StateValue.NONE);
                        break;
                    default:
                }

                // Showing the specified component,
                if (componentsLeft == 1 && nextcomponent != null) {
                    logger.info("Picking explicit component after delete : {}", nextcomponent);
                    // If the navigated target is not a component, its world is told that nothing
                    // is picked by passing null.
                    if (nextcomponent.isComponent()) {
                        ((ComponentBase) nextcomponent).pick();
                    } else {
                        nextcomponent.getWorld().componentPicked(null);
                    }
                }

                componentsLeft--;
            }
        }
    }

    /**
     * Null input is logged and returned as null; without rolepath the component is returned
     * unchanged; with rolepath only components are navigated, and others are logged and returned
     * unchanged.
     */
    private BaseComponent selectComponent(BaseComponent component) {
        if (component == null) {
            logger.error(DebugController.DEV, "No component found for : {}", this);
            return null;
        }
        if (rolepath == null) {
            return component;
        } else {
            if (component.isComponent()) {
                return ((ComponentState) component).navigateRolePath(rolepath);
            } else {
                logger.error("Unsupported combination. 'rolepath' specified on a non-component: {}", component);
                return component;
            }
        }
    }
}
