/*
 * Builds the GUI items for a panel from its item descriptions. createItems guards against a null
 * panel and createItemList skips items that GUIFunctionController says not to show.
 * createAndAddItem_wrapper flattens groups into their children, and createItem picks a constructor
 * or builder for each item type. Several builders wrap the visible item in a DFItemComponent
 * holder and place child parts (state showers, exporter update buttons, plain labels) at
 * coordinates from getXPosition/getYPosition. Creation failures are logged, and the item is either
 * dropped or replaced: unknown types become a space, and a failed WYSIWYG area becomes a plain
 * InputArea.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.GUIFunctionController;
import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.clientgui.items.button.ButtonExporterUpdate;
import com.milaren.clientgui.items.button.GUIButtonFactory;
import com.milaren.clientgui.items.chart.ChartViewerItem;
import com.milaren.clientgui.items.combo.DFCombobox;
import com.milaren.clientgui.items.combo.DFImageComboBox;
import com.milaren.clientgui.items.combo.DfStateValueComboBox;
import com.milaren.clientgui.items.componentbar.ComponentBarItem;
import com.milaren.clientgui.items.indicator.CompleterIndicatorItem;
import com.milaren.clientgui.items.indicator.IllegalIndicatorItem;
import com.milaren.clientgui.items.indicator.ReadyIndicatorItem;
import com.milaren.clientgui.items.input.InputArea;
import com.milaren.clientgui.items.input.InputField;
import com.milaren.clientgui.items.input.InputFieldBase;
import com.milaren.clientgui.items.input.ItemGroup;
import com.milaren.clientgui.items.input.JavaScriptWYSIWYGInputArea;
import com.milaren.clientgui.items.input.MoverGroup;
import com.milaren.clientgui.items.input.PositionField;
import com.milaren.clientgui.items.input.WYSIWYGInputArea;
import com.milaren.clientgui.items.inserter.InserterBarItem;
import com.milaren.clientgui.items.inserter.old.InserterItem;
import com.milaren.clientgui.items.label.DFActiveLabel;
import com.milaren.clientgui.items.label.DFLabel;
import com.milaren.clientgui.items.selectionbar.SelectionBarItem;
import com.milaren.clientgui.items.table.ExporterGUITable;
import com.milaren.clientgui.items.table.ExporterGuiTableData;
import com.milaren.clientgui.items.table.GuiTable;
import com.milaren.clientgui.items.tio.TIOComponent;
import com.milaren.clientgui.measurement.MeasurementEditorItem;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.clientgui.reader.ComponentChartData;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GUIProto;
import com.milaren.clientgui.reader.GuiItemType;
import com.milaren.clientgui.reader.ImageItemData;
import com.milaren.clientgui.reader.ImageLayoutData;
import com.milaren.clientgui.reader.IndicatorData;
import com.milaren.clientgui.reader.InserterBarData;
import com.milaren.clientgui.reader.ItemGroupData;
import com.milaren.clientgui.reader.MeasurementEditorData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.clientgui.reader.StateShowerData;
import com.milaren.clientgui.reader.WysiwygEditorData;
import com.milaren.core.proto.ProtoId;
import com.milaren.util.debug.DebugController;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-call state in fields; every builder works only from the item data it is given and
 * the controller singletons it calls.
 */
public class GUIItemFactory {
    /**
     * The logger is looked up by an explicit name rather than by this class, so logging
     * configuration must target that name.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.GUIItemFactory");
    
    /**
     * A null panel yields an immutable empty list instead of an exception; otherwise the work is
     * done by createItemList.
     */
    public List<GUIItem> createItems(PanelData panelData) {
        if (panelData == null) {
            logger.error("PanelData is null! - So empty panel?");
            return Collections.emptyList();
        }
        return createItemList(panelData);
    }

