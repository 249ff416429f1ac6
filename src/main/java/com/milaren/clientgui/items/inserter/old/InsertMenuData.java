/*
 * Builds the display settings for an inserter menu from parsed style data, fetching images through
 * the GUI controller and keeping the defaults below where the style gives nothing usable. The
 * constructor copies the plain values, parses the two-part placement strings, turns the scroll
 * speed from percent into a fraction, and finally groups the menu effects. createEffects relies on
 * createEffectTable, which buckets effects by type into sorted arrays that the public effect
 * fields then share.
 */
package com.milaren.clientgui.items.inserter.old;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.GUIInserterMenuData;
import com.milaren.clientgui.reader.MenuItemsEffect;
import com.milaren.util.ParamParser;
import com.milaren.util.Quicksort;
import com.milaren.util.gui.gfx.engine.EffectData;
import com.milaren.util.gui.gfx.engine.SpritePlacement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @uml.dependency   supplier="com.milaren.clientgui.reader.MenuItemsEffect"
 */
public class InsertMenuData {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.clientgui.items.inserter.InsertMenuData");

    /**
     * When useFree is false, imgFree and freePlacement are never set and stay null.
     */
    public boolean useFree = false;
    public Image imgFree;
    public SpritePlacement freePlacement;
    public SpritePlacement menuPlacement;
    public int width = 0;
    public int height = 0;
    public Image imgTop;
    public Image imgLeftSide;
    public Image imgRightSide;
    /**
     * @uml.property  name="imgBottom"
     */
    public Image imgBottom;
    public Image imgMissingItem;

    public EffectData[] itemDisableEffects;
    public EffectData[] buttonDisableEffects;
    public EffectData[] itemTextDisableEffects;
    public EffectData[] itemHighlightEffects;
    public EffectData[] buttonHighlightEffects;
    public EffectData[] itemTextHighlightEffects;

    public Color backgroundColor;

    public float scrollSpeed = 0.1f;
    public String menuText = "Select Component";
    public Color menuTextColor = Color.black;
    /**
     * Font and colour keep these defaults only when the style has no header font.
     */
    public Font menuFont = new java.awt.Font(Font.DIALOG, 0, 14);
    public byte nrHorizontalItems = 1;

    public InsertMenuData(GUIInserterMenuData guidata, GUIController guiController) {
        this.backgroundColor = guidata.backgroundColor;
        String[] twoParam = null;

        useFree = guidata.useFreeButton;
        if (useFree) {
            imgFree = guiController.getImage(guidata.imgFreeButtom);
            // The string must split into exactly two comma-separated parts; a null result means it
            // was malformed, and freePlacement then stays null.
            twoParam = ParamParser.parseParamString(guidata.freeplacement, ",", 2);
            if (twoParam != null) {
                freePlacement = SpritePlacement.translate(twoParam);
            }
            else {
                logger.error("Free placement param are wrong : {}", guidata.freeplacement);
            }
        }

        logger.error("No border found for insertmenu '{}'. This should be defined in the style. ", this);

        menuText = guidata.headerText;

        //if there is a menu text font
        if (guidata.getHeaderFont() != null) {
            menuFont = guidata.getHeaderFont().getFont();
            menuTextColor = guidata.getHeaderFont().getColor();
        }
        else {
            logger.error("No headerfont found for insertmenu '{}'. This should be defined in the style. ", this);
        }

        // As with the free button, a malformed header placement leaves menuPlacement null.
        twoParam = ParamParser.parseParamString(guidata.headerTextPlacement, ",", 2);
        if (twoParam != null) {
            menuPlacement = SpritePlacement.translate(twoParam);
        }
        else {
            logger.error("Header text placement param are wrong : {}", guidata.headerTextPlacement);
        }
        nrHorizontalItems = guidata.nrHorizontalItems;

        width = guidata.menuWidth;
        height = guidata.menuHeight;
        imgMissingItem = guiController.getImage(guidata.imgMissingItem);
        // scroll speed is given in percent
        float f = guidata.scrollSpeed;
        // Float division, so a style value of 25 becomes 0.25 and 5 becomes 0.05.
        f = f / 100;
        scrollSpeed = f;

        createEffects(guidata);
    }

    /**
     * Map.get returns null for an effect type the style never lists, so the matching field is then
     * null, not an empty array.
     */
    private void createEffects(GUIInserterMenuData menudata) {
        Map effectHash = createEffectTable(menudata);
        itemHighlightEffects = (EffectData[]) effectHash.get("mouseoveritem");
        itemTextHighlightEffects = (EffectData[]) effectHash.get("mouseoveritem");
        itemTextDisableEffects = (EffectData[]) effectHash.get("disableitem");
        itemDisableEffects = (EffectData[]) effectHash.get("disableitem");
        buttonHighlightEffects = (EffectData[]) effectHash.get("mouseoverbutton");
        buttonDisableEffects = (EffectData[]) effectHash.get("disablebutton");
    }

    /**
     * Three passes: group each MenuItemsEffect into a list keyed by its effecttype, replace every
     * list with an array, then sort each array. A style with no effects yields an empty map.
     */
    private Map createEffectTable(GUIInserterMenuData menudata) {
        Map table = new HashMap();
        Iterator iter = menudata.getMenuEffects();
        while (iter.hasNext()) {
            MenuItemsEffect mie = (MenuItemsEffect) iter.next();
            EffectData ed = new EffectData(mie.pos, mie.effectname, mie.parameter);
            // Effects keep their iteration order inside each type until the sort below.
            if (table.containsKey(mie.effecttype)) {
                List v = (List) table.get(mie.effecttype);
                v.add(ed);
            }
            else {
                List v = new ArrayList();
                v.add(ed);
                table.put(mie.effecttype, v);
            }
        }

        Iterator iter1 = table.entrySet().iterator();
        while (iter1.hasNext()) {
            Map.Entry entry = (Map.Entry) iter1.next();
            List v = (List) entry.getValue();
            // The zero-length typed array makes toArray return a new EffectData[] of the exact
            // size, so the cast holds; setValue is allowed while iterating entrySet.
            EffectData[] edArr = (EffectData[]) v.toArray(DUMMY_EFFECTDATA_ARRAY_FOR_TO_ARRAY);
            entry.setValue(edArr);
        }

        // sort
        Iterator iter2 = table.values().iterator();
        while (iter2.hasNext()) {
            EffectData[] imed = (EffectData[]) iter2.next();
            // Each array has at least one element, since a list is only created when an effect is
            // added, so the upper bound is never negative.
            Quicksort.quicksort(imed, 0, imed.length - 1);
        }
        return table;
    }

    /**
     * Shared empty array used only to give toArray its element type.
     */
    private static final EffectData[] DUMMY_EFFECTDATA_ARRAY_FOR_TO_ARRAY = new EffectData[0];

}
