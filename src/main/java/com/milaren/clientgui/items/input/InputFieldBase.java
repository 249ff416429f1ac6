/*
 * Base for inputs backed by a Swing text component. The constructor calls the subclass initGui,
 * which must register the component, and then attaches focus listeners. Losing focus writes the
 * text to the variable but skips unchanged values. update syncs the enabled state, illegal
 * marking, displayed value and status from the state control. showIllegal paints the field red and
 * restores its original background afterwards.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.StateControl;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InputFieldBase extends CommonInput {

	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.clientgui.items.input.InputFieldBase");
	private Color currentBackground;
	private boolean wasIllegal;

	private JTextComponent jText = null;

	protected final void setTextComponent(JTextComponent text) {
		jText = text;
	}

	public InputFieldBase(GUIItemData itemData) {
		super(itemData);
		// initGui must call setTextComponent before addListeners runs, or jText is still null when
		// the listeners are attached.
		initGui();
		addListeners();
	}

	@Override
	protected abstract void initGui();

	private void addListeners() {
		// When the focus is lost (not temporarily), the current value of the
		// field is set in the control.
		jText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				logger.debug("DEBUGGING 13770 - focusLost on '{}'. isTmp={}",
						this, e.isTemporary());
				// Any selection is dropped whenever focus leaves, even temporarily.
				jText.select(0, 0);
				// A temporary loss with a known opposite component does not commit. A permanent
				// loss, or a temporary one with no opposite component, writes the text.
				if (e.isTemporary() && e.getOppositeComponent() != null) {
					return;
				}
				updateFocusLost();
			}

			@Override
			public void focusGained(FocusEvent e) {
				logger.debug("DEBUGGING 13770 - focusGained on '{}'. isTmp={}",
						this, e.isTemporary());
				// Selecting everything on focus lets typing replace the whole value.
				jText.selectAll();
			}
		});
	}


	protected void updateFocusLost() {
		logger.trace("updateFocusLost - focus lost on '{}'", this);
		setTextFromInputOnVariable(false);
	}

	@Override
	public final String getText() {
		return jText.getText();
	}

	@Override
	public void update() {
		StateControl sc = getStateControl();
		// With no state control, the field is cleared and, since shouldDisable returns true,
		// disabled.
		if (sc == null) {
			clearOut();
			updateStatus();
			updateEnabled();
			return;			
		}
		updateEnabled();
		checkIllegal(sc);
		displayText(dataController.getDisplayValue());
		updateStatus();
	}

	private void updateEnabled() {
		boolean flag = shouldDisable();
		setEnabledWrapper(!flag);
	}
	
	private boolean shouldDisable() {
		if(isLocked()){
			return true;
		}
		if(getStateControl() == null){
			return true;
		}
		if (hasOnlyOneValue()) {
			return true;
		}
		return false;
	}

	private boolean hasOnlyOneValue() {
		return getDataController().hasOnlyOneValue();
	}

	@Override
	protected final void displayTextEDT(final String text) {
		jText.setText(text);
	}

	@Override
	protected void showIllegal(boolean state) {
		// The original background is captured once, on the first call. It is restored only after
		// this method has painted the field red, so other background changes are left alone.
		if (currentBackground == null) {
			currentBackground = jText.getBackground();
		}
		if (state) {
			jText.setBackground(Color.RED);
			wasIllegal = true;
		} else {
			if (wasIllegal) {
				jText.setBackground(currentBackground);
				wasIllegal = false;
			}
		}
	}

	@Override
	public void doSetEnabledOnItem(boolean enable) {
		// The field is made both non-editable and disabled when locked, when there is no control,
		// or when only one value is allowed.
		jText.setEditable(enable);
		jText.setEnabled(enable);
	}

}