    private List<GUIItem> createItemList(PanelData panelData) {
        List<GUIItem> list = new ArrayList<>();
        
        for (GUIItemData itemData: panelData.getItems()) {

            // Hidden items are filtered out before any construction, so they cost nothing and
            // never log creation errors.
            if (!GUIFunctionController.getInstance().show(itemData)) {
                continue;
            }
            
            try { // show what we can show; a failing item is logged and skipped
                createAndAddItem_wrapper(itemData, list);
            } catch (Exception e) {
                logger.error("could not create the gui list for the panel. Failed on the guiitem  " + itemData, e);
            }
        }
        
        // An empty result is returned as the shared immutable empty list, so callers may add to
        // the returned list only when it is non-empty.
        return list.isEmpty() ? Collections.<GUIItem>emptyList() : list;
    }
    
    /**
     * A group object is never put in the list itself; only its children are, in the order the
     * group's iterator yields them. Exceptions from non-group items are caught here, while a
     * failure anywhere in a group reaches the catch in createItemList and drops the whole group.
     */
    private void createAndAddItem_wrapper(GUIItemData itemData, List<GUIItem> list) {
        if (itemData.getItemType() == GuiItemType.GROUP) {
            // Data typed GROUP is assumed to be ItemGroupData; if it is not, the
            // ClassCastException is logged by createItemList.
            ItemGroupData groupData = (ItemGroupData) itemData;
            ItemGroup group = createItemGroup(groupData);
            if (group == null) {
                logger.error("unable to create item group : {}", groupData);
                return;
            }
            for (Iterator<GUIItem> iterator = group.getChildren(); iterator.hasNext();) {
                GUIItem subItem = iterator.next();
                list.add(subItem);
            }
        } else {
            try {
                GUIItem guiItem = createItem(itemData);
                if (guiItem != null) {
                    list.add(guiItem);
                } else {
                    logger.error("No item created for {} The item will be ignored", itemData.getID());
                }
            } catch (Exception ex) {
                logger.error("Failed creating item '" + itemData.getID() + "'", ex);
            }
        }
    }
    
