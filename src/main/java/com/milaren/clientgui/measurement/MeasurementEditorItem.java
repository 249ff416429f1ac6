/*
 * Places a MeasurementEditor inside a GUI item panel and picks its unit converter from the item
 * data. When a unit-conversion variable id is set, an ItemUnitConversionController built from that
 * id and the configured conversions is used; otherwise the editor falls back to its built-in meter
 * converter. update forwards to the editor, while reset and showIllegal do nothing.
 */
package com.milaren.clientgui.measurement;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.items.util.unit.ItemUnitConversionController;
import com.milaren.clientgui.items.util.unit.UnitConversionController;
import com.milaren.clientgui.reader.MeasurementEditorData;

import java.awt.FlowLayout;

/**
 * GUI item holding a measurement editor.
 */
public class MeasurementEditorItem extends DFPanelGUIItem {

    private final MeasurementEditor editor;

    public MeasurementEditorItem(MeasurementEditorData itemData) {
        super(itemData);

        boolean hasUnitConversionVar = itemData.getUnitConversionVarId() != null;
        if (hasUnitConversionVar) {
            UnitConversionController unitConversionController = new ItemUnitConversionController(this,
                    itemData.getUnitConversionVarId(), itemData.getUnitConversions());
            this.editor = new MeasurementEditor(GUIController.getInstance(), itemData, unitConversionController);
        } else {
            this.editor = new MeasurementEditor(GUIController.getInstance(), itemData);
        }

        // Leading flow layout with zero gaps puts the editor at the top left with no padding.
        setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        add(editor);
    }

    @Override
    public void update() {
        editor.update();
    }

    @Override
    public void reset() {
    }

    @Override
    protected void showIllegal(boolean illegal) {
    }
}
