package com.milaren.util.gui.message;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a MessageString cell as wrapped text over several lines; the row grows to fit it.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public TextAreaRenderer()
	{
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setText(value instanceof MessageString ? ((MessageString) value).getMessage()
				: (value == null ? "" : value.toString()));
		if (table == null)
			return this;
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

		// Wrap at the column's width, then let the row take the text's height.
		int width = table.getColumnModel().getColumn(column).getWidth();
		setSize(width, Short.MAX_VALUE);
		int height = getPreferredSize().height;
		if (width > 0 && table.getRowHeight(row) < height)
			table.setRowHeight(row, height);
		return this;
	}
}
