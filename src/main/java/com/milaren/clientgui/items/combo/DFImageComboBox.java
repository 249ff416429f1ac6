/*
 * A Swing combo box of state values that draws each value as an image looked up by the value's ID.
 * The constructor reads optional display settings and an ID-to-image-path table from the item's
 * extra data, turning each path into an icon through the GUI controller, and then sizes and places
 * the inner combo. The renderer passes each value's icon to the combo's original renderer and
 * applies the stored alignment and text positions to the label it returns. It then disables values
 * that isLegal rejects and shows the name, no text, or an italic fallback.
 */
package com.milaren.clientgui.items.combo;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateValue;
import com.milaren.reader.ParserUtil;
import com.milaren.util.gui.DFXYConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DFImageComboBox extends DfStateValueComboBox {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.combo.DFImageComboBox");
	private static final String TABLENAME_IMAGEMAP_ID = "imagemapid";
	private static final String TABLENAME_IMAGEMAP = "imagemap";
	private static final String KEYWORD_SHOWTEXT = "showtext";
	private static final String KEYWORD_HORIZONTAL_ALIGNMENT = "horizontalalignment";
	private static final String KEYWORD_VERTICAL_ALIGNMENT = "verticalalignment";
	private static final String KEYWORD_HORIZONTAL_TEXT_POSITION = "horizontaltextposition";
	private static final String KEYWORD_VERTICAL_TEXT_POSITION = "verticaltextposition";

	/**
	 * Maps a state value's ID to its icon. resolveExtraData swaps in a new map only when it finds
	 * a non-empty table, and the renderer keeps whichever map it was given when it was created.
	 */
	private Map<String, ImageIcon> imageMap = new HashMap<String, ImageIcon>();
	/**
	 * Read only when a value has an icon: true shows the value's name beside the image, false
	 * shows the image alone.
	 */
	private boolean showText = false;

	/** Alignment */
	private int horizontalAlignment = SwingConstants.CENTER;
	private int verticalAlignment = SwingConstants.CENTER;

	/** Position */
	private int horizontalTextPosition = SwingConstants.TRAILING;
	private int verticalTextPosition = SwingConstants.CENTER;

	public DFImageComboBox(GUIItemData itemData) {
		super(itemData);

		// Without an image table the combo is still built; each value then shows its ID.
		this.resolveExtraData(itemData);
		this.initCommonGui(itemData);
		this.initGui(itemData);
	}

	/**
	 * Read the extra data of the item. Returns false if no image table is found.
	 */
	private boolean resolveExtraData(GUIItemData itemData) {
		Dataset extraData = itemData.getExtraData();

		if (extraData.existConstant(KEYWORD_SHOWTEXT)) {
			String showTextData = extraData.getConstantValue(KEYWORD_SHOWTEXT);
			this.showText = ParserUtil.parseBoolean(showTextData);
		}

		if (extraData.existConstant(KEYWORD_HORIZONTAL_ALIGNMENT)) {
			String ha = extraData.getConstantValue(KEYWORD_HORIZONTAL_ALIGNMENT);
			// Only "center" and "right" are recognised, case-insensitively; any other text, such
			// as "middle", becomes LEFT rather than keeping the CENTER default.
			this.horizontalAlignment = (ha.equalsIgnoreCase("center") ? SwingConstants.CENTER
					: ha.equalsIgnoreCase("right") ? SwingConstants.RIGHT : SwingConstants.LEFT);
		}
		if (extraData.existConstant(KEYWORD_VERTICAL_ALIGNMENT)) {
			String va = extraData.getConstantValue(KEYWORD_VERTICAL_ALIGNMENT);
			// Only "top" and "bottom" are recognised; any other text gives CENTER.
			this.verticalAlignment = (va.equalsIgnoreCase("top") ? SwingConstants.TOP
					: va.equalsIgnoreCase("bottom") ? SwingConstants.BOTTOM : SwingConstants.CENTER);
		}
		if (extraData.existConstant(KEYWORD_HORIZONTAL_TEXT_POSITION)) {
			String htp = extraData.getConstantValue(KEYWORD_HORIZONTAL_TEXT_POSITION);
			// Any text other than "left" or "center" gives RIGHT, so even "trailing" replaces the
			// TRAILING default with RIGHT.
			this.horizontalTextPosition = (htp.equalsIgnoreCase("left") ? SwingConstants.LEFT
					: htp.equalsIgnoreCase("center") ? SwingConstants.CENTER : SwingConstants.RIGHT);
		}
		if (extraData.existConstant(KEYWORD_VERTICAL_TEXT_POSITION)) {
			String vtp = extraData.getConstantValue(KEYWORD_VERTICAL_TEXT_POSITION);
			this.verticalTextPosition = (vtp.equalsIgnoreCase("top") ? SwingConstants.TOP
					: vtp.equalsIgnoreCase("bottom") ? SwingConstants.BOTTOM : SwingConstants.CENTER);
		}

		GUIController gControl = GUIController.getInstance();
		Map<String, String> tableAsMap = null;
		// An inline "imagemap" table wins over "imagemapid", which instead names a table in the
		// controller's shared GUI dataset.
		if (extraData.existTable(TABLENAME_IMAGEMAP)) {
			tableAsMap = extraData.getTableAsMap(TABLENAME_IMAGEMAP);
		} else if (extraData.existConstant(TABLENAME_IMAGEMAP_ID)) {
			String tableName = extraData.getConstantValue(TABLENAME_IMAGEMAP_ID);
			Dataset guiData = gControl.getGUIDataset();
			tableAsMap = guiData.getTableAsMap(tableName);
		} else {
			logger.error("No table found");
			return false;
		}

		// An empty table counts the same as no table, so the image map stays empty.
		if (tableAsMap.isEmpty() == true) {
			logger.error("No table found, {} ", this.getID());
			return false;
		}

		// Icons are resolved once here. A null icon stored for a key renders the same as a key
		// that is absent.
		this.imageMap = new HashMap<String, ImageIcon>(tableAsMap.size());
		for (Entry<String, String> e : tableAsMap.entrySet()) {
			String key = e.getKey();
			String imagePath = e.getValue();
			ImageIcon image = gControl.getImageIcon(imagePath);
			imageMap.put(key, image);
		}

		// Extra Data resolved, ready to continue...
		return true;
	}

	private void initGui(GUIItemData itemData) {
		// The item's length and height give the size of the inner combo
		Dimension dimension = new Dimension(itemData.getLength(), itemData.getHeight());

		this.combo.setPreferredSize(dimension); // The combobox itself
		this.setSize(dimension); // The panel holding the combobox
		this.add(combo, new DFXYConstraints(0, 0, -1, -1)); // add the combo to the panel
	}

	@Override
	protected ListCellRenderer getStateValueRenderer(ListCellRenderer originalRender) {
		// Called from the superclass; imageMap is empty unless resolveExtraData succeeded.
		return new ComboBoxRenderer(originalRender, imageMap);
	}

	/**
	 * Wraps the combo's original renderer so its label, with its selection colours, is reused and
	 * then restyled for images.
	 */
	private class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		private Font uhOhFont;
		private final ListCellRenderer original;
		private final Map<String, ImageIcon> imageMap;
		private DFImageComboBox owner = DFImageComboBox.this;

		/**
		 * Renders each state value with its image from the given image map.
		 */
		public ComboBoxRenderer(ListCellRenderer original, Map<String, ImageIcon> imageMap) {
			this.original = original;
			this.imageMap = imageMap;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// Every list item is assumed to be a StateValue. A null value, such as an empty
			// selection, gets a blank label.
			StateValue selected = (StateValue) value;
			if (selected == null) {
				return new JLabel();
			}
			String selectedName = selected.getName();
			String selectedId = selected.getID();

			// An empty or null name falls back to the ID, so a value with name "" and ID "on"
			// shows "on".
			if (selectedName == null || selectedName.length() == 0) {
				selectedName = selectedId;
			}

			ImageIcon icon = this.imageMap.get(selectedId);
			// The icon, not the StateValue, is handed to the original renderer. The result must be
			// a JLabel, or the cast throws.
			JLabel label = (JLabel) original.getListCellRendererComponent(list, icon, index, isSelected, cellHasFocus);

			this.applyStyling(label);

			// Values the inherited isLegal check rejects stay visible but are drawn disabled.
			boolean legal = isLegal(selected);
			label.setEnabled(legal);

			if (icon != null) {
				if (owner.showText == true) {
					label.setText(selectedName);
					label.setFont(list.getFont());
				} else {
					// Clears any text the original renderer derived from the icon value.
					label.setText(null);
				}
			} else {
				// The fallback ignores showText: a value with ID "off" and no icon always shows
				// "off (no image)" in italics.
				this.setUhOhText(label, selectedId + " (no image)", list.getFont());
			}

			return label;
		}

		private void applyStyling(JLabel label) {
			label.setHorizontalAlignment(owner.horizontalAlignment);
			label.setVerticalAlignment(owner.verticalAlignment);
			label.setHorizontalTextPosition(owner.horizontalTextPosition);
			label.setVerticalTextPosition(owner.verticalTextPosition);
		}

		protected void setUhOhText(JLabel label, String uhOhText, Font normalFont) {
			// The italic font is derived from the first list font seen and then cached, so later
			// changes to the list's font do not reach the fallback text.
			if (this.uhOhFont == null) {
				this.uhOhFont = normalFont.deriveFont(Font.ITALIC);
			}
			label.setFont(uhOhFont);
			label.setText(uhOhText);
		}
	}
}
