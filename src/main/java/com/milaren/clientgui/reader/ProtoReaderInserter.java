/*
 * Turns one menu Tag into a GUIInserterMenuData. parse first lets the inherited parseProto fill
 * the shared fields, then copies the menu's own attributes. It then walks the child tags, sending
 * each one to the submenu, effects or extradata helper, which add their results to the same data
 * object. Nothing is kept between calls except the Tag given to the constructor.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call to parse builds a new data object from the constructor's Tag.
 */
public class ProtoReaderInserter extends ProtoReaderGeneral {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.ProtoReaderInserter" );
    private final Tag tag;

	public ProtoReaderInserter(Tag t) {
		this.tag = t;
	}

	/**
	 * Parsing a GUIInserterMenu
	 * @return data
	 */
	public final GUIInserterMenuData parse(){
		String tmp;
		final String tagId = tag.getParameter("id", null);
		GUIInserterMenuData data = new GUIInserterMenuData(tagId);
        // The inherited proto parsing runs before the menu-specific attributes are read, so it
        // sees the bare data object.
        this.parseProto(data, tag);

		tmp = tag.getParameter("scrollspeed");
		data.setScrollSpeed(tmp);

		tmp = tag.getParameter("headerfont_reference");
		data.setHeaderFontRef(tmp);

		tmp = tag.getParameter("headertext");
		data.setHeaderText(tmp);

		tmp = tag.getParameter("headertextplacement");
		data.setHeaderTextPlacement(tmp);

		tmp = tag.getParameter("width");
		data.setwidth(tmp);

		tmp = tag.getParameter("height");
		data.setHeight(tmp);

		tmp = tag.getParameter("nrhorizontalitems");
		data.setnrHorizontalItems(tmp);

		tmp = tag.getParameter("backgroundcolor");
		// The colour is parsed only when the attribute comes back non-null; every other attribute
		// is handed to its setter as raw text.
		if (tmp != null){
			data.setBackgroundColors(ParserUtil.parseColor(tmp));
		}

		tmp = tag.getParameter("borderstyle_reference");
		data.addBorderRef(tmp);

		// When the attribute is absent this falls back to "down", and the value is written
		// straight to the field with no check.
		tmp = tag.getParameter("buttonlocation", "down");
		data.buttonLocation = tmp;
		
		tmp = tag.getParameter("missingitemgif");
		data.setMissingItem(tmp);

		tmp = tag.getParameter("compgfxref");
		data.setComponentGFX(tmp);
		
		// The "false" default means a missing attribute turns the free option off.
		tmp = tag.getParameter("usefree", "false");
		data.setMenuUseFree(ParserUtil.parseBoolean(tmp));
		
		tmp = tag.getParameter("freegif");
		data.setMenuFreeButtom(tmp);
		
		tmp = tag.getParameter("freeplacement");
		data.setMenuFreePlacement(tmp);
		
		tmp = tag.getParameter("freevariable");
		data.setMenuFree(tmp);
		
		// Children are handled in document order, so submenus and effects are added in that order.
		// An unknown child is logged and skipped, and parsing goes on.
		for (Tag subTag: tag) {
            if (subTag.nameIs("submenu")){
            	GUIInserterSubMenuData smd = this.parseSubMenu(subTag);
            	data.addSubMenu(smd);
            } else if (subTag.nameIs("effects")){
            	this.parseMenuEffects(subTag, data);
            } else if (subTag.nameIs("extradata")){
            	Dataset extradata = this.parseExtraData(subTag);
            	data.setExtradata(extradata);
            } else {
            	logger.error("unrecognized subtag {} in {}", subTag.getName(), data);
            }
		}
		return data;
	}

	private void parseMenuEffects(Tag tag, GUIInserterMenuData data){
		// The effect type is read once from the effects tag and copied into every effect built
		// from its children.
		String type = tag.getParameter("effecttype");
    	// Every child becomes one effect, whatever its tag name.
    	for (Tag subTag: tag) {
    		MenuItemsEffect mie = new MenuItemsEffect();
    		mie.effecttype	= type;
    		String tmp;
    		tmp = subTag.getParameter("name");
    		mie.name		= tmp;
    		tmp = subTag.getParameter("effectname");
    		mie.effectname	=  tmp;
    		tmp = subTag.getParameter("parameter");
    		mie.parameter	= tmp;
    		tmp = subTag.getParameter("position");
    		int pos = 0;
    		try {
    			// A value such as "3" gives 3. A non-numeric value such as "abc" is logged and
    			// leaves pos at 0.
    			pos = Integer.parseInt(tmp);
    		} catch (NumberFormatException e){
    			logger.error("The position for the effect " + subTag.getParameter("id")
    					+ " has wrong format ", e);
			}
    		mie.pos			= pos;
    		data.addEffects(mie);
    	}
	}
	
    private GUIInserterSubMenuData parseSubMenu(Tag tag){
    	final String id = tag.getParameter("id");
        final String header = tag.getParameter("headertext");
        final String itemsRef = tag.getParameter("itemsref");
        final String styleRef = tag.getParameter("style_reference", true);;
        int pos = 0;
        try {
        	pos = Integer.parseInt(tag.getParameter("position"));
		} catch (NumberFormatException e) {
			logger.error("The position for the submenu " + id
					+ " has wrong format", e);
		}
        final boolean stayOpen = Boolean.parseBoolean(tag.getParameter("stay_open_on_start", "false"));
        // Extra children only cause a log entry. Parsing goes on, and only the "table" child is
        // used.
        if (tag.getNumberTags() > 1) {
        	logger.error("only one subtag allowed : {}", id);
        }

        Map<String, String> table;
        Tag tableTag = tag.getSubtag("table");
        if(tableTag == null){
            // With no table child, the submenu gets an empty, unmodifiable map instead of null.
            table = Collections.emptyMap();
        }else{
            Table t = this.parseTable(tableTag);
            table = t.getTable();
        }
    	return new GUIInserterSubMenuData(id, header, itemsRef, styleRef, pos, stayOpen, table);
    }

}
