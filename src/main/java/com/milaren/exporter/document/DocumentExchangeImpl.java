/*
 * Turns a DocumentData description into a Tag tree of the form reportExport > report > outputs and
 * blocks, so it can be handed on as an exchange document. getExchangeFormat is the entry point. It
 * writes the outputs, then walks the block list, sending each block by its type to a handler. Each
 * handler picks a Group of components (a "bag") from the block's source type, fills parameters,
 * datatables or chart data from the exporter's DTE controller, and recurses into sub-blocks.
 * Sub-blocks carry dotted order strings and receive the block's bag as their parent bag.
 * setComponentList sets the top-level bag that getExchangeFormat starts from.
 */
package com.milaren.exporter.document;

import com.google.common.collect.ImmutableList;
import com.milaren.core.Exporter;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.proto.Table;
import com.milaren.exporter.document.DocumentData.DocumentOutput;
import com.milaren.exporter.document.DocumentData.DynamicOrderData;
import com.milaren.exporter.document.DocumentData.SourceType;
import com.milaren.exporter.dte.ColumnAccumulator;
import com.milaren.exporter.dte.DTEController;
import com.milaren.exporter.dte.DTEControllerImpl;
import com.milaren.exporter.dte.Group;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemTable;
import com.milaren.exporter.dte.ItemTableColumn;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the generation of an extensible exchange format, which will be
 * processed externally to generate output.
 */

class DocumentExchangeImpl {
	private final static Logger logger = LoggerFactory
			.getLogger("com.milaren.exporter.document.DocumentExchangeImpl");

	/**
	 * Element names written into the Tag tree; renaming one changes the emitted format.
	 */
	private static final String TAG_REPORT = "report";
	private static final String TAG_BLOCKS = "blocks";
	private static final String TAG_DATUM = "datum";
	private static final String TAG_ROW = "row";
	private static final String TAG_ROWS = "rows";
	private static final String TAG_PARAMETER = "parameter";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_OUTPUT = "output";
	private static final String TAG_OUTPUTS = "outputs";
	private static final String TAG_DATATABLES = "datatables";
	private static final String TAG_DATATABLE = "datatable";
	private static final String TAG_BLOCK = "block";
	private static final String TAG_COLUMNS = "columns";
	private static final String TAG_COLUMN = "column";

	/**
	 * Attribute names set with setParameter on the emitted tags.
	 */
	private static final String PARAM_NAME = "name";
	private static final String PARAM_ORDER = "order";
	private static final String PARAM_VALUE = "value";
	private static final String PARAM_TABLEID = "tableid";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_REFID = "refid";
	private static final String PARAM_ID = "id";
	private static final String PARAM_ORIENTATION = "orientation";

	/**
	 * Type strings compared case-insensitively: "recordtable" against parameter source types, the
	 * other three against datatable types, with "tabletransform" also accepted as a parameter
	 * source type.
	 */
	private static final String SOURCETYPE_RECORDTABLE = "recordtable";
	private static final String DATATABLETYPE_TABLETRANSFORM = "tabletransform";
	private static final String DATATABLETYPE_ITEMTRANSFORM= "itemtransform";
	private static final String DATATABLETYPE_GROUPTABLE = "grouptable";
	
	/**
	 * Names used only by addChartTo for the chart payload wrapper and its parser attribute.
	 */
	private static final String TAG_CHARTDATA = "chartdata";
	private static final String TAG_CDATA = "cdata";
	private static final String PARAM_PARSERID = "parserid";

	/**
	 * Supplies every lookup this class makes: configuration, API, dataset, DTE controller and the
	 * controller that runs nested exporters.
	 */
	private final Exporter exporter;

	/**
	 * Components the exporter was initialized with
	 */
	private Group inputcomponents;

	public DocumentExchangeImpl(Exporter exporter) {
		this.exporter = exporter;
	}

	/**
	 * Returns null when the document has no refid; callers must handle that, because the partly
	 * built report tag is thrown away. The language code names a non-public state control of the
	 * world component. Only when that control exists and is not "none" is the control's current
	 * value ID written as language_code. Otherwise the report has no language attribute. Outputs
	 * are added before blocks, so the outputs element comes first inside report.
	 */
	public Tag getExchangeFormat(DocumentData doc) {
		Tag report = Tag.createTag(TAG_REPORT);
		report.setParameter(PARAM_ID, doc.getID());
		if (doc.getRefid() == null) {
			logger.error("Error in document format, no refid specified");
			return null;
		}
		report.setParameter(PARAM_REFID, doc.getRefid());
		// The raw code is only a lookup key here; if no usable control is found, it is not written
		// out at all.
		String langCode = doc.getLanguageCode();
		if (langCode != null
				&& exporter.getConfiguration().getWorldComponent()
						.getStateVector().isAvailableNonPublic(langCode)) {
			StateControl stateControl = exporter.getConfiguration()
					.getWorldComponent().getStateVector()
					.getControlNonPublic(langCode);
			if (stateControl != null && !stateControl.isNone()) {
				langCode = stateControl.getValue().getID();
				report.setParameter("language_code", langCode);
			}
		}

		// Both use inputcomponents as the top-level parent bag; until setComponentList is called
		// it is null, and parent-sourced blocks then get an empty group.
		addOutputsTo(report, doc, inputcomponents);
		addBlocksTo(report, doc, inputcomponents);

		Tag root = Tag.createTag("reportExport");
		root.addSubTag(report);
		return root;
	}

