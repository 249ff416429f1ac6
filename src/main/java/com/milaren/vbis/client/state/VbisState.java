/*
 * Immutable pairing of an optional VbisConfig with a template flag. The no-argument constructor
 * gives no config and not a template, and hasConfig just checks config for null.
 */
package com.milaren.vbis.client.state;

public class VbisState {

    private final boolean isTemplate;

    private final VbisConfig config;

    public VbisState() {
    	this(null, false);
    }
    
    public VbisState(VbisConfig config, boolean isTemplate) {
    	this.config = config;
    	this.isTemplate = isTemplate;
    }
    
    public boolean hasConfig() {
    	return this.config != null;
    }
    
    public VbisConfig getConfig() {
    	return this.config;
    }
    
    public boolean isTemplate() {
    	return this.isTemplate;
    }

}
