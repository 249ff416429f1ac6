package com.milaren.exporter;

import com.milaren.core.ExporterFactory;
import com.milaren.core.proto.ProtoDataset;

import org.slf4j.LoggerFactory;

/**
 * Exporter data
 *
 */
public class ExporterData extends ProtoDataset {

    /**
     * When null, the exporter's own default extension is expected to be used.
     */
    private String fileExtension = null;	// If different from standard...
    private ExporterFactory.ExporterTypes exporterType;

    /**
     * The class of a custom exporter (the "class" parameter of its tag), or null.
     */
    private String customClassName = null;

    /**
     * Every instance is created with the EXPORT dataset type, which the controller checks before
     * casting.
     */
    protected ExporterData(ProtoReaderExporter parser) {
	super(parser, ProtoDataset.DataSetType.EXPORT);
    }

    /**
     * Sets the file extension returned by {@link ExporterData#getFileExtension()}
     * @param extension The file extension
     */
    public void setFileExtension(String extension) {
        this.fileExtension = extension;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Sets the type from text; how an unknown string is parsed depends on ExporterTypes.parse.
     */
    public void setExporterType(String typestr){
	exporterType = ExporterFactory.ExporterTypes.parse(typestr);
    }

    public void setExporterType(ExporterFactory.ExporterTypes exporterType){
	this.exporterType = exporterType;
    }

    public ExporterFactory.ExporterTypes getExporterType(){
	return exporterType;
    }

    public void setCustomClassName(String customClassName) {
	this.customClassName = customClassName;
    }

    public String getCustomClassName() {
	return customClassName;
    }

    /**
     * @return a new instance of the custom class (made by its empty constructor), or null if it
     *         cannot be made
     */
    public Object getCustomInstance() {
	if (customClassName == null) {
	    return null;
	}
	try {
	    return Class.forName(customClassName).getDeclaredConstructor().newInstance();
	} catch (ReflectiveOperationException | LinkageError e) {
	    LoggerFactory.getLogger(getClass()).error("could not make the custom class {}", customClassName, e);
	    return null;
	}
    }

}
