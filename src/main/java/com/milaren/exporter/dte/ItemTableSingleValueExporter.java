/*
 * Reduces one column of the item table built by the inherited prepareData to a single accumulated
 * value and returns it as the export string. Its own initExport reads the accumulator type and
 * column id, plus optional custom field targets, and is retried on each getDataString call until
 * it succeeds. When the column exists, the value can also be written to a custom field. The
 * current value name of a world state control can be written to another custom field.
 */
package com.milaren.exporter.dte;

import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemTableSingleValueExporter extends ItemTableExporter {

  private static final Logger logger = LoggerFactory
      .getLogger(ItemTableSingleValueExporter.class.getName());

  private static final String CONSTANT_ACCUMULATOR_TYPE = "accumulator_type";
  private static final String CONSTANT_COLUMN_INDEX = "column_index";
  private static final String CONSTANT_CUSTOMFIELD = "customfield";
  private static final String CONSTANT_CURRENCY_CUSTOMFIELD = "currency_customfield";
  private static final String CONSTANT_CURRENCY_WORLD_VAR = "currency_var";

  /**
   * Kept apart from the parent's private flag, so this class's constants are parsed independently
   * of the table settings.
   */
  private boolean initDone = false;

  /**
   * {@link ColumnAccumulator} type to use for calculating the single value.
   */
  private String accumulatorType = null;

  /**
   * The column to use for obtaining a single value.
   */
  private String columnId;

  /**
   * The custom field where to write the value.
   */
  private String customfield = null;

  /**
   * The custom field where to write the value of a given currency
   * component state.
   */
  private String currencyCustomfield = null;

  /**
   * Name of the world component's state control whose current value name is exported.
   */
  private String currencyVar = null;

  /**
   * Set only when the matching constants were found, so the custom field writes in getDataString
   * are skipped otherwise.
   */
  private boolean hasCustomField = false;
  private boolean hasCurrencyCustomField = false;

  /**
   * Initialize the export data by parsing the related contants from configuration.
   */
  private void initExport() {

    if (initDone) {
      return;
    }

    Dataset data = getData();

    // Both constants are required. Returning early leaves accumulatorType and columnId null and
    // initDone false.
    if (!data.existConstant(CONSTANT_ACCUMULATOR_TYPE)) {
      logger.error("Constant {} not defined", CONSTANT_ACCUMULATOR_TYPE);
      return;
    }

    if (!data.existConstant(CONSTANT_COLUMN_INDEX)) {
      logger.error("Constant {} not defined", CONSTANT_COLUMN_INDEX);
      return;
    }

    this.accumulatorType = data.getConstantValue(CONSTANT_ACCUMULATOR_TYPE);
    this.columnId = data.getConstantValue(CONSTANT_COLUMN_INDEX);

    if (data.existConstant(CONSTANT_CUSTOMFIELD)) {
      this.hasCustomField = true;
      this.customfield = data.getConstantValue(CONSTANT_CUSTOMFIELD);
    }

    // The currency field is written only when both the control name and the target field are
    // configured.
    if (data.existConstant(CONSTANT_CURRENCY_WORLD_VAR)
        && data.existConstant(CONSTANT_CURRENCY_CUSTOMFIELD)) {

      this.hasCurrencyCustomField = true;
      this.currencyCustomfield = data.getConstantValue(CONSTANT_CURRENCY_CUSTOMFIELD);
      this.currencyVar = data.getConstantValue(CONSTANT_CURRENCY_WORLD_VAR);
    }

    initDone = true;
  }

  /**
   * Stores the retrieved value of single data.
   */
  @Override
  public String getDataString() {
    // Runs on every call but parses only until the first success.
    initExport();

    String result = "";

    // The table is the one stored by the inherited prepareData, so that method must run before
    // this one.
    ItemTable table = this.getItemTable();
    ItemTableColumn column = table.getColumn(this.columnId);

    // When the column is not found, the result stays "" and no custom field is written.
    if (column != null) {
      ColumnAccumulator ca = new ColumnAccumulator(table, column.getID());
      result = ca.accumulate(accumulatorType);

      if (hasCustomField) {
        // The custom fields are written again on every call, as a side effect of producing the
        // string.
        this.getManager().getCustomDataHandler().setCustomField(customfield, result);
      }

      if (hasCurrencyCustomField) {
        String val;
        StateControl ctrl =
            this.getManager().getConfiguration().getWorldComponent().getStateVector()
                .getControl(currencyVar);
        // The exported value is the name of the control's current value, not the accumulated
        // number.
        val = ctrl.getValue().getName();
        this.getManager().getCustomDataHandler().setCustomField(currencyCustomfield, val);
      }

    }
    return result;
  }
}
