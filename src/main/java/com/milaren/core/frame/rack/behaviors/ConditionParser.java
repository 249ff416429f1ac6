package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.behaviors.conditions.AbstractRangeCondition;
import com.milaren.core.frame.rack.behaviors.conditions.AlwaysTrueCondition;
import com.milaren.core.frame.rack.behaviors.conditions.CompoundCondition;
import com.milaren.core.frame.rack.behaviors.conditions.EmptyCondition;
import com.milaren.core.frame.rack.behaviors.conditions.EmptyNeighborRangeCondition;
import com.milaren.core.frame.rack.behaviors.conditions.ICondition;
import com.milaren.core.frame.rack.behaviors.conditions.NeighborCondition;
import com.milaren.core.frame.rack.behaviors.conditions.RackAnchorCondition;
import com.milaren.core.frame.rack.behaviors.conditions.RangeCondition;
import com.milaren.core.frame.rack.behaviors.conditions.ToaCondition;
import com.milaren.core.frame.rack.behaviors.conditions.VariableCondition;
import com.milaren.reader.Tag;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the different types of conditions.
 */
public class ConditionParser {

  private static final Logger logger = LoggerFactory.getLogger(ConditionParser.class);

  // ToaCondition.
  private static final String TOA_CONDITION = "toacondition";

  // CompoundCondition.
  private static final String COMPOUND_CONDITION = "compoundcondition";

  // NeighborCondition.
  private static final String NEIGHBOR_CONDITION = "neighborcondition";

  // VariableCondition.
  private static final String VARIABLE_CONDITION = "variablecondition";
  private static final String VARIABLE_CONDITION_VARID = "varid";
  private static final String VARIABLE_CONDITION_OPERATOR = "operator";
  private static final String VARIABLE_CONDITION_VALUE = "value";

  // RangeCondition.
  private static final String RANGE_CONDITION = "rangecondition";
  private static final String RANGE_CONDITION_CONTAINMENT = "containment";
  private static final String RANGE_CONDITION_X1 = "x1";
  private static final String RANGE_CONDITION_Y1 = "y1";
  private static final String RANGE_CONDITION_X2 = "x2";
  private static final String RANGE_CONDITION_Y2 = "y2";

  // AnchorCondition
  private static final String ANCHOR_CONDITION = "anchorcondition";
  private static final String ANCHOR_CONDITION_ANCHOR = "anchor";

  // EmptyNeighborRangeCondition
  private static final String EMPTY_NEIGHBOR_RANGE_CONDITION = "emptyneighborrangecondition";
  private static final String EMPTY_NEIGHBOR_RANGE_CONDITION_BORDER = "border";

  // AlwaysTrueCondition
  private static final String ALWAYS_TRUE_CONDITION = "alwaystruecondition";


  private ConditionParser() {
    // Do not instantiate.
  }

  /**
   * Parses a condition tag.
   *
   * @param fileName Name of the file containing the condition to be parsed.
   * @param tag Tag of the condition.
   * @return Corresponding ICondition to the Condition tag.
   */
  public static ICondition parseCondition(String fileName, Tag tag) {
    logger.info("File: {}. Parsing condition.", fileName);

    // Tag names are matched case-insensitively; an unknown name gives an EmptyCondition instead of
    // an error.
    switch (tag.getName().toLowerCase()) {
      case TOA_CONDITION:
        return parseTOACondition(tag);
      case COMPOUND_CONDITION:
        return parseCompoundCondition(fileName, tag);
      case NEIGHBOR_CONDITION:
        return parseNeighborCondition(fileName, tag);
      case VARIABLE_CONDITION:
        return parseVariableCondition(tag);
      case RANGE_CONDITION:
        return parseRangeCondition(tag);
      case ANCHOR_CONDITION:
        return parseAnchorCondition(tag);
      case EMPTY_NEIGHBOR_RANGE_CONDITION:
        return parseEmptyNeighborRangeCondition(tag);
      case ALWAYS_TRUE_CONDITION:
        return new AlwaysTrueCondition();
      default:
        String tagXML = tag.toXML();
        logger.error("file name: {}. Unknow condition: {}", fileName, tagXML);
        return new EmptyCondition();
    }
  }

  /**
   * Each child tag's content becomes one entry, in document order; a tag with no children gives an
   * empty array.
   */
  private static ICondition parseTOACondition(Tag tag) {
    ArrayList<String> toas = new ArrayList<>();
    for (Tag subTag : tag) {
      toas.add(subTag.getContent());
    }
    String[] toaArray = new String[toas.size()];
    return new ToaCondition(toas.toArray(toaArray));
  }