	/**
	 * Top-level blocks get orders "0", "1", "2" and so on, counted over the list after any dynamic
	 * reordering. Nested blocks append ".1", ".2", so the first sub-block of block "1" has order
	 * "1.1". If the list is empty, for example because dynamic ordering dropped every block, no
	 * blocks element is written at all.
	 */
	private void addBlocksTo(Tag root, DocumentData doc, Group parentComponentBag) {

		List<BlockData> blocks;
		if (doc.getDynamicOrder() != null) {
			blocks = getSortedBlocks(doc.getBlocks(), doc.getDynamicOrder());
		} else
			blocks = doc.getBlocks();
		if (blocks.isEmpty()) {
			logger.warn("no blocks defined");
			return;
		}

		int index = 0;
		Tag blocksTag = Tag.createTag(TAG_BLOCKS);
		for (BlockData block : blocks) {
			addBlockTo(blocksTag, block, parentComponentBag,
					Integer.toString(index++));
		}
		root.addSubTag(blocksTag);
	}

	/**
	 * Sort a list of BlocksData according to the desired sort order given by
	 * the DynamicOrderData
	 * 
	 * @param blocks
	 *            the blocks to be sorted
	 * @param dynamicOrderData
	 *            the sort order specification
	 * @return a sorted list of blocks, or the unmodified list if the sort order
	 *         specification has no corresponding order table
	 */
	private List<BlockData> getSortedBlocks(List<BlockData> blocks,
			DynamicOrderData dynamicOrderData) {
		// Returns the input list itself, not a copy, whenever no dynamic order applies.
		if (dynamicOrderData == null) {
			return blocks;
		}

		// Keyed by the block, so blocks that are equal under BlockData.equals share one entry and
		// only one of them is kept.
		final Hashtable<BlockData, Integer> ordermap = new Hashtable<BlockData, Integer>();
		Table orderTable = getOrderTable(dynamicOrderData);
		if (orderTable == null) {
			logger.info("Default order table chosen");
			return blocks;
		}

		for (BlockData block : blocks) {
			int blockNewOrder = getOrder(block, orderTable);
			// Any negative position, whether the -1 from getOrder or a negative number in the
			// table, removes the block from the result rather than placing it.
			if (blockNewOrder < 0) {
				continue;
			}
			ordermap.put(block, blockNewOrder);
		}

		// The Hashtable key set has no defined order, so the final order rests entirely on the
		// comparator. Blocks with the same position end up in an unspecified relative order.
		List<BlockData> sortedBloclList = new ArrayList<BlockData>();
		sortedBloclList.addAll(ordermap.keySet());

		// Positions are never negative here, so the subtraction cannot overflow. Example: an order
		// table mapping A to 2 and B to 0, with C absent, yields [B, A] and C is dropped.
		Comparator<BlockData> comparator = new Comparator<BlockData>() {
			public int compare(BlockData b1, BlockData b2) {
				int order1 = ordermap.get(b1).intValue();
				int order2 = ordermap.get(b2).intValue();
				return (order1 - order2);
			}
		};

		Collections.sort(sortedBloclList, comparator);

		return sortedBloclList;
	}

	/**
	 * Returns the order table defined by the given OrderDefinition and the
	 * current value of the corresponding order variable of the world
	 * component. If the desired table is not found, the methods logs the
	 * absence and returns null (this causes the set order to be used).
	 * 
	 * @param dynamicOrderData
	 *            the order definition
	 * 
	 * @return the order table designated by the order variable, or null if
	 *         there is none
	 */
	private Table getOrderTable(DynamicOrderData dynamicOrderData) {
		// The order variable's current value ID on the world component is looked up in the master
		// table to get the name of the order table to use.
		String varValue = exporter.getAPI().getValueID("world",
				dynamicOrderData.getOrderVar());
		Table masterTable = dynamicOrderData.getMasterOrderTable();
		String desiredOrderTable = masterTable.lookup(varValue);
		// Both a missing mapping and the literal "default" leave the blocks in their defined
		// order.
		if (desiredOrderTable == null || desiredOrderTable.equals("default")) {
			return null;
		}
		for (Table orderTable : dynamicOrderData.getOrderTables()) {
			// Table IDs match case-insensitively and the first matching table wins.
			if (orderTable.getID().equalsIgnoreCase(desiredOrderTable)) {
				return orderTable;
			}
		}
		logger.error("Order table '{}' not found", desiredOrderTable);
		return null;
	}

