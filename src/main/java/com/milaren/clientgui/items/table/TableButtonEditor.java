/*
 * Shows a button in a table cell and, on click, runs a configured GUIAction with the clicked row's
 * values as input. getTableCellEditorComponent must run before a click, because it records the
 * table and the row that actionPerformed reads. The row is kept as a model index, converted
 * through the table's row sorter.
 */
package com.milaren.clientgui.items.table;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.ActionManager;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.actions.item.ComponentVarsInput;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ActionInput;
import com.milaren.clientgui.reader.ColumnData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class TableButtonEditor extends AbstractCellEditor
        implements TableCellEditor, ActionListener {

    JButton button;
    private int currentRow;
    private JTable table;
    private ActionData actionData;
    protected int clickCountToStart = 1;

    public TableButtonEditor(ActionData actionData) {
        this.actionData = actionData;
        button = new JButton();
        button.addActionListener(this);
        button.setRequestFocusEnabled(false);
    }

    /**
     * No action listener is registered here, so the button does nothing when clicked.
     */
    public TableButtonEditor() {
        button = new JButton();
        button.setRequestFocusEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (table == null) {
            return;
        }

        // Keys are source column names and values are the model's converted values as strings, for
        // example "ERROR" or "" for unreadable cells. When two columns share a source name, the
        // later column's value wins.
        Map<String, String> map = new HashMap<String, String>();
        GuiTableModel model = (GuiTableModel) table.getModel();
        
        for (int i = 0; i < model.getColumnCount(); i++) {
            ColumnData column = model.column(i);
            String columnName = column.getSourceColumn();
            String valueAt = model.getValueAt(currentRow, i).toString();
            map.put(columnName, valueAt);
        }

        ActionManager manager = GUIController.getInstance().getGUIActionManager();
        GUIAction action = manager.getAction(actionData);
        ActionInput input = new ComponentVarsInput(map);
        action.setInput(input);
        action.getSwingActionWrapper().actionPerformed(e);
    }

    /**
     * The editor value is the button text, i.e. the cell's own value; the model ignores writes to
     * button columns.
     */
    @Override
    public Object getCellEditorValue() {
        return button.getText();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
        this.table = table;

        RowSorter<? extends TableModel> rowSorter = table.getRowSorter();
        // Sorting or filtering reorders view rows, so the view row is converted to a model row
        // before actionPerformed uses it with the model.
        currentRow = rowSorter.convertRowIndexToModel(row);

        button.setText(value.toString());

        return button;
    }
}
