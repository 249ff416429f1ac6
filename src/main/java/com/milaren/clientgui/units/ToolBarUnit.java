/*
 * Builds a toolbar of nested JToolBars from the same MenuBarData tree that MenuBarUnit reads. Each
 * top-level submenu with children becomes a named JToolBar inside the outer toolbar. Within each
 * bar, separators become toolbar separators and leaves become items made by
 * MenuBarUnit.createMenuItem. An entry with children adds both a JPopupMenu, built by
 * createPopupMenu, and an item for the entry itself. Deeper levels in popups reuse
 * MenuBarUnit.createMenu, so icons, actions and enabled state follow the menu bar's rules.
 */
package com.milaren.clientgui.units;

import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.MenuBarData;
import com.milaren.util.debug.DebugController;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a toolbar from the menu bar data
 *
 */
public class ToolBarUnit 
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.ToolBarUnit");

    /**
     * Created in the constructor before parsing, so getToolBar returns a toolbar even when the
     * data is missing or empty.
     */
    private final JToolBar mytoolbar;

    public ToolBarUnit(GUIUnitData unitdata) 
    { 
        mytoolbar = new JToolBar();
        createToolBars(unitdata.getMenuBar());
    }

    public JToolBar getToolBar() 
    { 
        return mytoolbar; 
    }


    private void createToolBars(MenuBarData data) 
    {
        // check for faults
        if (data==null) { 
            logger.error("no 'textmenu' data specified. Aborting setup"); 
            return; 
        }

        // A raw list; each element is cast to MenuBarData in the loop below.
        List submenus = data.getSubMenus();
        if ( submenus==null || submenus.size()==0) { 
            logger.error("no (sub-)bars. Aborting setup"); 
            return; 
        }

        // create sub-bars
        for( Iterator i=submenus.iterator();i.hasNext();) 
        {
            MenuBarData smdata = (MenuBarData)i.next();
            JToolBar bar = createToolbar(smdata);
            // createToolbar returns null for a top-level entry with no children, so that entry
            // produces no bar.
            if (bar!=null) {
                addToolBar(bar);        
            }
        }
    }

    private void addToolBar(JToolBar toolbar) {
        mytoolbar.add(toolbar);
    }

    
    private JToolBar createToolbar(MenuBarData menudata)
    {
        logger.trace(DebugController.TEST, "createToolbar : {}", menudata.getText());
        
        if ( !menudata.hasSubitems() ) 
        {
            logger.warn("found an empty menu on the bar. Actions directly on the bar is unsupported : {}", menudata.getText());
            return null;
        }

        JToolBar bar = new JToolBar( menudata.getText() );
        
        // iterate for the submenu items
        for( Iterator i=menudata.getMenuItems().iterator();i.hasNext();) 
        {
            MenuBarData itemdata = (MenuBarData)i.next();

            // For an entry with children, the popup is added first, then an item built from the
            // same entry, so the item carries the parent entry's own ActionData.
            if ( itemdata.hasSubitems() ) {
                // if there are subitems, try a popup menu
                logger.trace(DebugController.TEST, "encountered submenu. Trying to create a popup-menu : {}", itemdata);
                
                // The hasSubitems check above guarantees that createPopupMenu reaches its
                // construction path here rather than its null return.
                JPopupMenu popup = createPopupMenu(itemdata);
                bar.add(popup);

                JMenuItem item = MenuBarUnit.createMenuItem(itemdata);
                bar.add(item);
            }
            else if ( itemdata.isSeperator() ) {
                bar.addSeparator();
            }
            else {
                // it is a simple menuitem
                JMenuItem item = MenuBarUnit.createMenuItem(itemdata);
                bar.add(item);
            }
        }

        return bar;
    }


    private JPopupMenu createPopupMenu(MenuBarData menudata)
    {
        logger.trace(DebugController.TEST, "createToolbar : {}", menudata.getText());
        
        if ( !menudata.hasSubitems() ) 
        {
            logger.warn("found an empty menu on the menu. Actions directly on the menu is unsupported : {}", menudata.getText());
            return null;
        }

        JPopupMenu menu = new JPopupMenu( menudata.getText() );
        
        // iterate for the submenu items
        for( Iterator i=menudata.getMenuItems().iterator();i.hasNext();) 
        {
            MenuBarData itemdata = (MenuBarData)i.next();
            
            JMenuItem item = null;
            // Children take precedence over the separator flag, as in MenuBarUnit.createMenu, so
            // nested levels become cascading JMenus inside the popup.
            if ( itemdata.hasSubitems() ) {
                // if there are subitems, create a subbar instead
                item = MenuBarUnit.createMenu(itemdata);
            }
            else if ( itemdata.isSeperator() ) {
                menu.addSeparator();
            }
            else {
                // it is a simple menuitem
                item = MenuBarUnit.createMenuItem(itemdata);
            }

            // The item stays null only for separators, which were already added directly.
            if (item!=null) menu.add(item);
        }

        return menu;
    }

}// eof ToolBarUnit
