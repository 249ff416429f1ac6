package com.milaren.vbis.client.gui;

import com.milaren.core.api.Manager;
import com.milaren.core.proto.Proto;
import com.milaren.core.system.io.BufferedImageCache;
import com.milaren.core.system.io.ImageCache;
import com.milaren.remote.event.vbis.VBISEvent;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.remote.event.vbis.VBISListener;
import com.milaren.utils.ico.IcoParser;
import com.milaren.vbis.client.properties.CommonProperties;
import com.milaren.vbis.client.proto.data.GuiProperty;
import com.milaren.vbis.client.proto.data.ServerDataSet;

import defacto.vbis.common.net.CustomDatum;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Features a main panel on top, a list of status messages at the bottom, and a panel of command
 * buttons at the very bottom
 */
public abstract class RemoteGUI extends JDialog {

	/** logger */
	private static final Logger logger = LoggerFactory.getLogger(RemoteGUI.class);

	/** Failure icon */
	protected Icon iconFailure;
	/** Success icon */
	protected Icon iconSuccess;
	/** Progress icon */
	protected Icon iconProgress;
	/** Text next to success icon */
	protected String textSuccess = GuiProperty.Type.SUCCESS.getDefaultText();
	/** Text next to fail icon */
	protected String textFailure = GuiProperty.Type.FAILURE.getDefaultText();
	/** Text next to progress icon */
	protected String textProgress = GuiProperty.Type.PROGRESS.getDefaultText();

	private boolean enabledProgress = true;
	private boolean enabledFailure = true;
	private boolean enabledSuccess = true;
	private boolean enabledMessages = true;
	private boolean enabledButtonClose = true;

	private JTextArea statusText = new JTextArea("");
	private JLabel statusIcon = new JLabel();

	private Component leftPanel = null;
	private TextArea messagesTextArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
	private List<JButton> buttons = new ArrayList<JButton>();
	private int componentCount = 0;
	private JButton closeButton = new JButton(GuiProperty.Type.BUTTON_CLOSE.getDefaultText());
	protected JLabel messagesLabel = new JLabel(GuiProperty.Type.MESSAGES.getDefaultText());

	/**
	 * Event types 16/18/22/24 only append the message and disable the publish button; 17/19/23/25
	 * also set the success or failure status and re-enable it. Any other type falls through the
	 * switch, so the message is still appended and the button ends up disabled.
	 */
	private final VBISListener vbisListener = new VBISListener() {

		public final void eventFired(int evtType, VBISEvent e) {
			String message = e.getMessage();
			boolean enable = false;
			boolean success = e.getFlag();
			switch (evtType) {
				// events that keep the publish button disabled
				case 16:
				case 18:
				case 22:
				case 24:
					enable = false;
					break;
				// events that report a result and re-enable the publish button
				case 17:
				case 19:
				case 23:
				case 25:
					logger.debug("VBIS event reports: " + (e.getFlag() ? "sucess" : "failure"));
					clearStatus();
					if (success) {
						setStatusSuccess();
					} else {
						setStatusFailure();
					}

					enable = true;
					break;
			}
			// Runs for every event type, including unlisted ones, so each event's message reaches
			// the messages area.
			appendMessage(message);
			setPublishButtonEnabled(enable);
		}
	};

	private final Manager manager;

	private final CommonProperties common;

	private final List<ActionFieldObject> actionFields;

	private final Map<String, ActionFieldObject> customFields = new HashMap<String, ActionFieldObject>();
	private final Map<String, ActionFieldObject> propertyFields = new HashMap<String, ActionFieldObject>();

	private final ImageCache imageCache;

	protected final Manager getManager() {
		return manager;
	}

	public CommonProperties getCommon() {
		return this.common;
	}

	/** Height for most components */
	private static final int HEIGHT_SMALL = 22;

	/** Base height for text areas */
	private static final int HEIGHT_LARGE = 40;

	/** Space for small labels */
	private static final int SPACE_LABEL = 2;

	/** Space around the button area */
	private static final int SPACE_BUTTON = 4;

