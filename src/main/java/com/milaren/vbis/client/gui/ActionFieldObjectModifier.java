/*
 * Immutable holder of a vbisaction field's mandatory, editable and session flags; they are set
 * once in the constructor and read through the three getters.
 */
package com.milaren.vbis.client.gui;

/**
 * Class that contains the attributes of a vbisaction element.
 * 
 * 
 */
public final class ActionFieldObjectModifier {
    private final boolean isMandatory;
    private final boolean isEditable;
    private final boolean isSession;
    
    public ActionFieldObjectModifier(boolean isMandatory, boolean isEditable, boolean isSession) {
        this.isMandatory = isMandatory;
        this.isEditable = isEditable;
        this.isSession = isSession;
    }
    
    public boolean isMandatory() {
        return isMandatory;
    }
    
    public boolean isEditable() {
        return isEditable;
    }

    public boolean isSession() {
        return isSession;
    }
}