    /**
     * Several cases cast itemData to a specific data subclass, and a mismatched cast throws to the
     * caller. Null is returned for GROUP and when a custom item cannot be built; the caller logs
     * that case.
     */
    private GUIItem createItem(GUIItemData itemData) {        
        GuiItemType type = itemData.getItemType();
        switch (type) {
        case INSERTER:
            logger.warn(DebugController.DEPRECATED, "The 'inserter' item has been deprecated. Use the item 'inserterbar' instead");
            return new InserterItem(itemData);
        case COMBOBOX :
            return getDFCombobox(itemData);
        case IMAGECOMBOBOX:
            return getDFImageComboBox(itemData);
        // All TIO variants share one component class, which receives the type to tell them apart.
        case TIO_COMBOBOX:
        case TIO_CHECKBOX:
        case TIO_RADIOBUTTON:
        case TIO_SHIFT:
        case TIO_LABEL:
        case TIO_INPUTFIELD:
            return new TIOComponent(type, itemData);
        // Radio buttons and checkboxes share the same builder and the same holder wrapping.
        case RADIOBUTTON:
        case CHECKBOX:
            return getDFCheckbox(itemData);
        case LABEL:
            return getDFLabel(itemData);
        case SPACE:
            return getSpace(itemData);
        case INPUTFIELD:
            return getInputField(itemData);
        case INPUTAREA:
            return new InputArea(itemData);
        case WYSIWYGINPUTAREA:
            // The cast is inside the try, so a wrong data class is also a RuntimeException and
            // falls back to InputArea. NoClassDefFoundError is an Error, not an Exception, so it
            // needs its own catch. Every failure path still gives the panel a plain text area
            // built from the same data.
            try {
                WysiwygEditorData data = (WysiwygEditorData) itemData;
                // The legacy flag chooses between the two editor implementations.
                if (data.isLegacy()) {
                    return new WYSIWYGInputArea(itemData);
                } else {
                    return new JavaScriptWYSIWYGInputArea(data);
                }
            } catch (RuntimeException ex) {
                logger.error("The JavaFX installed is incompatible with current runtime, starting up without WYSIWYG text box", ex);
                return new InputArea(itemData);
            } catch (NoClassDefFoundError e) { //Sometimes this error is thrown if FX is not present
                logger.error("JavaFX not installed, starting up without WYSIWYG text box", e);
                return new InputArea(itemData);
            } catch (Exception e) {
                logger.error("Unexpected exception while connecting to JavaFX. Starting up without WYSIWYG text box", e);
                return new InputArea(itemData);
            }
        // TEXT gives a DFLabel showing the item's text, whereas LABEL goes through getDFLabel and
        // gives an active label that starts with empty text.
        case TEXT:
            return getHeader(itemData);
        case IMAGE:
            return new DFImage((ImageItemData) itemData);
        case BUTTON:
        case IMAGECHECKBOX:
            return GUIButtonFactory.getButton((ButtonData) itemData);
        case SUM:
            return getExporterSum(itemData);
        case CUSTOMITEM:
            return getCustomItem(itemData);
        case EXPORTTABLE:
            return new ExporterGUITable((ExporterGuiTableData) itemData);
        case IMAGEDISPLAYER:
            return new ImageDisplayer(itemData);
        case CALCULATIONSTATUS :
            return new CalculationStatusItem(itemData);
        case TEXTBOX:
            return new Textbox(itemData);
        case STATETRACKER :
            return getStateTracker(itemData);
        case IMAGELAYOUT:
            return new ImageLayoutItem((ImageLayoutData) itemData);
        case READYINDICATOR:
            return new ReadyIndicatorItem((IndicatorData) itemData);
        case ILLEGALINDICATOR:
            return new IllegalIndicatorItem((IndicatorData) itemData);
        case COMPLETERINDICATOR:
            return new CompleterIndicatorItem((IndicatorData) itemData);
        // Reached when a group is nested inside a group; createItemGroup then logs the null and
        // drops that child.
        case GROUP:
            // groups are handled separately in createAndAddItem_wrapper
            logger.error(DebugController.DEV, "Found an item group. This should be handled separately : {}", itemData);
            return null;
        // single position fields
        case X:
        case Y:
        case Z:
            return new PositionField(itemData);

        case GUITABLE:
            return new GuiTable(itemData);
        case COMPONENTBAR:
            return new ComponentBarItem((ComponentBarData) itemData);
        case SELECTIONBAR:
            return new SelectionBarItem((ComponentBarData) itemData);
        case CHARTVIEWER:
            return new ChartViewerItem((ComponentChartData) itemData);
        case INSERTERBAR:
            return new InserterBarItem((InserterBarData) itemData);
        case MEASUREMENTEDITOR:
            return new MeasurementEditorItem((MeasurementEditorData) itemData);
        case GROUPSELECTOR:
            return new GroupSelectorItem(itemData);
        // Falling back to a space keeps the item's height in the layout, so a mistyped item does
        // not collapse the panel.
        default:
            logger.error("The itemtype '{}' is unknown and a space will be inserted ", itemData.getItemType());
            return getSpace(itemData);
        }
    }
    
    /**
     * Requires getFont() to be non-null, because both the AWT font and the text colour are read
     * from it.
     */
    private GUIItem getHeader(GUIItemData data) {
        final String text = data.getText();
        final String image = data.getImage("image");
        final Font font = data.getFont().getFont();
        final Color bgColor = data.getBgColor();
        final Color fontColor = data.getFont().getColor();
        final int length = data.getLength();
        final String tooltip = data.getTooltip();
        
        return new DFLabel(data, text, image, font, length, bgColor, fontColor, tooltip);
    }
    
    /**
     * The tracker is registered as a configuration state listener and as a GUI listener before it
     * is returned, so each call adds another pair of registrations.
     */
    private static GUIItem getStateTracker(GUIItemData itemData) {
        final StateTrackerItem sti = new StateTrackerItem(itemData);
        GUIController.getInstance().getConfigurationAPI().addStateListener(sti);
        GUIController.getInstance().addGUIListener(sti);
        return sti;
    }
    
    /**
     * Loads the class named in the data by reflection and calls its public constructor that takes
     * GUIItemData. The result must be a DFPanelGUIItem. A missing class or constructor, a failing
     * constructor or a wrong type are all logged, and null is returned.
     */
    private static GUIItem getCustomItem(GUIItemData itemData) {
        DFPanelGUIItem customItem = null;
        final String className = itemData.getCustomClassName();
        try {
            final Class<?> customItemClass = Class.forName(className);
            Constructor<?> constructor = customItemClass.getConstructor(GUIItemData.class);
            customItem = (DFPanelGUIItem) constructor.newInstance(itemData);
        } catch (Exception e) {
            logger.error("Could not create custom item, classname={}", className, e);
        }
        return customItem;
    }
    
