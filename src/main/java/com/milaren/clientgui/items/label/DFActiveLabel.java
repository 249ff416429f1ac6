/*
 * Shows a label value in a read-only text field whose border switches between an empty border and
 * a thin translucent dashed rectangle as focus comes and goes. createLabelComponent builds the
 * field and stores it in label, which setComponentText writes to, so it must run before that
 * method is used. update takes its text either from the custom data value or from the state
 * control's value name, and passes text changes to GuiExecutor rather than setting them directly.
 */
package com.milaren.clientgui.items.label;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.StateControl;
import com.milaren.util.gui.GuiExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Label that shows its value in a non-editable text field, 
 * drawing a dashed border while it has the focus.
 * 
 */

 public class DFActiveLabel extends DFLabel {

	private JTextField label;
	/**
	 * Both borders are static and shared by every instance; AbstractBorder reports zero insets by
	 * default, so switching between them does not shift the text.
	 */
	private static final Border activeBorder = new DashedBorder();
	private static final Border inActiveBorder = BorderFactory.createEmptyBorder();
	
	private static class DashedBorder extends AbstractBorder {
		@Override
		public void paintBorder(final Component comp, final Graphics g, final int x, final int y, final int w, final int h) {
			 final Graphics2D gg = (Graphics2D)g;
			 gg.setColor(new Color(0,0,0,150));
			 // The dash array {1f} draws one-pixel dashes with one-pixel gaps, and alpha 150 of
			 // 255 makes the black translucent.
			 gg.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[]{1f}, 0));
			 // drawRect covers width+1 by height+1 pixels, so w-1 and h-1 keep the outline inside
			 // the border area.
			 gg.drawRect(x, y, w-1, h-1);
		}
	}
	
	public DFActiveLabel(final GUIItemData data, final String text, 
			final String imagePath, final Font font, final int length,
			final Color clr, final Color txt, final String tooltip) {
		super(data, text, imagePath, font, length, clr, txt, tooltip);
	}

	protected JComponent createLabelComponent() {
		final CustomTextField c = new CustomTextField();
		c.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				c.setBorder(inActiveBorder);
			}
			public void focusGained(FocusEvent e) {
					c.setBorder(activeBorder);
			}
		});
		c.setBorder(inActiveBorder);
		// new Color(0, true) is fully transparent, so the non-editable field fills with nothing
		// and its parent shows through.
		c.setDisabledBackgroundColor(new Color(0,true));
		c.setEditable(false);
		label = c;
		return c;
	}
	
	protected ControlResolveBehavior getControlResolveBehavior() {
		return ControlResolveBehavior.DEFAULT; 
	}

	public void update() {
		if (isCustomDataModel) {
			final String txt = getCustomDataValue();
			setTextOnInputLabel(txt);
			return;
		}
		
		setEnabledWrapper(isLocked());
		final StateControl sc = getStateControl();
		// With no state control the text is cleared, and the checks, status update and repaint
		// below are skipped.
		if (sc == null) {
			clearOut();
			return;
		}
		checkIllegal(sc);
		setTextOnInputLabel(sc.getValue().getName());
		updateStatus();
		revalidate();
		repaint();
	}
	
	public void setComponentText(final String text) {
		final String txt = text == null ? "" : text;
		label.setText(txt);
	}
	
	private void setTextOnInputLabel(final String text) {
		final Runnable doit = new Runnable() {
			public void run() { setText(text); } 
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void clearOut() {
		setTextOnInputLabel("");
		revalidate();
		repaint();
	}

	//some hack to keep the inactive background after setEnable(false)
	private class CustomTextField extends JTextField{
		private Color inactiveColor = UIManager.getColor("TextField.inactiveBackground");  

		public void setDisabledBackgroundColor(final Color inactiveColor) {
			this.inactiveColor = inactiveColor;
			repaint();
		}
		
		/**
		 * Turning opacity off stops the superclass from filling its usual background, so only
		 * inactiveColor shows; editable, enabled fields go back to opaque normal painting.
		 */
		protected void paintComponent(final Graphics g) {
			if (!isEditable() || !isEnabled()) {
				// paints the inactive background color when the field is not editable or disabled
				setOpaque(false);
				g.setColor(inactiveColor);
				g.fillRect(0, 0, getWidth(), getHeight());
			} else {
				setOpaque(true);
			}
			super.paintComponent(g);
		}
	}
}
