package com.milaren.clientgui.items.combo;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box whose popup list is wide enough for its longest value, while the box itself keeps
 * the size the layout gives it. The popup takes its width from {@link #getSize()}, so outside of
 * the box's own layout that reports at least the preferred width.
 */
public class CorrectSizedComboBox extends JComboBox {

	private boolean layingOut = false;

	@Override
	public void doLayout() {
		try {
			layingOut = true;
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		if (!layingOut) {
			size.width = Math.max(size.width, getPreferredSize().width);
		}
		return size;
	}
}
