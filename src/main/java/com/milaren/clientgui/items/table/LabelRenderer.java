/*
 * Renders table cells as labels. An optional GUIStyle is applied once at construction, and each
 * cell's value text is passed through a UnitConverter before display. Numeric columns default to
 * trailing alignment when the style gives no alignment.
 */
package com.milaren.clientgui.items.table;

import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.clientgui.reader.GUIStyle;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that renders table cells in label mode.
 * @see UnitConverter
 */
public class LabelRenderer extends DefaultTableCellRenderer {

    private final UnitConverter unitConversion;
    private final Border defaultBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);

    /**
     * One renderer instance serves every cell of its column, so the style set here applies to all
     * of them.
     */
    public LabelRenderer(UnitConverter unitConversion, GUIStyle style, boolean isNumber) {
        this.unitConversion = unitConversion;
        setStyle(style, isNumber);
    }

    /**
     * Sets style.
     * @param style User defined style or null.
     * @param isNumber Whether should use trailing as defaut alignment.
     */
    private void setStyle(GUIStyle style, boolean isNumber) {
        // With no style, only alignment is set: trailing for numbers, otherwise the default.
        if (style == null) {
            if (isNumber) {
                setHorizontalAlignment(SwingConstants.TRAILING);
            }
            return;
        }

        int alignment = style.getHorizontalAlignment();

        // An alignment of -1 is treated as unset and falls back to the same numeric default.
        if (alignment == -1) {
            if (isNumber) {
                setHorizontalAlignment(SwingConstants.TRAILING);
            }
        } else {
            setHorizontalAlignment(alignment);
        }


        if (style.hasFont()) {
            setFont(style.getFont());
        }

        if (style.hasColorBackground()) {
            setBackground(style.getColorBackground());
        }

        if (style.hasColorForeground()) {
            setForeground(style.getColorForeground());
        }

    }

    /**
     * The superclass first applies selection colors and the raw text. The text is then replaced
     * with the converted value, and the empty border replaces any focus border.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Calls setXXXX methods
        JLabel result = (JLabel) super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);

        // empty border to avoid text stick to border
        result.setBorder(defaultBorder);

        String converted = unitConversion.applyUnitConversion(value.toString());
        result.setText(converted);
        return result;
    }


}
