/*
 * Holds one block of an export document: its type, reference id, order kept as text, parsed source
 * type and source, plus the parameter and table definitions, an optional chart definition and the
 * child blocks attached to it. Child blocks go through addBlockData, which keeps them sorted by
 * numeric order with the same rule DocumentData uses for top-level blocks. Every getter of a list
 * returns the live list itself, so callers share it and can change it.
 */
package com.milaren.exporter.document;

import com.milaren.core.proto.Proto;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockData extends Proto {
	private static final Logger logger = LoggerFactory.getLogger(BlockData.class.getName());
	
	protected static final String BLOCK_TYPE_MULTIBLOCK		= "multiblock";
	protected static final String BLOCK_TYPE_TABLEGROUPBLOCK	= "tablegroupblock";
	protected static final String BLOCK_TYPE_DATABLOCK		= "datablock";
	protected static final String BLOCK_TYPE_SIMPLEBLOCK		= "simpleblock";
	protected static final String BLOCK_TYPE_CHARTBLOCK		= "chartblock";
		
	private final List<ParametersDefinition> parametersDefs = new ArrayList<ParametersDefinition>();
	private final List<DataTableDefinition> tableDefs = new ArrayList<DataTableDefinition>();
	private final List<BlockData> blocks = new ArrayList<BlockData>();
	private final String blockType;
	private final String refId;
	private final String order;
	private final DocumentData.SourceType sourceType;
	private final String source;
	private ChartDefinition chartDef;
	private DocumentData.DynamicOrderData dynamicOrder;

	
	public DocumentData.DynamicOrderData getDynamicOrder()
	{
		return dynamicOrder;
	}
	
	public BlockData(String id, String blockType, String refId, String order, String sourceType, String source, DocumentData.DynamicOrderData dynamicOrder) {		
		super(id, 32);		
		this.blockType = blockType;
		this.refId = refId;
		this.order = order;
		// Source-type text is matched case-insensitively against the SourceType constants, and any
		// unrecognized value is logged and stored as ALL.
		this.sourceType = DocumentData.SourceType.parse(sourceType);
		this.source = source;
		this.dynamicOrder = dynamicOrder;
	}

	public void addParametersDefinition(ParametersDefinition def) {
		parametersDefs.add(def);
	}

    /**
     * A block holds a single chart, so each call replaces the chart stored before.
     */
    public void addChartDefinition(ChartDefinition chartDef) {
        this.chartDef = chartDef;
    }

	public List<ParametersDefinition> getParametersDefinitions() {
		return parametersDefs;
	}

	public void addDatatableDefinition(DataTableDefinition def) {
		tableDefs.add(def);
	}

	/**
	 * Inserts the child before the first existing child whose order is strictly greater, so blocks
	 * with equal order keep the order in which they were added. For example, with child orders 1,
	 * 3, 3, adding order 2 lands at index 1 and adding order 3 lands at the end.
	 */
	public void addBlockData(BlockData newBlockData) {
		if (newBlockData == null) {
			return;
		}
		int newBlockOrderInt=-1;
		try {
			String newBlockOrder = newBlockData.order;
			newBlockOrderInt= Integer.parseInt(newBlockOrder);
		} catch(NumberFormatException e){
			// A block whose order is not an integer is logged and dropped, so it never appears in
			// getBlocks.
			logger.error("order not a number for for block "+newBlockData.getRefid(),e);
			return;
		}
		
//		Set new block to the correct position in blocks list
		if (blocks.isEmpty()) {
			blocks.add(newBlockData);
		} else {
			for(int i=0; i<blocks.size(); i++) {
				BlockData oldBlock = blocks.get(i);
				String oldBlockOrder = oldBlock.getOrder();
				// Existing children had their order parsed when this method added them, so this
				// parse is expected to succeed.
				int oldBlockOrderInt = Integer.parseInt(oldBlockOrder);
				if (newBlockOrderInt < oldBlockOrderInt) {
					blocks.add(i, newBlockData);
					return;
				}
			}
		
			// put the new Block on the very last position
			blocks.add(newBlockData);
		}

	}

	public List<DataTableDefinition> getDatatableDefinitions() {
		return tableDefs;
	}

	public List<BlockData> getBlocks() {
		return blocks;
	}

	public String getRefid() {
		return refId;
	}

	public String getSource() {
		return source;
	}

	public String getBlockType() {
		return blockType;
	}

	public String getOrder() {
		return order;
	}

	public DocumentData.SourceType getSourceType() {
		return sourceType;
	}

    public ChartDefinition getChartDefinitions() {
       return this.chartDef;
    }
		
}
