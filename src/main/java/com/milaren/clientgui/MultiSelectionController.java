/*
 * Decides which components count as picked when the user picks one, and keeps that set in
 * selectedComponents. componentSelected ignores world components, loads the selection-group
 * configuration on first use, records the current component and fills the set. Outside
 * multi-selection mode the set holds that component alone. Inside it, the set holds every
 * component of the same type of actor sharing its group variable value, and the world is then
 * asked to highlight the set. toggleSelection moves another component into or out of the current
 * component's group by writing its group control, and eventFired reapplies the selection after
 * user actions.
 */
package com.milaren.clientgui;

import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIControlData;
import com.milaren.clientgui.reader.SelectionGroupsData;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateVar;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Used when components are picked (by the user).
 * This class decides what components are currently picked.
 *
 */
public class MultiSelectionController implements DFGUI {

    private static final Logger logger = LoggerFactory.getLogger(MultiSelectionController.class);

    /**
     * Gates the re-highlighting in eventFired; while it is true, the current selection is rebuilt
     * after each user action in multi-selection mode.
     */
    private static final boolean SHOW_CURRENT_COMPONENT = true;

    /**
     * Doubles as the lock for componentSelected, setInMultiSelectionMode and
     * getSelectedComponents; it is assigned only in the constructor and afterwards only cleared
     * and refilled, so every caller locks the same object.
     */
    private Collection<BaseComponent> selectedComponents;

    /**
     * When true, componentSelected expands the selection from the current component to its whole
     * group instead of just that component.
     */
    private boolean inMultiSelectionMode = false;

    // May not be initialized yet
    private SelectionGroupsData groupData;

    /**
     * Last non-world component passed to componentSelected; group queries, setSelectedGroup and
     * toggleSelection all measure against it. It is null until the first such call.
     */
    private BaseComponent currentComponent;

    /**
     * Yields null while the group configuration is not loaded or when the component's type has no
     * group entry.
     */
    private String getGroupVariableId(BaseComponent component) {
        if (groupData != null) {
            SelectionGroupsData.GroupData data = groupData.getGroup(component);
            if (data != null) {
                return data.getVarId();
            }
        }
        return null;
    }

    /**
     * Default group value from the configuration, used by toggleSelection to take a component out
     * of the current group; null under the same conditions as getGroupVariableId.
     */
    private String getGroupVariableDefaultValue(BaseComponent component) {
        if (groupData != null) {
            SelectionGroupsData.GroupData data = groupData.getGroup(component);
            if (data != null) {
                return data.getDefaultGroupValue();
            }
        }
        return null;
    }

    /**
     * Fetches the selection-group configuration from the GUI controller; if the control data is
     * not there yet, groupData stays null and the next componentSelected tries again.
     */
    private void initGroupData() {
        if (groupData == null) {
            GUIControlData d = GUIController.getInstance().getGUIData().getGUIControlData();
            if (d != null) {
                groupData = d.getSelectionGroupsData();
            }
        }
    }

    private boolean isWorldComponent(BaseComponent component) {
        return component instanceof WorldComponent;
    }

    public MultiSelectionController() {
        selectedComponents = new HashSet<BaseComponent>();
    }

    public void componentSelected(BaseComponent component) {
        synchronized (selectedComponents) {
            // World components are skipped entirely, so picking one leaves the existing selection
            // and highlight as they were.
            if (!isWorldComponent(component)) {

                // Lazily get the group data configuration
                initGroupData();

                // Must be set before getComponents runs, because the group lookup starts from
                // currentComponent.
                currentComponent = component;
                selectedComponents.clear();
                if (inMultiSelectionMode) {
                    selectedComponents.addAll(getComponents());
                } else {
                    selectedComponents.add(component);
                }

                // Passes the live set while still holding its lock, so the set cannot be rebuilt
                // during the highlight call.
                GUIController.getInstance().getManager().getWorld().showPickedMultiSelection(selectedComponents);
            }
        }
    }

