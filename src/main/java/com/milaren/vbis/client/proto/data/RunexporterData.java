/*
 * Holds one runexporter or rungenerator entry: its ID, the target (a filename, a custom field ID
 * or null), an optional description, and a type string that decides which ActionData list it
 * joins.
 */
package com.milaren.vbis.client.proto.data;

/**
 * Data for RUNEXPORTER tag
 * 
 */
public final class RunexporterData {
	
	public static final class Types {
		public static final String FILE = "file";
		public static final String FIELD = "customfield";
        public static final String MULTI = "multifield";
	}
	
	private final String exporterId;
	private final String target;
    private final String description;
	private final String type;
	
	private boolean isGenerator;
	
	public RunexporterData(String exporterId, String target, String description, String type) {
		this.exporterId = exporterId;
		this.target = target;
        this.description = description;
		this.type = type;
	}
	
	public String getExporterID() {
		return this.exporterId;
	}
	
	public String getTarget() {
		return target;
	}
    
    public String getDescription() {
        return description;
    }
	
	/**
	 * The type must be non-null, or these checks throw NullPointerException; a type matching none
	 * of the constants makes all three return false.
	 */
	public boolean isCustomFieldExporter() {
		return type.equals(Types.FIELD);
	}
    
    public boolean isMultiFieldExporter() {
        return type.equals(Types.MULTI);
    }
	
	public boolean isFileExporter() {
		return type.equals(Types.FILE);
	}
	
	public void setIsGenerator(boolean isGenerator) {
		this.isGenerator = isGenerator;
	}
	
	public boolean isGenerator() {
		return isGenerator;
	}
}
