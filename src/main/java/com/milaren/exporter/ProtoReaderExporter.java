/*
 * Parses a tree of Tag elements describing exporters into Proto data objects. parseDataset accepts
 * a toplevel "exporters" tag and hands it to parseWrapper with this reader, and parseTag
 * dispatches each tag by name to a builder for standard exporters, item exporters, documents,
 * groupers, item and table transforms, tableizers and organizers, deferring any other name to
 * ProtoReader. Item exporter parsing descends recursively: conditionals hold condition groups and
 * outputs, outputs hold further conditionals and items, and items hold variables, properties and
 * property groups. Sub-parsers usually log and return null when a required parameter is missing,
 * and most callers skip null results. The instance field ENGINEER_EDTION persists across parses by
 * the same reader, so the warning about renamed duplicate property groups is logged once per
 * reader.
 */
package com.milaren.exporter;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.exporter.document.BlockData;
import com.milaren.exporter.document.ChartDefinition;
import com.milaren.exporter.document.DataTableDefinition;
import com.milaren.exporter.document.DocumentData;
import com.milaren.exporter.document.ParametersDefinition;
import com.milaren.exporter.dte.DataTransformerData;
import com.milaren.exporter.dte.GrouperData;
import com.milaren.exporter.dte.ItemTransformData;
import com.milaren.exporter.dte.OrganizerData;
import com.milaren.exporter.dte.table.SourceMapData;
import com.milaren.exporter.dte.table.TableizerData;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtoReaderExporter extends ProtoReader {
  private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.ProtoReaderExporter");

  /**
   * Tag names compared against Tag names, via nameIs in the exporter parsers and via
   * case-insensitive getName comparisons in the document parsers.
   */
  private static final String TAG_EXPORT = "export",
                              TAG_DOCUMENT = "document",
                              TAG_GROUPER = "grouper",
                              TAG_ITEMTRANSFORM = "itemtransform",
                              TAG_TABLETRANSFORM = "tabletransform",
                              TAG_TABLEIZER = "tableizer",
                              TAG_ORGANIZER = "organizer",
                              TAG_TEMPLATES = "itemtemplates",
                              TAG_WRAPPER_ITEMTABLES = "itemtables",
                              TAG_ITEMEXPORT = "itemexport",
                              TAG_CONDITIONAL = "conditional",
                              TAG_CONDITIONS = "conditions",
                              TAG_VARCONDITION = "varcondition",
                              TAG_COMPONENTCONDITION = "componentcondition",
                              TAG_EXP_OUTPUT = "exp_output",
                              TAG_EXP_OUTPUT_ELSE = "exp_output_else",
                              TAG_ITEM = "item",
                              TAG_PROPERTY = "property",
                              TAG_PROPERTYGROUP = "propertygroup",
                              TAG_DICTIONARIES = "dictionaries",
                              TAG_PATTERNS = "patterns",
                              TAG_PATTERN = "pattern",
                              TAG_EXP_VAR = "exp_var",
                              TAG_TABLE = "table",
                              TAG_OUTPUT = "output",
                              TAG_OUTPUTDTS = "outputdts",
                              TAG_BLOCK = "block",
                              TAG_DYNAMICBLOCKORDER = "dynamicblockorder",
                              TAG_OUTPUTS = "outputs",
                              TAG_BLOCKS = "blocks",
                              TAG_DATATABLE = "datatable",
                              TAG_PARAMETERS = "parameters",
                              TAG_DATATABLES = "datatables",
                              TAG_CHART = "chart",
                              TAG_PARAMETER = "parameter";




  /**
   * Parameter names read from tags; PARAM_TYPE, PARAM_OUTPUTTYPE and PARAM_GROUPERTYPE all read
   * the same "type" attribute, and DEFAULT_TYPE is the source type a variable gets when "type" is
   * absent.
   */
  private static final String PARAM_ID = "id",
                              PARAM_EXPORTERTYPE = "exportertype",
                              PARAM_EXTENSION = "extension",
                              PARAM_TYPE = "type",
                              DEFAULT_TYPE = "value",
                              PARAM_TRANSFORMTYPE = "transformtype",
                              PARAM_TOA = "toa",
                              PARAM_OPERATOR = "operator",
                              PARAM_INVERT = "invert",
                              PARAM_ATTRIBUTE = "attribute",
                              PARAM_PATTERNID = "patternid",
                              PARAM_TEMPLATEID = "template",
                              PARAM_VALUE = "value",
                              PARAM_VAR = "var",
                              PARAM_VALUEFROM = "valuefrom",
                              PARAM_VARID = "varid",
                              PARAM_GLOBALDICTIONARY = "globaldictionary",
                              PARAM_LANGUAGE_CODE = "language_code",
                              PARAM_ORIENTATION = "orientation",
                              PARAM_BLOCKTYPE = "blocktype",
                              PARAM_NAME = "name",
                              PARAM_PATTERN = "pattern",
                              PARAM_DTSREF = "dtsref",
                              PARAM_EXPORTERREF = "exporterref",
                              PARAM_REFID = "refid",
                              PARAM_ORDER = "order",
                              PARAM_SOURCE = "source",
                              PARAM_SOURCETYPE = "sourcetype",
                              PARAM_OUTPUTTYPE = "type",
                              DEFAULT_SOURCETYPE = "ALL",
                              PARAM_DTETABLEREF = "dtetableref",
                              PARAM_DTEORGANIZEREF = "dteorganizeref",
                              PARAM_DATATABLETYPE = "datatabletype",
                              PARAM_REF = "ref",
                              PARAM_HANDLERID = "handlerid",
                              PARAM_GROUPERTYPE = "type";


  /**
   * Delimiters wrapped around a tag name by defaultId, so an unnamed "conditions" tag gets the id
   * "<conditions>".
   */
  private static final String DEF_POST = ">";
  private static final String DEF_PRE = "<";
  /**
   * A table inside a dynamicblockorder whose id equals TABLESELECTOR, ignoring case, becomes the
   * master order table rather than an ordinary order table.
   */
  private static final String TABLESELECTOR = "tableselector",
                              PARAM_ORDERVAR = "ordervar";


  public static final boolean ENGINEEREDITIONHACK = true;




  /**
   * Read one or many exporters from a toplevel "exporters" tag.
   *
   * @param tag the {@link Tag} to parse
   * @return a {@link ProtoDataset} holding data from the input tag
   */
  @Override
  public ProtoDataset parseDataset(Tag tag) {

    // Only a toplevel "exporters" tag is handled here; anything else is logged as an error and
    // still handed to the parent reader.
    if (tag.nameIs("exporters")) {
      return parseWrapper(this, tag);
    } else {
      logger.error("Tag not recognized as toplevel-exporters tag: {}", tag.getName());
      return super.parseDataset(tag);
    }
  }

  @Override
  public Proto parseTag(Tag tag) {
    // Tabletransform is routed to parseTableTransform, which runs parseItemTransform first and
    // then reads the tableizer and organizer subtags; itemtables is unpacked through parseWrapper
    // with this reader.
    if (tag.nameIs(TAG_EXPORT))
      return parseStdExporter(tag);
    else if (tag.nameIs(TAG_ITEMEXPORT))
      return parseItemExporter(tag);
    else if (tag.nameIs(TAG_DOCUMENT))
      return parseDocumentTag(tag);
    else if (tag.nameIs(TAG_GROUPER))
      return parseGrouper(tag);
    else if (tag.nameIs(TAG_ITEMTRANSFORM))
      return parseItemTransform(tag);
    else if (tag.nameIs(TAG_TABLETRANSFORM))
      return parseTableTransform(tag);
    else if (tag.nameIs(TAG_TABLEIZER))
      return parseTableizer(tag);
    else if (tag.nameIs(TAG_ORGANIZER))
      return parseOrganizer(tag);
    else if (tag.nameIs(TAG_WRAPPER_ITEMTABLES))
      return parseWrapper(this, tag);


    else
      return super.parseTag(tag);

  }



















  /**
   * The tableizer and organizer builders read everything from the tag themselves; no parameters
   * are interpreted here.
   */
  private TableizerData parseTableizer(Tag tag) {
    return new TableizerData.Builder(tag).build();
  }

  private OrganizerData parseOrganizer(Tag tag) {
    return new OrganizerData.Builder(tag).build();
  }

  /**
   * Shared by itemtransform and tabletransform tags: a tabletransform always gets the
   * TABLETRANSFORM type, while an itemtransform needs a non-blank transformtype, otherwise null is
   * returned and the tag yields no transform.
   */
  private final ItemTransformData parseItemTransform(Tag tag) {
    ItemTransformData data = new ItemTransformData(this);
    parseProto(data, tag, tag.getName());
    parseDataset(data, tag);

    if (tag.nameIs(TAG_TABLETRANSFORM)) {
      //transformtype="TABLETRANSFORM"
      data.setTransformType(ItemTransformData.ItemTransformType.TABLETRANSFORM);
    }
    else {

      String type = tag.getParameter(PARAM_TRANSFORMTYPE, null);
      // A value of only spaces counts as unspecified because of the trim, for example
      // transformtype="  " returns null.
      if (type == null || type.trim().equals("")) {
        logger.error("transformtype is unspecified for itemtransform id:{}", data.getID());
        return null;
      }
      data.setTransformType(ItemTransformData.ItemTransformType.parse(type));
    }


    return data;
  }

  /**
   * Called only for tabletransform tags, so parseItemTransform takes its TABLETRANSFORM branch and
   * cannot return null here.
   */
  private final ItemTransformData parseTableTransform(Tag tag) {
    ItemTransformData data = parseItemTransform(tag);

    for (Tag st : tag) {
      if (st.nameIs(TAG_TABLEIZER)) {
        TableizerData tableizer = parseTableizer(st);

        // The tableizer id is prefixed with the transform id so it is qualified by its owner, for
        // example transform "t1" with tableizer "rows" gives "t1.rows".
        String newid = data.getID() + "." + tableizer.getID();
        tableizer.setProtoId(new ProtoId.Builder(newid).build());
        data.setTableizer(tableizer);
      }
      else if (st.nameIs(TAG_ORGANIZER)) {
        OrganizerData organizer = parseOrganizer(st);
        data.setOrganizer(organizer);
      }
    }

    // The dts and grouper are stored as reference strings taken from attributes, not as parsed
    // objects.
    data.setDTS(tag.getParameter("dts"));
    data.setGrouper(tag.getParameter("grouper"));

    return data;

  }




  /**
   * Exporter type is set only when the attribute exists, so a missing exportertype leaves whatever
   * ExporterData holds; the extension and "class" values are passed on even when null.
   */
  private final ExporterData parseStdExporter(Tag tag) {
    ExporterData exp = new ExporterData(this);
    parseProto(exp, tag, tag.getName());
    parseDataset(exp, tag);
    String type = tag.getParameter(PARAM_EXPORTERTYPE);
    if (type != null)
      exp.setExporterType(type);
    String ext = tag.getParameter(PARAM_EXTENSION, null);
    exp.setFileExtension(ext);
    exp.setCustomClassName(tag.getParameter("class"));

    return exp;
  }

  /**
   * A grouper without a "type" attribute is rejected with null after its proto and dataset fields
   * were already parsed.
   */
  private final GrouperData parseGrouper(Tag tag) {
    GrouperData grouper = new GrouperData(this);
    parseProto(grouper, tag, tag.getName());
    parseDataset(grouper, tag);

    String type = tag.getParameter(PARAM_GROUPERTYPE, null);
    if (type == null) {
      logger.error("type is null");
      return null;
    }
    grouper.setGrouperType(type);
    grouper.setCustomClassName(tag.getParameter("class"));

    return grouper;

  }




  /**
   * Builds an item exporter from its children in document order; unlike the other exporter kinds
   * it does not call parseDataset, and any subtag not handled below is dispatched through parseTag
   * and added as a child proto.
   */
  private final DataTransformerData parseItemExporter(Tag tag) {
    DataTransformerData itemExporter = new DataTransformerData(this);
    parseProto(itemExporter, tag, tag.getName());


    for (Tag st : tag) {
      if (st.nameIs(TAG_CONDITIONAL)) {
        DataTransformerData.ConditionalData conditionalData = parseConditional(st, itemExporter.getID());
        if (conditionalData != null) {
          itemExporter.addConditional(conditionalData);
        }

      } else if (st.nameIs(TAG_TEMPLATES)) {
        for (Tag temptag : st) {
          // Each child of itemtemplates goes through parseItem; since template children are not
          // named "item", the pattern, patternid or template requirement in parseItem does not
          // apply to them.
          DataTransformerData.ItemData itemEntryData = parseItem(temptag, itemExporter.getID());
          if (itemEntryData != null)
            itemExporter.addItemTemplate(itemEntryData);
        }
      } else if (st.nameIs(TAG_DICTIONARIES)) {
        DataTransformerData.DictionaryData dictionaryData = parseDictionaries(st);
        if (dictionaryData != null) {
          itemExporter.setDictionaries(dictionaryData);
        }
      } else if (st.nameIs(TAG_PATTERNS)) {
        DataTransformerData.PatternsData patternsData = parsePatterns(st);
        if (patternsData != null) {
          itemExporter.setPatterns(patternsData);
        }
      }

      else {
        Proto proto = parseTag(st);
        itemExporter.addProto(proto);
      }
    }

    return itemExporter;
  }

  /**
   * A conditional may hold one condition group and at most one exp_output and one exp_output_else;
   * outputs can themselves contain conditionals, so this and parseOutput recurse into each other.
   */
  private final DataTransformerData.ConditionalData parseConditional(Tag tag, String itemExporterID) {
    String id = tag.getParameter(PARAM_ID, true);
    String toa = tag.getParameter(PARAM_TOA, null);

    DataTransformerData.ConditionalData conditionalData = DataTransformerData.createConditionalData(id, toa);

    for (Tag st : tag) {
      if (st.nameIs(TAG_CONDITIONS)) {
        DataTransformerData.ConditionGroupData conditionGroup = parseConditionGroup(st);
        if (conditionGroup != null)
          conditionalData.setConditionGroup(conditionGroup);
      } else if (st.nameIs(TAG_EXP_OUTPUT)) {
        DataTransformerData.OutputData outputData = parseOutput(st, itemExporterID);
        if (outputData != null) {
          // A second exp_output is logged as a model error but is still set, so the later output
          // is the one stored.
          if (conditionalData.getOutput() != null) {
            logger.error("MODELERROR - Invalid format, multiple 'exp_output' specified where only one is legal. Conditional id : " + conditionalData.getID());
          }
          conditionalData.setOutput(outputData);
        }
      } else if (st.nameIs(TAG_EXP_OUTPUT_ELSE)) {
        DataTransformerData.OutputData outputData = parseOutput(st, itemExporterID);
        if (outputData != null) {
          if (conditionalData.getOutputElse() != null) {
            logger.error("MODELERROR - Invalid format, multiple 'exp_output_else' specified where only one is legal. Conditional id : " + conditionalData.getID());
          }
          conditionalData.setOutputElse(outputData);
        }
      } else {
        logger.error("unknown subtag: {}", st.toString());
      }
    }
    return conditionalData;
  }

  /**
   * Builds a fallback id from the tag name; the capacity adds 2 for the single-character prefix
   * and suffix, e.g. "patterns" becomes "<patterns>".
   */
  private String defaultId(Tag tag) {
    String name = tag.getName();
    return new StringBuilder(name.length() + 2).append(DEF_PRE).append(name).append(DEF_POST).toString();
  }
  /**
   * Collects dictionary tables from "table" or "dictionary" children and source maps from "map"
   * children; the map builder is given the exp_var tag name to use for its entries.
   */
  private final DataTransformerData.DictionaryData parseDictionaries(Tag tag) {

    String id = tag.getParameter(PARAM_ID, defaultId(tag));

    DataTransformerData.DictionaryData dictionaryData = DataTransformerData.createDictionaryData(id);

    for (Tag st : tag) {
      if (st.nameIs(TAG_TABLE) || st.nameIs("dictionary")) {
        Table table = parseTable(st);
        dictionaryData.addDictionary(table);
      }

      else if(st.nameIs("map")) {
        SourceMapData map = new SourceMapData.Builder(st,TAG_EXP_VAR).build();
        dictionaryData.addSourceMap(map);

      }

      else {

        logger.error("unknown subtag: {}", st.toString());
      }

    }

    return dictionaryData;
  }

  /**
   * Collects pattern definitions; a pattern that fails to parse is logged and skipped while the
   * rest are kept.
   */
  private final DataTransformerData.PatternsData parsePatterns(Tag tag) {
    String id = tag.getParameter(PARAM_ID, defaultId(tag));

    DataTransformerData.PatternsData patternsData = DataTransformerData.createPatternsData(id);

    for (Tag st : tag) {
      if (st.nameIs(TAG_PATTERN)) {
        DataTransformerData.PatternData pattern = parsePattern(st);
        if (pattern != null)
          patternsData.addPattern(pattern);
        else
          logger.error("Unable to create pattern from null");
      } else {
        logger.error("unknown subtag: {}", st.toString());
      }
    }

    return patternsData;
  }

  /**
   * A named pattern holds the pattern string and the exp_var variables that fill it; other subtags
   * are logged and ignored.
   */
  private final DataTransformerData.PatternData parsePattern(Tag tag) {
    String id = tag.getParameter(PARAM_ID, true);


    DataTransformerData.PatternData patternData = DataTransformerData.createPatternData(id);
    String pattern = tag.getParameter(PARAM_PATTERN, true);
    patternData.setPattern(pattern);

    for (Tag st : tag) {
      if (st.nameIs(TAG_EXP_VAR)) {
        DataTransformerData.VariableData variableData = parseVariable(st);
        if (variableData != null)
          patternData.addVariable(variableData);
        else
          logger.error("Unable to create variable data from {}", st);
      } else {

        logger.error("Unexpected subtag found while parsing pattern {}", st);
      }
    }

    return patternData;
  }

  /**
   * A condition group carries an operator and an invert flag and may nest further condition groups
   * as well as variable and component conditions, recursing through this method.
   */
  private final DataTransformerData.ConditionGroupData parseConditionGroup(Tag tag) {
    String id = tag.getParameter(PARAM_ID, defaultId(tag));
    DataTransformerData.ConditionGroupData conditionGroup = DataTransformerData.createConditionGroupData(id);

    String operator = tag.getParameter(PARAM_OPERATOR, null);
    conditionGroup.setOperatorType(operator);

    String invert = tag.getParameter(PARAM_INVERT, null);
    // Invert is true only for the text "true" in any case; a missing attribute or any other text
    // such as "yes" gives false.
    conditionGroup.setInvert("true".equalsIgnoreCase(invert));

    for (Tag st : tag) {
      if (st.nameIs(TAG_CONDITIONS)) {
        DataTransformerData.ConditionGroupData cndGrp = parseConditionGroup(st);
        if (cndGrp != null)
          conditionGroup.addConditionGroup(cndGrp);
      } else if (st.nameIs(TAG_VARCONDITION)) {

        DataTransformerData.ConditionVarData cndVar = parseConditionVar(st);
        if (cndVar != null)
          conditionGroup.addConditionVar(cndVar);
      }

      else if(st.nameIs(TAG_COMPONENTCONDITION)) {
        DataTransformerData.ConditionComponentData cndComp = parseConditionComponent(st);
        if(cndComp != null)
          conditionGroup.addConditionComponent(cndComp);
      }

      else {
        logger.error("unknown subtag: {}", st.toString());
      }
    }

    return conditionGroup;
  }

  /**
   * A variable condition compares a variable against a value; varid falls back to the condition
   * id, and a missing value rejects the condition with null.
   */
  private final DataTransformerData.ConditionVarData parseConditionVar(Tag tag) {
    String id = tag.getParameter(PARAM_ID, true);
    DataTransformerData.ConditionVarData conditionVar = DataTransformerData.createConditionVarData(id);

    String varid = tag.getParameter(PARAM_VARID, null);
    if (varid == null) {
      varid = id;
      // Reached only when both varid and id were absent, so there is no variable to compare.
      if (varid == null) {
        logger.error("varid is null");
        return null;
      }
    }
    conditionVar.setVariable(varid);

    String value = tag.getParameter(PARAM_VALUE, null);
    if (value == null) {
      logger.error("value is null for tag {}", tag);
      return null;
    }
    conditionVar.setCompareValueString(value);

    String operator = tag.getParameter(PARAM_OPERATOR, null);
   // The operator may be null; it is passed on unchecked.
   conditionVar.setConditionType(operator);

    // The type attribute is still accepted but only produces a deprecation warning; it does not
    // affect the condition.
    String type = tag.getParameter(PARAM_TYPE, null);
    if (type != null) {
      logger.warn(DebugController.DEPRECATED, "'type' is no longer necessary to specify.");
    }

    return conditionVar;
  }

  /**
   * A component condition compares a component attribute with a value; both attributes are
   * required and a missing one yields null so the enclosing group skips it.
   */
  private final DataTransformerData.ConditionComponentData parseConditionComponent(Tag tag) {
    DataTransformerData.ConditionComponentData conditionComponent = DataTransformerData.createConditionComponentData();

    String attribute = tag.getParameter(PARAM_ATTRIBUTE, null);
    if (attribute == null) {
      logger.error("attribute is null for tag {}", tag);
      return null;
    }
    conditionComponent.setAttribute(attribute);

    String value = tag.getParameter(PARAM_VALUE, null);
    if (value == null) {
      logger.error("value is null for tag {}", tag);
      return null;
    }
    conditionComponent.setCompareValue(value);

    String operator = tag.getParameter(PARAM_OPERATOR, null);
    conditionComponent.setConditionType(operator);
    return conditionComponent;

  }

  /**
   * An output gathers items and nested conditionals in tag order; the enclosing item exporter id
   * is passed down only for error messages in parseItem.
   */
  private final DataTransformerData.OutputData parseOutput(Tag tag, String itemExporterID) {
    String id = tag.getParameter(PARAM_ID, defaultId(tag));
    DataTransformerData.OutputData outputData = DataTransformerData.createOutputData(id);

    for (Tag st : tag) {
      if (st.nameIs(TAG_CONDITIONAL)) {
        DataTransformerData.ConditionalData conditionalData = parseConditional(st, itemExporterID);
        if (conditionalData != null)
          outputData.addConditional(conditionalData);
      } else if (st.nameIs(TAG_ITEM)) {
        DataTransformerData.ItemData itemEntryData = parseItem(st, itemExporterID);
        if (itemEntryData != null) {
          outputData.addItem(itemEntryData);
        }
      }

      else {
        logger.error("unknown subtag: {}", st.toString());
      }
    }

    return outputData;
  }

  /**
   * An item can name an inline pattern, refer to a pattern by patternid, or use a template, and
   * its exp_var children are attached to the inline pattern when there is one or otherwise to a
   * variable set.
   */
  private final DataTransformerData.ItemData parseItem(Tag tag, String itemExporterID) {
    String id = tag.getParameter(PARAM_ID, defaultId(tag));
    DataTransformerData.ItemData item = DataTransformerData.createItemEntryData(id);

    String pattern = tag.getParameter(PARAM_PATTERN, null);
    DataTransformerData.PatternData patternData = null;
    if (pattern != null) {
    
      // The inline pattern reuses the item id as its own id.
      patternData = DataTransformerData.createPatternData(id);
      patternData.setPattern(pattern);
        item.setPattern(patternData);
    }

    DataTransformerData.VariableSetData variableSetData = null;

    String patternID = tag.getParameter(PARAM_PATTERNID, null);
    if (patternID != null) {
      item.setPatternID(patternID);
      // A patternid item gets a variable set at once so that its variables have a holder even
      // before any exp_var is read.
      variableSetData = new DataTransformerData.VariableSetData(id);

      item.setVariableSet(variableSetData);
    }

    String template = tag.getParameter(PARAM_TEMPLATEID, null);
    item.setTemplate(template);

    // Only tags named "item" are rejected when all three are missing; template entries from
    // parseItemExporter may omit them.
    if (pattern == null && patternID == null && template == null) {
      if (tag.nameIs(TAG_ITEM)) {
        logger.error("An item in the dts must have either pattern, patternid or template : {}", itemExporterID);
        return null;
      }
    }

    for (Tag st : tag) {
      if (st.nameIs(TAG_EXP_VAR)) {
        DataTransformerData.VariableData variableData = parseVariable(st);
        if (variableData != null) {

          // Without an inline pattern the variables go to the variable set, created lazily here;
          // with patternid "p" and two exp_var tags both land in the set created above, while with
          // pattern="..." they go to the inline pattern even if patternid is also given.
          if (patternData == null) {
            logger.trace(DebugController.TEST, "patternData not found, assuming a global pattern is present");
            if (variableSetData == null) {
              variableSetData = new DataTransformerData.VariableSetData(id);
              item.setVariableSet(variableSetData);
            }
            variableSetData.addVariable(variableData);
          } else {
            patternData.addVariable(variableData);

          }

        }
      } else if (st.nameIs(TAG_PROPERTY)) {
        DataTransformerData.PropertyData propertyData = parseProperty(st);
        if (propertyData != null) {
          item.addProperty(propertyData);
        }
      } else if (st.nameIs(TAG_PROPERTYGROUP)) {
        parsePropertyGroup(st, item);
      } else {
        logger.error("unknown subtag: {}", st.toString());
      }
    }

    return item;
  }




  /**
   * A property takes its value from a literal value, a variable, a pattern id or a nested pattern,
   * optionally translated through a global dictionary name or a local table.
   */
  private final DataTransformerData.PropertyData parseProperty(Tag tag) {
    String id = tag.getParameter(PARAM_ID, true);
    DataTransformerData.PropertyData property = DataTransformerData.createPropertyData(id);

    String value = tag.getParameter(PARAM_VALUE, null);
    String var = tag.getParameter(PARAM_VAR, null);
    String patternid = tag.getParameter(PARAM_PATTERNID, null);
    // valueFrom defaults to "id" when the attribute is absent.
    String valueFrom = tag.getParameter(PARAM_VALUEFROM, "id");

    property.setValue(value);
    property.setVar(var);
    property.setPatternID(patternid);
    property.setValueFrom(valueFrom);



    String dictionary = tag.getParameter(PARAM_GLOBALDICTIONARY, null);

    if (dictionary != null) {
      property.setGlobalDictionary(dictionary);
    }

    for (Tag st : tag) {
      if (st.nameIs(TAG_TABLE)) {

        Table table = parseTable(st);
        property.setLocalDictionary(table);


      } else if(st.nameIs(TAG_PATTERN)) {
        DataTransformerData.PatternData patternData = parsePattern(st);
        if (patternData != null)
          property.setPattern(patternData);
        else
          logger.error("unable to create pattern for property {}", id);
        
      } else {

        logger.error("unknown subtag: {}", st.toString());
      }

    }

    // A property is kept when at least one source exists; for example value="x" alone is enough,
    // but a tag with only a table child is rejected.
    if (var == null && value == null && patternid == null && property.getPattern() == null) {
      
      logger.error("the value, var, and patternid are all null and no pattern was specified for tag " + tag);
      return null;
    }

    return property;
  }

  /**
   * Tracks whether the first duplicate-group rename has been reported; the first rename logs a
   * warning and later ones log at debug level with both names.
   */
  private boolean ENGINEER_EDTION = false;
  /**
   * Adds each property child to a named group of the item; a repeated id is renamed only for the
   * names accepted by specialEngineerGroupPropertyHandling, while other repeats are logged and
   * their properties still go under the same id.
   */
  private final void parsePropertyGroup(Tag tag, DataTransformerData.ItemData itemData) {
    String id = tag.getParameter(PARAM_ID, true);


    if (id == null) {
      logger.error("id is null for tag {}", tag);
      return;
    }
    if(itemData.getPropertyGroups().containsKey(id)) {
      if(specialEngineerGroupPropertyHandling(id)) {
        logger.debug("Engaging special handling of multiple propertygroups with the same name '{}'.", id);
        int number = 1;

        // Picks the lowest free numbered suffix starting at 1, e.g. with "viewconfig" and
        // "viewconfig_#1" already present a third group becomes "viewconfig_#2".
        String newId = id + "_#" + number;
        while(itemData.getPropertyGroups().containsKey(newId)) {
          number++;


          newId = id + "_#" + number;


        }
        if(!ENGINEER_EDTION) {
          logger.warn("Engaging special ENGINEEREDITION handling of multiple propertygroups with the same id");
          ENGINEER_EDTION = true;
        }
        else {
          logger.debug("Engaging special ENGINEEREDITION handling of multiple propertygroups with the same id - renamed '{}' to '{}'", id, newId);

        }

        id = newId;
      }
      
      else
        logger.error(DebugController.MODEL, "Unexpectedly adding another propertygroup with the same id '{}'.", id);
    }
    
    
    // Only property children are read; other subtags of a property group are ignored without
    // logging.
    for (Tag st : tag) {
      if (st.nameIs(TAG_PROPERTY)) {
        DataTransformerData.PropertyData propertyData = parseProperty(st);
        if (propertyData != null)
          itemData.addPropertyToGroup(id, propertyData);

      }

    }

  }
  
  /**
   * Names, compared ignoring case, for which duplicate property groups are renamed instead of
   * sharing one id.
   */
  private boolean specialEngineerGroupPropertyHandling(String groupName) {
    if(groupName.equalsIgnoreCase("tripoint"))


      return true;
    
    else if(groupName.equalsIgnoreCase("viewconfig"))


      return true;
    
    else if(groupName.equalsIgnoreCase("drawingframe"))
      
      
      return true;


    return false;
  }
  
  /**
   * A variable maps a varid to a value source; valueFrom defaults to "id" and the source type to
   * "value", and a table child becomes its local dictionary.
   */
  private final DataTransformerData.VariableData parseVariable(Tag tag) {
    String id = tag.getParameter(PARAM_ID, true);

    DataTransformerData.VariableData variableData = DataTransformerData.createVariableData(id);

    String varid = tag.getParameter(PARAM_VARID, true);


    variableData.setVarID(varid);
    String valueFrom = tag.getParameter(PARAM_VALUEFROM, "id");


    variableData.setValueFrom(valueFrom);

    String dictionary = tag.getParameter(PARAM_GLOBALDICTIONARY, null);


    if (dictionary != null) {
      variableData.setGlobalDictionary(dictionary);
    }

    String type = tag.getParameter(PARAM_TYPE, DEFAULT_TYPE);
    variableData.setSourceType(type);

    for (Tag st : tag) {
      if (st.nameIs(TAG_TABLE)) {
        Table table = parseTable(st);

        variableData.setLocalDictionary(table);
      } else {
        logger.error("unknown subtag: {}", st.toString());
      }
    }

    return variableData;
  }








  /**
   * Builds a document from its outputs and blocks; a missing refid is logged but the document is
   * still returned with a null refid.
   */
  private final DocumentData parseDocumentTag(Tag tag) {
    DocumentData document = new DocumentData();

    String refid = tag.getParameter(PARAM_REFID);


    if (refid == null) {
      logger.error("error in format. No 'refid' specified in model");
    }
    document.setRefid(refid);

    String languageCode = tag.getParameter(PARAM_LANGUAGE_CODE);
    document.setLanguageCode(languageCode);

    // Each child is offered to both parsers, and each returns without effect for tags that are not
    // its own, so outputs and blocks may appear in any order or more than once.
    for (Tag st : tag) {
      parseOutputs(st, document);
      parseBlocks(st, document);
    }


    return document;
  }









  /**
   * Records two kinds of output: outputdts refers to a data transformer by ref with sourcetype
   * defaulting to "ALL", while output carries name, orientation and type and always gets "ALL".
   */
  private void parseOutputs(Tag tag, DocumentData document) {


    if (!tag.getName().equalsIgnoreCase(TAG_OUTPUTS))
      return;

    for (Tag st : tag) {

      if (st.getName().equalsIgnoreCase(TAG_OUTPUTDTS)) {


        String ref = st.getParameter(PARAM_REF, true);
        String sourceType = st.getParameter(PARAM_SOURCETYPE, DEFAULT_SOURCETYPE);
        document.addOutputData(ref, null, null, null, sourceType);
      }
      if (st.getName().equalsIgnoreCase(TAG_OUTPUT)) {

        String name = st.getParameter(PARAM_NAME);
        String orientation = st.getParameter(PARAM_ORIENTATION);
        String type = st.getParameter(PARAM_OUTPUTTYPE);

        document.addOutputData(null, name, orientation, type, DEFAULT_SOURCETYPE);
      }


    }

  }

  /**
   * Collects top-level blocks and the document-wide dynamic block order; setDynamicOrder is called
   * for each dynamicblockorder child found.
   */
  private void parseBlocks(Tag tag, DocumentData document) {


    if (tag.getName().equalsIgnoreCase(TAG_BLOCKS)) {
      for (Tag st : tag) {

        if (st.getName().equalsIgnoreCase(TAG_BLOCK)) {
          BlockData block = parseBlockData(st);
          document.addBlockData(block);

        }
        if (st.getName().equalsIgnoreCase(TAG_DYNAMICBLOCKORDER)) {


          DocumentData.DynamicOrderData dod = parseDynamicOrderData(st);
          document.setDynamicOrder(dod);
        }


      }


    }


  }

  /**
   * The order variable is read from ordervar; tables are split between the master table and
   * ordinary order tables, the latter kept in tag order.
   */
  private DocumentData.DynamicOrderData parseDynamicOrderData(Tag st) {


    DocumentData.DynamicOrderData dod = new DocumentData.DynamicOrderData();
    String ordervar = st.getParameter(PARAM_ORDERVAR, true);
    dod.setOrderVar(ordervar);


    List<Table> orderTables = new ArrayList<Table>();

    for (Tag sst : st) {
      if (sst.getName().equalsIgnoreCase(TAG_TABLE)) {
        Table table = parseTable(sst);
        if (table.getID().equalsIgnoreCase(TABLESELECTOR)) {
          dod.setMasterOrderTable(table);
        } else
          orderTables.add(table);


      }
    }

    dod.setOrderTables(orderTables);

    return dod;
  }

  /**
   * Blocks nest through recursion on block children; the id defaults to refid when absent.
   */
  private final BlockData parseBlockData(Tag tag) {

    DocumentData.DynamicOrderData dynamicDataOrder = null;
    // A dynamicblockorder child is read up front, before the block is constructed, because it is a
    // constructor argument; the loop below has no branch for that tag name.
    if (tag.getSubtag(TAG_DYNAMICBLOCKORDER) != null) {

      dynamicDataOrder = parseDynamicOrderData(tag.getSubtag(TAG_DYNAMICBLOCKORDER));

    }

    String blockType = tag.getParameter(PARAM_BLOCKTYPE, true);
    String refId = tag.getParameter(PARAM_REFID, true);
    
    String id = tag.getParameter(PARAM_ID, refId);
    String order = tag.getParameter(PARAM_ORDER, true);
    String sourceType = tag.getParameter(PARAM_SOURCETYPE, true);

    String source = tag.getParameter(PARAM_SOURCE);


    BlockData block = new BlockData(id,blockType, refId, order, sourceType, source, dynamicDataOrder);

    // Children are matched by case-insensitive name, and blocks, parameters, datatables and charts
    // are added in the order they appear.
    for (Tag st : tag) {

      if (st.getName().equalsIgnoreCase(TAG_PARAMETERS)) {
        addParameters(block, st);

      }
      if (st.getName().equalsIgnoreCase(TAG_DATATABLES)) {
        addDataTable(block, st);
      }


      if (st.getName().equalsIgnoreCase(TAG_CHART)) {
        addChart(block, st);
      }
      if (st.getName().equalsIgnoreCase(TAG_BLOCK)) {

        block.addBlockData(parseBlockData(st));
      }


    }

    return block;
  }

  /**
   * The name check lets this be called with any child tag; each parameter child contributes its
   * whole attribute map as one parameter set.
   */
  private final void addParameters(BlockData block, Tag tag) {
    if (!tag.getName().equalsIgnoreCase(TAG_PARAMETERS))
      return;

    ParametersDefinition paramsDef = new ParametersDefinition();
    paramsDef.setDtsRef(tag.getParameter(PARAM_DTSREF));
    paramsDef.setSourceType(tag.getParameter(PARAM_SOURCETYPE));
    paramsDef.setDteTableRef(tag.getParameter(PARAM_DTETABLEREF));
    paramsDef.setDteOrganizeRef(tag.getParameter(PARAM_DTEORGANIZEREF));
    for (Tag st : tag) {
      if (st.getName().equalsIgnoreCase(TAG_PARAMETER)) {
        Map<String, String> parameterset = st.getParameters();
        paramsDef.addParameter(parameterset);
      }

    }

    block.addParametersDefinition(paramsDef);
  }

  /**
   * Every datatable child of the datatables tag becomes its own definition, and children with
   * other names are skipped.
   */
  private final void addDataTable(BlockData block, Tag tag) {


    for (Tag subTag : tag) {
      if (!subTag.getName().equalsIgnoreCase(TAG_DATATABLE)) {
        continue;

      }

      DataTableDefinition def = new DataTableDefinition();
      def.setDtsRef(subTag.getParameter(PARAM_DTSREF));
      def.setPattern(subTag.getParameter(PARAM_PATTERN));
      def.setDteTableRef(subTag.getParameter(PARAM_DTETABLEREF));
      def.setDteOrganizeRef(subTag.getParameter(PARAM_DTEORGANIZEREF));

      def.setDataTableType(subTag.getParameter(PARAM_DATATABLETYPE));
      block.addDatatableDefinition(def);


    }


  }

  /**
   * A chart is described only by an exporter reference and a handler id, both taken from
   * attributes as given.
   */
  private void addChart(BlockData block, Tag tag) {
    if (!tag.getName().equalsIgnoreCase(TAG_CHART))
      return;
    ChartDefinition chartDef = new ChartDefinition();
    chartDef.setExporterRef(tag.getParameter(PARAM_EXPORTERREF));
    chartDef.setHandlerId(tag.getParameter(PARAM_HANDLERID));
    block.addChartDefinition(chartDef);
  }









}
