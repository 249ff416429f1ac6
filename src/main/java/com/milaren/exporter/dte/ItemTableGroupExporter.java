/*
 * Exports one delimited-text table per group. prepareData parses the transform and grouper ids
 * once, resolves the world's components, fetches the groups from the controller and then requests
 * the record tables by group. getDataString reads each group's data object back as an ItemTable.
 * It formats each table with ItemTableExporter's formatter and puts a title line before it.
 */
package com.milaren.exporter.dte;

import com.milaren.core.Exporter;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemTableGroupExporter extends Exporter {

  private static final Logger logger = LoggerFactory.getLogger(ItemTableGroupExporter.class
      .getName());

  // constants used to control the export
  private static final String CONSTANT_GROUPTABLEIZER = "tabletransform";
  private static final String CONSTANT_GROUPER = "grouper";

  /**
   * The id of the group table transform.
   */
  private String tabletransform = null;

  /**
   * The grouper dte control id.
   */
  private String grouper = null;

  /**
   * If the initialization was successful.
   */
  private boolean initDone = false;

  private ItemTable itemTable = null;

  private ItemTableExporter.ItemTableXMLFormater formater;

  /**
   * Null until prepareData succeeds, which makes getDataString return "".
   */
  private List<Group> groups;

  /**
   * Initialize the export data by parsing the related contants from configuration.
   */
  private void initExport() {

    if (initDone) {
      return;
    }

    Dataset data = getData();

    // Both the transform id and the grouper are required. Returning leaves initDone false, so each
    // prepareData call retries the parse.
    if (!data.existConstant(CONSTANT_GROUPTABLEIZER)) {
      logger.error("Constant {} not defined", CONSTANT_GROUPTABLEIZER);
      return;
    }
    tabletransform = data.getConstantValue(CONSTANT_GROUPTABLEIZER);

    if (data.existConstant("grouper")) {
      this.grouper = data.getConstantValue("grouper");
    } else {
      logger.error("No grouper specified. Aborting");
      return;
    }

    // The formatter takes the delimiter, header and accumulator settings from this same dataset.
    formater = new ItemTableExporter.ItemTableXMLFormater(data);
    initDone = true;
  }

  @Override
  public final void prepareData(Collection<String> world) {
    // initialization
    this.initExport();

    if (!initDone) {
      return;
    }

    List<BaseComponent> allComponents;

    // The cast requires the controller to be a DTEControllerImpl; any other implementation raises
    // a ClassCastException here.
    DTEControllerImpl dteCtrl = (DTEControllerImpl) getDTEController();

    allComponents = getConfiguration().resolveComponents(world);

    groups = dteCtrl.getGroups(grouper, allComponents);
    // The return value is not kept. getDataString expects each group's data object to hold its
    // ItemTable after this call.
    dteCtrl.getRecordTablesByGroup(groups, tabletransform);
  }

  @Override
  public String getDataString() {
    if (groups == null) {
      return "";
    }

    StringBuffer buf = new StringBuffer();

    for (Group group : groups) {
      // instanceof is also false for a null data object, so such groups are logged and left out of
      // the output.
      if (!(group.getDataObject() instanceof ItemTable)) {
        logger.error(
            "getDataString - group {} does not have a calculated itemtable assigned : {}",
            group, group.getDataObject());
        continue;
      }

      ItemTable table = (ItemTable) group.getDataObject();
      String text = formater.formatItemTable(table);

      // A group with id "g1" produces "Table for group 'g1' :\n" followed by its table text.
      buf.append("Table for group '");
      buf.append(group.getID());
      buf.append("' :\n");
      buf.append(text);
    }

    return buf.toString();
  }
}
