package com.milaren.clientgui.items.table;

import com.milaren.clientgui.items.util.unit.UnitConverter;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Cell editor for input cells of a table with a unit: the text field shows the value in the
 * unit of the user, and the edited text is converted back to the unit of the model.
 * @see UnitConverter
 */
public class UnitConvertCellEditor extends DefaultCellEditor {

    private final UnitConverter unitConversion;

    public UnitConvertCellEditor(UnitConverter unitConversion, JTextField textField) {
        super(textField);
        this.unitConversion = unitConversion;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        String shown = value == null ? "" : unitConversion.applyUnitConversion(value.toString());
        return super.getTableCellEditorComponent(table, shown, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        return unitConversion.removeUnitConversion((String) super.getCellEditorValue());
    }
}
