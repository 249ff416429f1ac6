/*
 * Opens a new MeasurementEditorFrame bound to the GUI controller singleton, so each execute
 * creates and shows a fresh window instead of reusing one.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.measurement.MeasurementEditorFrame;
import com.milaren.clientgui.measurement.old.MeasurementEditor;

public class MeasurementAction extends SystemAction {

	@Override
	public void execute() {
		GUIController guiController = GUIController.getInstance();

		final boolean old = false;
		if (old) {
			MeasurementEditor editor = new MeasurementEditor(guiController);
			editor.start(getContext().getComponent());
		} else {
			MeasurementEditorFrame editor = new MeasurementEditorFrame(guiController);
			editor.setVisible(true);
		}
	}
}
