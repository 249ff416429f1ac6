/*
 * Turns one component into a list of placed drawing items: the DTE run gives item records, and
 * each record becomes an "item" tag appended to the caller's tag. Each tag holds either an image
 * part with its property groups as attributes or a styled text, then an anchor to the item's
 * source and a position. Position and rotation come from per-block tables keyed by the record's
 * item number. They are combined with the offset and rotation the space was created with. Records
 * that cannot be built are logged and skipped, so one bad record does not stop the rest.
 */
package com.milaren.exporter.cad.schematic;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blockdrawing exporting used in this class. Block is the name of the underlying file format used for exporting.
 * 
 *
 * In this approach, the drawing consists of a number of different parttypes, each defined by a 
 * dtesource(or path) and a image and/or a text.
 * 
 */
class BlockSpace extends DrawingSpace{

	//**************************************************
	// Variables
	//**************************************************
    private static final Logger logger     = LoggerFactory.getLogger(BlockSpace.class.getName());

    /**
     * Tag and parameter names written into the output tag tree; several double as property names
     * read from item records.
     */
    private static final String TAG_ITEM      = "item";
    private static final String PARAM_ID      = "id";
    private static final String PARAM_NAME    = "name";
    private static final String PARAM_CLASS   = "class";
    private static final String TAG_ROTATE    = "rotate";
    private static final String TAG_TRANSLATE = "translate";
    private static final String TAG_TEXT      = "text";
    private static final String TAG_ANCHOR    = "anchor";

    private static final String TAG_POS                   = "pos";
    private static final String TAG_PARENT_COORDINATE_SYSTEM = "parentCoordinateSystem";
    private static final String PARAM_FILE      = "file";
    private static final String PARAM_TEXT            = "text";
    private static final String PARAM_ANCHORREF           = "anchorref";    
    private static final String PARAM_SIZE                = "size";
    private static final String PARAM_VALIGN              = "valign";
    private static final String PARAM_HALIGN              = "halign";
    private static final String PARAM_ORIENTATION         = "orientation";
    private static final String PARAM_ITEMID                     = "itemid";
    private static final String PARAM_COORDSYSID                 = "coordsysid";
    private static final String PARAM_PARENTTYPE                 = "parenttype";
    private static final String PARAM_X                     = "x";
    private static final String PARAM_Y                     = "y";
    private static final String PARAM_Z                     = "z";
    private static final String PARAM_ANGLE                 = "angle";

    
    //the following are used for the 'attrib' tags
    private static final String PARAM_VALUE                      = "value";
    
    
    /**
     * Used both as the property group read from a record and as the name of the style tag written
     * under a text tag.
     */
    private static final String PROPGROUP_TEXT_STYLE                    = "style";
    
    //**************************************************
    // variables
    //**************************************************
    //calculated parameters
    private final Map<String,String> blockTypes;
    /**
     * Block id to offset string, parsed into integers only when a block is placed; dereferenced
     * without a null check, unlike the block type table.
     */
    private final Map<String,String> blockOffsets;
    /**
     * Block id to rotation string in degrees, parsed with parseInt when a block is placed; also
     * dereferenced without a null check.
     */
    private final Map<String,String> blockRotations;
    
	//**************************************************
	// Public methods
	//**************************************************
    BlockSpace(AssemblyGenerator controller, DrawingSpaceDefinition data, Vec2D initialoffset, int commonrotation){
    	super(controller, data, initialoffset, commonrotation);
    	// The tables are held by reference from the definition, so every space built from the same
    	// definition reads the same maps.
    	blockTypes = data.blockTypes;
    	blockOffsets = data.blockOffsets;
    	blockRotations = data.blockRotations;
    	
    	
    }
    
    
    /*
     * as of new, this does not do anything, as it is meaningless to (let alone very difficult) to run
     * blockwise export on multible components
     */
	@Override
	boolean runSpace(Collection<BaseComponent> components, Tag tag) {
		// The collection form appends nothing to the tag and reports false.
		logger.error("DEVERROR - Unimplemented and meaningless to run 'blockspace' on a collection of compnents");
		return false;
	}

	@Override
	boolean runSpace(BaseComponent component, Tag tag) {
    	//run all blocks and append to the Tag provided
		createAllBlocks(tag, component);
		
		// The result is false even when blocks were appended, so a caller cannot use it to tell
		// success.
		return false;
	}

	
	
