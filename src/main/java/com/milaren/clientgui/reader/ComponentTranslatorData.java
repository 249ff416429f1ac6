/*
 * Mutable holder for a modify Table and a default role string; both stay null until their setters
 * are called.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.Table;

public class ComponentTranslatorData {

    private Table modifyTable = null;

    public Table getModifyTable() {
        return modifyTable;
    }

    public void setModifyTable(Table modifyTable) {
        this.modifyTable = modifyTable;
    }


    private String defaultrole = null;

    public void setDefault(String value) {
        this.defaultrole = value;
    }


    public String getDefault() {
        return this.defaultrole;
    }


}
