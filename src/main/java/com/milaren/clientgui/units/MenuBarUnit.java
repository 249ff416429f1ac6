/*
 * Builds a Swing menu bar from a MenuBarData tree. The constructor passes the unit's menu-bar data
 * to createMenuBar, which adds one JMenu for each top-level submenu that
 * GUIFunctionController.show accepts. createMenu recurses through nested entries: separators
 * become menu separators, and leaves become items through createMenuItem. createMenuItem wires
 * each item to a GUIAction fetched from the GUIController's action manager and sets its enabled
 * state. ToolBarUnit calls the package-level static createMenu and createMenuItem, so both bars
 * follow the same item and action rules.
 */
package com.milaren.clientgui.units;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.GUIFunctionController;
import com.milaren.clientgui.actions.ActionManager;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.MenuBarData;
import com.milaren.util.debug.DebugController;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuBarUnit 
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.MenuBarUnit");

    /**
     * Assigned in createMenuBar before any data check, so after construction getMenuBar returns a
     * bar, possibly an empty one.
     */
    private JMenuBar menuBar;

    public MenuBarUnit(GUIUnitData unitdata) 
    { 
        createMenuBar(unitdata.getMenuBar());
    }

    public JMenuBar getMenuBar() 
    { 
        return menuBar; 
    }

    private void createMenuBar(MenuBarData data) 
    {
        // The bar is created before the null and empty checks, so bad data yields an empty,
        // borderless bar rather than a null one.
        menuBar = new JMenuBar();

        menuBar.setBorder( BorderFactory.createEmptyBorder() );

        // check for faults
        if (data==null) { 
            logger.error("no 'textmenu' data specified. Aborting setup"); 
            return; 
        }

        // Both a null list and an empty list end setup with nothing added.
        List<MenuBarData> submenus = data.getSubMenus();
        if ( submenus==null || submenus.size()==0) { 
            logger.error("no submenus on the menubar. Aborting setup"); 
            return; 
        }

        // create sub-bars
        for( MenuBarData smdata : submenus ) 
        {
            // A rejected top-level entry is dropped together with every child beneath it.
            if (!GUIFunctionController.getInstance().show(smdata)) { continue; }
            JMenu submenu = createMenu(smdata);
            menuBar.add(submenu);
        }
    }

    /**
     * creates a menu from the data given
     *
     */
    static JMenu createMenu(MenuBarData menudata) 
    {
        JMenu menu = new JMenu( menudata.getText() );

        // add the image, if there should be
        // image there
        if (menudata.getImage()!=null) 
        {
            Icon icon = getIcon(menudata.getImage());
            if (icon != null) 
            {
                logger.trace(DebugController.MARK, "an image was specified in the model - testily setting the icon : {}", menudata.getImage());
                menu.setIcon( icon );
            }
            else {
                logger.error("an image was specified in the model, but the file was not found : " + menudata.getImage());
            }
        }
        
        // An entry without children still gets a dropdown that holds a single item made from the
        // entry itself, so its action stays reachable. If show rejects that entry, the menu is
        // returned empty.
        if ( !menudata.hasSubitems() ) 
        {
            logger.warn("found an empty menu on the bar. Actions directly on the bar is unsupported : {}", menudata.getText());
            if (!GUIFunctionController.getInstance().show(menudata)) { return menu; }
            JMenuItem item = createMenuItem(menudata);
            menu.add(item);
            return menu;
        }

        // iterate for the submenu items
        for( MenuBarData itemdata : menudata.getMenuItems() ) 
        {
            // A hidden child is skipped with its whole subtree, since createMenu is never called
            // for it.
            if (!GUIFunctionController.getInstance().show(itemdata)) { continue; }
            
            JMenuItem item = null;
            // The order of checks matters: an entry with children becomes a nested JMenu even if
            // it is also flagged as a separator.
            if ( itemdata.hasSubitems() ) {
                // if there are subitems, create a subbar instead
                item = createMenu(itemdata);
            }
            else if ( itemdata.isSeperator() ) {
                menu.addSeparator(); // handle seperators
            }
            else {
                // it is a simple menuitem
                item = createMenuItem(itemdata);
            }

            // Separators get no component above; the other branches always return one.
            if (item!=null) { menu.add(item); }
        }

        return menu;
    }


    static JMenuItem createMenuItem(MenuBarData itemdata) 
    {
        // getIcon returns null for a missing image name, which gives a text-only item.
        JMenuItem item = new JMenuItem( itemdata.getText(), getIcon(itemdata.getImage()) );

        // get the action
        ActionData ad = itemdata.getAction();

        if (ad != null) 
        {
            GUIAction action = getAction( ad );

            if ( action != null ) {
                // The listener is attached whenever the action exists, even when the item is
                // disabled below because the action is not ready.
                item.addActionListener(action.getSwingActionWrapper());
            }
            else {
                logger.warn("found an action defined, but unable to create it : " + itemdata);
            }
            
            // The item is enabled only if the action was found and isReady returns true. A missing
            // action, a missing ActionData, or an action that is not ready all leave the item
            // disabled.
            if ( action != null && action.isReady() ) {
                item.setEnabled(true);
            }
            else {
                item.setEnabled(false);
            }
        } 
        else {
            item.setEnabled(false);
        }

        return item;
    }


    /**
     * This method fetches the action from the GUI action manager with the given data.
     */
    static GUIAction getAction(ActionData action) 
    {
        // get the action from the action manager
        ActionManager manager = GUIController.getInstance().getGUIActionManager();
        
        // Returning null here makes createMenuItem log a warning and disable the item.
        if ( manager == null ) {
            return null;
        }
        
        return manager.getAction( action );
    }

    private static ImageIcon getIcon(String name) {
        // A null name returns early, without a lookup in GUIController.
        if (name==null) { return null; }
        return GUIController.getInstance().getImageIcon(name);
    }
}
