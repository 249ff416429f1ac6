package com.milaren.clientgui.units;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.reader.GUIUnitData;

import javax.swing.JPanel;

/**
 * Common superclass of all GUIUnit-panels in the GUI.
 */

public abstract class GUIUnit extends JPanel implements DFGUI {
    private GUIUnitData data = null;

    // PRE   : data is not null
    // POST  : This unit has the given data at set-up time
    //         The id of this unit is equal to the id of data
    public GUIUnit(GUIUnitData data) {
        // data must not be null; its id becomes the component name.
        this.data = data;
        this.setName(data.getID());
    }

    /**
     * Leaves data null; a subclass must call setUnitData before getUnitData is used.
     */
    protected GUIUnit() {
        super();
    }

    protected void setUnitData(GUIUnitData data) {
        this.data = data;
        this.setName(data.getID());
    }

    // POST  : The result is the data of this unit
    protected final GUIUnitData getUnitData() {
        return data;
    }


    protected final GUIController getGUIController() {
        return GUIController.getInstance();
    }

    // PRE   : -
    // POST  : Sets up this GUIUnit
    public abstract void init();

    // PRE   : -
    // POST  : This unit is deregistered from all events, listeners,... it utilizes.
    public abstract void cleanUp();

    // PRE   : -
    // POST  : Update the values of the GUI-element(s) by reading the newest values from the RuntimeEnvironment.
    //         If you override - be sure to do what is needed to refresh the color for example.
    public void refreshValues() {
    }
}
