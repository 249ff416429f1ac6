/*
 * Turns the item tags of a GUI panel into GUIItemData objects and adds them to a PanelData.
 * parseGUIPanelItems dispatches on the tag name: composite and exporteritems tags expand into
 * several items, mover and buttongroup become ItemGroupData groups, and any other tag goes through
 * parseGUIItem. parseGUIItem picks a parser by GuiItemType and falls back to parseVarItem. Nearly
 * every item then passes through parseCommonGUIItem for the attributes all items share. Inserter
 * and indicator items hand their guimenu and statusshow children to ProtoReaderInserter and
 * ProtoReaderStatusIndicator, and button children become actions through ProtoReaderActions.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.items.table.ExporterGuiTableData;
import com.milaren.core.api.Dataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtoReaderItems extends ProtoReaderGeneral {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.ProtoReaderItems" );

    public ProtoReaderItems() {}

   public void parseGUIPanelItems(Tag tag, PanelData panel){
		for (Tag subTag : tag) {

            // These four names are compared case-insensitively here; every other name is resolved
            // by GuiItemType.parse inside parseGUIItem.
            if(subTag.getName().equalsIgnoreCase("composite"))
                addItemsToPanel(parseItemWrapper(subTag), panel);
            else if(subTag.getName().equalsIgnoreCase("mover"))
                panel.addItem(parseMover(subTag));
            else if(subTag.getName().equalsIgnoreCase("buttongroup"))
                panel.addItem(parseRadioButtonGroup(subTag));
            else if(subTag.getName().equalsIgnoreCase("exporteritems"))
                addItemsToPanel(parseExporterItems(subTag), panel);
            else{
                // parseGUIItem returns null for an unknown type name, so such tags never reach the
                // panel.
                GUIItemData item = parseGUIItem(subTag);
                if(item != null)
                    panel.addItem(item);

            }
        }

	}

    private GUIItemData parseGUIItem(Tag subTag) {
        GuiItemType itemtype = GuiItemType.parse(subTag.getName());

        // A null type means the tag name matches no GuiItemType; the tag is logged and skipped.
        if(itemtype == null)
        {
            logger.error("Ignoring guiitemtag: {}", subTag.getName());
            return null;
        }
        switch (itemtype)
        {
            case EXPORTTABLE:
                return parseExportTable(subTag);
            case BUTTON:
            // Image checkboxes share the button parser, and parseButton then forces them into
            // toggle mode.
            case IMAGECHECKBOX:
		        return parseButton(subTag);
            case IMAGELAYOUT:
                return parseImageLayoutItem(subTag);

            case ILLEGALINDICATOR:
            case COMPLETERINDICATOR:
            case READYINDICATOR:
                return parseIndicatorItem(subTag);

            case INSERTER:
                return parseInserter(subTag);

            case GUITABLE:
                return parseTableData(subTag);

            case COMPONENTBAR:
                return parseComponentBarData(subTag);

            // Selection bars are built with the same ComponentBarData builder as component bars
            // and are told apart by the item type parseCommonGUIItem copies from the tag.
            case SELECTIONBAR:
                return parseSelectionBarData(subTag);

            case CHARTVIEWER:
                return parseComponentChartData(subTag);

            case INSERTERBAR:
                return parseInserterBarData(subTag);

            case IMAGE:
                return parseImage(subTag);

            case MEASUREMENTEDITOR:
                return parseMeasurementEditor(subTag);

            case WYSIWYGINPUTAREA:
                return parseWysiwygEditor(subTag);

        }
        // Any known type without a case above falls through to the generic variable item parser.
        return parseVarItem(subTag);
    }

    private GUIItemData parseInserter(Tag tag){
        InserterData data = new InserterData();
        this.parseCommonGUIItem(data, tag);

        Tag guimenuTag = tag.getSubtag("guimenu");
        if (guimenuTag != null){
            // The guimenu child is parsed by a new ProtoReaderInserter bound to that tag; without
            // it the inserter gets no menu and only a warning is logged.
            GUIInserterMenuData menudata = new ProtoReaderInserter(guimenuTag).parse();
            data.addMenu(menudata);
        } else {
            logger.warn("no 'guimenu' specified for a inserter-item. Setting default behaviour.");
        }
        return data;
    }

    private GUIItemData parseMeasurementEditor(Tag tag) {
        // The builder is constructed from the tag, and parseCommonGUIItem then adds the shared
        // attributes to the same object; the other builder-based parsers below follow this order.
        final MeasurementEditorData data = new MeasurementEditorData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
        return data;

    }
    private GUIItemData parseWysiwygEditor(Tag tag) {
        final WysiwygEditorData data = new WysiwygEditorData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
        String tmp;
		// Unlike the other builder items, the WYSIWYG editor also binds a variable through varid,
		// which is null when absent.
		tmp = tag.getParameter("varid", null);
		data.setVariable(tmp);

        return data;

    }
    private GUIItemData parseImage(Tag tag) {
        final ImageItemData data = new ImageItemData();
        parseCommonGUIItem(data, tag);
        return data;
    }

    private void addItemsToPanel(List<GUIItemData> items, PanelData panel){
        for(GUIItemData item: items){
            panel.addItem(item);
        }
    }

    private GUIItemData parseExportTable(Tag tag){
        final ExporterGuiTableData gd = new ExporterGuiTableData();
        parseCommonGUIItem(gd, tag);

		final int gwidth = ParserUtil.parseInt(tag.getParameter("width"));
		final int gheight = ParserUtil.parseInt(tag.getParameter("height"));

		gd.setTableWidth(gwidth);
		gd.setTableHeigth(gheight);

		final Tag columnsTag = tag.getSubtag("columns");
		if (columnsTag != null){
			this.parseColumns(columnsTag, gd);
		}
		return gd;
    }

	private void parseColumns(Tag tag, ExporterGuiTableData guiDataTable){
		if (tag == null){
			return;
		}

		// Column colors fall back to the white string "(255,255,255)", and the footer color falls
		// back to the cell color. For example, columncolor="(200,200,200)" with no footercolor
		// gives every column without its own colors (200,200,200) for both cell and footer.
		final String cellColor = tag.getParameter("columncolor", "(255,255,255)");
		final String footerColor = tag.getParameter("footercolor", cellColor);
		ExporterTableColumnData cd;
		for (Tag subTag: tag) {
            // Every child of the columns tag is taken as a column, whatever its name.
            cd = this.parseColumnData(subTag, cellColor, footerColor);
			guiDataTable.addColumn(cd);
		}

	}
	
	private ExporterTableColumnData parseColumnData(Tag tag, String defaultCellColor, String defaultFooterColor){
		ExporterTableColumnData cData = new ExporterTableColumnData();
		String id = tag.getParameter("id", true);
		cData.setId(id);

		// name and sourcedata fall back to the id, so a column with only id="price" gets name and
		// source "price".
		String name = tag.getParameter("name", id);
		cData.setName(name);

		String sourcedata = tag.getParameter("sourcedata", id);
		cData.setSourcedata(sourcedata);

		String cellcolor = tag.getParameter("columncolor", defaultCellColor);
		cData.setColumncolor(cellcolor);

		String footercolor = tag.getParameter("footercolor", defaultFooterColor);
		cData.setFootercolor(footercolor);

		String accumulatorType = tag.getParameter("accumulatortype");
		cData.setAccumulatorType(accumulatorType);

		String footertext = tag.getParameter("footertext");
		cData.setFootertext(footertext);

		// When absent, order and digits become -1 and columnwidth becomes 0 after
		// ParserUtil.parseInt.
		String order = tag.getParameter("order", "-1");
		cData.setOrder(ParserUtil.parseInt(order));

		String width = tag.getParameter("columnwidth", "0");
		cData.setColumnWidth(ParserUtil.parseInt(width));

		String digits = tag.getParameter("digits", "-1");
		cData.setDigits(ParserUtil.parseInt(digits));

		String sum = tag.getParameter("sum", "false");
		// Only a case-insensitive "true" enables the sum; any other value disables it.
		if(sum.equalsIgnoreCase("true")){
			cData.setSum(true);
		} else {
			cData.setSum(false);
		}

		String coltype = tag.getParameter("columntype");
		// A missing columntype leaves the column's own type untouched.
		if(coltype != null){
			cData.setColumnType(coltype);
		}

		String unitconv = tag.getParameter("unitconversionvarid", null);
		cData.setUnitConversionVarId(unitconv);

		return cData;
	}

    private GUIItemData parseImageLayoutItem(Tag tag){
        final ImageLayoutData data = new ImageLayoutData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
        return data;
    }

    private final TableData parseTableData(Tag tag){

        final TableData data = new TableData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
        return data;

	}

	private final ComponentBarData parseComponentBarData(Tag tag){

        final ComponentBarData data = new ComponentBarData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
		return data;
	}

    private final ComponentBarData parseSelectionBarData(Tag tag){

        final ComponentBarData data = new ComponentBarData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
        return data;
    }

    private static final ImagesData parseGraphicsData(Tag tag){

        return new ImagesData.Builder(tag).build();

	}

	private final ComponentChartData parseComponentChartData(Tag tag){
        final ComponentChartData data = new ComponentChartData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
        return data;
	}

    private final InserterBarData parseInserterBarData(Tag tag){
        final InserterBarData data = new InserterBarData.Builder(tag).build();
        parseCommonGUIItem(data, tag);
        return data;
    }

    private ButtonData parseButton(Tag tag){
        final ButtonData data = new ButtonData();

        parseCommonGUIItem(data, tag);

        String image = tag.getParameter("image");
        if (image != null){
            data.addImage(image, "image");
        } else {
            // Without an image the button must carry text. The empty string is the default set by
            // parseCommonGUIItem, and it is logged as an error, but the button is still returned.
            if (data.getText().equals("")){
                logger.error("Required parameter missing - no '{}' or '{}' assigned to button : {}", new Object[]{"image", "text", data});
            }
        }

        String imageDown = tag.getParameter("imagedown");

        // The pressed image is the first present of imagedown, mousedownimage and activatedimage,
        // in that order.
        if(imageDown == null)
        	imageDown = tag.getParameter("mousedownimage");

        if(imageDown == null)
            imageDown = tag.getParameter("activatedimage");
        if (imageDown != null){
            data.addImage(imageDown, "imagedown");
        }

        boolean isToggle = Boolean.valueOf(tag.getParameter("toggle", "false"));
        // The item type was already set by parseCommonGUIItem, so an imagecheckbox is a toggle
        // whatever its toggle attribute says.
        if (data.getItemType() == GuiItemType.IMAGECHECKBOX) {
        	isToggle = true;
        }
        data.setToggle(isToggle);
        // initToggleState is compared case-insensitively with "down"; any other value, or none,
        // starts the button released.
        final boolean isDefaultPressed = tag.getParameter("initToggleState", "up").equalsIgnoreCase("down");
        data.setDefaultPressed(isDefaultPressed);

        // Safe actions
        for (Tag subTag : tag) {
        	// extradata and tooltip children were already read by parseCommonGUIItem; every other
        	// child is parsed as an action by a new ProtoReaderActions.
        	if (subTag.getName().equalsIgnoreCase("extradata") || subTag.getName().equalsIgnoreCase("tooltip")){
        		continue;
        	}

            ActionData action = new ProtoReaderActions().parseActionGeneral(subTag);
            data.addAction(action);
        }
        return data;
    }

    private List<GUIItemData> parseItemWrapper(Tag tag){
        // Each child of a composite is parsed as a variable item whatever its name, and the list
        // is presized to the child count.
        List<GUIItemData> result = new ArrayList<GUIItemData>(tag.getNumberTags());
        for (Tag subTag : tag) {
            result.add(parseVarItem(subTag));
        }
        return result;

    }

    private List<GUIItemData> parseExporterItems(final Tag tag){
        final List<GUIItemData> result = new ArrayList<GUIItemData>();
        for (final Tag subTag : tag) {
            // The child name is uppercased and matched with GuiItemType.valueOf, so a name that is
            // no enum constant throws IllegalArgumentException; only EXPORTERSUM children add
            // items.
            final GuiItemType type = GuiItemType.valueOf(subTag.getName().toUpperCase());
            switch (type) {
                case EXPORTERSUM:
                    parseExporterSum(subTag, result);
                    break;
            }
        }
        return result;
    }

    private ItemGroupData parseMover(Tag tag){
    	// group type 1: mover
    	ItemGroupData group = new ItemGroupData(1);
    	for (Tag subTag : tag) {
    		// An extradata child that yields a dataset sets the group's extra data; every other
    		// child becomes a variable item in the group.
    		if (subTag.nameIs("extradata")){
    			Dataset ds = this.parseExtraData(subTag);
    			if (ds != null){
    				group.setExtraData(ds);
    			}
    		} else {
        		GUIItemData gd = parseVarItem(subTag);
        		group.addChildItem(gd);
    		}
        }
		return group;
    }

    private ItemGroupData parseRadioButtonGroup(Tag tag){
    	// group type 2: button group
    	ItemGroupData group = new ItemGroupData(2);
    	for (Tag subTag : tag) {
        	// Same child handling as parseMover; only the group type passed to ItemGroupData
        	// differs.
        	if (subTag.nameIs("extradata")){
    			Dataset ds = this.parseExtraData(subTag);
    			if (ds != null){
    				group.setExtraData(ds);
    			}
    		} else {
                GUIItemData gd = parseVarItem(subTag);
				group.addChildItem(gd);
			}
        }
		return group;
    }

    /**
     * Each child of an exportersum becomes one item carrying the parent's exporter_id; the list
     * passed in is filled and also returned.
     */
    private List<GUIItemData> parseExporterSum(final Tag tag, List<GUIItemData> result){
        final String exporterid = tag.getParameter("exporter_id", null);
        final String id = tag.getParameter("id", null);

        for(final Tag subTag : tag){
            GUIItemData idat = parseExporterSumSubitem(subTag, id);
            idat.setExporterID(exporterid);
            // Update buttons keep their type. Other items take the type from the parent's itemtype
            // attribute, or else from the child tag name, replacing what parseCommonGUIItem set.
            if(idat.getItemType() != GuiItemType.BUTTON_UPDATE)
            {
                String type = tag.getParameter("itemtype", null);
                if(type == null)
                    type = subTag.getName();

                idat.setItemType(type);
            }
            result.add(idat);
        }
        return result;
    }

    private GUIItemData parseExporterSumSubitem(final Tag tag, String parentid) {
        // The ProtoId is built from the parent exportersum id, so all subitems of one exportersum
        // share it; it is set again after parseCommonGUIItem so that this parent-based id is the
        // one kept.
        final ProtoId protoId = new ProtoId.Builder(parentid).build();
        final GUIItemData iData = new GUIItemData(protoId);
        parseCommonGUIItem(iData, tag);
        iData.setProtoId(protoId);

        for(final Tag subTag : tag){
            GUIItemData iDat = null;
            // Grandchildren resolving to BUTTON_UPDATE get full button parsing with actions; all
            // others become variable items.
            if(GuiItemType.BUTTON_UPDATE == GuiItemType.parse(subTag.getName())){
                iDat = this.parseButton(subTag);
            }
            else {
                iDat = this.parseVarItem(subTag);
            }
            if(iDat != null){
                iData.addChild(iDat);
            }
        }
        return iData;
    }

    private IndicatorData parseIndicatorItem(Tag tag){
        final IndicatorData data = new IndicatorData.Builder(tag).build();
        parseCommonGUIItem(data, tag);

        // A missing statusshow child is only logged; the indicator is still returned without
        // status data.
        final Tag statusShowTag = tag.getSubtag("statusshow");
        if (statusShowTag != null) {
            StatusIndicatorData statusShow = new ProtoReaderStatusIndicator().parse(statusShowTag);
            data.setStatusShowData(statusShow);
        } else {
            logger.error("No 'statusshow' specified for indicator-item '{}'.", data.getID());
        }
        return data;
    }


    /**
     * Parse method for the generell item that uses a GUIItemData object
     * The item use a variable or property.
     */
    private GUIItemData parseVarItem(final Tag tag){
        // Built without a ProtoId; parseCommonGUIItem fills the proto fields from the tag.
        final GUIItemData data = new GUIItemData();
        parseCommonGUIItem(data, tag);
        String tmp;
        tmp = tag.getParameter("varid", null);
        data.setVariable(tmp);

        tmp = tag.getParameter("preferredvarid", null);
        data.setPreferredVariable(tmp);

        for (final Tag subTag: tag) {
            if (subTag.nameIs("extradata")){
        	
            }
            else if (subTag.getName().equalsIgnoreCase("stateshower")){
        	StateShowerData ssd = this.parseStateShower(subTag);
        	data.addChild(ssd);
            }
        }
        
        return data;
    }

    private void parseCommonGUIItem(GUIItemData data, Tag tag){
        String tmp;
        parseProto(data, tag, tag.getName());
        data.setCustomClassName(tag.getParameter("class"));

        tmp = tag.getParameter("rolepath" ,null);
        data.setRolePath(tmp);

        // The itemtype attribute overrides the tag name as the item type, so a button tag with
        // itemtype="x" is typed x.
        tmp = tag.getParameter("itemtype", tag.getName());
        data.setItemType(tmp);

        tmp = tag.getParameter("text", "");
        data.setText(tmp);

        // editable is true only for "true" in any case; absent or any other value gives false.
        boolean editable = Boolean.parseBoolean(tag.getParameter("editable", "false"));
        data.setEditable(editable);

        // The lock attribute is applied after the lock child, so when both exist the attribute's
        // value wins.
        if(tag.getSubtag("lock") != null){
            tmp = tag.getSubtag("lock").getParameter("ref");
            data.setLock(tmp);
        }

        tmp = tag.getParameter("lock", null);
        if (tmp != null){
            data.setLock(tmp);
        }


        tmp = tag.getParameter("position");


        // position and tabindex are only set when present and integral; a non-integer is logged
        // and the item keeps its default.
        if (tmp != null){
            if(ParserUtil.isInt(tmp)){
                data.setPositionOrder(ParserUtil.parseInt(tmp));
            }
            else{
                logger.error("Wrong value type (must be an integer) for the position on item {}",data.getID());
            }
        }
        final String tmpx = tag.getParameter("xPosition");
        final String tmpy = tag.getParameter("yPosition");
        // Both coordinates are passed on as raw strings, null when absent, and interpreted by the
        // item data.
        data.setPosition(tmpx, tmpy);

        tmp = tag.getParameter("style_reference");
        data.setStyleRef(tmp);


        tmp = tag.getParameter("tabindex");
        if (tmp != null){
            if(ParserUtil.isInt(tmp)){
                data.setTabIndex(ParserUtil.parseInt(tmp));
            }
            else{
                logger.error("Wrong value type (must be an integer) for the tabindex on item {}",data.getID());
            }
        }

        tmp = tag.getParameter("guifunction", null);
        data.setFunction(tmp);

        tmp = tag.getParameter("unitconversionvarid", null);
        data.setUnitConversionVarId(tmp);

        tmp = tag.getParameter("selectIllegals", "false");
        // selectIllegals is read first because it also forces showIllegals below.
        boolean selectIllegals = Boolean.parseBoolean(tmp);
        data.setSelectIllegals(selectIllegals);
        
        // selecting illegals implies showing them
        tmp = tag.getParameter("showIllegals", "false");
        data.setShowIllegals(selectIllegals?true:Boolean.parseBoolean(tmp));
        
        tmp = tag.getParameter("maxrows", "-1");
        // maxrows falls back to -1, but Integer.parseInt throws NumberFormatException on a
        // non-numeric value, which aborts the whole item parse.
        data.setMaxRows(Integer.parseInt(tmp));

        final Tag tooltipTag = tag.getSubtag("tooltip");
        if (tooltipTag != null){
        	// The tooltip is the text content of the tooltip child.
        	data.setTooltip(tooltipTag.getContent());
        }

        final Tag extradataTag = tag.getSubtag("extradata");
		if (extradataTag != null){
			final Dataset ds = this.parseExtraData(extradataTag);
			if (ds != null){
				data.setExtraData(ds);
			}
		}
    }

    private StateShowerData parseStateShower(Tag t){
        String styleRef;
        String id;
        int x = 0;
        int y = 0;
        id = t.getParameter("id");
        styleRef = t.getParameter("style_reference");
        if (styleRef == null){
            logger.error("Missing style reference for the tag : {}", id);
        }

        // The default coordinates come from the GUIProperty keys stateshower_xposition and
        // stateshower_yposition and apply when the tag lacks xPosition or yPosition.
        String xDef = GUIProperty.getDefaultProperty("stateshower_" + "xPosition".toLowerCase());
        String xPos = t.getParameter("xPosition", xDef);

        String yDef = GUIProperty.getDefaultProperty("stateshower_" + "yPosition".toLowerCase());
        String yPos = t.getParameter("yPosition", yDef);

        // Both coordinates share one try block: if x parses and y fails, x keeps its parsed value
        // while y stays 0; a null position also ends up in the catch.
        try{
            x = Integer.parseInt(xPos);
            y = Integer.parseInt(yPos);
        } catch (NumberFormatException e){
            logger.error("Error parsing stateshower position for the item: {}", id,  e);
        }

        return new StateShowerData(id, styleRef, x, y);
    }

}
