package com.milaren.clientgui.items.button;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This button will run one of the localtheseus-exporters and save the result as
 * a file on the file system.
 */
public class ButtonRunExporter extends ItemButton {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.ButtonRunExporter");

	/**
	 * the ID of the exporter meant to be run, which is required for the button
	 * -action.
	 */
	private final String exporterID;

	public ButtonRunExporter(final ButtonData data) {
		super(data);
		exporterID = data.getAction().getActionValue();
		if (exporterID == null) {
			logger.error("Missing exporterID - should be given in the actionValue - failure on button {}", getID());
		}

	}

	@Override
	public void buttonActivated(final ActionEvent e) {
		// Runs on a worker thread so a slow export does not block the Swing event thread.
		executeOnWorker(UserAction.TYPE_NOTDEFINED, "exporting");
	}

	@Override
	protected boolean executeAction() {
		// Runs the exporter named in the action value; when that value is null the error is only
		// logged in the constructor, so the call still happens.
		final String data = getAPI().runExporter(exporterID);
		final String extension = getAPI().getManager().getExporterController().getExporterExtension(exporterID);

		final GUIController gui = GUIController.getInstance();
		// The extension from the exporter controller is passed so the save dialog proposes a
		// matching file type.
		gui.getIOController().writeFileWithDialog("Exporter File", extension, data);

		return true;
	}

	@Override
	public void reset() {
	}

}
