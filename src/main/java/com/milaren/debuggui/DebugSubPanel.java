/*
 * Supplies the shared base for sections inside a debug tab: a titled border, GridBag constraint
 * helpers for a grid of labels and fields, and builders for radio buttons and read-only info
 * fields. Subclasses place each row by passing its index as order, with labels right-aligned in
 * one column and their fields filling the next.
 */
package com.milaren.debuggui;

import com.milaren.core.api.BaseComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public abstract class DebugSubPanel extends JPanel {
	
	/**
	 * A single space, used instead of an empty string to blank text fields.
	 */
	protected static final String EMPTY = " ";
	
	public  DebugSubPanel(String title) {
		setBorder(titledBorder(title));
	}
	
	public abstract void updateState(BaseComponent c);
	
	public void shutDown() {
		// to be overridden by panels needing shutdown (i.e. tasks)
	}
	
	protected final Border titledBorder(String text) {
		// The title sits at the trailing end of the top edge, in black, over the look-and-feel's
		// TitledBorder.border.
		return new TitledBorder(UIManager.getBorder("TitledBorder.border"), text, TitledBorder.TRAILING, TitledBorder.TOP, null, new Color(0, 0, 0));
	}
	
	
	/**
	 * Pairs label text with a read-only 10-column text field; the JLabel itself is only created
	 * when the field is added to a panel.
	 */
	protected static final class InfoField {
		
		private final JTextField textfield = new JTextField(10);
		private final String label;
		
		InfoField(String label) {
			this.label = label;
			textfield.setEditable(false);
		}
		
		public void setText(String text) {
			textfield.setText(text);
		}
		
		public void clearText() {
			textfield.setText(EMPTY);
		}
		
	}
	
	protected void addInfoField(InfoField field, int order) {
		addWithLabel(field.textfield, field.label, order);
	}
	
	/**
	 * The label goes in column 0 and the component in column 1 of row order; the label is returned
	 * so callers can change it later.
	 */
	protected JLabel addWithLabel(Component component, String labelstr, int order) {
		JLabel label = new JLabel(labelstr);
		add(label, labelConstraints(0, order));
		add(component, componentConstraints(1, order));
		return label;
	}
	
	/**
	 * Component constraints spanning w columns and h rows from (x, y), e.g. (0, 3, 2, 1) covers
	 * columns 0 and 1 of row 3.
	 */
	protected final GridBagConstraints multiConstraints(int x, int y, int w, int h) {
		GridBagConstraints c = componentConstraints(x, y);
		c.gridwidth = w;
		c.gridheight = h;
		return c;
	}
	
	protected final GridBagConstraints componentConstraints(int x, int y) {
		return componentConstraints(x, y, GridBagConstraints.BOTH);
	}
	
	protected final GridBagConstraints componentConstraints(int x, int y, int fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = fill;
		c.gridx = x;
		c.gridy = y;
		return c;
	}
	
	/**
	 * Labels keep their natural size, sit at the right edge of their cell and leave 5 pixels
	 * before the field.
	 */
	protected final GridBagConstraints labelConstraints(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 0, 5);
		c.anchor = GridBagConstraints.EAST;
		c.gridx = x;
		c.gridy = y;
		return c;
	}
	
	protected final GridBagConstraints centerComponentConstraints(int x, int y) {
		return componentConstraints(x, y, GridBagConstraints.CENTER);
	}
	
	protected JRadioButton newRadioButton(String text, String command) {
		return newRadioButton(text, command, false);
	}
	
	protected JRadioButton newRadioButton(String text, String command, boolean selected) {
		JRadioButton button = new JRadioButton(text, selected);
		button.setActionCommand(command);
		return button;
	}
	
	/**
	 * Buttons in one group are mutually exclusive; with no arguments the group is empty.
	 */
	protected ButtonGroup groupButtons(AbstractButton ... buttons) {
		ButtonGroup group = new ButtonGroup();
		for (AbstractButton each : buttons) {
			group.add(each);
		}
		return group;
	}
	
	/**
	 * Like addInfoField but starting at any column: column 2 puts the label in column 2 and the
	 * field in column 3, which allows several label and field pairs per row.
	 */
	protected JLabel addInfoInColumn(InfoField field, int order, int column) {
		final String labelstr = field.label;
		final Component component = field.textfield;
		JLabel label = new JLabel(labelstr);
		add(label, labelConstraints(column, order));
		add(component, componentConstraints(column+1, order));
		return label;
	}
}