	/*
	 * runs the DTE, and based on the itemrecords {@code createBlock} is called with ItemRecords
	 * 
	 * @precondition : component
	 * @postcondition: none
	 */
	private void createAllBlocks(Tag superTag, BaseComponent component){
		
		
		// Each item record from the DTE run produces at most one block, in record order.
		for(ItemRecord item : runDTE(component)){

			Tag blocktag = createBlock(component, item);

			// A null block has already been logged in createBlock; the loop carries on with the
			// remaining records.
			if(blocktag != null){
				superTag.addSubTag(blocktag);
			}
			
		}
	}

	
	//TODO - this method became very ugly and very messy, and should be rewritten
	/*
	 * returns null if block could not be properly created
	 */
	private Tag createBlock(BaseComponent component, ItemRecord item){

        //------------------------------------------------------------
        // setup 
        //------------------------------------------------------------
		Tag unit            = Tag.createTag(TAG_ITEM);
		String blockid      = item.getItemNumber();
		String imagename = item.getPropertyValue("image");
		String textvalue = item.getPropertyValue("text");
		String anchor    = item.getPropertyValue("anchor");
		
		
		// Fallback type when neither the record nor the table names one: "image" if an image is
		// given, else "text". A record with neither is dropped.
		String defaultBlockType = "image";
		
		if(imagename == null){
			if(textvalue != null){
				defaultBlockType = "text";
			} else {
				logger.error("No 'blockvalue' (image or text) defined for block : {}. Ignoring block. ", blockid);
				return null;
			}
		}
		if(imagename != null && textvalue != null){
			// Only a warning: the block is still built, and an image-typed block uses just the
			// image name.
			logger.error("Both image and text defined on the same block '{}'. Ignoring text.", blockid);
		}
		
		
		// Optional extra displacement, added to the table position further down.
		String imageoffsetstr = item.getPropertyValue("offset");
		Vec2D imageoffset = null;					//TODO this one should be in the vec2d
		if(imageoffsetstr != null){
			imageoffset = new Vec2D(ParserUtil.parseIntegers(imageoffsetstr));
		}
    
		//------------------------------------------------------------
	    // idetntifiers
		//------------------------------------------------------------

		unit.setParameter(PARAM_ID, controller.getUniqueID()+"");
		// For image blocks this name is replaced by the component's ID in the image branch.
		unit.setParameter(PARAM_NAME, blockid);
		
		// Type precedence is the record's "blocktype" property, then the type table, then the
		// fallback above. For example, a record with only "text" and no entry in either place
		// becomes a text block.
		String blockType = item.getPropertyValue("blocktype");
		if(blockType==null && blockTypes != null){
			blockType = blockTypes.get(blockid);
		}
		if(blockType == null){
			blockType = defaultBlockType ;		//default
		}
		
		
		
		//------------------------------------------------------------
        // special TAG handling
		//------------------------------------------------------------
		if(blockType.equalsIgnoreCase("image")){
			// Image blocks copy every entry of every property group into its own "attrib" tag. A
			// key present in two groups therefore yields two attrib tags.
			unit.setParameter(PARAM_CLASS, "LibPart");
			
			//used for identifying components on the block export level. 
			unit.setParameter(PARAM_NAME, component.getID());
			
			unit.setParameter(PARAM_FILE, imagename);
			
			for(String propertyGroupKey : item.getGroups().keySet()){
				for(Map<String, String> parameters : item.getGroups().get(propertyGroupKey)){
					for(Map.Entry<String, String> e : parameters.entrySet()){
						Tag attribTag = Tag.createTag("attrib");
						attribTag.setParameter(PARAM_NAME, e.getKey());
						attribTag.setParameter(PARAM_VALUE, e.getValue());
						unit.addSubTag(attribTag);
					}
				}
			}
		} else if(blockType.equalsIgnoreCase("text") || 
				blockType.equalsIgnoreCase("textcontrol")){

			if(textvalue == null){
				// With no "text" property, an image name given to a text-typed block is shown as
				// the text.
				textvalue = imagename;    //default name is image
			}
			
			unit.setParameter(PARAM_CLASS, "text");
			Tag textTag = Tag.createTag(TAG_TEXT);
			String textSize = item.getPropertyValue("size");
			if(textSize == null){
				// Text size defaults to "10" when the record gives none.
				textSize = "10";
			}
			textTag.setParameter(PARAM_SIZE, textSize);
			textTag.setParameter(PARAM_TEXT, textvalue);

			
			
			
			//////////////////////////////////////////////////////////////////////////////////
			//find style Properties
			Map<String,String> style    = item.getFirstGroup(PROPGROUP_TEXT_STYLE);
			Tag styletag          = Tag.createTag(PROPGROUP_TEXT_STYLE);
			// Missing style entries default to centred horizontal and vertical alignment and
			// horizontal orientation.
			String halign         = style.get(PARAM_HALIGN);
			if(halign == null){
				halign = "center";
			}
			styletag.setParameter(PARAM_HALIGN, halign);
			
			String valign         = style.get(PARAM_VALIGN);
			if(valign == null){
				valign = "center";
			}
			styletag.setParameter(PARAM_VALIGN, valign);

			String orientation    = style.get(PARAM_ORIENTATION);
			if(orientation == null){
				orientation = "horizontal";
			}
			styletag.setParameter(PARAM_ORIENTATION, orientation);
			
			textTag.addSubTag(styletag);
			
			/////////////////////////////////////////////////////////////////////////////////
			String text = textvalue;
			// For "textcontrol", the text property names a control in the component's state
			// vector. The shown text is the ID of that control's current value, written over the
			// text set above. An unknown control drops the whole block.
			if(blockType.equalsIgnoreCase("textcontrol")){
				StateControl ctrl = component.getStateVector().getControl(textvalue);
				if (ctrl == null) {
					logger.error("control not found {}", textvalue);
					return null;
				}
				text = ctrl.getValue().getID();
			}
			
			textTag.setParameter(PARAM_TEXT, text);
			unit.addSubTag(textTag);
		} else {
			logger.error("unknown blocktype found: {}", blockType);
	    	return null;
		}
		
		
        //------------------------------------------------------------
        // anchor handling
		//------------------------------------------------------------
		anchor = item.getSource().getID();
		// The anchor always refers to the ID of the record's source component, not to the "anchor"
		// property read earlier.
		if(anchor != null){
			Tag anchortag  = Tag.createTag(TAG_ANCHOR);
			anchortag.setParameter(PARAM_ANCHORREF, anchor);
			unit.addSubTag(anchortag);
		}
		
		//------------------------------------------------------------
        // create 'pos' tag
		//------------------------------------------------------------
		Tag pos = Tag.createTag(TAG_POS);
		
		Tag pcs = Tag.createTag(TAG_PARENT_COORDINATE_SYSTEM);
		// Every block is placed in the same fixed global parent coordinate system.
		pcs.setParameter(PARAM_ITEMID, "0");
		pcs.setParameter(PARAM_COORDSYSID, "LOCK");
		pcs.setParameter(PARAM_PARENTTYPE, "global");
		pos.addSubTag(pcs);
		
		
		// Position is the space's initial offset plus the table offset for this block id, then the
		// record's own "offset" if one was given.
		Vec2D xy  = getBlockCoordinates(blockid);
		
		//FIXME - EXPERIMENTAL
		if(imageoffset != null){
			xy = xy.add(imageoffset);
		}
		// The angle is the space's common rotation plus the table angle. For example, 90 plus a
		// table value of -180 gives -90, which the loop below raises to 270. Positive angles are
		// not reduced, so 450 is written unchanged.
		int angle = getBlockRotation(blockid);
		
		//clamping angle
		while(angle<0){ angle +=360;}
		
		Tag translate = Tag.createTag(TAG_TRANSLATE);
		translate.setParameter(PARAM_X, xy.i+"");
		translate.setParameter(PARAM_Y, xy.j+"");
		// Drawing is planar: z is always 0.
		translate.setParameter(PARAM_Z, "0");
		pos.addSubTag(translate);
		
		Tag rotate = Tag.createTag(TAG_ROTATE);
		rotate.setParameter(PARAM_X, "0");
		rotate.setParameter(PARAM_Y, "0");
		// The rotation axis is (0,0,1), so the angle turns the block in the drawing plane.
		rotate.setParameter(PARAM_Z, "1");
		rotate.setParameter(PARAM_ANGLE, angle+"");
		pos.addSubTag(rotate);
		
    	// Subtag order in the item is content (attribs or text), then anchor, then position.
    	unit.addSubTag(pos);
		
    	return unit;
	}

