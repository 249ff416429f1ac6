/*
 * Adapts a DataSource to Swing's table model. Column count, names and types come from the column
 * descriptions, and rows come from the current data source, which is DataSource.NULL until
 * setDataSource replaces it. Reads and writes find the data source's column by the description's
 * source-column name. Reads turn the text into an Integer or a Double according to the declared
 * value type. Writes check the text the same way, store the string and fire a user action event.
 * Button columns skip the data source in both directions.
 */
package com.milaren.clientgui.items.table;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ColumnData;
import com.milaren.clientgui.reader.TableData;
import com.milaren.core.datasource.DataSource;
import com.milaren.util.VarargHelper;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table model for model data. Uses datasource as data source.
 */
class GuiTableModel extends AbstractTableModel {
    
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.GuiTableModel");
    private final List<ColumnData> columnData;
    private DataSource dataSource = DataSource.NULL;

    public GuiTableModel(TableData tableData) {
        columnData = tableData.getColumns();
    }

    /**
     * The check is by reference, so passing the same instance again fires no change event even if
     * its contents changed.
     */
    public void setDataSource(DataSource ds) {
        if (dataSource == ds) {
            return;
        }

        dataSource = ds;
        fireTableDataChanged();

    }
    
    protected ColumnData column(int columnIndex) {
        return columnData.get(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return column(columnIndex).getValueType();
    }

    @Override
    public int getColumnCount() {
        return columnData.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Falls back to the source column name when no display name is set.
        ColumnData column = column(columnIndex);
        String name = column.getName();
        
        if (name != null) {
            return name;
        }

        return column.getSourceColumn();
    }

    @Override
    public int getRowCount() {
        return dataSource.getRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ColumnData column = column(columnIndex);
        
        if (column.getCellType() == ColumnData.CellType.BUTTON) {
            // value doesn't matter
            return column.getSourceColumn();
        }

        // The data source's column position is looked up by name on every call, not cached.
        int col = modelColumn2GridColumn(columnIndex);
        String text = dataSource.getValueAt(rowIndex, col);

        if (text == null) {
            // Error in datasource.
            return "ERROR";
        }



        if (text.isEmpty()) {
            // Allow empty cells (that may even get converted to nonempty ones by converting numbers)
            return text;
        }

        // Make value conversion based on column value class.
        try {
            // For example, "42" in an Integer column becomes 42, while "4.2" there throws, is
            // logged and is shown as an empty cell.
            if (column.getValueType() == Integer.class) {
                return Integer.valueOf(text);
            }

            if (column.getValueType() == Double.class) {
                return Double.valueOf(text);
            }

            return text;
        } catch (NumberFormatException ex) {
            logger.error("Incorrect text [{}] for column type: {} in row: {}",
                    VarargHelper.va(text, column.getValueType().getSimpleName(), rowIndex));
            // Make field empty if illegal string value
            return "";
        } 

    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ColumnData column = column(columnIndex);

        if (column.getCellType() == ColumnData.CellType.BUTTON) {
            // Value stays button, nowhere to change
            return;
        }

        int col = modelColumn2GridColumn(columnIndex);
        String stringValue = aValue.toString();

        // Empty text is stored without any number check.
        if (stringValue.isEmpty()) {
            setValueAndFireEvent("", rowIndex, col);
            return;
        }


        // Check the number format if the column holds numbers.
        try {
            // The number is parsed only to check it, and the original string is stored, so "007"
            // stays "007". Invalid text is logged and dropped, leaving the data source unchanged
            // and firing no event.
            if (column.getValueType() == Integer.class) {
                Integer.valueOf(stringValue);
            } else if (column.getValueType() == Double.class) {
                Double.valueOf(stringValue);
            }
        } catch (NumberFormatException ex) {
            logger.warn("Incorrect text for column type {} - {}", column.getValueType().getSimpleName(), ex.getMessage());
            return;
        }

        setValueAndFireEvent(stringValue, rowIndex, col);
    }

    private void setValueAndFireEvent(String stringValue, int rowIndex, int col) {
        // Writes first and then fires a DFGUI_USERACTION event in the STOP state, with this model
        // as the source and the new text as its value.
        dataSource.setValueAt(stringValue, rowIndex, col);

        UserAction uastop = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_STOP, this, stringValue);

        GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, uastop);
    }

    private int modelColumn2GridColumn(int columnIndex) {
        return dataSource.getColumnIndex(column(columnIndex).getSourceColumn());
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Button cells must be editable so that the table hands clicks to their button editor.
        // Label cells and any other type are read-only.
        switch (column(columnIndex).getCellType()) {
            case INPUT:
                return true;
            case BUTTON:
                return true;
            default:
                return false;
        }
    }
}
