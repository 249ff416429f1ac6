/*
 * Shows the multi-selection groups of MultiSelectionController in a combo box and lets the user
 * pick the current group. update() rebuilds the combo model each time, choosing between two fixed
 * one-entry placeholder models and a live model. The live model copies the group list when it is
 * built and sends selections back to the controller. As a result, the combo only reflects group
 * changes when update() runs again.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.MultiSelectionController;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataListener;

public class GroupSelectorItem extends DFPanelGUIItem {
    /**
     * The controller is read once, when the item is built, so this item keeps the controller
     * instance that existed at that time.
     */
    private final MultiSelectionController msController = GUIController.getInstance().getMultiSelectionController();
    private final JComboBox combo = new JComboBox();
    
    public GroupSelectorItem(GUIItemData data) {
        super(data);
        setLayout(new DFXYLayout());
        // The combo fills the item's configured length and is always 21 pixels high.
        add(combo, new DFXYConstraints(0, 0, data.getLength(), 21));
    }
    
    @Override
    public void update() {
        // the combo is only enabled when there are groups
        combo.setEnabled(msController.getGroups().size() != 0);
        // set the model depending on if we are in multi-selection mode or not
        if (msController.getGroups().size() == 0) {
            combo.setModel(createDisabledModel("N/A"));
        } else if (msController.getGroups().size() > 0 && !GUIController.getInstance().isInMultiSelectionMode())  {
            combo.setEnabled(false);
            combo.setModel(createDisabledModel("(Not in multiselection mode)"));
        } else {
            combo.setModel(createModel());
        }
    }

    /**
     * A one-entry read-only model: selection is ignored and listeners are never stored, so the
     * shown text cannot change.
     */
    private ComboBoxModel createDisabledModel(final String shownText) {
        return new ComboBoxModel() {
            @Override public int getSize() {
                return 1;
            }

            @Override public Object getElementAt(final int index) {
                return shownText;
            }

            @Override public void addListDataListener(final ListDataListener l) { }
            @Override public void removeListDataListener(final ListDataListener l) { }
            @Override public void setSelectedItem(final Object item) { }

            @Override public Object getSelectedItem() {
                return shownText;
            }
        };
    }

    /**
     * The groups and the current group are captured when the model is built. Since no listeners
     * are kept, the combo only shows changes after update() installs a new model.
     */
    private ComboBoxModel createModel() {
        final Object currentGroup = msController.getCurentGroup();
        final Collection<Object> groups = msController.getGroups();
        final ComboBoxModel model = new ComboBoxModel() {
            final Object[] groupArray = groups.toArray();
            @Override public int getSize() {
                return groupArray.length;
            }

            @Override public Object getElementAt(final int index) {
                return groupArray[index];
            }

            @Override public void addListDataListener(final ListDataListener l) { }
            @Override public void removeListDataListener(final ListDataListener l) { }

            @Override public void setSelectedItem(final Object item) {
                // The choice goes straight to the controller; getSelectedItem keeps returning the
                // captured group until the model is rebuilt.
                msController.setSelectedGroup(item);
            }

            @Override public Object getSelectedItem() {
                return currentGroup;
            }
        };
        return model;
    }
    
    @Override
    public void reset() {
    }
    
    @Override
    protected void showIllegal(boolean illegal) {
    }
    
}
