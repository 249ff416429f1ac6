/*
 * Multi-line input. It uses a word-wrapping text area with the configured font and colour, placed
 * in a scroll pane that fills the canvas and always shows its vertical bar.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.util.gui.DFXYConstraints;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class InputArea extends InputFieldBase {

	public InputArea(GUIItemData itemData) {
		super(itemData);
	}

	@Override
	protected void initGui() {
		JTextArea jText = new JTextArea();
		jText.setFont(font);
		jText.setForeground(textColor);
		jText.setLineWrap(true);
		jText.setWrapStyleWord(true);
		// The component must be registered inside initGui, because InputFieldBase attaches its
		// focus listeners right after initGui returns.
		super.setTextComponent(jText);

		JScrollPane areaScrollPane = new JScrollPane(jText);
		areaScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		Dimension dim = new Dimension(canvasWidth, canvasHeigth);
		areaScrollPane.setPreferredSize(dim);
		add(areaScrollPane, new DFXYConstraints(0, 0, canvasWidth, canvasHeigth));
	}
}
