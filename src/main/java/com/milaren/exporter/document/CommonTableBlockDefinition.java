/*
 * Shared base for the table-like block definitions, holding a dts reference plus organize and
 * table references. The organize and table references start as null and stay null unless they are
 * set.
 */
package com.milaren.exporter.document;

public class CommonTableBlockDefinition {
	private String dtsRef;
	private String dteOrganizeRef = null;
	private String dteTableRef = null;
	
	public String getDteOrganizeRef() {
		return dteOrganizeRef;
	}
	
	public void setDteOrganizeRef(String dteOrganizeRef) {
		this.dteOrganizeRef = dteOrganizeRef;
	}
	
	public String getDteTableRef() {
		return dteTableRef;
	}
	
	public void setDteTableRef(String dteTableRef) {
		this.dteTableRef = dteTableRef;
	}

	public String getDtsRef() {
		return dtsRef;
	}

	public void setDtsRef(String dtsRef) {
		this.dtsRef = dtsRef;
	}
}
