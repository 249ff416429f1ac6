/*
 * Writes a named property group: a propertygroup element with an id, and one property child per
 * map entry carrying that entry's key and value.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

import java.util.Map;
import java.util.Set;

public class CADPropertyGroup extends BaseXMLUnit {
  private final String id;
  private final Map<String, String> propertyMap;

  public CADPropertyGroup(String id, Map<String, String> propertyMap) {
    this.id = id;
    // Keeps the caller's map reference, so entries changed before getTag runs appear in the
    // output.
    this.propertyMap = propertyMap;
  }

  @Override
  protected Tag getTag() {
    Tag roottag = Tag.createTag("propertygroup");
    setParameter(roottag, "id", id);

    Set<Map.Entry<String, String>> entrySet = propertyMap.entrySet();
    // Child order follows the map's iteration order, and an empty map yields a propertygroup with
    // no children.
    for (Map.Entry<String, String> entry : entrySet) {
      Tag propTag = Tag.createTag("property");
      setParameter(propTag, "id", entry.getKey());
      setParameter(propTag, "value", entry.getValue());
      roottag.addSubTag(propTag);
    }

    return roottag;
  }
}