    /**
     * Same inputs as getHeader except for the text, which is always empty here, and the label
     * type, which is DFActiveLabel.
     */
    private static GUIItem getDFLabel(GUIItemData data) {
        final String text = "";
        final String image = data.getImage("image");
        final DFFont dfFont = data.getFont();
        final Font font = dfFont.getFont();
        final Color bgColor = data.getBgColor();
        final Color fontColor = dfFont.getColor();
        final int length = data.getLength();
        final String tooltip = data.getTooltip();
        
        return new DFActiveLabel(data, text, image, font, length, bgColor, fontColor, tooltip);
    }
    
    /**
     * Group type 1 builds a MoverGroup, and any other type is logged and gives null. Children are
     * built with createItem, and null children are skipped. An exception from a child is not
     * caught here, so one failing child aborts the whole group.
     */
    private ItemGroup createItemGroup(ItemGroupData groupData) {
        ItemGroup group;
        switch (groupData.getGroupType()) {
        case 1 :
            group = new MoverGroup(groupData);
            break;
        default:
            group = null;
            logger.error("unknown grouptype : {}", groupData);
            return null;
        }
        for (GUIItemData subitem : groupData.getChildItems()) {
            GUIItem item = createItem(subitem);
            if (item != null) {
                group.addChild(item);
            } else {
                logger.error("No item created for {}. The item will be ignored", subitem.getID());
            }
        }
        return group;
    }
    
    /**
     * The item's height becomes the label's height and its width is fixed at 1. For example, a
     * height of 20 gives a 1×20 label with the item's background colour.
     */
    private GUIItem getSpace(GUIItemData data) {
        final int space = data.getHeight();
        final Color bgColor = data.getBgColor();
        
        // a space is an empty label with the item's height
        final DFLabel emptyLabel = new DFLabel(data, "", null, null, 1, bgColor, null, null);
        emptyLabel.setSize(1, space);
        return emptyLabel;
    }
    
    /**
     * The returned item is the holder, not the InputField; the field sits inside it with its child
     * parts.
     */
    private GUIItem getInputField(GUIItemData itemData) {
        final InputFieldBase item = new InputField(itemData);
        return wrapInHolderWithChildren(item, itemData);
    }
    
    /**
     * The order matters. The holder is created first, the main item is then added in flow layout,
     * and child parts are added last at absolute positions. addChildComponents receives the main
     * item as parent, so state showers can attach to it.
     */
    private GUIItem wrapInHolderWithChildren(DFPanelGUIItem item, GUIItemData itemData) {
        final DFItemComponent holder = getItemComponent(itemData);
        initStructuredItem(item, holder);
        addChildComponents(itemData, item, holder);
        return holder;
    }
    
    private void initStructuredItem(DFPanelGUIItem item, DFItemComponent holder) {
        holder.addGUIItemFlowSetup(item, true);
    }
    
    private GUIItem getDFCheckbox(GUIItemData itemData) {
        final DFCheckbox item = new DFCheckbox(itemData);
        return wrapInHolderWithChildren(item, itemData);
    }
    
    private GUIItem getDFCombobox(GUIItemData itemData) {
        final DfStateValueComboBox item = new DFCombobox(itemData);
        return wrapInHolderWithChildren(item, itemData);
    }

    private GUIItem getDFImageComboBox(GUIItemData itemData) {
        final DfStateValueComboBox item = new DFImageComboBox(itemData);
        return wrapInHolderWithChildren(item, itemData);
    }
    
