/*
 * Runs the exporters named by an ActionData and packages their output for a request. Each text
 * exporter runs against the component list of the shared ActionContext, and empty or
 * whitespace-only output counts as no result. Field exporters become one CustomDatum each under
 * their target name. Multi-field exporters return XML that XmlToCustomDatumConverter expands into
 * several data. File exporters become IDataElements tagged with extension, type, document name and
 * description.
 */
package com.milaren.vbis.client.utils;

import com.milaren.core.system.io.ActionContext;
import com.milaren.exporter.ExporterController;
import com.milaren.util.SelectableUtils;
import com.milaren.vbis.client.exceptions.InvalidRequestException;
import com.milaren.vbis.client.properties.CommonProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.proto.data.RunexporterData;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.DataElement;
import defacto.vbis.common.net.IDataElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExporterDataGenerator {

    private final ExporterController exporterController;

    private final CommonProperties common;

    private final ActionContext context;

    public ExporterDataGenerator(ExporterController exporterController, CommonProperties common, ActionContext context) {
        this.exporterController = exporterController;
        this.common = common;
        this.context = context;
    }

    public Collection<CustomDatum> runFieldExportersFor(ActionData action) {
        // runs and collects the result of field Exporters for a request.
        Set<CustomDatum> result = runFieldExporters(action.getFieldExporters());
        // Both sets are HashSets, so the returned data does not follow exporter order, and equal
        // data from the two kinds merge into one.
        result.addAll(runMultiFieldExporters(action.getMultiFieldExporters()));
        return result;
    }

    private Set<CustomDatum> runFieldExporters(List<RunexporterData> fieldExporters) {
        Set<CustomDatum> result = new HashSet<CustomDatum>();
        for (RunexporterData each : fieldExporters) {
            String exportData = runExporter(each.getExporterID());
            if (exportData == null || exportData.trim().equals("")) {
                continue;
            }
            result.add(new CustomDatum(each.getTarget(), exportData));
        }
        return result;
    }

    private Set<CustomDatum> runMultiFieldExporters(List<RunexporterData> multiFieldExporters) {
        Set<CustomDatum> result = new HashSet<CustomDatum>();
        for (RunexporterData each : multiFieldExporters) {
            String exportData = runExporter(each.getExporterID());
            if (exportData == null || exportData.trim().equals("")) {
                continue;
            }
            // Malformed XML from an exporter surfaces as IllegalArgumentException from convert. It
            // is not caught here, so it ends the whole run.
            Set<CustomDatum> converted = new XmlToCustomDatumConverter(exportData).convert();
            result.addAll(converted);
        }
        return result;
    }

    public List<IDataElement> makeExporterElements(List<RunexporterData> fileExporters)
            throws InvalidRequestException {
        List<IDataElement> result = new ArrayList<IDataElement>();
        for (RunexporterData each : fileExporters) {
            result.add(makeExporterElement(each));
        }
        return result;
    }

    private IDataElement makeExporterElement(RunexporterData exporterData) throws InvalidRequestException {
        // Generator exporters produce bytes through generateFiles with the fixed "viewer"
        // argument; all other exporters produce a string that is encoded as UTF-8.
        if (exporterData.isGenerator()) {
            try {
                List<byte[]> generatedFiles = exporterController.generateFiles("viewer", exporterData.getExporterID());
                if (generatedFiles == null || generatedFiles.isEmpty()) {
                    // When no file is generated, the element has no data, only the exporter type
                    // and an empty description, so the result list still holds one entry per
                    // exporter.
                    return createDefaultExportElement();
                }
                // we just use the first file
                IDataElement exportElement = new DataElement(generatedFiles.get(0));
                addExportElementPropertiesTo(exportElement, exporterData);
                return exportElement;
            }
            catch (Exception e) {
                throw new InvalidRequestException("Could not generate exporterdata for " +
                        exporterData.getExporterID(), e);
            }
        }
        String exportData = runExporter(exporterData.getExporterID());
        // runExporter already turns blank output into null, so blank text also falls back to the
        // default element.
        if (exportData == null) {
            return createDefaultExportElement();
        }
        try {
            IDataElement exportElement = DataElementConverter.generateDataElementFrom(exportData);
            addExportElementPropertiesTo(exportElement, exporterData);
            return exportElement;
        } catch (InvalidRequestException e) {
            throw new InvalidRequestException("Could not generate exporterdata for " +
                    exporterData.getExporterID(), e);
        }
    }

    private void addExportElementPropertiesTo(IDataElement exportElement,
            RunexporterData exporterData) {
        String extension = exporterController.getExporterExtension(exporterData.getExporterID());
        String description = exporterData.getDescription();
        String fileName = exporterData.getTarget();
        // A null extension is written as an empty string and a null target as NO_NAME_SPECIFIED,
        // while the description is passed through unchanged.
        common.addExtensionPropertyTo(exportElement, extension == null ? "" : extension);
        common.addTypePropertyTo(exportElement, "exporter");
        exportElement.addElementProperty("document_name", fileName == null ? "NO_NAME_SPECIFIED"
                : fileName);
        exportElement.addElementProperty("document_description", description);
    }

    private String runExporter(String exporterid) {
        // The component list is read from the context on every call, so each exporter sees the
        // components as they are at that moment, converted to strings.
        String exportData = this.exporterController.runExporter(exporterid, SelectableUtils.toStringList(context
                .getComponentList()));
        if (exportData == null || exportData.trim().equals("")) {
            return null;
        }
        return exportData;
    }

    private IDataElement createDefaultExportElement() {
        IDataElement dataElement = new DataElement();
        this.common.addTypePropertyTo(dataElement, "exporter");
        dataElement.addElementProperty("document_description", "");
        return dataElement;
    }
}
