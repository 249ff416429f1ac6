package com.milaren.exporter.dte;

/**
 * Marks an object that can be nested under another holder and carries an ID that is meant to stay
 * stable.
 */
interface DataTransformerDataHolder {
	
	public abstract DataTransformerDataHolder getHolder();
	public abstract void setHolder(DataTransformerDataHolder holder);

	
	/** 
	 * getID() - each object should have a unique ID.
	 * These IDs should be static and not change over time as this ID may be stored or referenced elsewhere.
	 */
	public abstract String getID();
	
}
