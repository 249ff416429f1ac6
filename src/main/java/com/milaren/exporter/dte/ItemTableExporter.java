/*
 * Builds an item table from the configured transformation and renders it as delimited text.
 * prepareData first parses the dataset constants once through initExport. It then resolves the
 * world's components and asks the DTE controller for the table, either by a single table transform
 * id or by a table id with its data sources, grouper and organize transform. getDataString hands
 * the stored table to the nested formatter, which writes optional headers, the rows and an
 * optional accumulator line. Until prepareData has succeeded, getDataString returns an empty
 * string.
 */
package com.milaren.exporter.dte;

import com.milaren.core.Exporter;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemTableExporter extends Exporter {

  private static final Logger logger = 
      LoggerFactory.getLogger(ItemTableExporter.class.getName());

  // constants used to control the export
  private static final String CONSTANT_TABLETRANSFORM = "tabletransform";
  /**
   * Read only when "tabletransform" is absent; in that case one of "dts" or "dts_list" must also
   * be present.
   */
  private static final String CONSTANT_TABLE = "table_transform";
  private static final String CONSTANT_DTS = "dts";
  private static final String LIST_DTS = "dts_list";
  private static final String TABLE_ACCUMULATOR_TYPES = "accumulator_types";
  private static final String CONSTANT_GROUPER = "grouper";
  private static final String CONSTANT_ORGANIZE = "organize_transform";
  private static final String CONSTANT_PRINT_HEADERS = "printheaders";
  private static final String CONSTANT_DELIMITER = "delimiter";

  /**
   * Used when the dataset has no "delimiter" constant.
   */
  private static final String DEFAULT_DELIMITER = ",";

  /**
   * The id of the table transformation.
   */
  private String table = null;

  /**
   * The dataset list
   */
  private List<String> dtsList = null;

  /**
   * The organizer dte transform id.
   */
  private String organizeDte = null;

  /**
   * The grouper dte control id.
   */
  private String grouper = null;

  /**
   * Contains the specification of the accumulator types.
   */
  private Map<String, String> accumulatorTypes = null;

  /**
   * The delimiter for separating columns in the text output.
   */
  private String delimiter = null;

  /**
   * Whether to print the column headers in the text output.
   */
  private boolean printHeaders = false;

  /**
   * The retrieved itemtable.
   */
  private ItemTable itemTable = null;

  /**
   * If the initialization was successful.
   */
  private boolean initDone = false;

  /**
   * Whether to print accumulators or not.
   */
  private boolean printAccumulators = false;
  /**
   * Built once at the end of a successful initExport from the parsed settings; it stays null while
   * initialization fails.
   */
  private ItemTableXMLFormater formater;

  /**
   * @return the record table.
   */
  protected ItemTable getItemTable() {
    // Null until prepareData has run after a successful initialization.
    return itemTable;
  }

  /**
   * Initialize the export data by parsing the related contants
   * from configuration.
   */
  private void initExport() {

    // A failed parse returns before initDone is set, so the next prepareData call parses the
    // constants again.
    if (initDone) {
      return;
    }

    Dataset data = getData();

    // tableize transformation
    if (data.existConstant(CONSTANT_TABLETRANSFORM)) {

      // "tabletransform" takes precedence: when it is present, the table, data source, grouper and
      // organize constants are not read at all.
      this.tabletransform = data.getConstantValue(CONSTANT_TABLETRANSFORM);

    } else if (data.existConstant(CONSTANT_TABLE)) {

      this.table = data.getConstantValue(CONSTANT_TABLE);

      // A single "dts" constant wins over "dts_list"; either way dtsList ends up as a list of data
      // source ids.
      if (data.existConstant(CONSTANT_DTS)) {
        // one datasource
        this.dtsList = 
          Arrays.asList(data.getConstantValue(CONSTANT_DTS));
      } else if (data.existList(LIST_DTS)) {
          // multiple datasources
          this.dtsList = data.getListAsStrings(LIST_DTS);
      } else {
        // Returning here skips building the formatter, so prepareData stops early and
        // getDataString keeps returning "".
        logger.error("no dts source defined");
        return;
      }

      if (data.existConstant(CONSTANT_GROUPER)) {
        this.grouper = data.getConstantValue(CONSTANT_GROUPER);
      }

      if (data.existConstant(CONSTANT_ORGANIZE)) {
        // search for the optional organize transform
        this.organizeDte = data.getConstantValue(CONSTANT_ORGANIZE);
      }
    } else {
      logger.error("Constant {} not defined", CONSTANT_TABLE);
      return;
    }

    // The presence of the accumulator table alone switches on the extra accumulator line; its map
    // pairs column ids with accumulator types.
    if (data.existTable(TABLE_ACCUMULATOR_TYPES)) {
      this.printAccumulators = true;
      this.accumulatorTypes = data.getTableAsMap(TABLE_ACCUMULATOR_TYPES);
    }

    this.delimiter =
        data.existConstant(CONSTANT_DELIMITER)
            ? data.getConstantValue(CONSTANT_DELIMITER) : DEFAULT_DELIMITER;

    // Boolean.parseBoolean gives true only for "true" in any letter case; any other value, or no
    // constant at all, leaves headers off.
    this.printHeaders =
        data.existConstant(CONSTANT_PRINT_HEADERS)
            ? Boolean.parseBoolean(data.getConstantValue(CONSTANT_PRINT_HEADERS)) : false;

     // The formatter keeps these values, so later changes to the fields do not affect the output.
     this.formater = new ItemTableXMLFormater(printHeaders, printAccumulators, delimiter, accumulatorTypes);

    initDone = true;
  }

  /**
   * A non-null value selects the single-argument getRecordTable call in prepareData.
   */
  private String tabletransform;

  @Override
  public final void prepareData(Collection<String> world) {
    DTEController dteCtrl;
    // initialization
    this.initExport();

    if (!initDone) {
      return;
    }

    List<BaseComponent> allComponents;
    // retrieve record table
    dteCtrl = getDTEController();

    allComponents = getConfiguration().resolveComponents(world);

    // The branch mirrors the precedence in initExport: a set tabletransform means table, dtsList,
    // grouper and organizeDte were never filled.
    if (tabletransform != null) {
      itemTable = dteCtrl.getRecordTable(tabletransform, allComponents);
    } else {
      itemTable = dteCtrl.getRecordTable(table, dtsList, grouper, organizeDte, allComponents);
    }
  }

  @Override
  public String getDataString() {
    // Covers calls made before prepareData or after a failed initialization.
    if (itemTable == null) {
      return "";
    }

    return formater.formatItemTable(itemTable);
  }
  
  
  /**
   * Renders an item table as text: an optional header line, one line per row and an optional
   * accumulator line. Values within a line are joined by the delimiter, and every line ends in
   * "\n". With headers a,b, rows (1,2) and (3,4), and an accumulator type only for b, the output
   * is "a,b\n1,2\n3,4\n,X\n", where X is the accumulated value.
   */
  public static class ItemTableXMLFormater {

    private final boolean printHeaders;
    private final boolean printAccumulators;
    private final String delimiter;
    private final Map<String, String> accumulatorTypes;

    ItemTableXMLFormater(boolean printHeaders, boolean printAccumulator, String delimiter, Map<String, String> accumulatorTypes) {
      this.printHeaders = printHeaders;
      this.printAccumulators = printAccumulator;
      this.delimiter = delimiter;
      this.accumulatorTypes = accumulatorTypes;
    }
    
    /**
     * Reads the same constants as ItemTableExporter.initExport. Without the accumulator table,
     * accumulatorTypes stays null and the accumulator line is switched off, so printAccumulators
     * never reads the null map.
     */
    ItemTableXMLFormater(final Dataset data) {
      this.delimiter = (data.existConstant(CONSTANT_DELIMITER) ? 
          data.getConstantValue(CONSTANT_DELIMITER)
          : DEFAULT_DELIMITER);

      this.printHeaders = (data.existConstant(CONSTANT_PRINT_HEADERS) ? 
            Boolean.parseBoolean(data.getConstantValue(CONSTANT_PRINT_HEADERS))
           : false);

      if (data.existTable(TABLE_ACCUMULATOR_TYPES)) {
        this.printAccumulators = true;
        this.accumulatorTypes = data.getTableAsMap(TABLE_ACCUMULATOR_TYPES);
      } else {
        this.printAccumulators = false;
        this.accumulatorTypes = null;
      }
    }

    String formatItemTable(ItemTable itemTable) {
      
      StringBuilder builder = new StringBuilder();
      if (printHeaders)
        printHeaders(builder, itemTable);

      printRows(builder, itemTable);

      if (printAccumulators)
        printAccumulators(builder, itemTable);

      return builder.toString();
    }

    private void printHeaders(StringBuilder builder, ItemTable itemTable) {

      // The flag puts the delimiter only between values, never before the first one.
      boolean notFirstTime = false;
      List<String> headers = itemTable.getHeaders();

      for (String header : headers) {
        if (notFirstTime) {
          builder.append(delimiter);
        }

        notFirstTime = true;
        builder.append(header);
      }

      // An empty header list produces no line at all rather than a blank one.
      if (!headers.isEmpty()) {
        builder.append("\n");
      }

    }
    
    private void printRows(StringBuilder builder, ItemTable itemTable) {
      // print the table
      for (ItemTableRow row : itemTable.getRows()) {

        boolean notFirstTime = false;
        for (ItemTableEntry value : row.getValues()) {

          if (notFirstTime) {
            builder.append(delimiter);
          }
          notFirstTime = true;

          builder.append(value.getValueAsString());
        }

        // Every row ends in a newline, so a row without values yields an empty line.
        builder.append("\n");
      }
    }

    private void printAccumulators(StringBuilder builder, ItemTable itemTable) {

      // One slot per column, preset to "" so that columns without an accumulator type print as
      // empty fields.
      String[] accumulatorTypeValues = new String[itemTable.getColumnCount()];
      for (int i = 0; i < accumulatorTypeValues.length; i++) {
        accumulatorTypeValues[i] = "";
      }

      // Each key names a column, and the value is the accumulator type passed to
      // ColumnAccumulator.accumulate. The result goes into that column's slot.
      for (Map.Entry<String, String> entry : accumulatorTypes.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();

        ItemTableColumn col = itemTable.getColumn(key);
        int colIndex = itemTable.getColumnIndex(key);

        ColumnAccumulator ca = new ColumnAccumulator(itemTable, col.getID());
        accumulatorTypeValues[colIndex] = ca.accumulate(value);
      }

      // With three columns and only the middle one typed, giving "10", the line is ",10,".
      for (int i = 0; i < accumulatorTypeValues.length; i++) {
        if (i > 0)
          builder.append(delimiter);

        builder.append(accumulatorTypeValues[i]);
      }

      builder.append("\n");
    }
  }
}
