package com.milaren.exporter.cad.schematic;

import com.milaren.core.api.BaseComponent;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The drawing space is where the drawing takes place on the specific target system. A drawing space
 * can be refined into many 'sub' drawing spaces.
 */
abstract class DrawingSpace{


	
	//**************************************************
	//Variables
	//**************************************************
    protected final AssemblyGenerator controller;
    
    //calculated parameters
	private final Vec2D initialOffset;
    
    //constants
    protected final int spacerotation_common;		//rotation shared by every part drawn in this space
    
    private final String dts;
    

	//**************************************************
	// Public Methods
	//**************************************************
	DrawingSpace(AssemblyGenerator controller, DrawingSpaceDefinition data, Vec2D initialoffset, int commonrotation){
    	this.controller   = controller;

    	dts               = data.dts;
		// The definition's table offset, when present, is added on top of the offset handed in by
		// the parent.
		initialOffset     = initializeInitialOffset(data.offset, initialoffset); 

		spacerotation_common = commonrotation;

	}

	private Vec2D initializeInitialOffset(int[] offset, Vec2D initial){
		
		if(offset != null){
			return initial.add(offset[0], offset[1]);
		}
		
		return initial;
	}

	
	abstract boolean runSpace(Collection<BaseComponent> components, Tag tag);

	abstract boolean runSpace(BaseComponent component, Tag tag);
	
	
	protected final Iterable<ItemRecord> runDTE(BaseComponent component){
		// The records come from this space's DTE source, evaluated for a single component id.
		return controller.getDTE().getRecordSet(dts, component.getID()).getRecords();
	}


	protected final Iterable<ItemRecord> runDTE(Collection<BaseComponent> components){
		// The collection is copied into a list, because the record-set call takes a list.
		return controller.getDTE().getRecordSet(dts, new ArrayList<BaseComponent>(components)).getRecords();
	}
	
	
	//**************************************************
	// getters and setters
	//**************************************************
	
	
	public final Vec2D getInitialoffset() {
		return initialOffset;
	}
	
}
