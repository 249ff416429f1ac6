/*
 * Builds and starts exporters from their configuration. ExporterTypes turns a type string into an
 * enum constant. createExporter picks a concrete exporter for the data's type, or falls back to
 * the custom instance held by the data. It then starts that exporter with a fixed call order:
 * injectDependencies, then init(data), then init(). Exporter types with no case in the switch, and
 * a null type, go to the custom path.
 */
package com.milaren.core;

import com.milaren.exporter.CompleterExporter;
import com.milaren.exporter.ExporterData;
import com.milaren.exporter.FormatCSVToDocumentXML;
import com.milaren.exporter.FormatCSVToKeyValueXML;
import com.milaren.exporter.ItemExporterFormatComma;
import com.milaren.exporter.ItemExporterFormatCustomDataXML;
import com.milaren.exporter.ItemExporterFormatStd;
import com.milaren.exporter.ItemExporterFormatText;
import com.milaren.exporter.ItemExporterFormatXML;
import com.milaren.exporter.MetaDocumentExporter;
import com.milaren.exporter.SvgExporter;
import com.milaren.exporter.TwoDVisualConfigurationExporter;
import com.milaren.exporter.TypeOfActorExporter;
import com.milaren.exporter.cad.DteXMLCADExporter;
import com.milaren.exporter.cad.SchematicExporter;
import com.milaren.exporter.chart.ChartExporter;
import com.milaren.exporter.document.DocumentExchangeExporter;
import com.milaren.exporter.dte.ItemTableExporter;
import com.milaren.exporter.dte.ItemTableGroupExporter;
import com.milaren.exporter.dte.ItemTableSingleValueExporter;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExporterFactory {

    public static final Logger logger = LoggerFactory.getLogger(ExporterFactory.class);

    /**
     * Each constant has an id used as an alias for parsing. Constants built without an argument
     * take their lower-cased name, so SvgExporter gets "svgexporter" and CUSTOM gets "custom".
     */
    public static enum ExporterTypes {
        UNKNOWN,
        CUSTOM,
        DteXMLCADExporter("cad"),
    	CompleterExporter("completer"),
        DocumentExchangeExporter("documentexchange"),
        ChartExporter("chart"),
        ItemExporterFormatComma("itemexporterformat"),
        ItemExporterFormatCustomDataXML, 
        ItemExporterFormatStd("itemexporterformatstd"),
        ItemExporterFormatText("itemexporterformattext"),
        ItemExporterFormatXML("itemexporterformatxml"),
        ItemOrganizerFormatXML("itemorganizerformatxml"),
        FormatCSVToDocumentXML,
        FormatCSVToKeyValueXML,
        SvgExporter,
        ItemTableExporter("itemtable"),
        ItemTableGroupExporter("itemtablegroup"),
        ItemTableSingleValueExporter("itemtablesinglevalue"),
        SchematicExporter("schematic"),
        TypeOfActorExporter("toa"),
        MetaDocumentExporter("metadocument"),
        TwoDVisualConfigurationExporter("2dvisualconfiguration");
        
        private String id;
        private ExporterTypes(){
            id=name().toLowerCase();
        }
        private ExporterTypes(String id){
            this.id=id;
        }
        /**
         * Walks the constants in declared order and returns the first whose name or id matches,
         * ignoring case. For example, "toa" and "TYPEOFACTOREXPORTER" both give
         * TypeOfActorExporter. A null or unmatched string logs an error and gives UNKNOWN. Parsing
         * "unknown" also gives UNKNOWN, but without the log.
         */
        public static final ExporterTypes parse(String typeName) {
            for (ExporterTypes v : ExporterTypes.values()) {
                if (v.name().equalsIgnoreCase(typeName)) {
                    return v;
                }
                if (v.id.equalsIgnoreCase(typeName)) {
                    return v;
        }
            }
            logger.error("Unrecognized exportertype '{}'", typeName);
            return UNKNOWN;
        }
    };

    /**
     * Returns null only when no instance could be found. If any startup step throws, the exception
     * is logged and the partly started exporter is still returned, so callers may get an instance
     * whose init did not finish.
     */
    public static final Exporter createExporter(com.milaren.core.api.Manager mgr, ExporterData data) {
        Exporter exporter = getExporterInstance(data);
        
        if (exporter == null) {
            logger.error("failed : {}", data);
            return null;
    	}

        try {
            
            // Dependencies are injected first so both init calls can reach the manager.
            exporter.injectDependencies(mgr);
            exporter.init(data);
            exporter.init();
            logger.trace(DebugController.MARK, "started exporter : {}", exporter);
        } catch (Exception e) {
            logger.error("Unexpected exception", e);
        }

        return exporter;
    }

    /**
     * Each case returns a fresh instance. ItemOrganizerFormatXML builds the same
     * ItemExporterFormatXML class as ItemExporterFormatXML does.
     */
    private static Exporter getExporterInstance(ExporterData data) {
        // A switch on a null enum throws NullPointerException, so a null type skips the switch and
        // goes straight to the custom lookup.
        if (data.getExporterType() != null) {
        	switch (data.getExporterType()) {
        	    case ChartExporter: {
        	        return new ChartExporter();	
        	    }
        	    case CompleterExporter: {
        	        return new CompleterExporter();
        	    }
                case DocumentExchangeExporter: {
        			return new DocumentExchangeExporter();
        		}
                case DteXMLCADExporter: {
        			return new DteXMLCADExporter();
        		}
                case FormatCSVToDocumentXML: {
                	return new FormatCSVToDocumentXML();
                }
                case ItemExporterFormatComma: {
                    return new ItemExporterFormatComma();
                }
                case ItemExporterFormatCustomDataXML: {
                    return new ItemExporterFormatCustomDataXML();
                }
                case ItemExporterFormatStd: {
                    return new ItemExporterFormatStd();
                }
                case ItemExporterFormatText: {
                    return new ItemExporterFormatText();
                }
                case ItemExporterFormatXML: {
                    return new ItemExporterFormatXML();
                }

                case ItemOrganizerFormatXML: {
                    return new ItemExporterFormatXML();
                }
                case ItemTableExporter: {
                	return new ItemTableExporter();
                }
                case ItemTableSingleValueExporter: {
                	return new ItemTableSingleValueExporter();
                }
                case ItemTableGroupExporter: {
                	return new ItemTableGroupExporter();
                }
                case SchematicExporter: {
                   	return new SchematicExporter();
                }
                case TypeOfActorExporter: {
                    return new TypeOfActorExporter();
                }
                case MetaDocumentExporter: {
                    return new MetaDocumentExporter();
                }
                case FormatCSVToKeyValueXML: {
                    return new FormatCSVToKeyValueXML();
                }
                case SvgExporter: {
                    return new SvgExporter();
                }
                case TwoDVisualConfigurationExporter: {
                    return new TwoDVisualConfigurationExporter();
            }
        }
        }
        // Reached for a null type and for UNKNOWN and CUSTOM, the enum constants with no case
        // above.
        return getCustomInstance(data);
    }

    /**
     * Uses the object the data already holds, cast to Exporter. A holder of another type fails the
     * cast with ClassCastException. A null instance logs the configured class name and returns
     * null.
     */
    private static Exporter getCustomInstance(ExporterData data) {
        Exporter exporter = (Exporter) data.getCustomInstance();
        if (exporter == null) {
            String classid = data.getCustomClassName();
            logger.error("Not able to create custom exporter class : {}", classid);
            return null;
        }
        return exporter;
    }
}
