/*
 * Builds a dialog whose title, messages, status icons and texts, and close and publish buttons all
 * come from the GUI properties of one ActionData. Pressing the publish button starts a background
 * worker that shows the progress status, validates the action fields and, if they pass, sends a
 * compound request through CompoundHandler. The request uses the common properties, the property
 * field values and the ActionContext given at construction.
 */
package com.milaren.vbis.client.gui;

import com.milaren.core.api.Manager;
import com.milaren.core.system.io.ActionContext;
import com.milaren.utils.swingworker.SimpleSwingWorker;
import com.milaren.vbis.client.handlers.CompoundHandler;
import com.milaren.vbis.client.properties.CommonProperties;
import com.milaren.vbis.client.properties.CompoundProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.proto.data.GuiProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;

public class RemoteCompoundProcessGUI extends RemoteGUI {
	private final JButton publishButton = new JButton();
	private final ActionData actionData;
	private final ActionContext context;

	public RemoteCompoundProcessGUI(final Manager manager,
			final CommonProperties common,
			final Collection<ActionFieldObject> actionFieldObjects,
			final ActionData data, final ActionContext context) {
		super(manager, common, actionFieldObjects);
		// Both fields must be assigned before createGui runs, because createGui reads actionData.
		// The publishListener field initializer has already run by this point, after super()
		// returns.
		actionData = data;
		this.context = context;
		createGui();
	}

	private void createGui() {
		setDefaultCloseOperation();

		// The title is only set when the DIALOG_TITLE property is enabled. Otherwise the dialog
		// keeps whatever title the superclass gives it.
		if (actionData.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).isEnabled()) {
			setTitle(actionData.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).getText());
		}

		messagesLabel.setText(
				actionData.getGuiProperty(GuiProperty.Type.MESSAGES).getText());
		super.setMessagesEnabled(actionData.getGuiProperty(GuiProperty.Type.MESSAGES)
				.isEnabled());

		iconSuccess = actionData.getGuiProperty(GuiProperty.Type.SUCCESS).getIcon(
				super.getImageCache());
		iconFailure = actionData.getGuiProperty(GuiProperty.Type.FAILURE).getIcon(
				super.getImageCache());
		iconProgress = actionData.getGuiProperty(GuiProperty.Type.PROGRESS).getIcon(
				super.getImageCache());

		textSuccess = actionData.getGuiProperty(GuiProperty.Type.SUCCESS).getText();
		textFailure = actionData.getGuiProperty(GuiProperty.Type.FAILURE).getText();
		textProgress = actionData.getGuiProperty(GuiProperty.Type.PROGRESS)
				.getText();

		super.setEnabledSuccess(actionData.getGuiProperty(GuiProperty.Type.SUCCESS)
				.isEnabled());
		super.setEnabledFailure(actionData.getGuiProperty(GuiProperty.Type.FAILURE)
				.isEnabled());
		super.setEnabledProgress(actionData.getGuiProperty(GuiProperty.Type.PROGRESS)
				.isEnabled());

		super.setCloseButtonText(actionData.getGuiProperty(GuiProperty.Type.BUTTON_CLOSE)
				.getText());
		super.setEnabledButtonClose(actionData
				.getGuiProperty(GuiProperty.Type.BUTTON_CLOSE).isEnabled());

		publishButton.setText(actionData.getGuiProperty(GuiProperty.Type.BUTTON_FIRE)
				.getText());
		// The listener is attached even when BUTTON_FIRE is disabled and the button is never
		// added. In that case it can't be clicked, and shutdown still detaches it.
		publishButton.addActionListener(publishListener);

		if (actionData.getGuiProperty(GuiProperty.Type.BUTTON_FIRE).isEnabled()) {
			super.addButton(publishButton);
		}

		// drawGui comes after every button and status setting above, so the layout includes the
		// publish button when it was added.
		super.drawGui();
		if (actionData.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).isEnabled()) {
			super.setIconImages(super.getImages(actionData
					.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).getImagePath()));
		}
	}

	@Override
	public void setPublishButtonEnabled(final boolean enable) {
		publishButton.setEnabled(enable);
	}

	@Override
	protected void shutdown() {
		publishButton.removeActionListener(publishListener);
	}

	private final ActionListener publishListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent event) {
			// Send the request off the event dispatch thread
			final SimpleSwingWorker doit = new SimpleSwingWorker() {
				@Override
				protected Void doInBackground() {
					setStatusProgress();
					createAndSendRequest();
					return null;
				}
			};
			doit.execute();
		}
	};

	protected void createAndSendRequest() {
		// When validation fails, the method returns early, so no properties or handler are built
		// and no request is sent.
		if (!validateActionFields()) {
			return;
		}

		final CompoundProperties properties = new CompoundProperties(
				getCommon(), getPropertyFieldValues());
		final CompoundHandler compound = new CompoundHandler(getManager(),
				properties, context);

		// Session values are stored before the send call, so they are kept whatever createAndSend
		// does.
		storeSessionValues();
		compound.createAndSend(actionData, getCustomFieldValuesAsCustomDatums());
	}

}
