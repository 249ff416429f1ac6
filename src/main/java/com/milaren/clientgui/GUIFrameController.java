/*
 * Abstracts the application window so GUIController can reach its frame, title, unit panels,
 * layouts, wait state and debug view without depending on a concrete window class.
 */
package com.milaren.clientgui;

import com.milaren.clientgui.panels.PanelHolder;
import com.milaren.clientgui.reader.GUIUnitData;

import java.util.Collection;

import javax.swing.JFrame;

public interface GUIFrameController {
    JFrame getFrame();

    /**
     * GUIController calls this through its GUI executor and passes "Untitled" in place of a null
     * or empty title.
     */
    void setTitle(String title);


    void showUnit(String guiid);

    void hideUnit(String guiid);

    void showUnits(Collection<String> units, boolean status);


    PanelHolder getPanelHolder(String guiid);

    void setFullScreen(String guiid);

    void resetUnitLayout(String guiid);

    void setUnitLayout(String guiid, GUIUnitData.UnitLayoutData unitlayout);


    /**
     * GUIController calls this from setWorking and stopWaiting from setReady, both on the Swing
     * event thread.
     */
    void setWaiting();

    void stopWaiting();


    void showDebugGUI();

    boolean isDebugGUIEnabled();
}
