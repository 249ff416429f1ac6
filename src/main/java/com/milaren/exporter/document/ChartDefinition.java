/*
 * Mutable holder for a chart block's exporter reference and handler id, where the handler id
 * starts as "lineChart" until setHandlerId replaces it.
 */
package com.milaren.exporter.document;

public class ChartDefinition {
	private String exporterRef;
	private String handlerId = "lineChart";
	
	public ChartDefinition() {
		
	}
	
	public void setExporterRef(String exporterRef) {
		this.exporterRef = exporterRef;
	}
	public void setHandlerId(String handlerId) {
		this.handlerId = handlerId;
	}
	
	public String getExporterRef() {
		return exporterRef;
	}
	
	public String getHandlerId() {
		return handlerId;
	}
}