	/*
	 * gets the coordinates to the block if it is defined in the block offset table
	 * 
	 * if missing, assume the block offset is (0,0)
	 * 
	 * the coordinate is then translated with the (this) drawingspace coordinate system
	 */
	private Vec2D getBlockCoordinates(String block) {
		
		// Offsets are looked up by the record's item number, not by the component.
		String t      = blockOffsets.get(block);
		int[] offset  = ParserUtil.parseIntegers(t);
		// A null parse result is replaced by (0,0) with a warning, so the block sits at the
		// space's initial offset.
		if(offset == null){
			logger.warn("Blockoffset missing for block '{}'. Assume it is (0,0) ", block);
			offset = new int[]{0,0};
		}

		// The table offset is relative to this space's own starting point, which the creator of
		// the space supplies.
		return getInitialoffset().add(offset);
	}


	
	private int getBlockRotation(String block){
		int tableAngle = 0;
		
		// A missing entry leaves the table angle at 0 and is logged only at debug level.
		String t = blockRotations.get(block);
		if(t == null){
			logger.debug(DebugController.INFOOLD, "Block: {} has no rotation defaults to: {}", block, tableAngle);
		} else {
			tableAngle = ParserUtil.parseInt(t);
		}
		
		
		// spacerotation_common is inherited from DrawingSpace; the sum is not normalised here.
		return spacerotation_common + tableAngle;
	}
	
}
