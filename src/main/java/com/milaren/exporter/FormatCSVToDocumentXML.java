/*
 * Runs another exporter named by a constant and wraps its text output as XML. The output is either
 * a datatable built from CSV lines with configured column names, or a single parameter whose value
 * is the whole output. `prepareData` only reads the constants into fields, so it must be called
 * before `getDataString`, which runs the source exporter again on each call and builds the `Tag`
 * tree. Fields are not reset, so an early return in `prepareData` keeps values from an earlier
 * call.
 */
package com.milaren.exporter;

import com.google.common.collect.ImmutableList;
import com.milaren.core.Exporter;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormatCSVToDocumentXML extends Exporter {

	private final static Logger logger = LoggerFactory.getLogger(FormatCSVToDocumentXML.class);

	// Constant tags
	private static final String DATA_SOURCE_EXPORTER	= "source_exporter";
	/**
	 * Value must be a list that `ParserUtil` can parse; its order defines the column order.
	 */
	private static final String DATA_COLUMN_NAMES		= "column_names";
	private static final String DATA_TABLE_NAME			= "table_name";
	private static final String DATA_PARAM_NAME			= "param_name";
	/**
	 * `datatable` or `parameter`, compared ignoring case; `prepareData` defaults to `datatable`
	 * when absent.
	 */
	private static final String DATA_OUTPUT_TYPE		= "output_type";

	private static final String CONST_PARAMETER 		= "parameter";
	private static final String CONST_DATATABLE 		= "datatable";

	// Data from Proto-class
	private String sourceExporter 	= null;
	private String tableName 		= null;
	private List<String> columnList = null;
	private String paramName 		= null;
	private String outputType 		= null;

	private Tag parseParameter() {

		// The source exporter runs over all generic component IDs; the collection given to
		// `prepareData` is not used.
		String exporterOutput = getExporterController().runExporter(sourceExporter);

		// Make an exporterParameter and sub tag that are returned by the class
		Tag parameter = Tag.createTag("parameter");
		parameter.setParameter("id", paramName);
		parameter.setParameter("value", exporterOutput);
		Tag parameters = Tag.createTag("parameters");
		parameters.addSubTag(parameter);
		return parameters;
	}

	private Tag parseTable() {

		String exporterOutput = getExporterController().runExporter(sourceExporter);

		Tag tagColumns = Tag.createTag("columns");
		for(int i = 0; i < columnList.size(); i++) {
			Tag tagColumn = Tag.createTag("column");
			tagColumn.setParameter("name", columnList.get(i));
			// The column order attribute is the zero-based index in the configured list.
			tagColumn.setParameter("order", ""+i);
			tagColumns.addSubTag(tagColumn);
		}

		Tag tagRows = Tag.createTag("rows");
		// Blank lines are skipped; empty fields such as "a,,b" are kept as empty values.
		StringTokenizer rows = new StringTokenizer(exporterOutput, "\n");
		// Counts every non-blank line, mismatched ones included, so row order values can have
		// gaps. With two columns and lines `a,b`, `x`, `c,d`, the rows get order 0 and 2.
		int rowNumber = 0;
		while (rows.hasMoreTokens()) {
			String rowToken = rows.nextToken();
			// Limit -1 keeps trailing empty fields, so `a,b,` yields three fields. There is no
			// quoting, so a comma inside a value splits it, and a trailing `\r` stays in the last
			// field.
			String[] row = rowToken.split(",", -1);
			if (row.length != columnList.size()) {
				// Mismatched rows are logged and left out of the output.
				logger.error("Size mismatch between exporter input and column names list at row {}", rowNumber);
			} else {
				Tag tagRow = Tag.createTag("row");
				tagRow.setParameter("order", ""+rowNumber);
				int columnNumber = 0;
				while (columnNumber < row.length) {
					String entry = row[columnNumber];
					Tag tagDatum = Tag.createTag("datum");
					tagDatum.setParameter("id", columnList.get(columnNumber));
					tagDatum.setParameter("value", entry);
					tagRow.addSubTag(tagDatum);
					columnNumber++;
				}
				tagRows.addSubTag(tagRow);
			}
			rowNumber++;
		}

		// Result shape: `<datatables><datatable
		// tableid=…><columns/><rows/></datatable></datatables>`; `tableName` may be null.
		Tag dataTable = Tag.createTag(CONST_DATATABLE);
		dataTable.setParameter("tableid", tableName);

		dataTable.addSubTag(tagColumns);
		dataTable.addSubTag(tagRows);

		Tag dataTables = Tag.createTag("datatables");
		dataTables.addSubTag(dataTable);

		return dataTables;
	}

	/*
	 * This function reads the data constants of the exporter and 
	 * stores them in local data member variables.
	 */
	@Override
	public void prepareData(Collection<String> notUsed) {

		sourceExporter = getData().getConstantValue(DATA_SOURCE_EXPORTER);
		if (sourceExporter == null) {
			logger.error("No source exporter defined, unable to generate output");
			return;
		} else if (!getExporterController().existExporter(sourceExporter)) {
			logger.error("Source exporter not found: {}", sourceExporter);
			return;
		}
		logger.debug(DebugController.INFOOLD, "Source exporter found: {}", sourceExporter);

		outputType = getData().getConstantValue(DATA_OUTPUT_TYPE);
		if (outputType == null) {
			logger.warn("No output type specified, assuming datatable");
			outputType = CONST_DATATABLE;
		}
		logger.debug(DebugController.INFOOLD, "Output type used for exporter: {}", outputType);

		// Only one of the two type branches can match; an unknown type passes through here and is
		// rejected in `getDataString`.
		if (outputType.equalsIgnoreCase(CONST_DATATABLE)) {
			String cols = getData().getConstantValue(DATA_COLUMN_NAMES);
			if (cols != null) {
				if (!ParserUtil.isList(cols)) {
					logger.error("The value of data tag {} is not a list. Value: {}", DATA_COLUMN_NAMES, cols);
					return;
				}
				// columnList stays null when no column names are given, and getDataString then
				// reports that no table can be built.
				columnList = ImmutableList.copyOf(ParserUtil.parseStrings(cols));
			}
			// The table name is optional.
			tableName = getData().getConstantValue(DATA_TABLE_NAME);
			logger.debug(DebugController.INFOOLD, "Table name found: {}", tableName);
			logger.debug(DebugController.INFOOLD, "Column name list found: {}", cols);
		}

		if (outputType.equalsIgnoreCase(CONST_PARAMETER)) {
			paramName = getData().getConstantValue(DATA_PARAM_NAME);
			if (paramName == null) {
				logger.error("No parameter name specified");
				return;
			}
			logger.debug(DebugController.INFOOLD, "Parameter name found: {}", paramName);
		}
	}

	/*
	 * This function reads the parameters of the class and stores 
	 * them in an xml table or parameter written as an XML string.
	 */
	@Override
	public String getDataString() {
		// Every failure path returns an empty string rather than null.
		Tag tag = null;
		if (outputType == null) {
			logger.error("No output type available, unable to generate output");
			return "";
		} else if (outputType.equalsIgnoreCase(CONST_DATATABLE)) {
			if (columnList == null) {
				logger.error("No column names defined, unable to generate table");
				return "";
			}
			tag = parseTable();
		} else if (outputType.equalsIgnoreCase(CONST_PARAMETER)) {
			tag = parseParameter();
		} else {
			logger.error("unknown output type: {}", outputType);
			return "";
		}
		return tag.toXML();
	}
}
