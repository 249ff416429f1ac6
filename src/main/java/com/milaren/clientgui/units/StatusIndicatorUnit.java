package com.milaren.clientgui.units;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.panels.StatusShower;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.StatusIndicatorData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays "what is done" for the user.
 */
public class StatusIndicatorUnit extends GUIUnit 
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.units.StatusIndicatorUnit");
    
    private StatusShower status;
    
    
    public StatusIndicatorUnit(GUIUnitData data) {
        super(data);
    }

    @Override
    public void cleanUp() { }
    
    
    @Override
    public void init()
    {
        // The shower must exist before it is registered, so initGUI has to run first.
        initData();
        initGUI();

        // add the status shower as a statuslistener
        GUIController.getInstance().addStatusListener( status );
    }
    
    
    /**
     * extracts data from this unit's UnitData object <BR>
     * reads the data to use into local variables from the
     * ModelData object
     */
    private void initData() 
    {
        setName( getUnitData().getID() );
    }

        
    /**
     * sets up all needed graphics-data for display. and update the gui depending upon
     * the status of fields etc. 
     */
    private void initGUI() 
    {
        // Layout is sized from the current size, so the unit should be sized before init.
        setLayout( new DFXYLayout(getSize()) );

        StatusIndicatorData siData = getUnitData().getStatusShowData();
        status = new StatusShower( siData );

        // The shower is placed at the origin; the -1 width and height are passed to
        // DFXYConstraints as given.
        add( status, new DFXYConstraints(0, 0, -1, -1) );
    }


    @Override
    public void eventFired(int event, Object obj)
    {
        // This unit is not registered as a GUI listener, so any event here is logged as an error.
        logger.error("This should not be called!");
    }

    
    @Override
    public Dimension getPreferredSize() { return super.getPreferredSize(); }
    
    @Override
    public Dimension getMaximumSize() { return super.getMaximumSize(); }
    
    @Override
    public Dimension getMinimumSize() { return super.getMinimumSize(); }
}
