package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemRecordCounter;
import com.milaren.exporter.dte.ItemSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DTEFormater extends Exporter {

	private final static Logger logger = LoggerFactory.getLogger(DTEFormater.class);

	private static final String LIST_SOURCELIST 	= "sources";
	private static final String PARAM_SINGLESOURCE 	= "source";
	private static final String DEFAULT_SINGLESOURCE = "itemexporter";

	private Collection<String> compList;

	private final static String CONSTANT_ORGANIZER = "organizer";
	private String organizer = null;

	private ItemRecordCounter itemcounter;

	protected DTEFormater() {
	}

	@Override
	protected void init() {
		initData();
	}

	private void initData() {
		if (getData().existConstant(CONSTANT_ORGANIZER)) {
			organizer = getData().getConstantValue(CONSTANT_ORGANIZER);
		}
	}
	
	protected abstract String formatDTE(List<ItemRecord> records);
	
	/**
	 * Created lazily on first use, so the data set is read only after init has run.
	 */
	protected final ItemRecordCounter getItemCounter() {
		if (itemcounter == null) {
			itemcounter = new ItemRecordCounter(getData());
		}
		return itemcounter;
	}

	/**
	 * Stores the components to run; the records are fetched in {@link #getDataString()}.
	 *
	 * @param compList
	 */
	@Override
	public final void prepareData(Collection<String> compList) {
		// run only defined components
		this.compList = compList;
	}

	/**
	 * @see com.milaren.core.Exporter#getDataString()
	 */
	@Override
	public final String getDataString() {
		StringBuffer str = new StringBuffer();
		// The presence of a "sources" list wins over any single "source" constant.
		boolean isList = getData().existList(LIST_SOURCELIST);
		if (isList) {
			return getDataFromListSource(str);
		}
		else {
			return getDataFromSingleSource(str);
		}
	}

	/**
	 * Records from all listed exporters are merged in list order and formatted once; a source that
	 * yields null is skipped, so the result is never null here.
	 */
	private String getDataFromListSource(StringBuffer str) {
		List<ItemRecord> recordList = new ArrayList<ItemRecord>();

		List exporterIdlist = getData().getListAsStrings(LIST_SOURCELIST);
		Iterator exporterIdIterator = exporterIdlist.iterator();
		while (exporterIdIterator.hasNext()) {
			String exporterID = (String) exporterIdIterator.next();
			List<ItemRecord> itemRecords = getRecords(exporterID);
			if (itemRecords ==  null) {
				// No records returned, for some reason, just skip it...
				continue;
			}
			Iterator<ItemRecord> iterator = itemRecords.iterator();
			while (iterator.hasNext()) {
				ItemRecord dataTransformerRecord = iterator.next();
				recordList.add(dataTransformerRecord);
			}
		}
		str.append(formatDTE(recordList));
		return str.toString();
	}
	
	/**
	 * Unlike the list case, a null record list returns null instead of formatting an empty list.
	 */
	private String getDataFromSingleSource(StringBuffer str) {
		// get name of component to run
		String exporterID = DEFAULT_SINGLESOURCE;
		if (getData().existConstant(PARAM_SINGLESOURCE)) {
			exporterID = getData().getConstantValue(PARAM_SINGLESOURCE);
		}
		List<ItemRecord> itemRecords = getRecords(exporterID);
		if (itemRecords == null) {
			// No records returned, for some reason, just skip it...
			return null;
		}
		return formatDTE(itemRecords);
	}

	/**
	 * Returns getDTEController().getRecords(exporterID, compList);
	 * If organizer != null, then the organizer is run on these records and the
	 * records of the first bag matching getRunParameters() are returned. If the
	 * run parameters are null, the organizer step is skipped.
	 * 
	 * @param exporterID
	 * @return the records for the exporter
	 */
	private List<ItemRecord> getRecords(String exporterID) {
		List<ItemRecord> records = getDTEController().getRecords(exporterID, compList);
		if (organizer != null) {
			return getOrganizedRecords(organizer, records);
		}
		return records;
	}

	/**
	 * Wraps all records in a single set named "list", runs the organizer, and returns the records
	 * of the first resulting bag that matches the run parameters, or null if none match.
	 */
	private List<ItemRecord> getOrganizedRecords(String organizer, List<ItemRecord> records) {
		// Without run parameters no bag can be matched, so the unorganized records are returned.
		if (getRunParameters() == null) {
			logger.error("getOrganizedRecords - no parameters supplied. Skipping the organizer-step");
			return records;
		}
		ItemSet itemSet = new ItemSet("list");
		itemSet.addRecords(records);
		List<ItemSet> list = new ArrayList<ItemSet>();
		list.add(itemSet);
		List<ItemSet> baglist = getDTEController().runOrganizer(organizer, list);

		Iterator<ItemSet> iterator = baglist.iterator();
		while (iterator.hasNext()) {
			// Return first match
			ItemSet itemset = iterator.next();
			if (itemset.matchBag(getRunParameters())) {
				return itemset.getRecords();
			}
		}
		return null;
	}
	
}
