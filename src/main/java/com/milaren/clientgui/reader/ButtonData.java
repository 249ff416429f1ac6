/*
 * Holds a button item's actions, toggle flags and resolved button style. addAction splits incoming
 * actions into a main action and an "actionoff" action, and it also keeps all of them in a list.
 * resolveStyle has to succeed before getBorderSize, getFont or useLookAndFeel are called, because
 * those read the stored StyleButtonData.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.core.proto.ProtoId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonData extends GUIItemData {

	private static final Logger logger = LoggerFactory.getLogger(ButtonData.class.getName());

	public static final String PARAMETER_IMAGE = "image";
	public static final String PARAMETER_IMAGE_DOWN = "imagedown";
	public static final String PARAMETER_IMAGE_MOUSEDOWN = "mousedownimage";
	public static final String PARAMETER_IMAGE_ACTIVATED = "activatedimage";
	public static final String PARAMETER_ISTOGGLE = "toggle";
	public static final String PARAMETER_INIT_TOGGLE_STATE = "initToggleState";

	public static final String ACTION_OFF_ID = "actionoff";
	public static final String TOGGLE_STATE_UP = "up";
	public static final String TOGGLE_STATE_DOWN = "down";

	private ActionData action = null;
	/**
	 * Action whose id is ACTION_OFF_ID
	 */
	private ActionData actionOff = null;
	private StyleButtonData buttonstyle;
	private boolean isToggle = false;
	private boolean isPressedDefault = false;

	private List<ActionData> actions = new ArrayList<ActionData>();


	public ButtonData() {
	}

	public ButtonData(ProtoId protoId) {
		super(protoId);
	}

	void addAction(ActionData action) {
		// Each action with id "actionoff" replaces any earlier actionOff. The first other action
		// becomes the main action, and any later ones are only logged.
		if (ACTION_OFF_ID.equals(action.getID())) {
			this.actionOff = action;
		}
		else if (this.action != null) {
			logger.warn("A maximum of two actions can be assigned to a button, in which case one of them has to have id 'actionoff'. Ignoring action '" + action.getID() + "'.");
		} else {
			this.action = action;
		}
		// This runs in all three branches, so getActions returns every action passed in, in
		// arrival order, including those that were logged.
		actions.add(action);
	}

	public List<ActionData> getActions () {
		return actions;
	}

	public ActionData getAction() {
		return action;
	}
	
	public ActionData getActionOff () {
		return actionOff;
	}

	public String getActionValue() {
		if (action == null) {
			return null;
		}
		return action.getActionValue();
	}

	public int getBorderSize() {
		return buttonstyle.getBorderSize();
	}

	@Override
	public DFFont getFont() {
		return buttonstyle.getFont();
	}

	public boolean useLookAndFeel() {
		return buttonstyle.useLookAndFeel();
	}

	public void setToggle(boolean toggle) {
		isToggle = toggle;
	}

	public boolean isToogle() {
		return isToggle;
	}

	public void setDefaultPressed(boolean isPressedDefault) {
		this.isPressedDefault = isPressedDefault;
	}

	public boolean isDefaultPressed() {
		return isPressedDefault;
	}

	@Override
	public boolean resolveStyle(StyleData sd) {
		// Once a style is stored, later calls return true without reading the StyleData again, so
		// the first successful resolve stays in place.
		if (buttonstyle != null) {
			return true;
		}

		String styleRef = getStyleRef();
		if (styleRef == null) {
			logger.warn("No style reference has been defined for the item {}", getID());
			return false;
		}

		StyleProto s = sd.getStyle(styleRef);

		if (s == null) {
			logger.error("specified style not found : {}", getStyleRef());
			return false;
		}

		// A reference that names another kind of style is rejected, and buttonstyle stays null.
		if (!(s instanceof StyleButtonData)) {
			logger.error("styledata is not a buttonstyle : {}", this);
			return false;
		}
		buttonstyle = (StyleButtonData) s;
		return true;
	}

	@Override
	public String toString() {
		return "ButtonData." + getID() + " : " + ((action != null) ? action.toString() : "noaction");
	}
}
