/*
 * Runs the exporter named by the action value on the context's component list, stores the exported
 * text as the action's result and, unless the "save" constant turns it off, offers the text in a
 * save-file dialog using the exporter's file extension.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.exporter.ExporterController;
import com.milaren.reader.ParserUtil;
import com.milaren.util.SelectableUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunExporterAction extends ItemAction {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ActionRunExporter");

    private static final String PARAM_SAVE = "save";

    private String exporterID = null;
    private boolean save = true;

    /**
     * Run the given exporter
     */
    @Override
    public void execute() {
        /* Will create the current selection based on the current context */
        String data = getExporterController().runExporter(exporterID, SelectableUtils.toStringList(getContext().getComponentList()));
        // A null export ends the action with no result set and no dialog shown.
        if (data == null) {
            return;
        }
        setResultValue(data);

        if (save) {
            String extension = getExporterController().getExporterExtension(exporterID);

            GUIController.getInstance().getIOController().writeFileWithDialog("Exporter File", extension, data);
        }

    }


    @Override
    public void init() {
        exporterID = getActionValue();
        if (exporterID == null) {
            logger.error("MODELERROR - Missing exporterID - Should be given in the actionValue. Failure on action {}", getID());
        }
        /* Extra data that can be specified */
        if (getData().getExtraData() != null) {
            if (getData().getExtraData().existConstant(PARAM_SAVE)) {
                String tmp = getData().getExtraData().getConstantValue(PARAM_SAVE);
                // ParserUtil decides the flag from the constant's text; when the constant is
                // missing, save stays true.
                save = ParserUtil.parseBoolean(tmp);
            }
        }
    }

    private ExporterController getExporterController() {
        return GUIController.getInstance().getManager().getExporterController();
    }

}