    /**
     * Builds a holder containing a label with a single space as its text, plus the child parts.
     * The label and children are repositioned by modifyPositions before they are placed.
     */
    private GUIItem getExporterSum(GUIItemData data) {
        final DFItemComponent itemComponent = getItemComponent(data);
        final String text = " ";
        final String image = data.getImage("image");
        final Font font = data.getFont().getFont();
        final Color bgColor = data.getBgColor();
        final Color fontColor = data.getFont().getColor();
        final int length = data.getLength();

        // the label gets x,y = 0,0 so that the gui item's x,y is correct relative to the label
        final GUIItemData labelData = new GUIItemData(new ProtoId.Builder("SUMLABEL").build());
        labelData.copyUnitConversion(data); // so units are correct

        // Resets labelData to 0,0, then shifts it and every non-state-shower child by the same
        // offset.
        modifyPositions(data, labelData);

        // These are read after modifyPositions so that the label's coordinates include the shift.
        final int xPos = getXPosition(labelData);
        final int yPos = getYPosition(labelData);
        
        final DFLabel label = new DFLabel(labelData, text, image, font, length, bgColor, fontColor, null);
        // The label is opaque unless the item asks for a transparent background.
        label.setOpaque(!data.getBGTransparent());
        itemComponent.addGUIItemXYSetup(label, xPos, yPos);
        
        // The label is passed as parent, which lets addChildExporterUpdateButton cast it to
        // DFLabel. The children are placed from their data, which modifyPositions has already
        // shifted.
        addChildComponents(data, label, itemComponent);
        
        // no button was detected, make a fake button
        boolean hasButton = false;
        // The scan stops at the first ButtonData child.
        for (GUIProto child : data.getChildren()) {
            if (child instanceof ButtonData) {
                hasButton = true;
                break;
            }
        }

        // Without a configured button, an exporter update object is still added as a non-visual
        // item, so the exporter ID and the label stay connected.
        if (!hasButton) {
            logger.trace(DebugController.MARK, "no button is present - we make a fake button");
            final String exID = data.getExporterID();
            final ButtonExporterUpdate brtEx = new ButtonExporterUpdate(exID, label);
            itemComponent.addNonVisualItem(brtEx);
        }
        return itemComponent;
    }
    
    // calculate a new position for the gui item.
    // the total group size might be bigger than what is shown by the children (if they do not start at 0,0)
    private void modifyPositions(GUIItemData data, GUIItemData parentData) {
        if (data == null) {
            return;
        }
        
        // The origins start at 0 and can only decrease, so they end as the minimum of 0 and the
        // children's coordinates. Children at x = -10 and x = 5 (with alignment using the stored
        // x) give xOrigo = -10, so they move to 0 and 15 and the label moves to 10. When all
        // children are at non-negative positions, nothing moves.
        int xOrigo = 0;
        int yOrigo = 0;
        parentData.updateXYPosition(0, 0);

        List<GUIItemData> items = new ArrayList<GUIItemData>();
        for (GUIProto obj : data.getChildren()) {
            // State shower children are excluded from the origin and are not shifted, so they keep
            // their stored positions.
            if (obj instanceof StateShowerData) {
                logger.error("not implemented for use with StateShower.");
                continue;
            }
            
            // Every other child must be GUIItemData, or this cast throws and the sum item is
            // skipped by the caller's catch.
            GUIItemData childData = (GUIItemData) obj;

            final int x = getXPosition(childData);
            final int y = getYPosition(childData);
            if (xOrigo > x) {
                xOrigo = x;
            }
            if (yOrigo > y) {
                yOrigo = y;
            }
            
            items.add(childData);
        }

        // The parent is added last so that it receives the same shift as its children.
        items.add(parentData);
        for (GUIItemData gd : items) {
            int newXPos = getXPosition(gd) - xOrigo;
            int newYPos = getYPosition(gd) - yOrigo;
            // The value written is whatever getXPosition/getYPosition returned, so for aligned
            // items the alignment offset replaces the stored coordinate.
            gd.getLayoutData().updateXYPosition(newXPos, newYPos);
        }
    }