  /**
   * Parses each child recursively, so compound conditions may nest; unknown children become
   * EmptyConditions inside the compound.
   */
  private static ICondition parseCompoundCondition(String fileName, Tag tag) {
    ArrayList<ICondition> conditions = new ArrayList<>();
    
    for (Tag subConditionTag : tag) {
      ICondition subCondition = parseCondition(fileName, subConditionTag);
      conditions.add(subCondition);
    }

    ICondition[] conditionsArray = new ICondition[conditions.size()];
    return new CompoundCondition(conditions.toArray(conditionsArray));
  }

  /**
   * Only the first child is used; any further children are ignored.
   */
  private static ICondition parseNeighborCondition(String fileName, Tag tag) {
    Tag subTag = tag.getFirstChild();
    ICondition neighborCondition = parseCondition(fileName, subTag);
    return new NeighborCondition(neighborCondition);
  }

  private static ICondition parseVariableCondition(Tag tag) {
    // Retrieve parameter varId, if is not available throw an exception.
    String varId = tag.getParameter(VARIABLE_CONDITION_VARID, true);

    // Retrieve parameter value, if is not available throw an exception.
    String value = tag.getParameter(VARIABLE_CONDITION_VALUE, true);

    // Retrieve parameter operator, if is not available throw an exception.
    String operator = tag.getParameter(VARIABLE_CONDITION_OPERATOR, true).toUpperCase();

    if (!EnumUtility.checkEnumValue(VariableCondition.Operator.class, operator)) {
      return new EmptyCondition();
    }

    // Convert the operator string to the corresponding enumeration value.
    VariableCondition.Operator op = VariableCondition.Operator.valueOf(operator);

    // The value must be an integer; other text throws NumberFormatException.
    return new VariableCondition(varId, op, Integer.parseInt(value));
  }

  private static ICondition parseRangeCondition(Tag tag) {
    // Retrieve parameter containment, if it is not available throw an exception.
    String containment = tag.getParameter(RANGE_CONDITION_CONTAINMENT, true).toUpperCase();

    // Retrieve parameter x1, if it is not available throw an exception.
    String x1 = tag.getParameter(RANGE_CONDITION_X1, true);

    // Retrieve parameter y1, if it is not available throw an exception.
    String y1 = tag.getParameter(RANGE_CONDITION_Y1, true);

    // Retrieve parameter x2, if is not available don't throw an exception.
    String x2 = tag.getParameter(RANGE_CONDITION_X2, false);

    // Retrieve parameter y2, if is not available don't throw an exception.
    String y2 = tag.getParameter(RANGE_CONDITION_Y2, false);

    if (!EnumUtility
        .checkEnumValue(AbstractRangeCondition.RangeContainment.class, containment)) {
      return new EmptyCondition();
    }

    AbstractRangeCondition.RangeContainment cont =
        AbstractRangeCondition.RangeContainment.valueOf(containment);

    // x1 and y1 are required and must be integers.
    Position pos1 = new Position(Integer.parseInt(x1), Integer.parseInt(y1));

    // A second corner is used only when both x2 and y2 are present and non-empty; if just one is
    // given the single-position form is used.
    if (x2 != null && y2 != null && !x2.isEmpty() && !y2.isEmpty()) {
      Position pos2 = new Position(Integer.parseInt(x2), Integer.parseInt(y2));
      return new RangeCondition(cont, pos1, pos2);
    } else {
      return new RangeCondition(cont, pos1);
    }
  }

  private static ICondition parseAnchorCondition(Tag tag) {
    // Retrieve parameter anchor, if is not available throw an exception.
    String anchor = tag.getParameter(ANCHOR_CONDITION_ANCHOR, true).toUpperCase();

    // An unknown anchor name yields an EmptyCondition, while a missing anchor throws from
    // getParameter.
    if (!EnumUtility.checkEnumValue(Anchor.class, anchor)) {
      return new EmptyCondition();
    }

    return new RackAnchorCondition(Anchor.valueOf(anchor));
  }

  private static ICondition parseEmptyNeighborRangeCondition(Tag tag) {
    // Retrieve parameter border, if not available throw an exception.
    String border = tag.getParameter(EMPTY_NEIGHBOR_RANGE_CONDITION_BORDER, true).toUpperCase();

    if (!EnumUtility.checkEnumValue(Border.class, border)) {
      return new EmptyCondition();
    }

    return new EmptyNeighborRangeCondition(Border.valueOf(border));
  }
}
