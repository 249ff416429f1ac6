/*
 * Builds a comma-separated table with one row per top-level structure group and one column per
 * configured column definition, preceded by a column holding the group ID. prepareData clears the
 * per-run maps and reads the exporter's configuration table once. getDataString then calls
 * runExporters, which builds a bill of materials: it walks the structure, fetches item records for
 * each component, sums item counts per group, and fills each column in turn. A column is filled
 * either from a value file priced against the group's items, or as a sum of earlier columns, and
 * is then scaled by an optional per-column factor. prepareData must run before each getDataString,
 * because componentStructureList and itemCounts are only cleared there.
 */
package com.milaren.customerSpecific.gis;

import com.google.common.collect.ImmutableList;
import com.milaren.core.Exporter;
import com.milaren.core.structuralizer.Structure;
import com.milaren.core.structuralizer.StructureElement;
import com.milaren.core.system.CustomDataHandler;
import com.milaren.core.system.io.FileReader;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemRecordCounter;
import com.milaren.reader.ParserUtil;

import java.io.BufferedReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BayWiseExporter extends Exporter
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.customerSpecific.gis.BayWiseExporter");
	
	/**
	 * Keys read from the "data" table: the item exporter ID and the column inputs are required and
	 * clear dataIsResolved when absent; the column factors are optional.
	 */
	private static final String TABLENAME = "data";
	
	private static final String TABLEKEY_ITEMEXPORTERID = "itemexporter";
	
	private static final String TABLEKEY_COLUMNINPUT = "columninput";
	
	private static final String TABLEKEY_COLUMNFACTOR = "columnfactor";
	
	private String itemExporterID;
	
	private List<String> columnInput;
	
	private List<String> columnFactor;
	
	/**
	 * Group ID mapped to item number mapped to that item's summed count across the group's
	 * components.
	 */
	private Map<String, Map<String, Double>> itemCounts = new HashMap<>();
	
	/**
	 * Group ID mapped to component ID mapped to that component's item records; filled by makeBOM
	 * and read by resolveItemCounts.
	 */
	private Map<String, Map<String, ComponentStructure>> componentStructureList = new HashMap<>();
	
	private boolean dataIsResolved = false;
	
	@Override
	public void prepareData(Collection<String> notUsed)
	{
		// The per-run maps are cleared before the resolved check, so every run starts with empty
		// group state even when the configuration is already read.
		itemCounts = new HashMap<>();
		componentStructureList = new HashMap<>();
		// Configuration is read only once; after a failed read the flag is false again, so the
		// next call retries.
		if(dataIsResolved) {
			return;
		}
		// Set before resolving so that each resolve step can clear it. resolveData keeps going
		// after a failed step, so every missing entry gets logged.
		dataIsResolved = true;
		resolveData();
	}

	private void resolveData()
	{
		Map<String, String> table = getData().getTableAsMap(TABLENAME);
		if(table == null) {
			dataIsResolved = false;
			logger.error("Fatal exporter error - missing table {} on the exporter {}", TABLENAME, getID());
			return;
		}
		resolveItemExporter(table);
		resolveColumnInput(table);
		resolveColumnFactor(table);
	}
	
	private void resolveColumnFactor(Map<String, String> table)
	{
		String text = table.get(TABLEKEY_COLUMNFACTOR);
		if(text == null) {
			return;
		}
		// The parsed definitions are kept as an immutable list.
		Iterable<String> parsed = ParserUtil.parseStrings(text);
		columnFactor = ImmutableList.copyOf(parsed);
	}

	private void resolveColumnInput(Map<String, String> table)
	{
		String text = table.get(TABLEKEY_COLUMNINPUT);
		if(text == null) {
			dataIsResolved = false;
			logger.error("Fatal exporter error - missing data, "
					+ TABLEKEY_COLUMNINPUT
					+ ", on the exporter " 
					+ getID());
			return;
		}
		Iterable<String> parsed = ParserUtil.parseStrings(text);
		columnInput = ImmutableList.copyOf(parsed);
	}

	private void resolveItemExporter(Map<String, String> table)
	{
		itemExporterID = table.get(TABLEKEY_ITEMEXPORTERID);
		if(itemExporterID == null) {
			dataIsResolved = false;
			logger.error("Fatal exporter error - missing data {} on the exporter {}", TABLEKEY_ITEMEXPORTERID, getID());
		}
	}

	@Override
	public String getDataString()
	{
		if(!dataIsResolved) {
			logger.error("Data for the exporter {}has not been resolved (the exporter is not setup "
					+ "correctly) - it is not possible for "
					+ "the esporter to create any output", getID());
			return "";
		}
		String[][] cells = runExporters();
		int columnSize = getDimensionX(cells);
		int rowSize = getDimensionY(cells);
		StringBuilder data = new StringBuilder("");
		for(int i = 0 ; i < rowSize ; i++) {
			for(int j = 0 ; j < columnSize ; j++) {
				String aCell = cells[i][j];
				data.append(aCell).append(",");
			}
			// Drops the comma after the last cell of the row. Each row has at least the group
			// column, so there is always a comma to drop.
			data.setLength(data.length()-1);
			if(i < rowSize-1) {
				data.append("\n");
			}
		}
		return data.toString();
	}
	
	private String[][] runExporters()
	{
		Map<String, Map<String, Double>> groupedBOM = makeBOM();
		int rows = groupedBOM.size();
		int numberOfExporters = columnInput.size();
		// Column 0 holds the group ID. Column i+1 holds the result of columnInput entry i.
		String[][] cells = new String[rows][numberOfExporters+1];
		int columnIndex = 0;
		for(int i = 0 ; i < numberOfExporters ; i++) {
			String aColumn = columnInput.get(i);
			columnIndex ++;
			URL tableURL = null;
			// A definition with neither prefix leaves its column unfilled, and StringBuilder then
			// prints those cells as "null".
			if(aColumn.startsWith("file:")) {
				// Strips the five-character "file:" prefix and resolves the rest through the
				// system's URL lookup.
				tableURL = getManager().getSystem().getURL(aColumn.substring(5, aColumn.length()));
				modifyColumnValues(tableURL, cells, columnIndex, groupedBOM);
			} else if (aColumn.startsWith("sum:")) {
				modifyColumnValues(aColumn.substring(4, aColumn.length()), 
						cells, 
						columnIndex, groupedBOM.keySet());
			}
		}
		return cells;
	}

	
	private void modifyColumnValues(String columnDef, String[][] cells, int columnIndex, Set<String> keys)
	{
		// "[1+2]" and "1+2" are treated the same.
		if (columnDef.startsWith("[") && columnDef.endsWith("]")) {
			columnDef = columnDef.substring(1, columnDef.length() - 1);
		}
		List<String> addList = new ArrayList<>();
		int length = columnDef.length();
		String val = "";
		// Splits on '+' and also closes the last term at the final character. For example, "1+3"
		// gives ["1","3"] and "2" gives ["2"]. An empty definition gives no terms, so the cell
		// becomes 0.0 without a factor.
		for(int i = 0 ; i < length ; i++)
		{
			char c = columnDef.charAt(i);
			String cVal = String.valueOf(c);
			if(!cVal.equalsIgnoreCase("+")) {
				val += cVal;
			} else if(cVal.equalsIgnoreCase("+")) {
				addList.add(val);
				val = "";
			}
			if(i == length-1) {
				addList.add(val);
				val = "";
			}
		}
		int rowIndex = 0;
		// The keys come from the same unchanged HashMap whose entrySet the file columns iterate,
		// so rowIndex refers to the same group in every column.
		for(String groupID : keys) {
			cells[rowIndex][0] = groupID;
			int addListLength = addList.size();
			double cellValue = 0;
			for(int i = 0 ; i < addListLength ; i++) {
				String aColumn = addList.get(i);
				try {
					int cellColumn = Integer.parseInt(aColumn);
					// The referenced column must be filled already, meaning it lies to the left.
					// An unfilled cell is null, so its term throws, is logged and is skipped,
					// while the terms before it stay in the sum.
					double aColumnVal = Double.valueOf(cells[rowIndex][cellColumn]);
					cellValue = cellValue + aColumnVal;
					// The factor is applied once, together with the last term, so with factor 2 and
					// terms 3 and 4 the result is (3+4)*2 = 14. If the last term fails to parse, no
					// factor is applied.
					if(i == addListLength-1) {
						cellValue = multiplyColumnFactor(cellValue, columnIndex);
					}
				} catch (Exception e) {
					logger.error("Failure on the exporter " + getID() + ". Not able to perform addition for the cell in column: " + columnIndex + " and the row " + rowIndex, e);
				}
			}
			cells[rowIndex][columnIndex] = String.valueOf(cellValue);
			rowIndex++;
		}
	}

	private double multiplyColumnFactor(double val, int columnIndex)
	{
		double factor = 1;
		if(columnFactor == null) {
			return val;
		}
		// Column 0 is the group ID column and never gets a factor.
		if(columnIndex == 0) {
			return val;
		}
		// Factors line up with the column definitions: factor i scales column i+1.
		String strFactor = columnFactor.get(columnIndex-1);
		try {
			// The eleven-character "customdata:" prefix names a custom field. An undefined field
			// yields null, parsing then fails, and the factor stays 1.
			if(strFactor.startsWith("customdata:")) {
				strFactor = getCustomField(strFactor.substring(11, strFactor.length()));
			}
			factor = Double.valueOf(strFactor);
		} catch (Exception e) {
			logger.error("not able to parse the comlumnFactor, " +
					strFactor +
					", on the exporter "+getID());
		}
		return val * factor;
	}
	
	private String getCustomField(String fieldID) {
		CustomDataHandler handler = getAPI().getManager().getCustomDataHandler();
		if(handler.existCustomField(fieldID) ) {
			return handler.getCustomField(fieldID);
		} else {
			logger.error("No defined customField {} - failure on the exporter {}", 
					fieldID, getID());
			return null;
		}
	}

	/**
	 * The file is expected to have the following format:
	 * 	IdKey, Value
	 *	IdKey, Value
	 *	IdKey, Value
	 *
	 * @param csvFilePath
	 * @param cells
	 * @param columnIndex
	 * @param groupedBOM 
	 */
	private void modifyColumnValues(URL csvFilePath, String[][] cells, int columnIndex, Map<String, Map<String, Double>> groupedBOM)
	{
		int rowIndex = 0;
		for(Entry<String, Map<String, Double>> entry : groupedBOM.entrySet()) {
			String groupID = entry.getKey();
			Map<String, Double> topLevelItemList = entry.getValue();
			String data = getExporterData(csvFilePath, topLevelItemList);
			// A null result from the pricer is written as 0.
			if(data == null) {
				data = "0";
			}
			// A result that is not numeric is written unchanged and gets no factor.
			try {
				double dint = Double.valueOf(data);
				data = String.valueOf(multiplyColumnFactor(dint, columnIndex));
			} catch (Exception e) {
			}
			cells[rowIndex][0] = groupID;
			cells[rowIndex][columnIndex] = data;
			rowIndex++;
		}
	}

	
	private int getDimensionY(Object[][] obj) {
		if(obj == null) {
			return 0;
		} 
		return obj.length;
	}
	
	private int getDimensionX(Object[][] obj) {
		if(obj == null) {
			return 0;
		} else if (obj.length < 1) {
			return 0;
		}
		Object[] column = obj[0];
		if(column == null) {
			return 0;
		}
		return column.length;
	}

	private String getExporterData(URL table, Map<String, Double> configurationList) {
		// The value file is read again for each group, since this is called once per row.
		SimplePricer simplePricer = new SimplePricer();
		Map<String, String> itemPricePair = getItemValuePair(table);
		return simplePricer.getTotalSum(itemPricePair, configurationList);
	}
	
	private Map<String, String> getItemValuePair(URL url)
	{
		Map<String, String> itemPricePair = new HashMap<>();
		try {
			BufferedReader br = FileReader.openFile(url);
			String aLine = br.readLine();
			while(aLine != null) {
				// Splits at the first comma only, and the value is not trimmed. For example,
				// "A1,12.5" maps "A1" to "12.5", while "A1,1,2" maps "A1" to "1,2". Lines without
				// a comma are skipped.
				final int delimeterIndex = aLine.indexOf(",");
				if(delimeterIndex == -1) {
					aLine = br.readLine();
					continue;
				}
				String item = aLine.substring(0, delimeterIndex);
				String itemPrice = "0";
				if(delimeterIndex < aLine.length()) {
					itemPrice = aLine.substring(delimeterIndex+1, aLine.length());
				} else {
					logger.warn("Missing price for the item {}", item);
				}
				// A repeated item key keeps the value from its last line.
				itemPricePair.put(item, itemPrice);
				aLine = br.readLine();	
			}
			br.close();
		} catch (Exception e) {
			logger.error("Not able to create a table with items and values for calculating "
					+ "the sum with the file  " + url, e);
		}
		return itemPricePair;
	}

	private Map<String, Map<String, Double>> makeGroupedBOM(Map<String, List<String>> bom)
	{
		Map<String, Map<String, Double>> groupedBOM = new HashMap<>();
		// Counts come from componentStructureList, so makeBOM must have filled it before this
		// call.
		resolveItemCounts();
		for(Entry<String, List<String>> entry : bom.entrySet()) {
			String groupID = entry.getKey();
			List<String> items = entry.getValue();
			Map<String, Double> itemsBOM = new HashMap<>();
			for(String aItem : items) {
				// Repeated item numbers in a group's list collapse into one key, which holds the
				// group's summed count.
				double count = getItemCount(aItem, groupID);
				itemsBOM.put(aItem, count);
			}
			groupedBOM.put(groupID, itemsBOM);
		}
		return groupedBOM;
	}
	
	/**
	 * Defaults to 1 when the group has no counts or the item was not counted.
	 */
	protected double getItemCount(String itemID, String groupID) {
		Map<String, Double> itemRecordsCount =  itemCounts.get(groupID);
		double count = 1;
		if(itemRecordsCount == null) {
			return count;
		}
		if(itemRecordsCount.containsKey(itemID)) {
			count = itemRecordsCount.get(itemID);
		}
		return count;
	}
	
	private void resolveItemCounts() {
		itemCounts = new HashMap<>();
		final ItemRecordCounter recordCounter = new ItemRecordCounter(getData());
		for(Entry<String, Map<String, ComponentStructure>> entry : componentStructureList.entrySet()) {
			final String topLevelID = entry.getKey();
			final Map<String, ComponentStructure> componentsList = entry.getValue();
			Map<String, Double> itemRecordsCount = new HashMap<>();
			for(ComponentStructure compStructure : componentsList.values()) {
				for(ItemRecord ir : compStructure.getRecords()) {
					String recordID = ir.getItemNumber();
					// Counts for the same item number are added across all components of the
					// group. For example, counts 2 and 3 in two components give 5.
					double dblCount = recordCounter.findItemCountDouble(ir);
					try {
						Double newCount = 0.0;
						if(itemRecordsCount.containsKey(recordID)) {
							newCount = itemRecordsCount.get(recordID);
							itemRecordsCount.remove(recordID);
						}
						newCount = dblCount+newCount;
						itemRecordsCount.put(recordID, newCount);
					} catch (Exception e) {
						logger.error("Not able to read the count property for the item {}", recordID);
					}
				}
			}
			itemCounts.put(topLevelID, itemRecordsCount);
		}
	}

	private Map<String, Map<String, Double>> makeBOM()
	{
		Map<String, String[]> structureList = new HashMap<>();
		ABBStructuralizer structuralizer = new ABBStructuralizer(getAPI());
		Structure struct = structuralizer.createStructure();
		//Add the structList to the componentStructureList
		for (StructureElement elem : struct.getToplevelElements()) {
			String groupID = elem.getID();
			// Sized by getNumberofComponents: one slot per child, plus slots when the top element
			// is a bus holder or world actor.
			String[] elemArray = new String[getNumberofComponents(elem)];
			int index = 0;
			String comID = elem.getObject();
			// Such a top element contributes its own records and takes the first slot, ahead of
			// its children.
			if(getAPI().isTypeOfActor(comID, "holder.bus") || getAPI().isTypeOfActor(comID, "world")){
				addtoComponentStructureList(groupID, elem);
				elemArray[0] = elem.getObject();
				index = 1;
			}
			for(StructureElement elem2 : elem.getChildren()){
				addtoComponentStructureList(groupID, elem2);
				elemArray[index] = elem2.getObject();
				index++;
			}
			structureList.put(groupID, elemArray);
		}
		// getBOM fetches the records again by component ID to list each group's item numbers, so
		// an item appears once per record.
		final Map<String, List<String>> bomList = getBOM(structureList);
		return makeGroupedBOM(bomList);
	}


	//Number of children, plus the top element itself when it is a bus holder or world actor
	private int getNumberofComponents(StructureElement groups)
	{
		int elements = groups.getChildCount();
		String compID = groups.getObject();
		if (getAPI().isTypeOfActor(compID, "holder.bus")) {
			elements ++;
		}
		if(getAPI().isTypeOfActor(compID, "world")) {
			elements ++;
		}
		return elements;
	}


	//Insert StructList into componentStructureList
	private void addtoComponentStructureList(String groupID, StructureElement structEle)
	{
		final String compID = structEle.getObject();
		// Fetches the records this component has under the configured item exporter.
		final List<ItemRecord> records = getDTEController().getRecords(itemExporterID, compID);
		ComponentStructure compStructure = new ComponentStructure(records);
		Map<String, ComponentStructure> list;
		if(componentStructureList.containsKey(groupID)) {
			list = componentStructureList.get(groupID);
			// A repeated component in one group is logged, and its earlier records are replaced.
			if(list.containsKey(compID)) {
				logger.error("GroupID {} contains identical componentID {}", groupID, compID );
			}
		} else {
			list = new HashMap<>();
			componentStructureList.put(groupID, list);
		}
		list.put(compID, compStructure);
	}
	

	private Map<String, List<String>> getBOM(Map<String, String[]> structureList)
	{
		Map<String, List<String>> bomList = new HashMap<>();
		for(Entry<String, String[]> entry : structureList.entrySet())
		{
			final String topElementKey = entry.getKey();
			final String[] componentsArray = entry.getValue();
			List<String> bomElements = new ArrayList<>();
			final int numberOfComponents = componentsArray.length;
			for(int i = 0 ; i < numberOfComponents ; i++) {
				String aElement = componentsArray[i];
				for(ItemRecord bomRecord : getDTEController().getRecords(itemExporterID, aElement)) {
					String bomNumber = bomRecord.getItemNumber();
					bomElements.add(bomNumber);
				}
			}
			bomList.put(topElementKey, bomElements);
		}
		return bomList;
	}

	/**
	 * Holds one component's item records by reference, for summing counts in resolveItemCounts.
	 */
	private static final class ComponentStructure {
		private final Iterable<ItemRecord> itemRecords;
		
		ComponentStructure(Iterable<ItemRecord> records) {
			itemRecords = records;
		}
		
		Iterable<ItemRecord> getRecords() {
			return itemRecords;
		}
		
	}
	
}
