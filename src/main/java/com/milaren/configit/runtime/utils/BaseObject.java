package com.milaren.configit.runtime.utils;

import com.velvetia.nbridge.NObject;

/**
 * Abstract class that all other public classes from MilaRen.Configit.Runtime extend.
 * 
 * This class stores the interop baseObject and provides convenient getters/setters
 * for getting/setting interop properties.
 * 
 * Internal use only.
 *
 */
public abstract class BaseObject  {
    /**
     * Every getter and setter below goes through this object; it is set once in the constructor
     * and never replaced.
     */
    protected final NObject nobj;

    /**
     * Returns the interop base object that wraps the corresponding C# instance.
     * 
     * Only used internally.
     */
    public final NObject getNobj() {
        return nobj;
    }
    
    /**
     * Constructor.
     *
     * @param nobj Instance of interop base object to use as base for this object.
     */
    public BaseObject(NObject nobj) { 
        this.nobj = nobj;
    }
    
    /**
     * Returns boolean property with specified name, assuming that property exists and is boolean type,
     * otherwise a fallback value is returned.
     * 
     * @param prop Property name.
     * @return The property value.
     */    
    protected boolean getBooleanProperty(final String prop) {
        // Returns false only when the bridge throws NBridgeException; otherwise the value is
        // returned as the bridge gives it, with no conversion.
        return NBridgeHelper.getProperty(this.nobj, prop, false, Boolean.class);
    }
    
    /**
     * Sets boolean property with specified name, assuming that property exists and is boolean type.
     *
     */     
    protected void setBooleanProperty(final String prop, boolean value) {
        // Failures are logged and swallowed, so callers cannot tell whether the property was set.
        NBridgeHelper.setProperty(this.nobj, prop, value);
    }
    
    /**
     * Returns int property with specified name, assuming that property exists and is int type,
     * otherwise a fallback value is returned.
     * 
     * @param prop Property name.
     * @return The property value.
     */
    protected int getIntProperty(final String prop) {
        // Falls back to 0 when the bridge call fails.
        return NBridgeHelper.getProperty(this.nobj, prop, 0, Integer.class);
    }
    
    /**
     * Sets int property with specified name, assuming that property exists and is int type.
     *
     */     
    protected void setIntProperty(final String prop, int value) {
        NBridgeHelper.setProperty(this.nobj, prop, value);
    }    
    
    /**
     * Returns float property with specified name, assuming that property exists and is float type,
     * otherwise a fallback value is returned.
     * 
     * @param prop Property name.
     * @return The property value.
     */
    protected double getFloatProperty(final String prop) {
        // Despite the name, the value is read as a Double; a failed read gives 0.0.
        return NBridgeHelper.getProperty(this.nobj, prop, (double) 0, Double.class);
    }

    /**
     * Sets float property with specified name, assuming that property exists and is float type.
     *
     */        
    protected void setFloatProperty(final String prop, double value) {
        NBridgeHelper.setProperty(this.nobj, prop, value);
    }       
    
    /**
     * Returns string property with specified name, assuming that property exists and is string type.
     * 
     * @param prop Property name.
     * @return The property value.
     */    
    protected String getStringProperty(final String prop) {
        // A failed read gives an empty string, so an empty result does not prove the property
        // exists.
        return NBridgeHelper.getProperty(this.nobj, prop, "", String.class);
    }
    
    /**
     * Sets string property with specified name, assuming that property exists and is string type.
     *
     */       
    protected void setStringProperty(final String prop, final String value) {
        NBridgeHelper.setProperty(this.nobj, prop, value);
    }         

    /**
     * Return the ToString() representation of this object.
     *
     */ 
    @Override
    public String toString() {
        // Calls the .NET ToString with no arguments; on failure the empty string fallback is
        // returned instead of throwing.
        return NBridgeHelper.invokeCast(this.nobj, "ToString", "");
    }
}
