/*
 * Builds the remote save dialog on top of RemoteGUI: the constructor passes its fields to the
 * superclass, then createGui registers the Save button before drawGui lays out the window.
 * Clicking Save runs createAndSendRequest inside a SimpleSwingWorker's doInBackground, which
 * validates fields, builds SaveProperties, stores session values and hands everything to a
 * SaveHandler. VBIS result events from the superclass toggle the Save button through
 * setPublishButtonEnabled.
 */
package com.milaren.vbis.client.gui;

import com.milaren.core.api.Manager;
import com.milaren.core.system.io.ActionContext;
import com.milaren.utils.swingworker.SimpleSwingWorker;
import com.milaren.vbis.client.handlers.SaveHandler;
import com.milaren.vbis.client.properties.CommonProperties;
import com.milaren.vbis.client.properties.SaveProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.proto.data.GuiProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;

/**
 * Dialog for saving the configuration remotely.
 */
public class SaveRemoteGUI extends RemoteGUI {

	/** Save button text */
	private static final String SAVE_TEXT = "Save";

	/** "Save remote" button */
	private final JButton saveRemoteButton = new JButton(SAVE_TEXT);

	private final ActionData actionData;

	private final ActionListener saveRemoteListener = new ActionListener() {

		public void actionPerformed(ActionEvent event) {
			SimpleSwingWorker doit = new SimpleSwingWorker() {

				protected Void doInBackground() {
					setStatusProgress();
					createAndSendRequest();
					return null;
				}

			};
			doit.execute();
		}

	};

	private final ActionContext context;

	/**
	 * @param manager parent manager
	 * @param common common properties
	 * @param actionFields Collection of ActionFieldObjects
	 * @param actionData action data of the save action
	 * @param context action context
	 */
	public SaveRemoteGUI(Manager manager, CommonProperties common, Collection<ActionFieldObject> actionFields,
			ActionData actionData, ActionContext context) {
		super(manager, common, actionFields);
		this.actionData = actionData;
		this.context = context;
		createGui();
	}

	private void createGui() {
		setTitle("Remote Configuration Save/Save As New Dialog");
		setDefaultCloseOperation();

		saveRemoteButton.addActionListener(saveRemoteListener);
		// Must come before drawGui, because createButtonPanel reads the button list only while
		// drawing; buttons added later never appear.
		addButton(saveRemoteButton);

		super.drawGui();

		// Replaces the window icons that drawGui set from the default title image, but only when
		// this action's dialog-title property is enabled.
		if (actionData.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).isEnabled()) {
			this.setIconImages(getImages(actionData.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).getImagePath()));
		}
	}

	public void setPublishButtonEnabled(boolean b) {
		saveRemoteButton.setEnabled(b);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void shutdown() {
		// Only the save listener is removed here; removeListenersAndShutdown has already removed
		// the VBIS listener before calling this method.
		saveRemoteButton.removeActionListener(saveRemoteListener);
	}

	protected void createAndSendRequest() {
		// Stops before anything is sent if a mandatory custom field is blank; validateActionFields
		// has already added a message naming that field.
		if (!validateActionFields()) { return; }

		// getPropertyFieldValues also overwrites the session store with the property values, and
		// storeSessionValues below then replaces that store with the session fields.
		SaveProperties properties = new SaveProperties(getCommon(), getPropertyFieldValues());

		SaveHandler save = new SaveHandler(getManager(), properties, context);
		this.storeSessionValues();
		save.createAndSend(actionData, getCustomFieldValuesAsCustomDatums());
	}

}