	/** Space horizontally around custom components */
	private static final int SPACE_COMPONENT_HORIZONTAL = 15;

	/** Space vertically around components */
	private static final int SPACE_COMPONENT_VERTICAL = 13;

	/** Space before the first component */
	private static final int SPACE_TOP = 17;

	public RemoteGUI(Manager manager, CommonProperties common, Collection<ActionFieldObject> actionFields) {
		this.manager = manager;
		this.common = common;
		// Copied into a new list so that sorting by order does not touch the caller's collection.
		this.actionFields = new ArrayList<ActionFieldObject>();
		this.imageCache = manager.getSystem().getImageCache();
		for (ActionFieldObject field : actionFields) {
			this.actionFields.add(field);
		}

		// Sorting here fixes the top-to-bottom order in which drawGui lays out the fields, and the
		// order in which validation reports the first missing mandatory field.
		Collections.sort(this.actionFields, new ActionFieldOrderComparator());

		// Registered in the constructor and removed only in removeListenersAndShutdown, so a
		// dialog that is never closed through that path stays registered with the generator.
		VBISEventGenerator.addListener(vbisListener);

		iconFailure = GuiProperty.Type.FAILURE.getDefaultImage(getImageCache());
		iconSuccess = GuiProperty.Type.SUCCESS.getDefaultImage(getImageCache());
		iconProgress = GuiProperty.Type.PROGRESS.getDefaultImage(getImageCache());
	}

