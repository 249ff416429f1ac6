/*
 * Builds an InsertMenu from GUI reader data. It wraps the menu data, turns each submenu
 * description into an InsertSubMenuData that holds sorted item data, then constructs the menu with
 * the given InserterLogic and initialises it. Each item combines a component type and a position
 * parsed from the submenu table. It also takes a Selectable looked up in the model, falling back
 * to a string value, and an image looked up in a dataset table. Every step goes through the
 * GUIController singleton, so that controller must already be set up.
 */
package com.milaren.clientgui.items.inserter.old;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.GUIInserterMenuData;
import com.milaren.clientgui.reader.GUIInserterSubMenuData;
import com.milaren.core.api.Dataset;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.util.Quicksort;
import com.milaren.util.Selectable;

import java.awt.image.BufferedImage;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertMenuFactory {

	/**
	 * The logger name is a literal under the parent package, so log configuration must target that
	 * name rather than this class's full name.
	 */
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.inserter.InsertMenuFactory");

	/**
	 * Returns the menu after init() has run, and the InserterLogic is handed to the menu
	 * unchanged. When the data has no submenu list, the submenu array passed on is null.
	 */
	public static InsertMenu create(GUIInserterMenuData menudata, final InserterLogic unit){
		
		//InsertMenuData
		InsertMenuData imd = new InsertMenuData(menudata, GUIController.getInstance());
		
		//init all the submenudata
		InsertSubMenuData[] ismd = prepareSubmenus(menudata);
		
		//create the insert menu
		InsertMenu insertmenu = new InsertMenu(imd, ismd, unit);
		
		//init the insert menu
		insertmenu.init();
		
		return insertmenu;
	}
	
	
	private static InsertSubMenuData[] prepareSubmenus(GUIInserterMenuData guidata) {
		// The default is top. Any value other than "top" (case ignored), such as "down", places
		// the open/close button at the bottom.
		boolean openCloseButtonInTop = true;
		
		if(guidata.buttonLocation == null){
			logger.error("Button location must be: top or down. Setting it to: top!");
		}else{
			openCloseButtonInTop = (guidata.buttonLocation.equalsIgnoreCase("top"));
		}
		
		// Returns null here, and create() passes that null on to the InsertMenu constructor.
		if(guidata.subMenus==null){
			logger.error("No submenus found");
			return null;
		}
		
		int nrSub = guidata.subMenus.size();
		InsertSubMenuData[] ismd = new InsertSubMenuData[nrSub];
		for(int i = 0; i < nrSub; i++){
			GUIInserterSubMenuData gui_sub = guidata.subMenus.get(i);
			
			// Items are built and sorted before the submenu wraps them, so each submenu receives
			// its items in final order.
			InsertMenuItemData[] iid = createInsertMenuItems(guidata, gui_sub);
			
			ismd[i] = prepareSubmenu(gui_sub, iid, openCloseButtonInTop);
				 
 		}
		
		// order according to pos
		Quicksort.quicksort(ismd, 0, ismd.length - 1);
		
		return ismd;
	}

	private static InsertSubMenuData prepareSubmenu(GUIInserterSubMenuData subdata, InsertMenuItemData[] iid, boolean openCloseButtonInTop){
		
		GUIController guiController = GUIController.getInstance();
		
		return new InsertSubMenuData( iid, openCloseButtonInTop, subdata, guiController);
	}
	
	private static InsertMenuItemData[] createInsertMenuItems(GUIInserterMenuData menudata, GUIInserterSubMenuData subdata){
		Map<String, String> components = getSubMenuItemTable(subdata);
		// The array is sized to the table, so the loop below fills every slot exactly once.
		InsertMenuItemData[] iid = new InsertMenuItemData[components.size()];
		
		int count = 0;
		Dataset guiDataset = GUIController.getInstance().getGUIDataset();
		// This only logs, and getTableAsMap is still called with the same reference.
		if(!guiDataset.existTable(menudata.compGFXref)){
			logger.error("table of images not found : {}", menudata.compGFXref);
		}
		Map<String, String> images = guiDataset.getTableAsMap(menudata.compGFXref);
		
		String missingImagePath = menudata.imgMissingItem;
		
		for (Map.Entry<String, String> each : components.entrySet()){
		   
		    String comptype = each.getKey();
		    String pos = each.getValue();
		    
		    int position = 0;
			// A position such as "3" gives 3, while a blank or non-numeric value like "x" is
			// logged and becomes 0, so that item sorts with position 0.
			try {
				position = Integer.parseInt(pos);
			} catch (Exception e) {
				logger.error("MODEL ERROR - Items table must have position (number) in 2nd row! Was '"+pos+"'", e);
				position = 0;
			}
		    
		    //prepare item
		    iid[count++] = createInsertMenuItem(comptype, position, images, missingImagePath);
		}
		
		// order according to position
		Quicksort.quicksort(iid, 0, iid.length - 1);
		
		return iid;
	}

	private static InsertMenuItemData createInsertMenuItem(String comptype, int pos, Map<String, String> images, String missingImagePath) {
		Selectable sel = getItemSelectable(comptype);
		String name, description ;
		// Name and description are both taken from the Selectable's name.
		if (sel != null) {
			name = sel.getName();
			description = sel.getName();
		} else {
			logger.error("Component {} does not exist",comptype);
			name = "Error: " + comptype;
			description = name;
		}
		BufferedImage img = getGXFImage(images, comptype, missingImagePath);
		
		return new InsertMenuItemData(comptype, pos, img, name, description);
	}
	
	
	/**
	 * The id is first looked up as a component type in the model. When that returns null, a string
	 * state value built from the id is used instead.
	 */
	private static Selectable getItemSelectable(String itemid) {
		Selectable ret = null;
		ret = GUIController.getInstance().getManager().getDatamgr().getModel().getComponentType(itemid);
		if(ret == null)
			ret = StateValueFactory.string(itemid);
		return ret;
	}

	
	// reports the obsolete format where the submenu refers to its items table by 'itemsref'
	private static Map<String, String> getSubMenuItemTable(GUIInserterSubMenuData subdata) {
		Map<String, String> itemTable = subdata.getItemTable();
		// A non-empty table is returned unchanged. When it is empty, only the logging depends on
		// whether an itemsref is set, and the same table is returned in both cases.
		if (itemTable.isEmpty()) {
			String itemsRef = subdata.getItemsRef();
			
			if(itemsRef == null){
				logger.error("no itemtable defined for submenu '{}'",subdata.getID());
				// Returning the empty table gives this submenu no items.
				return itemTable;
			}
			
			logger.error("OBSOLETE FORMAT - Define the table for submenu '"
										+ subdata.getID() + "' directly within the submenu, instead of by reference 'itemsref' ");
			
			
		}
		return itemTable;
	}
	
	private static BufferedImage getGXFImage(Map<String, String> images, String compid, String defaultImage) {
		// A component without an entry in the image table gets the missing-item path, so an
		// unlisted type loads menudata.imgMissingItem.
		String path = images.get(compid);
		return GUIController.getInstance().getImage(path == null ? defaultImage : path);
	}
	
	
	
}
