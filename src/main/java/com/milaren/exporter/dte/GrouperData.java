package com.milaren.exporter.dte;

import com.milaren.core.proto.ProtoDataset;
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
	

}
