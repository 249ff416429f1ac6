/*
 * Declares the operations a GUI item offers: refresh, reset, clean-up, access to its item data,
 * and panel assignment.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.panels.CommonItemPanel;
import com.milaren.clientgui.reader.GUIItemData;

public interface GUIItem {

    public void update();
    public void reset();
    public void cleanUp();
    public GUIItemData getItemData();
    public void setPanel(CommonItemPanel panel);
}