	/**
	 * For a given block, returns the order position according to the given
	 * order table
	 * 
	 * @param block
	 *            a BlockData record
	 * @param orderTable
	 *            the order table to use
	 * @return the new position for the block
	 */
	private int getOrder(BlockData block, Table orderTable) {
		String id = block.getID();
		// A block id with no entry in the order table, or an entry that is not an integer, yields
		// -1, so that block is skipped.
		try {
			return Integer.parseInt(orderTable.lookup(id));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Types are matched case-insensitively. A null or unrecognised type falls through to the plain
	 * data block, so a misspelled type is rendered as a data block rather than rejected.
	 */
	private void addBlockTo(Tag parent, BlockData block,
			Group parentComponentBag, String order) {

		// special hack for multiblocks
		if (block.getBlockType() != null
				&& block.getBlockType().equalsIgnoreCase("multiblock")) {
			addMultiBlockTo(parent, block, parentComponentBag,order);
			return;
		}

		if (block.getBlockType() != null
				&& block.getBlockType().equalsIgnoreCase("tablegroupblock")) {
			addTableGroupBlockTo(parent, block, parentComponentBag, order);
			return;
		}
		
		if (block.getBlockType() != null
				&& block.getBlockType().equalsIgnoreCase("simpleblock")) {
			addSimpleBlockTo(parent, block, parentComponentBag,order);
			return;
		}

		if (block.getBlockType() != null
				&& block.getBlockType().equalsIgnoreCase("chartblock")) {
			addChartBlockTo(parent, block, parentComponentBag,order);
			return;
		}

		
		
		addDataBlockTo(parent, block, parentComponentBag,order);
	}

	/**
	 * Method handling generation of a chartexport block.
	 * 
	 * @param parent a tag object to which the generated block will be added
	 * @param block the definition object {@link BlockData}
	 * @param parentComponentBag the parent ( script 'parent' ). 
	 * @param order the execution order of the block
	 */
	private void addChartBlockTo(Tag parent, BlockData block,
			Group parentComponentBag, String order) {


		// A chart block without a chart definition is skipped as a whole, including any sub-blocks
		// it declares.
		if (block.getChartDefinitions() == null)
		{
			logger.trace(DebugController.MARK, "found an empty chartblock, ignoring");
			return;
		}

		Group blockComponentBag = getComponentBag(block.getSourceType(),
				block.getSource(), parentComponentBag);

		Tag blockTag = Tag.createTag(TAG_BLOCK);
		// to distinguish the blocks in the report from each other
		blockTag.setParameter(PARAM_ID, block.getName());

		// refid, for debugging and traceability
		blockTag.setParameter(PARAM_REFID, block.getRefid());

		// order, a dotted encoding of the execution order
		blockTag.setParameter(PARAM_ORDER, order);

		// type, for conditional execution in the parser
		blockTag.setParameter(PARAM_TYPE, "chartblock");

		// This call order fixes the child order inside the block element: parameters, datatables,
		// chart data, then nested blocks. The block is kept only if at least one of these steps
		// appended a child tag.
		addParametersTo(blockTag, block, blockComponentBag);
		addDatatablesTo(blockTag, block, blockComponentBag);
		addChartTo(blockTag, block, blockComponentBag);
		addSubBlocksTo(blockTag, block, blockComponentBag,order);

		if (blockTag.getNumberTags() > 0) {
			parent.addSubTag(blockTag);
		}
	}

	/**
	 * Sub-blocks are attached inside blockTag and get this block's bag as their parent bag.
	 * Numbering starts at 1 and counts only blocks that survive sorting, so orders stay gapless:
	 * "2.1", "2.2", and so on.
	 */
	private void addSubBlocksTo(Tag blockTag, BlockData block,
			Group blockComponentBag, String order) {

		int count = 0;
		for (BlockData subBlock : getSortedBlocks(block.getBlocks(),
				block.getDynamicOrder())) {
			count++;
			addBlockTo(blockTag, subBlock, blockComponentBag, order + "." + count);
		}
	}
	
	private void addChartTo(Tag parent, BlockData block, Group blockComponentBag) {

		// addChartBlockTo already checks this; the check keeps the method usable on its own.
		if (block.getChartDefinitions() == null)
			return;
		
		Tag chartdata = Tag.createTag(TAG_CHARTDATA);
		Tag cdata  = Tag.createTag(TAG_CDATA);
		
		// each block can include only one chart
		ChartDefinition chartDefinitions = block.getChartDefinitions();
		
		String handlerId = chartDefinitions.getHandlerId();
		String exporterRef = chartDefinitions.getExporterRef();
		
		// 1. run the referenced exporter, with the component bag as the parent
		String content =exporter.getExporterController().runExporter(exporterRef, blockComponentBag.getComponentIds());

		// A nested exporter that yields null or an empty string leaves the block without
		// chartdata, and so possibly without any child tag.
		if (content == null || content.equals("")) {
			return;
		}
		
		// 2. encapsulate the content as cdata
		cdata.setContent(formatAsCdata(content));
		
		
		// 3.1 encapsulate it all into a parsed data block
		chartdata.addSubTag(cdata);
		// 3.2 add the parser id, mandatory
		chartdata.setParameter(PARAM_PARSERID, handlerId);
		
		parent.addSubTag(chartdata);
	}

	/**
	 * The CDATA markers are added as plain text around the content, so the Tag writer's output
	 * decides whether they survive as a real CDATA section.
	 */
	private String formatAsCdata(String content) {
		String prefix = "<![CDATA[";
		String suffix = "]]>";
		
		return prefix + content + suffix;
	}

	private void addDataBlockTo(Tag parent, BlockData block,
			Group parentComponentBag, String order) {

		// The emptiness check comes before the bag is resolved, so an empty block costs no DTE
		// lookups. A block with only sub-blocks is still written if any sub-block adds a tag.
		if (block.getParametersDefinitions().isEmpty()
				&& block.getDatatableDefinitions().isEmpty()
				&& block.getBlocks().isEmpty()) {
			logger.trace(DebugController.MARK, "found an empty datablock, ignoring");
			return;
		}

		Group blockComponentBag = getComponentBag(block.getSourceType(),
				block.getSource(), parentComponentBag);

		Tag blockTag = Tag.createTag(TAG_BLOCK);
		// to distinguish the blocks in the report from each other
		blockTag.setParameter(PARAM_ID, block.getName());

		// refid, for debugging and traceability
		blockTag.setParameter(PARAM_REFID, block.getRefid());

		// order, a dotted encoding of the execution order
		blockTag.setParameter(PARAM_ORDER, order);

		// type, for conditional execution in the parser
		blockTag.setParameter(PARAM_TYPE, "datablock");

		addParametersTo(blockTag, block, blockComponentBag);
		addDatatablesTo(blockTag, block, blockComponentBag);
		addSubBlocksTo(blockTag, block, blockComponentBag,order);

		if (blockTag.getNumberTags() > 0) {
			parent.addSubTag(blockTag);
		}
	}

	/**
	 * A multiblock writes no element of its own: its sub-blocks go straight into the parent tag,
	 * repeated once for each bag. localScope keeps counting across bags, so orders stay unique.
	 * Two bags with three sub-blocks each give order.1 through order.6.
	 */
	private void addMultiBlockTo(Tag parent, BlockData block,
			Group parentComponentBag, String order) {
		logger.trace(DebugController.MARK, "addMultiBlock called for block {}",
				block.getRefid());

		List<Group> blockComponentBags = getComponentBags(block,
				parentComponentBag);

		int localScope = 0;
		for (Group bag : blockComponentBags) {
			for (BlockData subBlock : getSortedBlocks(block.getBlocks(),
					block.getDynamicOrder())) {
				localScope++;
				String tmporder = order+"."+localScope;
				addBlockTo(parent, subBlock, bag,tmporder);
			}
		}

	}

	/**
	 * Only the first datatable definition is used, and a wrong type is logged but not rejected. A
	 * missing tableref stops the block.
	 */
	private void addTableGroupBlockTo(Tag parent, BlockData block,
			Group parentComponentBag, String order) {

		logger.info(DebugController.TEST, "addMultiTableBlockTo called for block {}",
				block.getRefid());

		if (block.getDatatableDefinitions().isEmpty()) {
			logger.error("addMultiTableBlockTo - INVALID DATA - No datatabledefinitions. Aborting");
			return;
		}
		if ( block.getDatatableDefinitions().size() > 1 ) {
			logger.error("addMultiTableBlockTo - INVALID DATA - More than one datadefinition found. Undefined concept. Ignoring all but the first");
		}

		// "First" means first in the definition collection's iteration order.
		DataTableDefinition def = block.getDatatableDefinitions().iterator().next();
		if (def.getDataTableType() == null
				|| !def.getDataTableType().equalsIgnoreCase(DATATABLETYPE_ITEMTRANSFORM)) {
			logger.error("addTableGroupBlockTo - INVALID DATA - Found a datatable of unrecognized type '{}'. Continuing, but assume 'groupdelta'/'itemtransform'",
					def.getDataTableType());
		}
		if (def.getDteTableRef() == null) {
			logger.error("addMultiTableBlockTo - INVALID DATA - Datatable tableref is null! Aborting");
			return;
		}
		String itemtransformref = def.getDteTableRef();
		
		List<Group> blockComponentBags = getComponentBags(block,
				parentComponentBag);

		// The cast requires the exporter's DTE controller to be a DTEControllerImpl; any other
		// implementation makes it throw ClassCastException.
		DTEControllerImpl dteCtrl = (DTEControllerImpl) exporter.getDTEController();
		Map<Group, ItemTable> groupMap = dteCtrl.getRecordTablesByGroup(blockComponentBags,itemtransformref);
		// Each group's item table is stored on the group itself. addRecordTableParentTo later
		// reads it back when a sub-block with a grouptable datatable is given this same Group
		// instance as its bag. This works through the PARENT source type, which passes the bag on
		// unchanged.
		for ( Group group : groupMap.keySet() ) {
			group.setDataObject(groupMap.get(group));
		}
		
		// Numbering continues across bags, exactly as in addMultiBlockTo.
		int localScope = 0;
		for ( Group bag : blockComponentBags ) {
			for (BlockData subBlock : getSortedBlocks(block.getBlocks(),block.getDynamicOrder())) {
				localScope++;
				String tmporder = order+"."+localScope;
				addBlockTo(parent, subBlock, bag,tmporder);
			}
			
		}

	}

	
	/**
	 * Ignores the block's parameters and datatables and only nests sub-blocks. Unlike the other
	 * handlers, it adds its tag even when the tag ends up with no children, so an empty
	 * "datablock" element can appear.
	 */
	private void addSimpleBlockTo(Tag parent, BlockData block,
			Group parentComponentBag, String order) {
		logger.trace(DebugController.MARK, "addDataBlock called for block {}",
				block.getRefid());

		Group blockComponentBag = getComponentBag(block.getSourceType(),
				block.getSource(), parentComponentBag);

		Tag blockTag = Tag.createTag(TAG_BLOCK);
		// to distinguish the blocks in the report from each other
		blockTag.setParameter(PARAM_ID, block.getName());

		// refid, for debugging and traceability
		blockTag.setParameter(PARAM_REFID, block.getRefid());

		// order, a dotted encoding of the execution order
		blockTag.setParameter(PARAM_ORDER, order);

		// type, for conditional execution in the parser
		blockTag.setParameter(PARAM_TYPE, "datablock");


		addSubBlocksTo(blockTag, block, blockComponentBag,order);

		parent.addSubTag(blockTag);
	}
	
	/**
	 * Recordtable and tabletransform sources produce column-sum parameters. Any other source type
	 * copies record properties one for one. All results share one parameters element, which is
	 * omitted when nothing was produced.
	 */
	private void addParametersTo(Tag parent, BlockData block,
			Group blockComponentBag) {
		if (block.getParametersDefinitions().isEmpty()) {
			return;
		}
		Tag parameters = Tag.createTag(TAG_PARAMETERS);
		for (ParametersDefinition def : block.getParametersDefinitions()) {
			// handle recordtables and tabletransforms
			String sourceType = def.getSourceType();
			if (sourceType.equalsIgnoreCase(SOURCETYPE_RECORDTABLE) || sourceType.equalsIgnoreCase(DATATABLETYPE_TABLETRANSFORM)) {
				// A missing parameter list is only logged. The sum step then writes nothing for
				// this definition, because its loop has no entries.
				if (def.noParameters()) {
					logger.error(DebugController.MODEL,"Block '{}' recordtable lacking sum parameter. Please add tag 'parameter' to recordtable",
							block.getRefid());
				}
				addColumnSumParameterTo(parameters, def, blockComponentBag);
			}
			// handle regular parameters
			else{
				addParameterTo(parameters, def, blockComponentBag);
			}

		}
		if (parameters.getNumberTags() > 0)
			parent.addSubTag(parameters);
	}

	/**
	 * Builds an item table for the definition and writes one parameter per configured map, whose
	 * value is the sum of the named column.
	 */
	private void addColumnSumParameterTo(Tag parent,
			final ParametersDefinition def, final Group componentBag) {
		ItemTable itemTable = null;
		
		
		if (def == null || def.getDteTableRef() == null) {
			logger.error("datatable tableref is null!");
			return;
		}

		// Only tabletransform can do without an organize reference. A recordtable definition needs
		// both the organize and the table reference.
		if (!def.getSourceType().equalsIgnoreCase(DATATABLETYPE_TABLETRANSFORM) && (def.getDteOrganizeRef() == null || def.getDteTableRef() == null)) {
			logger.error("addParameters : incomplete parameters!");
			return;
		}
		
		DTEController dteCtrl = exporter.getDTEController();
		// first get the data referenced
		if (def.getSourceType().equalsIgnoreCase(SOURCETYPE_RECORDTABLE))
			itemTable = dteCtrl.getRecordTable(def.getDteTableRef(), getDtsRefs(def.getDtsRef()), def.getDteOrganizeRef(),componentBag.getComponents());
		else if (def.getSourceType().equalsIgnoreCase(DATATABLETYPE_TABLETRANSFORM))
			itemTable = dteCtrl.getRecordTable(def.getDteTableRef(), componentBag.getComponents());
		else {
			logger.error("Unrecognized sourcetype '{}'", def.getSourceType());
			return;
		}
		// nothing to sum up in an empty table
		if (itemTable.getRowCount() == 0 ) {
			return;
		}
		
		
		// finally, create a parameter
		for ( Map<String, String> table : def.getParameters()) {
			String key = table.get("paramid");
			if ( key == null) {
				logger.error("paramid not specified");
				return;
			}
			String columnId = table.get("column");
			if ( columnId == null) {
				logger.error("column not specified");
				return;
			}
						
			ItemTableColumn column = itemTable.getColumn(columnId);
			ColumnAccumulator ca = new ColumnAccumulator(itemTable,column.getID());
			String value = ca.getSum();
			
			Tag param = Tag.createTag(TAG_PARAMETER);
			param.setParameter(PARAM_ID, key);
			param.setParameter(PARAM_VALUE, value);
			parent.addSubTag(param);
		}
	}

	/**
	 * For each component in the bag and each record found under the resolved dts refs, every
	 * record property becomes one parameter. A missing value becomes "". Keys that repeat across
	 * records or components produce repeated parameter tags; nothing is merged.
	 */
	private void addParameterTo(Tag parent, ParametersDefinition def,
			Group componentBag) {
		if (def == null || def.getDtsRef() == null) {
			logger.error("addParameters : dts ref is null!");
			return;
		}

		DTEController dteController = exporter.getDTEController();
		for (BaseComponent genericComponent : componentBag.getComponents()) {
			String id = genericComponent.getID();
			for (ItemRecord record : dteController.getRecords(
					getDtsRefs(def.getDtsRef()), id)) {
				Iterator<String> keys = record.getPropertyKeys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = record.getPropertyValue(key, "");

					Tag param = Tag.createTag(TAG_PARAMETER);
					param.setParameter(PARAM_ID, key);
					param.setParameter(PARAM_VALUE, value);
					parent.addSubTag(param);
				}
			}
		}
	}

	/**
	 * A name that is a list in the dataset expands to that list's strings; any other name is used
	 * as the only reference. Example: a list "refs" holding a and b gives [a, b], while a plain
	 * "x" gives [x].
	 */
	private List<String> getDtsRefs(String dtsRef) {
		Dataset data = exporter.getData();
		if (data.existList(dtsRef)) {
			return data.getListAsStrings(dtsRef);
		} else {
			return Arrays.asList(dtsRef);
		}
	}

	/**
	 * Itemtransform and tabletransform build a table through the DTE controller. Grouptable reuses
	 * the table stored on the bag by addTableGroupBlockTo. A null or other type falls back to a
	 * pattern-driven table built from raw records.
	 */
	private void addDatatablesTo(Tag parent, BlockData block,
			Group blockComponentBag) {
		if (block.getDatatableDefinitions().isEmpty()) {
			return;
		}

		Tag datatables = Tag.createTag(TAG_DATATABLES);
		for (DataTableDefinition def : block.getDatatableDefinitions()) {
			if (def.getDataTableType() != null && (def.getDataTableType().equalsIgnoreCase(DATATABLETYPE_ITEMTRANSFORM)||def.getDataTableType().equalsIgnoreCase(DATATABLETYPE_TABLETRANSFORM))  ) {
				addRecordTableTo(datatables, def, blockComponentBag);
			}
			else if (def.getDataTableType() != null && def.getDataTableType().equalsIgnoreCase(DATATABLETYPE_GROUPTABLE)) {
				addRecordTableParentTo(datatables, def, blockComponentBag);
			}
			else {
				addDatatableTo(datatables, def, blockComponentBag);
			}
		}
		if (datatables.getNumberTags() > 0)
			parent.addSubTag(datatables);
	}

	/**
	 * Only itemtransform needs a dts ref; tabletransform resolves its data from the table ref and
	 * the bag's components alone.
	 */
	private void addRecordTableTo(Tag parent, DataTableDefinition def,
			Group componentBag) {
		if (def == null || def.getDteTableRef() == null) {
			logger.error("datatable tableref is null!");
			return;
		}

		if (def.getDataTableType().equalsIgnoreCase(DATATABLETYPE_ITEMTRANSFORM)&&def.getDtsRef() == null) {
			logger.error("addDatatable : dts ref is null!");
			return;
		}

		Tag datatable = Tag.createTag(TAG_DATATABLE);

		DTEController dteCtrl = exporter.getDTEController();
		ItemTable table;
		if (def.getDataTableType().equalsIgnoreCase(DATATABLETYPE_ITEMTRANSFORM))
			table = dteCtrl.getRecordTable(def.getDteTableRef(),getDtsRefs(def.getDtsRef()), def.getDteOrganizeRef(), componentBag.getComponents());
		else if (def.getDataTableType().equalsIgnoreCase(DATATABLETYPE_TABLETRANSFORM))
			table = dteCtrl.getRecordTable(def.getDteTableRef(), componentBag.getComponents());
		else {
			logger.error("Unrecognized datatabletype '{}'", def.getDataTableType());
			return;
		}
		// The same header list drives the column list and the datum ids in each row, so both
		// describe one set of columns.
		List<String> headers = table.getHeaders();
		addColumnsTo(datatable, headers);
		addRecordTableRowsTo(datatable, table, headers);

		// Two children means both columns and rows were written. A table with no headers or no
		// rows is therefore omitted.
		if (datatable.getNumberTags() == 2)
			parent.addSubTag(datatable);

	}

	private void addRecordTableParentTo(Tag parent, DataTableDefinition def,
			Group componentBag) {
		if (def == null ) {
			logger.error("addDatatable : dts ref is null!");
			return;
		}

		Tag datatable = Tag.createTag(TAG_DATATABLE);

		// Only a Group that came from addTableGroupBlockTo carries an item table. A bag built
		// fresh for WORLD, ALL or DTS sources has none, and this table is skipped.
		Object object = componentBag.getDataObject();
		if ( object == null ) {
			logger.error("addRecordTableMultiTo - PROTOTYPE - Surprisingly no itemtable assigned the group");
			return;
		}
		if (!(object instanceof ItemTable)) {
			logger.error("addRecordTableMultiTo - PROTOTYPE - Surprisingly the assigned object is not an itemtable. It is {} ",object.getClass());
			return;
		}
		
		ItemTable table = (ItemTable) object;
		
		List<String> headers = table.getHeaders();
		addColumnsTo(datatable, headers);
		addRecordTableRowsTo(datatable, table, headers);

		if (datatable.getNumberTags() == 2)
			parent.addSubTag(datatable);
		else {
			logger.error("DEVERROR - surprising number of subtags : {}",datatable.getNumberTags());
		}

	}
	
	
	/**
	 * Row orders are zero-based in iteration order. The counter also advances for rows that
	 * addRecordTableRowTo drops for having no values, so such rows leave gaps in the numbering.
	 */
	private void addRecordTableRowsTo(Tag datatable, ItemTable recordTable,
			List<String> headers) {

		Tag rowsTag = Tag.createTag(TAG_ROWS);

		int count = 0;
		for (final Iterator rows = recordTable.getRowsIterator(); rows.hasNext();) {
			ItemTableRow row = (ItemTableRow) rows.next();
			addRecordTableRowTo(rowsTag, row, count, headers);
			count++;
		}
		if (rowsTag.getNumberTags() > 0)
			datatable.addSubTag(rowsTag);

	}

	/**
	 * Headers and row values are paired by position, and the shorter one ends the pairing. Headers
	 * [a, b, c] with values [1, 2] give datums a=1 and b=2. A null entry is written as "".
	 */
	private void addRecordTableRowTo(Tag rowsTag, ItemTableRow row,
			int count, List<String> headers) {
		Tag rowTag = Tag.createTag(TAG_ROW);
		rowTag.setParameter(PARAM_ORDER, "" + count);

		Iterator<ItemTableEntry> iteratorRow = row.getValues().iterator();
		Iterator<String> iteratorHeader = headers.iterator();

		while (iteratorHeader.hasNext() && iteratorRow.hasNext()) {
			String key = iteratorHeader.next();
			ItemTableEntry value = iteratorRow.next();
			String valueStr = value == null ? "" : value.getValueAsString();
			Tag datum = Tag.createTag(TAG_DATUM);
			datum.setParameter(PARAM_ID, key);
			datum.setParameter(PARAM_VALUE, valueStr);
			rowTag.addSubTag(datum);
		}
		if (rowTag.getNumberTags() > 0) {
			rowsTag.addSubTag(rowTag);
		}

	}

	/**
	 * Columns come from the comma-separated pattern, and each row is one record from the dts refs.
	 * Both a columns and a rows element are needed for the table to be kept.
	 */
	private void addDatatableTo(Tag parent, DataTableDefinition def,
			Group componentBag) {
		if (def == null || def.getDtsRef() == null) {
			logger.error("addDatatable : dts ref is null!");
			return;
		}
		if (def.getPattern() == null) {
			logger.error("dts pattern is null!");
			return;
		}

		Tag datatable = Tag.createTag(TAG_DATATABLE);

		List<String> columnList = getColumnList(def.getPattern());

		addColumnsTo(datatable, columnList);
		addRowsTo(datatable, def, columnList, componentBag);

		if (datatable.getNumberTags() == 2)
			parent.addSubTag(datatable);
	}

	private void addRowsTo(Tag parent, DataTableDefinition def,
			List<String> columns, Group componentBag) {
		DTEController dteController = exporter.getDTEController();
		Tag rows = Tag.createTag(TAG_ROWS);
		// The counter runs across all components, so orders go from 0 to n-1 over every record, in
		// bag order and then record order.
		int count = 0;
		for (BaseComponent genericComponent : componentBag.getComponents()) {
			String id = genericComponent.getID();
			for (ItemRecord record : dteController.getRecords(
					getDtsRefs(def.getDtsRef()), id)) {
				addRowTo(rows, record, count, columns);
				count++;
			}
		}
		if (rows.getNumberTags() > 0)
			parent.addSubTag(rows);
	}

	private void addRowTo(Tag parent, ItemRecord record, int count,
			List<String> columns) {
		Tag row = Tag.createTag(TAG_ROW);
		row.setParameter(PARAM_ORDER, "" + count);
		for (String key : columns) {
			// The column name "item", in any case, takes the record's item number instead of a
			// property. Missing properties become "".
			String value = key.equalsIgnoreCase("item") ? record
					.getItemNumber() : record.getPropertyValue(key, "");
			Tag datum = Tag.createTag(TAG_DATUM);
			datum.setParameter(PARAM_ID, key);
			datum.setParameter(PARAM_VALUE, value);
			row.addSubTag(datum);
		}
		if (row.getNumberTags() > 0) {
			parent.addSubTag(row);
		}

	}

	/**
	 * StringTokenizer skips empty fields, but a field of only spaces trims to "". Example: "a,
	 * ,b,,c" gives [a, "", b, c].
	 */
	private List<String> getColumnList(String pattern) {
		List<String> result = new ArrayList<String>();
		logger.trace(DebugController.MARK, "pattern = {}", pattern);
		if (pattern == null) {
			logger.error("pattern is null");
			return result;
		}
		StringTokenizer tokenizer = new StringTokenizer(pattern, ",");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token != null)
				result.add(token.trim());
		}
		return result;
	}

	/**
	 * Sorts a copy, so the caller's list, and with it the row value order, stays unchanged. The
	 * order attribute is the position after natural String sorting, where uppercase letters sort
	 * before lowercase. Example: [name, amount, Item] gives Item 0, amount 1, name 2.
	 */
	private void addColumnsTo(Tag parent, List<String> columnNames) {
		List<String> sortedNames = new ArrayList<String>();
		sortedNames.addAll(columnNames);
		Collections.sort(sortedNames);

		Tag columns = Tag.createTag(TAG_COLUMNS);

		int count = 0;
		for (String name : sortedNames) {
			Tag column = Tag.createTag(TAG_COLUMN);
			column.setParameter(PARAM_NAME, name);
			column.setParameter(PARAM_ORDER, "" + count);

			columns.addSubTag(column);
			count++;
		}
		if (columns.getNumberTags() > 0) {
			parent.addSubTag(columns);
		}
	}

	private void addOutputsTo(Tag root, DocumentData doc, Group inputbag) {
		Tag tag = Tag.createTag(TAG_OUTPUTS);
		for (DocumentOutput output : doc.getOutputs()) {
			String dtsName = output.getDtsName();
			// An output without a dts name is written once with its own name, orientation and
			// type.
			if (dtsName == null) {
				Tag subtag = Tag.createTag(TAG_OUTPUT);
				subtag.setParameter(PARAM_NAME, output.getName());
				subtag.setParameter(PARAM_ORIENTATION, output.getOrientaion());
				subtag.setParameter(PARAM_TYPE, output.getType());
				tag.addSubTag(subtag);
				continue;
			}
			// Source is passed as null, so a DTS source type here cannot narrow the bag:
			// getDtsComponentBag logs an error and returns the bag of all components. Each record
			// found then becomes one output, read from its name, orientation and type properties.
			Group blockComponentBag = getComponentBag(output.getSourceType(),
					null, inputbag);
			List<ItemRecord> records = exporter
					.getDTEController()
					.getRecords(dtsName, blockComponentBag.getComponentIds());
			for (ItemRecord rec : records) {
				Tag subtag = Tag.createTag(TAG_OUTPUT);
				subtag.setParameter(PARAM_NAME, rec.getPropertyValue("name"));
				subtag.setParameter(PARAM_ORIENTATION, rec
						.getPropertyValue("orientation"));
				subtag.setParameter(PARAM_TYPE, rec.getPropertyValue("type"));
				tag.addSubTag(subtag);
			}
		}
		if (tag.getNumberTags() > 0) {
			root.addSubTag(tag);
		}
	}

	/**
	 * WORLD and ALL build a new Group on every call, so data stored on them does not last. PARENT
	 * returns the caller's Group instance itself, which is how group data objects reach
	 * sub-blocks. DTS always searches all components and ignores the parent. GROUPER and unset
	 * types yield an empty group.
	 */
	private Group getComponentBag(SourceType sourceType, String source,
			Group parentComponentBag) {
		if (sourceType == SourceType.WORLD) {
			return getWorldComponentBag();
		} else if (sourceType == SourceType.ALL) {
			return getAllComponentBag();
		} else if (sourceType == SourceType.PARENT) {
			return parentComponentBag == null ? new Group("empty")
					: parentComponentBag;
		} else if (sourceType == SourceType.DTS) {
			return getDtsComponentBag(source, getAllComponentBag());
		} else if (sourceType == SourceType.GROUPER) {
			logger.error("unsupported source type for single blocks: {}",
					sourceType);
			return new Group("empty");
		} else {
			logger.error("no sourcetype defined.");
			return new Group("empty");
		}
	}

	/**
	 * Only GROUPER can yield several bags; every other source type gives a one-element immutable
	 * list built by getComponentBag.
	 */
	private List<Group> getComponentBags(BlockData block,
			Group parentComponentBag) {
		if (block.getSourceType() == SourceType.GROUPER) {
			return getGrouperComponentBags(block.getSource(),
					parentComponentBag);
		} else {
			return ImmutableList.of(getComponentBag(block.getSourceType(), block
					.getSource(), parentComponentBag));
		}
	}

	/**
	 * Holds just the world component from the manager's configuration.
	 */
	private Group getWorldComponentBag() {
		Group bag = new Group("world");
		bag.addComponent(exporter.getAPI().getManager().getConfiguration()
				.getWorldComponent());
		return bag;
	}

	/**
	 * The world component is added first, followed by every configured component.
	 */
	private Group getAllComponentBag() {
		Group bag = new Group("all");
		bag.addComponent(exporter.getAPI().getManager().getConfiguration()
				.getWorldComponent());
		bag
				.addComponents(exporter.getAPI().getManager()
						.getConfiguration().getAllComponents());
		return bag;
	}

	/**
	 * With no parent bag, grouping runs over all components. Each Group returned is later used as
	 * the bag for one pass over the sub-blocks.
	 */
	private List<Group> getGrouperComponentBags(String blockSource,
			Group parentComponentBag) {
		Group sourceBag = null;
		if (parentComponentBag == null) {
			sourceBag = getAllComponentBag();
		} else {
			sourceBag = parentComponentBag;
		}
		return exporter.getDTEController().getGroups(blockSource,
				sourceBag.getComponents());
	}

	/**
	 * The bag is named after the source and collects the source component of each record found for
	 * the parent bag's component IDs. A null source returns the parent bag unchanged.
	 */
	private Group getDtsComponentBag(String blockSource, Group parentBag) {
		if (blockSource == null) {
			logger
					.error("getDtsComponentBag : block or its source is null!");
			return parentBag;
		}

		Group bag = new Group(blockSource);

		DTEController dteController = exporter.getDTEController();
		for (ItemRecord record : dteController.getRecords(blockSource,
				parentBag.getComponentIds())) {
			BaseComponent genericComp = record.getSource();
			bag.addComponent(genericComp);
		}
		return bag;
	}

	/**
	 * Replaces the top-level bag on each call, resolving the IDs through the exporter's
	 * configuration. getExchangeFormat reads this bag, so it should be set before that call.
	 */
	public void setComponentList(Collection<String> componentList) {
		inputcomponents = new Group("inputbag");
		inputcomponents.addComponents(exporter.getConfiguration()
				.resolveComponents(componentList));
	}
}