    /**
     * Dispatches on the child's data class: state shower data, button data, and anything else as a
     * plain label. Children are added in the order the data lists them.
     */
    private void addChildComponents(GUIItemData itemData, DFPanelGUIItem parent, DFItemComponent itemComponent) {
        for (GUIProto child : itemData.getChildren()) {
            if (child instanceof StateShowerData) {
                final StateShowerData ssd = (StateShowerData) child;
                addChildStateShower(ssd, parent, itemComponent);
                continue;
            } else if (child instanceof ButtonData) {
                final ButtonData bd = (ButtonData) child;
                addChildExporterUpdateButton(bd, itemData, parent, itemComponent);
                continue;
            }
            final GUIItemData idat = (GUIItemData) child;
            addChildLabel(idat, itemComponent);
        }
    }

    private void addChildStateShower(StateShowerData childData, DFPanelGUIItem parent, DFItemComponent itemComponent) {
        // A state shower needs a parent that holds a variable; for any other parent it is logged
        // and not added.
        if (!(parent instanceof DFPanelVarItem)) {
            logger.error("stateshowers only meaningful if variable is assigned. Called on {}", parent.getClass());
            return;
        }

        final DFPanelVarItem varparent = (DFPanelVarItem) parent;
        
        final DFStateShower ss = new DFStateShower(childData);
        // Unlike buttons and labels, the shower uses its raw stored coordinates and ignores
        // alignment offsets.
        final int x = childData.getXPosition();
        final int y = childData.getYPosition();
        varparent.setStateShower(ss);
        itemComponent.addGUIItemXYSetup(ss, x, y);
    }

    private void addChildExporterUpdateButton(final ButtonData childData, final GUIItemData itemData, final DFPanelGUIItem parent, final DFItemComponent itemComponent) {
        final String eID = itemData.getExporterID();
        // The parent must be a DFLabel, as it is when called from getExporterSum; any other parent
        // type throws ClassCastException here.
        final DFLabel lbl = (DFLabel) parent;
        final ButtonExporterUpdate button = new ButtonExporterUpdate(childData, eID, lbl);
        final int x = getXPosition(childData);
        final int y = getYPosition(childData);
        // The button is given its preferred size before it is placed at fixed coordinates.
        button.setSize(button.getPreferredSize());
        itemComponent.addGUIItemXYSetup(button, x, y);
    }

    /**
     * Child labels get no tooltip. Their position follows the alignment rules of
     * getXPosition/getYPosition.
     */
    private void addChildLabel(final GUIItemData data, final DFItemComponent itemComponent) {
        final String text = data.getText();
        final String image = data.getImage("image");
        final Font font = data.getFont().getFont();
        final int length = data.getLength();
        final Color bgColor = data.getBgColor();
        final Color fontColor = data.getFont().getColor();
        
        final DFLabel label = new DFLabel(data, text, image, font, length, bgColor, fontColor, null);
        final int x = getXPosition(data);
        final int y = getYPosition(data);
        itemComponent.addGUIItemXYSetup(label, x, y);
    }


    /**
     * For LEFT, CENTER and RIGHT, this gives an alignment offset taken from the length, not the
     * stored x. For example, with a length of 40, CENTER gives 20 and RIGHT gives 40. Any other
     * alignment uses the stored x. Null data gives 0.
     */
    private static int getXPosition(GUIItemData data) {
        if (data == null) {
            return 0;
        }
        switch (data.getXAlignment()) {
        // Integer division rounds down, so a length of 41 gives 20.
        case CENTER: return data.getLength() / 2;
        case RIGHT: return data.getLength();
        case LEFT: return 0;
        default:
            return data.getXPositionInt();
        }
    }

    /**
     * For TOP, CENTER and BOTTOM, this gives an offset taken from the height; any other alignment
     * uses the stored y. For example, with a height of 30, TOP gives 30, CENTER gives 15 and
     * BOTTOM gives 0. Null data gives 0.
     */
    private static int getYPosition(GUIItemData data) {
        if (data == null) {
            return 0;
        }
        switch (data.getYAlignment()) {
        // Integer division rounds down, so a height of 31 gives 15.
        case CENTER: return data.getHeight() / 2;
        case TOP: return data.getHeight();
        case BOTTOM: return 0;
        default:
            return data.getYPositionInt();
        }
    }
    
    /**
     * Each call creates a new holder; wrapped items never share one.
     */
    private DFItemComponent getItemComponent(GUIItemData itemData) {
        return new DFItemComponent(itemData);
    }
}
