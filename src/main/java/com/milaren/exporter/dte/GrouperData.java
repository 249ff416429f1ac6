package com.milaren.exporter.dte;

import com.milaren.core.proto.ProtoDataset;

import org.slf4j.LoggerFactory;
import com.milaren.exporter.ProtoReaderExporter;

/** This will store information from a proto file related to a 
 * Grouper. This is a relative of ItemSetData
 * 
 */
public class GrouperData extends ProtoDataset {

	/**
	 * Stays null until setGrouperType is called, because the constructor does not set it.
	 */
	private String grouperType = null;

	/**
	 * The class of a custom exporter (the "class" parameter of its tag), or null.
	 */
	private String customClassName = null;
	
	public GrouperData(ProtoReaderExporter parser) {
		// Tags this dataset as GROUPER so the proto reader can tell it apart from the other
		// dataset kinds.
		super(parser, ProtoDataset.DataSetType.GROUPER);
	}
	
	public String getGrouperType() {
		return grouperType;
	}
	
	public void setGrouperType(String grouperType) {
	  this.grouperType = grouperType;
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
