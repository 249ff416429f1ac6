package com.milaren.exporter.cad.schematic;

import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A compound is a part of the drawing defined by a dtesource, and consists of a number of smaller drawingspaces.
 * 
 */

class CompoundSpace extends DrawingSpace{

    private static final Logger logger                   = LoggerFactory.getLogger(CompoundSpace.class.getName());
	
	//**************************************************
	//variables
	//**************************************************
	private Vec2D accumulatedOffset;
	private int currentWidth = 0;
	
    //**************************************************
    // Public methods
    //**************************************************
    CompoundSpace(AssemblyGenerator controller, DrawingSpaceDefinition data, Vec2D initialoffset, int commonrotation){
    	super(controller, data, initialoffset, commonrotation);
    	// The layout cursor starts at the space's initial offset, including its own table offset,
    	// so the first row lines up with wrapped rows.
    	accumulatedOffset = getInitialoffset();
    }

	@Override
	boolean runSpace(Collection<BaseComponent> components, Tag tag) {
		
		return iterateItems(runDTE(components), tag);
	}

	@Override
	boolean runSpace(BaseComponent component, Tag tag) {
		
		return iterateItems(runDTE(component), tag);
	}

    /*
     * for each item, runs every subspace sequentially (NOT parallel)
     */
	private boolean iterateItems(Iterable<ItemRecord> items, Tag tag) {
		// Items run in DTE order, because each one moves the shared cursor used by the next.
		for(ItemRecord item : items){
			runSubSpace(tag,  item);
        }
        return true;
	}
	
	private boolean runSubSpace(Tag tag, ItemRecord item){
		
		String subspaceid              = item.getItemNumber();
		// The cursor is read before being advanced, so each subspace is placed at the position
		// left by the previous item.
		Vec2D suboffset      = accumulatedOffset;
		BaseComponent component  = item.getSource();
		BaseComponent nextcomponent = component;
		
		/*
		 * suboffsets can be added both in "normal" mode, or in accumulated mode
		 */
		suboffset = suboffset.add(getOffset(item,false));
		Vec2D accoffset = getOffset(item,true);
		// The cursor is advanced even when the subspace below later fails.
		setAccumulatedOffset(accoffset);

		int commonrotation = 0;
		String rotstr      = item.getPropertyValue("commonrotation");
		if(rotstr != null){
			commonrotation = ParserUtil.parseInt(rotstr);
		}
		
		String path          = item.getPropertyValue("path");
		if(path != null){
			// Role paths are followed only from real component states; otherwise the error is
			// logged and the current component is used.
			if(component.getStateVector().getHolderType() == BaseComponent.STATE_COMPONENT){
				nextcomponent = ((ComponentState)component).navigateRolePath(path);
				if(nextcomponent == null){
					logger.error("Unable to navigate rolepath : '{}' from : {}", path, component);
					return false;
				}
			} else {
				logger.error("'path' defined but current component is not an actual component : {}", component);
			}
		}
		
		DrawingSpaceDefinition subspace      = controller.getSpacedefinitions().get(subspaceid);
		if(subspace == null){
			logger.error("Spacetype not defined for {}", subspaceid);
			return false;
		}

		return controller.runSpace(subspace, nextcomponent, tag, suboffset,  commonrotation);
	}
	
	private void setAccumulatedOffset(Vec2D accoffset) {
		accumulatedOffset = accumulatedOffset.add(accoffset);
		// Only x advances count toward the row width; y advances move the cursor but do not
		// trigger a wrap.
		currentWidth += accoffset.i;
		
		Vec2D rowSize = controller.getRowSize();
		
		if(rowSize == null){
			return;
		}
		// Wrapping happens after the item that reaches the width. For example, width 100 with
		// steps of 40 wraps after the third item (120), returning x to the origin and moving y
		// down by one row height.
		if(currentWidth >= rowSize.i){
			//we now have exceeded the width and need to move next row
			accumulatedOffset = new Vec2D(getInitialoffset().i, accumulatedOffset.j + rowSize.j);
			currentWidth = 0;
		}
	}


	private Vec2D getOffset(ItemRecord item, boolean accumulated) {
		
		//regular offset
		String offsetstr = item.getPropertyValue(accumulated ? "offset_next_acc" : "offset");
		// A malformed "offset" falls back to (0,0); the separate x and y keys below still override
		// its parts.
		int[] tmp          = new int[]{0,0};
		if(offsetstr != null){
			tmp             = ParserUtil.parseIntegers(offsetstr);
			if(tmp == null || tmp.length != 2){
				logger.error("error in suboffset '{}' for space : {}", offsetstr, item.getItemNumber());
				tmp = new int[]{0,0};
			}
		}
		
		//x-offset
		String xoffsetstr = item.getPropertyValue(accumulated ? "offset_next_acc_x" : "offset_x");
		if(xoffsetstr != null){
			tmp[0]          = ParserUtil.parseInt(xoffsetstr);
		}
		
		//y-offset
		String yoffsetstr = item.getPropertyValue(accumulated ? "offset_next_acc_y" : "offset_y");
		if(yoffsetstr != null){
			tmp[1]          = ParserUtil.parseInt(yoffsetstr);
		}
		
		return new Vec2D(tmp);
	}


}
