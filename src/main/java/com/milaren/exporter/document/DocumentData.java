/*
 * Root of an export document, created with the id "document", the key DocumentExchangeExporter
 * uses to look it up. It keeps the top-level blocks sorted by numeric order and also holds a list
 * of output targets, a language code, a reference id and optional dynamic ordering data.
 * SourceType.parse converts source-type text into an enum for both blocks and outputs, falling
 * back to ALL.
 */
package com.milaren.exporter.document;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.Table;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentData extends Proto {

	private static final Logger logger = LoggerFactory.getLogger(DocumentData.class.getName());
	private final List<BlockData> blocks = new ArrayList<BlockData>();
	private final List<DocumentOutput> outputs = new ArrayList<DocumentOutput>();
	private String languageCode;
	private String refid;
	private DynamicOrderData dynamicOrder;
	
	/**
	 * Carries the dynamic ordering setup: an order variable, a master order table and a list of
	 * further order tables. All three start as null and change only through their setters.
	 */
	public static class DynamicOrderData
	{
		private String ordervar = null;
		private Table masterordertable;
		private List<Table> ordertables;
		
		public void setMasterOrderTable(Table masterOrderTable)
		{
			this.masterordertable = masterOrderTable;
		}
		
		public void setOrderTables(List<Table> orderTables)
		{
			this.ordertables = orderTables;
		}
		
		public Table getMasterOrderTable()
		{
			return this.masterordertable;
		}
		
		public List<Table> getOrderTables()
		{
			return this.ordertables;
		}

		//@OrderVar attribute
		public String getOrderVar() {
			return ordervar;
		}

		//@OrderVar attribute
		public void setOrderVar(String ordervar) {
			this.ordervar = ordervar;
		}
		
		
	}
	
	public DynamicOrderData getDynamicOrder()
	{
		return this.dynamicOrder;
	}
	
	public void setDynamicOrder(DynamicOrderData dod)
	{
		this.dynamicOrder = dod;
	}
	
	
	public static enum SourceType {
		
		WORLD, ALL, PARENT, GROUPER, DTS;
		/**
		 * Upper-cases the text before the lookup by constant name, so "dts" and "Dts" both give
		 * DTS. Any other text makes valueOf throw, which is caught, logged and answered with ALL.
		 */
		public static final SourceType parse(String value) {
			try {
				return valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				logger.error("Unrecognized sourcetype: {}", value);
				return ALL;
			}
		}
	};


	public DocumentData() {
		super("document",32);
	}
	
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}
	
	/**
	 * Top-level blocks follow the same rule as BlockData children: a block whose order is not an
	 * integer is logged and dropped. Because only a strictly greater order stops the scan, a new
	 * block goes after every existing block with the same order. For example, with orders 2 and 5,
	 * adding order 5 appends the block at the end.
	 */
	public void addBlockData(BlockData newBlockData) {
		if (newBlockData == null) {
			return;
		}
		int newBlockOrderInt=-1;
		//read order attribute of new block - stop if order is no number
		try {
			String newBlockOrder = newBlockData.getOrder();
			newBlockOrderInt= Integer.parseInt(newBlockOrder);
		} catch(NumberFormatException e){
			logger.error("order not a number for for block "+newBlockData.getRefid(),e);
			return;
		}
		
		//put block to the correct position in blocks list
		if (blocks.isEmpty()) {
			blocks.add(newBlockData);
		} else {
		//insert before first found block which has higher order
			for(int i=0; i<blocks.size(); i++) {
				BlockData oldBlock = blocks.get(i);
				String oldBlockOrder = oldBlock.getOrder();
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
	
	/**
	 * Builds an immutable output entry and appends it, parsing sourcetype through SourceType.parse
	 * along the way.
	 */
	public void addOutputData(String dts, String name, String orientation,
			String type, String sourcetype) {
		DocumentOutput docoutput = new DocumentOutput(dts, name, orientation, type, sourcetype);
		addOutputData(docoutput);
	}
	
	private void addOutputData(DocumentOutput output) {
		outputs.add(output);
	}
	
	public List<BlockData> getBlocks() {
		return blocks;
	}
	
	public List<DocumentOutput> getOutputs() {
		return outputs;
	}

	public void setRefid(String refid) {
		this.refid = refid;
	}

	public String getRefid() {
		return refid;
	}
	
	/**
	 * Immutable description of one output target, either a dts name or a name, orientation and
	 * type, together with its parsed source type.
	 */
	static final class DocumentOutput {

		private final String dtsName;
		private final String name;
		private final String orientation;
		private final String type;
		private final SourceType sourcetype;

		private DocumentOutput(String dtsName, String name, String orientation,
				String type, String sourcetype) {
			this.dtsName = dtsName;
			this.name = name;
			this.orientation = orientation;
			this.type = type;
			this.sourcetype = SourceType.parse(sourcetype);
		}
		
		public String getDtsName()
		{
			return dtsName;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getOrientaion()
		{
			return orientation;
		}
		
		public String getType()
		{
			return type;
		}
		
		public SourceType getSourceType()
		{
			return sourcetype;
		}

		/**
		 * When a dts name is present, only the dts attribute is written. Otherwise name,
		 * orientation and type are written, so a null dts with name "a" yields <output name ="a"
		 * orientaion ="…" type ="…"/>.
		 */
		private String toXml()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("\n<output ");
			if (dtsName == null) {
				buf.append("name =\"").append(name)
					   .append("\" orientaion =\"").append(orientation)
					   .append("\" type =\"").append(type)
					   .append('"');
			} else {
				buf.append("dts=\"").append(dtsName).append('"');
			}
			buf.append("/>");
			return buf.toString();
		}
	}

}