	protected class StandardCloseAction implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			removeListenersAndShutdown();
		}

	}

	private class ActionFieldOrderComparator implements Comparator<ActionFieldObject> {

		public int compare(ActionFieldObject o1, ActionFieldObject o2) {
			// Equal orders compare as 0; Collections.sort is stable, so such fields keep their
			// incoming order.
			return new Integer(o1.getOrder()).compareTo(o2.getOrder());
		}

	}

	/**
	 * Enables a window state listener that will remove all remote listeners
	 * and shutdown the GUI
	 */
	protected void setDefaultCloseOperation() {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				removeListenersAndShutdown();
			}
		});
	}

	/**
	 * Set the text on the close button.
	 */
	protected void setCloseButtonText(String text) {
		closeButton.setText(text);
	}

	/**
	 * Checks that every mandatory custom data field has a value.
	 * 
	 * @return false if a mandatory field is empty
	 */
	public final boolean validateActionFields() {
		for (ActionFieldObject each : actionFields) {
			if (each.isCustomDataField()) {
				String value = each.getValue();
				// A value of only whitespace counts as empty; non-mandatory custom fields are
				// never checked.
				boolean noValue = value == null || value.trim().equals("");
				if (each.isMandatory() && noValue) {
					appendMessage("Required field must have a value: " + each.getFieldName());
					// Stops at the first failing field, so only one message is appended per call.
					return false;
				}
			}
		}
		return true;
	}

	protected void setStatusSuccess() {
		if (enabledSuccess) {
			statusIcon.setIcon(iconSuccess);
			statusText.setText(textSuccess);
			this.repaint();
		} else {
			// When a status kind is disabled, the previous status is cleared rather than left
			// showing.
			clearStatus();
		}
	}

	protected void setStatusFailure() {
		if (enabledFailure) {
			statusIcon.setIcon(iconFailure);
			statusText.setText(textFailure);
			this.repaint();
		} else {
			clearStatus();
		}

	}

	protected void setStatusProgress() {
		if (enabledProgress) {
			statusIcon.setIcon(iconProgress);
			statusText.setText(textProgress);
			this.repaint();
		} else {
			clearStatus();
		}
	}

	protected void clearStatus() {
		statusIcon.setIcon(null);
		statusText.setText(null);
		this.repaint();
	}

	protected ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * If this is set to false, then the close button will not be visible in the
	 * GUI.
	 * 
	 * @param enabledButtonClose
	 */
	protected void setEnabledButtonClose(boolean enabledButtonClose) {
		this.enabledButtonClose = enabledButtonClose;
	}

	/**
	 * If this is set to false, the progress icon and text will not be shown.
	 * 
	 * @param enabledProgress
	 */
	protected void setEnabledProgress(boolean enabledProgress) {
		this.enabledProgress = enabledProgress;
	}

	/**
	 * Toggle whether or not the failure icon and text will be shown.
	 * 
	 * @param enabledFail
	 */
	protected void setEnabledFailure(boolean enabledFail) {
		this.enabledFailure = enabledFail;
	}

	/**
	 * Toggle whether or not the success icon and text will be shown.
	 * 
	 * @param enabledSuccess
	 */
	protected void setEnabledSuccess(boolean enabledSuccess) {
		this.enabledSuccess = enabledSuccess;
	}

	protected void setEnabledMessages(boolean enabledMessages) {
		this.enabledMessages = enabledMessages;
	}

	/**
	 * True only when all three status kinds are disabled; drawGui then leaves out the status panel
	 * entirely.
	 */
	private boolean hideStatus() {
		return !enabledProgress && !enabledFailure && !enabledSuccess;
	}

	/**
	 * Returns a set of CustomDatum holding the id and value of each custom data field that has a
	 * value
	 */
	public final Set<CustomDatum> getCustomFieldValuesAsCustomDatums() {
		Set<CustomDatum> result = new HashSet<CustomDatum>();
		for (ActionFieldObject each : actionFields) {
			if (each.isCustomDataField()) {
				String id = each.getFieldId();
				String value = each.getValue();

				// Null values are skipped but empty strings are kept, unlike storeSessionValues,
				// which drops both.
				if (value == null) {
					continue;
				}
				result.add(new CustomDatum(id, value));
			}
		}
		return result;
	}

	/**
	 * Saves the current selections from all components to the session hash. This is safe to call 
	 * even if no action fields have been specified. It will just set the session hash to an empty
	 * map.
	 */
	protected final void storeSessionValues() {
		storeSessionValues(Collections.<String, String> emptyMap());
	}

	/**
	 * Saves the session fields to the session store, taking the value from extra in preference to
	 * the field's own value.
	 */
	protected final void storeSessionValues(Map<String, String> extra) {
		Map<String, String> sessionStore = new HashMap<String, String>();
		for (ActionFieldObject each : actionFields) {
			if (each.isSession()) {
				String id = each.getFieldId();
				String value;
				// containsKey rather than a null check, so an entry in extra that maps to null
				// overrides the field value and the field is then skipped.
				if (extra.containsKey(id)) {
					value = extra.get(id);
				} else {
					value = each.getValue();
				}
				// Empty and null values are not stored, so a blank field does not override a
				// previous choice on the next drawGui.
				if (value == null || value.equalsIgnoreCase("")) {
					continue;
				}
				sessionStore.put(id, value);
			}
		}
		// Replaces the whole session store, dropping entries for fields not marked as session.
		common.setSessionStore(sessionStore);
	}

	/**
	 * Updates and returns a map keyed by property field name that provides the corresponding
	 * value. Note
	 * that this updates the session store too.
	 */
	public final Map<String, String> getPropertyFieldValues() {
		Map<String, String> result = new HashMap<String, String>();
		for (ActionFieldObject each : actionFields) {
			if (each.isPropertyField()) {
				result.put(each.getFieldId(), each.getValue());
			}
		}
		// Replaces the session store with the property values, including null values, overwriting
		// whatever storeSessionValues put there.
		common.setSessionStore(result);
		return result;
	}

	/**
	 * Removes the VBIS listener, shuts down and disposes the dialog.
	 */
	protected void removeListenersAndShutdown() {
		// The listener is removed first so no event can touch the dialog while it is being
		// disposed.
		VBISEventGenerator.removeListener(vbisListener);
		shutdown();
		setVisible(false);
		dispose();
	}

	/**
	 * If this is called with false, then the messages area will not be shown.
	 * 
	 * @param enabled
	 */
	protected void setMessagesEnabled(boolean enabled) {
		this.enabledMessages = enabled;
	}

	protected abstract void setPublishButtonEnabled(boolean enable);

	/**
	 * Releases the remaining listeners on window close. The vbisListener will already have been
	 * removed.
	 */
	protected abstract void shutdown();

	/**
	 * Add a button to the panel
	 * 
	 * @param button JButton to add
	 */
	protected void addButton(JButton button) {
		buttons.add(button);
	}

	/**
	 * Add a component as the left most panel, to go along side of all the other controls. This can
	 * only be called prior to drawGui()
	 */
	protected void addPanelLeft(Component component) {
		this.leftPanel = component;
	}

	/**
	 * Populate the GUI with all controls and pack it.
	 */
	public void drawGui() {
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());

		this.setIconImages(getImages(GuiProperty.Type.DIALOG_TITLE.getDefaultImagePath()));

		// Weight for the middle column; reduced by the left panel's weight, e.g. 1.0 - 0.35 =
		// 0.65, and used for the messages area.
		double middleweight = 1.0;

		// Set up the messages area
		messagesTextArea.setFont(getLittleFont());
		messagesTextArea.append("Ready...");
		messagesTextArea.setEditable(false);
		messagesTextArea.setPreferredSize(new Dimension(PREFFERED_MIN_WIDTH, 100));

		messagesLabel.setFont(getLittleFont());

		statusIcon.setPreferredSize(new Dimension(32, 32));

		// Set up the action fields area
		JPanel actionFieldContainer = new JPanel();
		actionFieldContainer.setLayout(new GridBagLayout());

		for (ActionFieldObject each : actionFields) {
			drawActionField(actionFieldContainer, each);
		}

		actionFieldContainer.setMinimumSize(new Dimension(PREFFERED_MIN_WIDTH, 100));

		GridBagConstraints c = new GridBagConstraints();

		// Draw the left panel
		if (leftPanel != null) {
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 0.35;
			middleweight -= c.weightx;
			// Column 0, one left of the middle column.
			c.gridx = DEFAULT_LAYOUT_COLUMN - 1;
			c.gridy = 0;
			c.gridheight = 20;
			c.insets = new Insets(SPACE_TOP, SPACE_COMPONENT_HORIZONTAL, 0, 0);
			pane.add(leftPanel, c);
			c.gridheight = 1;
		}

		c.insets = new Insets(0, SPACE_COMPONENT_HORIZONTAL, SPACE_COMPONENT_VERTICAL, SPACE_COMPONENT_HORIZONTAL);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = DEFAULT_LAYOUT_COLUMN;
		c.gridy = 0;
		pane.add(actionFieldContainer, c);

		// Draw the messages section
		if (enabledMessages) {
			c.insets = new Insets(0, SPACE_COMPONENT_HORIZONTAL, SPACE_LABEL, SPACE_COMPONENT_HORIZONTAL);
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.gridx = DEFAULT_LAYOUT_COLUMN;
			// Rows 0, 5, 10, 15 and 20 leave gaps so sections can be omitted without renumbering;
			// GridBagLayout ignores empty rows.
			c.gridy = 5;
			pane.add(messagesLabel, c);

			c.insets = new Insets(0, SPACE_COMPONENT_HORIZONTAL, SPACE_COMPONENT_VERTICAL, SPACE_COMPONENT_HORIZONTAL);
			c.fill = GridBagConstraints.BOTH;
			c.weightx = middleweight;
			c.weighty = 1.0;
			c.gridx = DEFAULT_LAYOUT_COLUMN;
			c.gridy = 10;
			pane.add(messagesTextArea, c);
		}

		// Draws the status icon and text
		if (!hideStatus()) {
			c.insets = new Insets(0, SPACE_COMPONENT_HORIZONTAL, 0, SPACE_COMPONENT_HORIZONTAL);
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridx = DEFAULT_LAYOUT_COLUMN;
			c.gridy = 15;
			pane.add(createStatusPanel(), c);
		}

		// Draws the buttons panel
		c.insets = new Insets(SPACE_BUTTON, SPACE_COMPONENT_HORIZONTAL, SPACE_BUTTON, SPACE_COMPONENT_HORIZONTAL);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridx = DEFAULT_LAYOUT_COLUMN;
		c.gridy = 20;
		pane.add(createButtonPanel(), c);

		// Session values are applied after all components exist, so setSelected has a component to
		// act on for visible fields.
		overrideValuesWith(common.getSessionStore());
		pack();
		// The packed size becomes the minimum so the dialog cannot shrink below its laid-out
		// content.
		setMinimumSize(getSize());
	}

	private Component createStatusPanel() {
		// Set up the status panel
		// This consists of:
		// statusIcon - fail,success,progress icon
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setPreferredSize(new Dimension(PREFFERED_MIN_WIDTH, 32));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		panel.add(statusIcon, c);

		// statusText - fail,success,progress string to go with the icon
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, SPACE_COMPONENT_HORIZONTAL, 0, 0);
		statusText.setLineWrap(true);
		statusText.setWrapStyleWord(true);
		// A fully transparent background lets the panel's colour show through the text area.
		statusText.setBackground(new Color(0, 0, 0, 0));
		statusText.setFont(getLittleFont());
		statusText.setEditable(false);
		statusText.setEnabled(true);
		statusText.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		panel.add(statusText, c);

		return panel;
	}

	private Component createButtonPanel() {
		FlowLayout buttonPanelLayout = new FlowLayout();
		buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
		JPanel buttonPanel = new JPanel(buttonPanelLayout);

		buttonPanelLayout.setHgap(0);
		// Added each time the panel is built, so calling drawGui more than once stacks repeated
		// close actions on the same button.
		closeButton.addActionListener(new StandardCloseAction());

		for (JButton button : buttons) {
			buttonPanel.add(button);
			// This adds a spacer.
			buttonPanel.add(new JLabel(" "));
		}

		// Custom buttons come first with a one-space label between each, then the close button at
		// the right.
		if (enabledButtonClose) {
			buttonPanel.add(closeButton);
		}

		return buttonPanel;
	}

	/**
	 * @param sessionStore map of the previous arguments entered by the user
	 */
	private final void overrideValuesWith(Map sessionStore) {
		for (ActionFieldObject each : actionFields) {
			String id = each.getFieldId();
			if (sessionStore.containsKey(id)) {
				String value = (String) sessionStore.get(id);
				each.setSelected(value);
			}
		}
	}

	/**
	 * Creates the component for an action field, with its label if it has one, and adds it to the
	 * container.
	 * 
	 * @param container
	 * @param actionFieldObject
	 */
	private void drawActionField(Container container, ActionFieldObject actionFieldObject) {
		// Fields are sorted into the property and custom maps as they are drawn, so the maps stay
		// empty until drawGui runs.
		separatePropertyAndCustomFields(actionFieldObject);

		String guiType = actionFieldObject.getGuiComponentType();
		JLabel label = null;
		Component component = null;
		// Checkboxes carry their own text and "none" fields have no component, so neither gets a
		// separate label.
		if (!(guiType.equalsIgnoreCase("checkbox") || guiType.equalsIgnoreCase("none"))) {
			JLabel componentLabel = new JLabel(actionFieldObject.getFieldName());
			componentLabel.setFont(getLittleFont());
			label = componentLabel;
		}
		// A "none" field is hidden; a non-empty value is still applied through setSelected.
		if (guiType.equalsIgnoreCase("none")) {
			String value = actionFieldObject.getValue();
			if (value != null && !value.equals("")) {
				actionFieldObject.setSelected(value);
			}
		} else {
			// An unrecognised type returns null here, and the field is then not drawn.
			component = createActionFieldGUIComponent(actionFieldObject);
			if (component == null) {
				return;
			}
			component.setEnabled(actionFieldObject.isEditable());
			actionFieldObject.setGuiComponent(component);
			component.setName(actionFieldObject.getFieldId());
		}

		Component componentToAdd = null;
		if (label != null) {
			JPanel labelPanel = new JPanel(new GridBagLayout());
			GridBagConstraints subConstraints = new GridBagConstraints();
			subConstraints.anchor = GridBagConstraints.WEST;
			subConstraints.fill = GridBagConstraints.HORIZONTAL;
			subConstraints.weightx = 1.0;
			subConstraints.gridx = 0;
			subConstraints.gridy = 0;
			labelPanel.add(label, subConstraints);
			subConstraints.gridy = 1;
			subConstraints.insets = new Insets(SPACE_LABEL, 0, 0, 0);
			labelPanel.add(component, subConstraints);
			componentToAdd = labelPanel;
		} else if (component != null) {
			componentToAdd = component;
		}

		if (componentToAdd != null) {
			GridBagConstraints constraints = new GridBagConstraints();
			// Only the first drawn component gets the larger top gap; componentCount advances only
			// when something is added, so hidden fields take no row.
			int top = componentCount == 0 ? SPACE_TOP : SPACE_COMPONENT_VERTICAL;
			constraints.insets = new Insets(top, 0, 0, 0);
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.gridx = 0;
			constraints.gridy = componentCount++;
			container.add(componentToAdd, constraints);
		}
	}

	private static final Font LITTLE_FONT = new Font("Arial", Font.PLAIN, 12);

	public Font getLittleFont() {
		return LITTLE_FONT;
	}

	/** Preferred minimum width of the controls. */
	private static final int PREFFERED_MIN_WIDTH = 450;

	/**
	 * Stores the fields in the appropriate Map based on property and custom data
	 */
	private void separatePropertyAndCustomFields(ActionFieldObject actionFieldObject) {
		if (actionFieldObject.isPropertyField()) {
			propertyFields.put(actionFieldObject.getFieldId(), actionFieldObject);
		}
		if (actionFieldObject.isCustomDataField()) {
			customFields.put(actionFieldObject.getFieldId(), actionFieldObject);
		}
	}

	private Component createActionFieldGUIComponent(ActionFieldObject actionFieldObject) {
		String guiType = actionFieldObject.getGuiComponentType();
		Component component;

		if (guiType.equalsIgnoreCase("checkbox")) {
			component = new Checkbox(actionFieldObject.getFieldName());
			String value = actionFieldObject.getValue();
			if (value != null) {
				boolean state = Boolean.valueOf(value);
				((Checkbox) component).setState(state);
			}
			component.setFont(getLittleFont());
			component.setPreferredSize(new Dimension(PREFFERED_MIN_WIDTH, SPACE_COMPONENT_VERTICAL));
		} else if (guiType.equalsIgnoreCase("combo")) {
			component = new Choice();
			String[] values = actionFieldObject.getValueEnumeration();
			if (values != null) {
				((Choice) component).add("");
				for (String value : values) {
					((Choice) component).add(value);
				}
			}
			component.setFont(getLittleFont());
			Dimension d = new Dimension(PREFFERED_MIN_WIDTH, HEIGHT_SMALL);
			component.setPreferredSize(d);
			component.setMinimumSize(d);
		} else if (guiType.equalsIgnoreCase("textarea")) {
			component = new TextArea();
			String value = actionFieldObject.getValue();
			if (value != null) {
				((TextArea) component).setText(value);
			}
			component.setFont(getLittleFont());
			// Text areas are twice the base large height: 40 * 2 = 80 pixels.
			Dimension d = new Dimension(PREFFERED_MIN_WIDTH, HEIGHT_LARGE * 2);
			component.setPreferredSize(d);
			component.setMinimumSize(d);
		} else if (guiType.equalsIgnoreCase("textfield")) {
			component = new TextField();
			String value = actionFieldObject.getValue();
			if (value != null) {
				((TextField) component).setText(value);
			}
			component.setFont(getLittleFont());
			Dimension d = new Dimension(PREFFERED_MIN_WIDTH, HEIGHT_SMALL);
			component.setPreferredSize(d);
			component.setMinimumSize(d);
		} else {
			logger.error("called with unrecognized guitype : {}", guiType);
			component = null;
		}
		return component;
	}

	/**
	 * Sets the core custom field with the specified key to the specified value, if both are
	 * non-null.
	 */
	private void setCoreCustomField(String key, String value) {
		if (key == null || value == null) { return; }
		getManager().getCustomDataHandler().setCustomField(key, value);
	}

	public final void saveAllCustomActionFieldsToCoreCustomFields() {
		for (ActionFieldObject each : actionFields) {
			if (each.isCustomDataField()) {
				setCoreCustomField(each.getFieldId(), each.getValue());
			}
		}
	}

	protected final String getExtraDataValue(String key, String defaultValue) {
		Map<String, String> table = getExtraData();
		// containsKey is used, so a key mapped to null returns null rather than the default.
		if (!table.containsKey(key)) { return defaultValue; }
		return table.get(key);
	}

	/**
	 * Returns the extra data stored in the "system.server" ServerDataSet.
	 * 
	 * @return a Map containing key-value pairs of the extra data values.
	 *         Will return an empty collection, but never null
	 */
	private final Map<String, String> getExtraData() {
		Proto proto = getManager().getDatamgr().getProto("system.server");

		if (proto == null) { return Collections.<String, String> emptyMap(); }

		// Assumes any proto under "system.server" is a ServerDataSet; any other type throws
		// ClassCastException.
		ServerDataSet vbisProto = (ServerDataSet) proto;
		return vbisProto.getExtraData();
	}

	/**
	 * Appends text to the messages area on a new line
	 * 
	 * @param text text to be displayed
	 */
	protected void appendMessage(String text) {
		messagesTextArea.append(formatMessageString(text));
	}

	private static final int MESSAGE_LINE_LENGTH = 75;

	/**
	 * Breaks a message into reasonable line lengths with arbitrary line counts
	 * 
	 * @param text String to be formatted
	 */
	private String formatMessageString(String text) {
		// A short or null message goes on one new line; a null prints as "null".
		if (text == null || text.length() < MESSAGE_LINE_LENGTH) {
			return System.getProperty("line.separator") + text;
		}

		StringBuffer buf = new StringBuffer(System.getProperty("line.separator"));
		int currentLineLength = 0;
		// Spaces are returned as tokens so they keep their place in the wrapped text.
		StringTokenizer tokenizer = new StringTokenizer(text, " ", true);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// A token that would reach 75 characters starts a new line; the count resets to 0
			// rather than to that token's length, so the next line can run past 75 characters.
			if (currentLineLength + token.length() < MESSAGE_LINE_LENGTH) {
				buf.append(token);
				currentLineLength += token.length();
			} else {
				buf.append(System.getProperty("line.separator") + token);
				currentLineLength = 0;
			}
		}
		return buf.toString();
	}

	public BufferedImage getImage(String imgName) {
		BufferedImage b = (BufferedImage) imageCache.getImage(imgName);
		if (b == null) {
			logger.error("Could not find file : {}", imgName);
		}
		return b;
	}

	public List<? extends Image> getImages(String name) {
		if (name.endsWith(".ico")) {
			return getIcos(name);
		} else {
			// The list holds a null when the image is missing; getImage only logs that case.
			return Arrays.asList(getImage(name));
		}
	}

	private List<? extends Image> getIcos(String name) {
		try {
			URL url = getManager().getSystem().getURL(name);
			IcoParser parser = new IcoParser(url);
			return parser.getImages();
		} catch (IOException e) {
			logger.error("Something went wrong while trying to load ico {}", name, e);
			return Collections.emptyList();
		}
	}

	public ImageIcon getImageIcon(String imgName) {
		// Assumes the manager's cache is a BufferedImageCache; any other ImageCache throws
		// ClassCastException.
		ImageIcon b = ((BufferedImageCache) imageCache).getImageIcon(imgName);
		if (b == null) {
			logger.error("Could not find file : {}", imgName);
		}
		return b;
	}

	/**
	 * The middle column; the left panel goes in the column before it, so this must stay at least
	 * 1.
	 */
	private static final int DEFAULT_LAYOUT_COLUMN = 1;
}
