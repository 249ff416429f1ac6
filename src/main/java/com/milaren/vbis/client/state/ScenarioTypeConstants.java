/*
 * String values naming scenario types, such as save, browse, load and composite, which
 * implementing classes can use as bare names.
 */
package com.milaren.vbis.client.state;

public interface ScenarioTypeConstants {
    public static final String SAVE = "save";
    public static final String SAVEASNEW = "saveasnew";
    public static final String BROWSE = "browse";
    public static final String LOAD = "load";
    public static final String EXTERNAL_SERVICE = "externalservice";
    public static final String COMPOSITE = "composite";    
}
