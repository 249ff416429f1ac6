package com.milaren.clientgui.units;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIComponentItemData;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.gfx.engine.TextFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * shows the image and description of the component selected or under the mouse, depending on
 * the unit type.
 */
public class SelectedUnit extends GUIUnit 
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.units.SelectedUnit");
    
    private GUIComponentItemData gui_data;
    private BufferedImage backgroundImage = null;
    private BufferedImage selectedImage = null;
    private String selectedText = null;
    private BufferedImage selectedTextImage = null;

    private final HashMap images = new HashMap();

    private boolean isMouseOverUnit = false;
    private boolean waiting = false;

    /**
     * The constructor just sets the unitdata.
     * 
     * @param data
     */
    public SelectedUnit(GUIUnitData data) {
        super(data);
    }

    @Override
    public void cleanUp() { }

    @Override
    public void init()
    {
        initData();
        initGUI();
    }

    /**
     * extracts data from this unit's UnitData object <BR>
     * reads the data to use into local variables from the
     * ModelData object
     */
    private void initData() 
    {
        GUIUnitData data = getUnitData();
        setName(data.getID());
        // Unit type 9 selects mouse-over mode and 8 selects picked mode; any other value logs an
        // error and falls back to picked mode.
        if (data.getUnitType()==GUIUnitData.UNITTYPE_MOUSEOVERPANEL) { 
            isMouseOverUnit = true; 
        }
        else if (data.getUnitType()==GUIUnitData.UNITTYPE_PICKEDPANEL) { 
            isMouseOverUnit = false; 
        }
        else {
            logger.error("Encountered invalid unittype. Should be 'picked' or 'mouseover'; is : {}", 
                    GUIUnitData.UNITTYPE(data.getUnitType()));
            isMouseOverUnit = false;
        }
        gui_data = data.getItemShowData();

        // Registers for GUI events; eventFired may therefore run before initGUI has loaded the
        // images.
        GUIController.getInstance().addGUIListener(this);
    }

    /**
     * sets up all needed graphics-data for display. and update the gui depending upon
     * the status of fields etc. 
     */
    private void initGUI() 
    {
        DFXYLayout xy = new DFXYLayout();
        setLayout(xy);

        /*
         * load all the images bound to this unit
         */
        Map<String, String> t =
            GUIController.getInstance().getGUIDataset().getTableAsMap(gui_data.compGFXref );
        // Without the image table the background is never loaded either, so showComponent draws
        // no description text.
        if (t==null) { 
            logger.error("table of images not found : {}", gui_data.compGFXref);
            return; 
        }

        for (String key : t.keySet()) {
            String imagefile = t.get(key);
            BufferedImage image = GUIController.getInstance().getImage(imagefile);
            if (image==null) { 
                logger.error("image '{}' not found for menu : {}", imagefile, key);
                continue; 
            }

            images.put(key, image);
        }

        backgroundImage = GUIController.getInstance().getImage( gui_data.imgBackground );
    }


    @Override
    public void eventFired(int event, Object obj) 
    {
        // Event 21 toggles a waiting state; state 2 ends it and refreshes from the current
        // component, since events dropped while waiting were missed.
        if (event==DFGUI.DFGUI_USERACTION) {  // waiting
            UserAction ua = (UserAction)obj;
            if (ua.state==UserAction.STATE_START) { waiting = true; }
            else if (ua.state==UserAction.STATE_STOP) 
            { 
                waiting = false; 
                
                // update the information on the selected component
                BaseComponent currentComponent = GUIController.getInstance().getCurrentComponent();
                showComponent( currentComponent );
            }
            return;
        }
        else if (waiting) { return; }
        
        // Event 0 feeds the picked-mode unit, and events 10 and 11 feed the mouse-over unit; event
        // 2 resets both kinds.
        if ( event == DFGUI.DFGUI_NEW_CURRENT ) 
        {
            // exit if this unit is at mouse-over
            if ( isMouseOverUnit ) { return; }

            // other null check
            if (obj==null) { return; }
            
            // update
            BaseComponent cs = (BaseComponent)obj;
            showComponent( cs );
        }
        else if ( event == DFGUI.DFGUI_MOUSE_ON ) 
        {
            // only act if this is a mouse-over unit
            if ( !isMouseOverUnit ) { return; }
        
            // update
            BaseComponent cs = (BaseComponent)obj;
            showComponent( cs );
        }
        else if ( event == DFGUI.DFGUI_MOUSE_OFF ) 
        {
            // only act if this is a mouse-over unit
            if ( !isMouseOverUnit ) { return; }

            // update
            reset();
        }
        else if ( event == DFGUI.DFGUI_NO_CURRENT ) 
        {
            // exit if this unit is at mouse-over
            if ( isMouseOverUnit ) { return; }

            // update
            reset();
                 
        }
        else if ( event == DFGUI.DFGUI_CLEANUP ) 
        {
            reset();
        }
    }


    private void showComponent(BaseComponent cs) 
    {
        // With useItemImage off, nothing is ever shown.
        if (!gui_data.useItemImage) { return; }

        String imagekey = cs.getTypeID();
        if ( imagekey != null ) {
            // A type with no entry in the table clears the image; a null type keeps the previous
            // image.
            selectedImage = (BufferedImage)images.get( imagekey );
        }

        selectedText = cs.getDescription();
        if (selectedText!=null && backgroundImage!=null) {
            TextFactory tf = new TextFactory(this);

            // The text area spans from the label offset to the background's edge, e.g. a 200-pixel
            // background with labelX 50 leaves 150 pixels.
            int width = backgroundImage.getWidth(this) - gui_data.labelX;
            int height = backgroundImage.getHeight(this) - gui_data.labelY;
            selectedTextImage = 
                tf.createTextImage(width, height,
                        selectedText, new Font("Dialog", Font.PLAIN, 12), Color.black);
        }
        
        repaint();
    }


    /**
     * resets the unit (actually resets the image components)
     * so that nothing is printed
     */
    private void reset() {
        selectedImage = null;
        selectedText = null;
        selectedTextImage = null;

        repaint();
    }


    @Override
    protected void paintComponent(Graphics g) 
    {
        super.paintComponent(g);

        // Drawing order is background first, then the item image and the text over it.
        if (backgroundImage!=null) g.drawImage(backgroundImage, 0, 0, null);

        // draw componenet image
        if (selectedImage!=null) g.drawImage(selectedImage, gui_data.itemX, gui_data.itemY, null);

        // draw the text image
        if (selectedTextImage!=null) g.drawImage(selectedTextImage, gui_data.labelX, gui_data.labelY, null);
    }
    
} // eof SelectedUnit
