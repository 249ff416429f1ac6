/*
 * Runs the exporter named by the action value and saves its text output. A "filename" constant in
 * the action's extra data gives a name pattern, resolved against the context component. Without
 * one, the user picks a file in a dialog filtered by the exporter's extension. Without an exporter
 * id, init marks the action not ready.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.core.api.Dataset;
import com.milaren.core.system.io.DynamicPatternResolver;
import com.milaren.exporter.ExporterController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveExporterAction extends IOLocalAction {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.system.SaveExporterAction");
	private static final String KEYWORD_FILENAME = "filename";
	private String exporterid;
	private String filename;
	
	public SaveExporterAction() {
		exporterid = null;
	}

	@Override
	public void init() {
		super.init();
		exporterid = getActionValue();
		if ( exporterid == null ) {
			logger.error("'exporterid' not found; expected to be defined in 'actionvalue' : {}", this);
			super.setReady(false);
			return;
		}
		Dataset extraData = getData().getExtraData();
		if(extraData != null){
			if(extraData.existConstant(KEYWORD_FILENAME)){
				filename = extraData.getConstantValue(KEYWORD_FILENAME);
			}
		}
	}

	@Override
	public void execute() {
		String data = getExporterController().runExporter(exporterid);
		// A null result from the exporter means nothing is saved and no dialog is shown.
		if ( data == null )
			return;
		// The extension is used only by the dialog branch.
		String extension = getExporterController().getExporterExtension(exporterid);
		if(filename != null){
			//we have a filename pattern.
			DynamicPatternResolver fileNamer = new DynamicPatternResolver(getSystem(), filename);
			fileNamer.resolve(getContext().getComponent());
			getIOController().saveExporter(data, fileNamer.getResolved());
		} else {
			//no filename available... open a saving dialog.
			getIOController().saveExporterWithDialog(extension, data);
		}
	}
	
	private ExporterController getExporterController() {
		return GUIController.getInstance().getManager().getExporterController(); 
	}
}
