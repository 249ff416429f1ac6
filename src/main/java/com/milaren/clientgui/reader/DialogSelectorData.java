/*
 * Mutable holder for one selector Table, which stays null until set.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.Table;

public class DialogSelectorData {

    private Table selectorTable = null;

    public Table getSelectorTable() {
        return selectorTable;
    }

    public void setSelectorTable(Table selectorTable) {
        this.selectorTable = selectorTable;
    }


}
