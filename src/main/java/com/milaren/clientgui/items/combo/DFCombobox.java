/*
 * Shows state values in a combo box by name, marking each value that isLegal rejects with an
 * illegal icon. resolveExtraData always returns true, so the constructor always runs initCommonGui
 * and then initGui. The size uses a fixed height, with the width taken from the value length for
 * TIO_COMBOBOX items and from the item length otherwise.
 */
package com.milaren.clientgui.items.combo;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GuiItemType;
import com.milaren.core.api.StateValue;
import com.milaren.util.gui.DFXYConstraints;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class DFCombobox extends DfStateValueComboBox {
	/**
	 * Fixed height in pixels, used both for the panel size and for the combo's layout constraints.
	 */
	public static final int SUPER_SECRET_HARDCODED_HEIGHT_VALUE = 21;

	public DFCombobox(GUIItemData itemData) {
		super(itemData);

		if (this.resolveExtraData(itemData)) {
			this.initCommonGui(itemData);
			this.initGui(itemData);
		}
	}

	private boolean resolveExtraData(GUIItemData itemData) {
		// no extra data yet
		return true;
	}

	private void initGui(GUIItemData itemData) {
		int width;
		if (itemData.getItemType() == GuiItemType.TIO_COMBOBOX) {
			width = itemData.getValueLength();
		} else {
			width = itemData.getLength();
		}

		this.setSize(width, SUPER_SECRET_HARDCODED_HEIGHT_VALUE);
		this.add(combo, new DFXYConstraints(0, 0, width, SUPER_SECRET_HARDCODED_HEIGHT_VALUE));
	}

	@Override
	protected ListCellRenderer getStateValueRenderer(ListCellRenderer originalRender) {
		return new ComboBoxRenderer(originalRender);
	}

	class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		private final ListCellRenderer original;
		private final ImageIcon illegalImage;

		public ComboBoxRenderer(ListCellRenderer original) {
			this.original = original;
			illegalImage = GUIController.getInstance().getImageIcon("images/illegal.png");
		}

		/**
		 * Calls the original renderer with the display name, so the cast below expects that
		 * renderer to return a JLabel.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			StateValue selected = (StateValue) value;
			// A null value gives this renderer's own label, which has no text.
			if (selected == null) {
				return this;
			}

			String name = selected.getName();
			// A value with a null or empty name is shown by its ID.
			if (name == null || name.length() == 0) {
				name = selected.getID();
			}

			JLabel preRendered = (JLabel) original.getListCellRendererComponent(list, name, index, isSelected,
					cellHasFocus);

			boolean legal = isLegal(selected);
			if (!legal) {
				preRendered.setIcon(illegalImage);
			} else {
				// Clears any icon kept from an earlier illegal cell, since the returned label may
				// be reused across cells.
				preRendered.setIcon(null);
			}

			return preRendered;
		}
	}
}
