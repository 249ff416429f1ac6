/*
 * Dataset holding the settings of one item transform: its type, an optional tableizer or organizer
 * data object, and optional data source and grouper ids. The nested enum turns configuration text
 * into a transform type, accepting either its short id or its constant name.
 */
package com.milaren.exporter.dte;

import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.exporter.dte.table.TableizerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemTransformData extends ProtoDataset {

  private static final Logger logger = LoggerFactory.getLogger(ItemTransformData.class.getName());

  public enum ItemTransformType {

    TABLEIZER("table"),
    ORGANIZER("organize"),
    TABLETRANSFORM("tabletransform"),
    GROUPTABLETRANSFORM("grouptableizer");


    /**
     * The id of this transform type.
     */
    private final String id;

    /**
     * Creates an itemtransformtype.
     * 
     * @param id The id of the transform type.
     */
    private ItemTransformType(final String id) {

      this.id = id;
    }

    /**
     * Parse the given value into an itemtransform data type.
     */
    public static ItemTransformType parse(String value) {

      // Each constant is checked first by its id and then by its name, both ignoring case. For
      // example, "table" and "TABLEIZER" both yield TABLEIZER.
      for (ItemTransformType each : ItemTransformType.values()) {
        if (each.id.equalsIgnoreCase(value)) {
          return each;
        }

        if (each.name().equalsIgnoreCase(value)) {
          return each;
        }
      }

      // Unknown text, including null (equalsIgnoreCase(null) is false), is logged and gives null,
      // so callers must handle a missing type.
      logger.error("Unknown itemtransformtype: {}", value);
      return null;
    }
  }

  /**
   * Stays null when the parser-only constructor is used, until setTransformType is called.
   */
  private ItemTransformType transformType;

  public ItemTransformData(ItemTransformType type, ProtoReader parser) {
    super(parser, ProtoDataset.DataSetType.DTEDATA);
    this.transformType = type;
  }

  public ItemTransformData(ProtoReader parser) {
    super(parser, ProtoDataset.DataSetType.DTEDATA);
  }

  public ItemTransformType getTransformType() {
    return transformType;
  }


  public void setTransformType(ItemTransformType transformType) {
    this.transformType  = transformType;
  }

  /**
   * Data object used for specific tableizer data.
   */
  private TableizerData tableizer = null;

  /**
   * Data object used for specific organizer data.
   */
  private OrganizerData organizer = null;


  /**
   * Plain holders for the data source and grouper ids; this class only stores and returns them.
   */
  private String dts = null;
  private String grouper = null;

  public void setTableizer(TableizerData tableizer) {
    this.tableizer = tableizer;
  }

  public void setOrganizer(OrganizerData organizer) {
    this.organizer = organizer;
  }

  public TableizerData getTableizer() {
    return this.tableizer;
  }

  public OrganizerData getOrganizer() {
    return this.organizer;
  }

  public void setDTS(String dts) {
    this.dts = dts;
  }

  public void setGrouper(String grouper) {
    this.grouper = grouper;
  }

  public String getDTS() {
    return this.dts;
  }

  public String getGrouper() {
    return this.grouper;
  }
}