    /**
     * Falls back in three steps: first the group members, then all components of the same type of
     * actor, then the current component alone. For example, a component with no available group
     * variable yields an empty group set, so every component of its type gets selected.
     */
    private Collection<BaseComponent> getComponents() {
        Collection<BaseComponent> components = getToaAndGroupComponents(currentComponent);
        if (components.size() == 0) {
            components = getToaComponents(currentComponent);
        }
        if (components.size() == 0) {
            components = new HashSet<BaseComponent>();
            if (currentComponent != null) {
                components.add(currentComponent);
            }
        }
        return components;
    }

    /**
     * Matches by StateValue.equals against the value read once from the given component, and keeps
     * only candidates whose own group variable exists and is available. The result is empty if the
     * given component has no usable group.
     */
    private Collection<BaseComponent> getToaAndGroupComponents(BaseComponent component) {
        Collection<BaseComponent> components = new HashSet<BaseComponent>();

        // A group exists for this type of actor
        if (hasGroupVarAndIsAvailable(component)) {

            // Find the variable id of the selection variable to check
            String groupVarId = getGroupVariableId(component);
            StateValue groupValue = component.getStateVector().getVar(groupVarId).getValue();

            // All components of the same type
            Collection<BaseComponent> toaComponents = getToaComponents(component);

            // Loop through components and add those with the same group value
            for (BaseComponent c : toaComponents) {
                if (hasGroupVarAndIsAvailable(c)) {
                    StateVar var = c.getStateVector().getVar(groupVarId);
                    if (var.getValue().equals(groupValue)) {
                        components.add(c);
                    }
                }
            }
        }

        return components;
    }

    /**
     * A null component yields an empty immutable set, so callers can iterate without a null check.
     */
    private Collection<BaseComponent> getToaComponents(BaseComponent component) {
        // No current component has been defined yet
        if (component == null) {
            return Collections.emptySet();
        } else {
            return component.getWorld().getTOAComponents(component.getFullTypeOfActor());
        }
    }

    /**
     * Collects the distinct group IDs among same-type components with an available group variable;
     * duplicates collapse in the set.
     */
    private Collection<Object> getGroupsByToa(BaseComponent component) {
        Set<Object> groups = new HashSet<Object>();
        for (BaseComponent c : getToaComponents(component)) {
            if (hasGroupVarAndIsAvailable(c)) {
                Object group = getGroupVarValue(c).getID();
                groups.add(group);
            }
        }

        return groups;
    }

    /*
	 * Helper methods
     */
    private boolean hasGroupVarAndIsAvailable(BaseComponent component) {
        if (component == null) {
            return false;
        }
        String varId = getGroupVariableId(component);
        return component.getStateVector().existVar(varId) && component.getStateVector().isAvailable(varId);
    }

    /**
     * Returns null instead of failing when the component has no usable group variable;
     * getCurentGroup depends on that.
     */
    private StateValue getGroupVarValue(BaseComponent component) {
        StateValue groupValue = null;
        if (hasGroupVarAndIsAvailable(component)) {
            groupValue = component.getStateVector().getVar(getGroupVariableId(component)).getValue();
        }
        return groupValue;
    }

    /**
     * Returns a non-null collection of components that are currently selected.
     * This collection is a copy of the original collection.
     */
    public Collection<BaseComponent> getSelectedComponents() {
        // The copy is made under the lock, so callers can iterate it while componentSelected
        // rebuilds the original.
        synchronized (selectedComponents) {
            return new HashSet<BaseComponent>(selectedComponents);
        }
    }

    /**
     * When false, it removes the GUI controller's current component from a copy, not this class's
     * currentComponent field.
     */
    public Collection<BaseComponent> getSelectedComponents(boolean currentComponentIncluded) {
        if (!currentComponentIncluded) {
            Set<BaseComponent> withoutCurrrent = new HashSet<BaseComponent>(getSelectedComponents());
            withoutCurrrent.remove(GUIController.getInstance().getCurrentComponent());
            return withoutCurrrent;
        } else {
            return getSelectedComponents();
        }
    }

