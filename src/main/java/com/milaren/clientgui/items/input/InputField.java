package com.milaren.clientgui.items.input;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.util.gui.DFXYConstraints;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Single line text input field. The value is set on the variable when the
 * action (Enter) is performed or the focus is lost.
 */
public class InputField extends InputFieldBase implements ActionListener {

	public InputField(GUIItemData dfd) {
		super(dfd);
	}

	@Override
	protected final void initGui() {
		JTextField jText = new JTextField();
		jText.setFont(font);
		jText.setForeground(textColor);
		// Enter fires actionPerformed, which always sets the value even when it has not changed.
		jText.addActionListener(this);
		Dimension dim = new Dimension(canvasWidth, canvasHeigth);
		jText.setPreferredSize(dim);
		add(jText, new DFXYConstraints(0, 0, canvasWidth, canvasHeigth));
		super.setTextComponent(jText);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		setTextFromInputOnVariable(true);
	}
}
