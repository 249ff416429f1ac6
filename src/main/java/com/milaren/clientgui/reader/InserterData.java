/*
 * Item data holding at most one inserter menu, and it hands that menu the work of resolving
 * styles.
 */
package com.milaren.clientgui.reader;

public class InserterData extends GUIItemData {

    private GUIInserterMenuData menuData;

    public InserterData() {
        super();
    }

    @Override
    public boolean resolveStyle(StyleData styleData) {
        // With no menu there is nothing to resolve, so it reports success.
        return menuData == null ? true : menuData.resolveStyle(styleData);
    }

    public void addMenu(GUIInserterMenuData menu) {
        // Replaces any menu added before.
        this.menuData = menu;
    }

    public GUIInserterMenuData getMenuData() {
        return menuData;
    }

}
