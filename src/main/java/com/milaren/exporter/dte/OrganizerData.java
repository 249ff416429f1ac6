/*
 * Holds organizer settings read from a configuration tag. The Builder collects organize property
 * ids and sort property ids, ordering the sort ids by each tag's numeric order. build hands both
 * lists to a private constructor that marks the data as an ORGANIZER transform.
 */
package com.milaren.exporter.dte;

import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrganizerData extends ItemTransformData {

  /**
   * Organizer reads these fields directly; they hold the same list objects the Builder filled.
   */
  public final List<String> properties;
  public final List<String> sortProperties;

  private OrganizerData(Builder builder) {
    super(ItemTransformType.ORGANIZER, null);

    // set the proto id
    this.setProtoId(builder.id);

    this.properties = builder.properties;
    this.sortProperties = builder.sortProperties;
  }

  public static class Builder implements com.milaren.util.Builder<OrganizerData> {
    private final ProtoId id;
    private final List<String> properties = new ArrayList<>();
    /**
     * After the Builder's constructor finishes, this list is always set, though it may be empty.
     */
    private ArrayList<String> sortProperties = null;

    public Builder(Tag tag) {
      // The TreeMap keeps sort entries in ascending order of their "order" value.
      TreeMap<Integer, String> sortMap = new TreeMap<Integer, String>();

      this.id = new ProtoId.Builder(tag).build();

      for (Tag subTag : tag) {

        // Every subtag not named "organizeproperty" is treated as a sort entry.
        if (subTag.nameIs("organizeproperty")) {
          String parameter = subTag.getParameter("id", true);
          this.properties.add(parameter);

        } else {
          // A missing order defaults to "0", and text that does not parse also becomes 0.
          String orderStr = subTag.getParameter("order", "0");
          Integer order = 0;
          try {
            order = new Integer(orderStr);
          } catch (NumberFormatException e) {
            order = 0;
          }

          String column = subTag.getParameter("id", true);
          // Entries with equal orders overwrite each other. For subtags with orders 2, "x" and 1,
          // "x" becomes 0, and the sort ids come out in the order 0, 1, 2.
          sortMap.put(order, column);
        }
      }

      // collect the sort properties in the order of their sort index
      sortProperties = new ArrayList<String>(sortMap.size());

      for (Map.Entry<Integer, String> entry : sortMap.entrySet()) {
        sortProperties.add(entry.getValue());
      }
    }

    @Override
    public OrganizerData build() {
      return new OrganizerData(this);
    }
  }
}