    /**
     * Leaving the mode first resets the set to the controller's current component. Both paths then
     * call componentSelected, which re-enters the same lock because Java monitors are reentrant,
     * and rebuilds the selection for the new mode. If the current component is a world component,
     * componentSelected does nothing, so leaving the mode ends with an empty selection.
     */
    public void setInMultiSelectionMode(boolean multiSelectionModeEnter) {
        synchronized (selectedComponents) {
            inMultiSelectionMode = multiSelectionModeEnter;
            BaseComponent current = GUIController.getInstance().getCurrentComponent();

            if (!multiSelectionModeEnter) {
                selectedComponents.clear();
                if (!isWorldComponent(current)) {
                    selectedComponents.add(current);
                }
            }
            componentSelected(current);
        }
    }

    boolean isInMultiSelectionMode() {
        return inMultiSelectionMode;
    }

    /**
     * Group ID of the current component, or null when there is none or its group variable is not
     * usable.
     */
    public Object getCurentGroup() {
        StateValue groupValue = getGroupVarValue(currentComponent);
        if (groupValue != null) {
            return groupValue.getID();
        } else {
            return null;
        }
    }

    public Collection<Object> getGroups() {
        return getGroupsByToa(currentComponent);
    }

    /**
     * Hands the first same-type component found in the group to the configuration API's
     * componentPicked rather than changing the set here. The iteration order of the type
     * collection decides which component that is.
     */
    public void setSelectedGroup(Object group) {
        pickAnyComponentInGroup(getToaComponents(currentComponent), group);
    }

    private void pickAnyComponentInGroup(Collection<BaseComponent> toaComponents, Object group) {
        for (BaseComponent comp : toaComponents) {
            if (!hasGroupVarAndIsAvailable(comp)) {
                continue;
            }
            Object g = getGroupVarValue(comp).getID();
            if (g.equals(group)) {
                GUIController.getInstance().getConfigurationAPI().componentPicked(comp);
                break;
            }
        }
    }

    /**
     * Works only in multi-selection mode and for a component other than the current one, when both
     * have a usable group variable. If the new component already has the current component's group
     * value, it is reset to the configured default, which deselects it. Otherwise it takes the
     * current value, which selects it. Example: current in group 2, new in 5, so new becomes 2;
     * new already in 2, so new becomes the default.
     */
    public void toggleSelection(BaseComponent newComponent) {
        if (isInMultiSelectionMode()) {
            if (newComponent.equals(currentComponent)) {
                return;
            }

            if (hasGroupVarAndIsAvailable(currentComponent) && hasGroupVarAndIsAvailable(newComponent)) {
                // The START and STOP user-action events wrap the value change so listeners see one
                // action on newComponent.
                UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, this, newComponent);
                GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);

                String groupVarId = getGroupVariableId(newComponent);
                // Values are compared through their string forms read from the controls, not
                // through the state variables.
                String currentVal = currentComponent.getStateVector().getControl(groupVarId).getValue().toString();
                String newVal = newComponent.getStateVector().getControl(groupVarId).getValue().toString();
                if (currentVal.equals(newVal)) {
                    // currentVal is reused to hold the default, so the printed line below names
                    // the group the component is actually moved to.
                    currentVal = getGroupVariableDefaultValue(newComponent);
                    if (currentVal == null) {
                        logger.warn("Tried deselecting component, but no default group was defined");
                    } else {
                        newComponent.getStateVector().getControl(groupVarId).setValue(currentVal);
                    }
                } else {
                    newComponent.getStateVector().getControl(groupVarId).setValue(currentVal);
                }

                System.out.println("Move component '" + newComponent + "' from group " + newVal + " to " + currentVal);
                // Rebuilds the selection from the unchanged current component so the moved
                // component joins or leaves the highlighted set.
                componentSelected(currentComponent);

                ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, this, newComponent);
                GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
            } else {
                logger.info("Selection of component '" + newComponent + "' cannot be changed, as no selectiongroup variable is ready or set up.");
            }
        } else {
            logger.info("Tried modifing groups, but was not in multiselection mode.");
        }
    }

    @Override
    public void eventFired(int type, Object data) {
        /*
         * Someone else might have meddled with the selection.
         * Reset highlighting by setting current component again.
         */
        if (SHOW_CURRENT_COMPONENT) {
            // Reapplies the selection only after user-action events in multi-selection mode, and
            // only once a current component exists.
            if (currentComponent != null && inMultiSelectionMode && type == DFGUI.DFGUI_USERACTION) {
                componentSelected(currentComponent);
            }
        }
    }

}
