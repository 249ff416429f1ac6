/*
 * Turns a reader Tag into an IAction, choosing the action type by the tag name in any letter case.
 * Each builder reads its parameters, with the true flag for required ones. Enum-valued text is
 * upper-cased and mapped onto Border or SetVariableAction.DomainBoundary. An unknown tag name or
 * enum value yields an EmptyAction instead of an exception. Actions that are built then get an
 * optional execution order from the order parameter, and ActionHandler sorts by that order when an
 * event is handled.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.behaviors.actions.CompleterAction;
import com.milaren.core.frame.rack.behaviors.actions.DuplicateAction;
import com.milaren.core.frame.rack.behaviors.actions.EmptyAction;
import com.milaren.core.frame.rack.behaviors.actions.IAction;
import com.milaren.core.frame.rack.behaviors.actions.InsertAction;
import com.milaren.core.frame.rack.behaviors.actions.SetVariableAction;
import com.milaren.reader.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionParser {

  private static final Logger logger = LoggerFactory.getLogger(ActionParser.class);

  // Common for all actions.
  private static final String ACTION_BORDER = "border";
  private static final String ACTION_ORDER = "order";

  // SetVariableAction.
  private static final String SET_VARIABLE_ACTION = "setvariableaction";
  private static final String SET_VARIABLE_ACTION_VARID = "varid";
  private static final String SET_VARIABLE_ACTION_VALUE = "value";
  private static final String SET_VARIABLE_BOUNDARY = "boundary";
  private static final String SET_VARIABLE_ACCEPT_ILLEGAL = "acceptillegal";
  private static final String SET_VARIABLE_ACCEPT_VALUESTATUS = "valuestatus";

  // InsertAction.
  private static final String INSERT_ACTION = "insertaction";
  private static final String INSERT_ACTION_COMPONENT = "component";

  // DuplicateAction.
  private static final String DUPLICATE_ACTION = "duplicateaction";

  // CompleterAction.
  private static final String COMPLETER_ACTION = "completeraction";
  private static final String COMPLETER_ACTION_ID = "completerid";

  private ActionParser() {
    // Do not instantiate.
  }

  /**
   * The default branch logs the tag's XML and returns EmptyAction, so parsing can continue past an
   * unknown tag.
   */
  public static IAction parseAction(String fileName, Tag tag) {
    logger.info("File: {}. Parsing action.", fileName);

    switch (tag.getName().toLowerCase()) {
      case SET_VARIABLE_ACTION:
        return parseSetVariableAction(tag);
      case INSERT_ACTION:
        return parseInsertAction(tag);
      case DUPLICATE_ACTION:
        return parseDuplicateAction(tag);
      case COMPLETER_ACTION:
        return parseCompleterAction(tag);
      default:
        String tagXML = tag.toXML();
        logger.error("file name: {}. Unknow condition: {}", fileName, tagXML);
        return new EmptyAction();
    }
  }

  private static IAction parseInsertAction(Tag tag) {
    // Retrieve parameter border, if not available throw an exception.
    String borderParam = tag.getParameter(ACTION_BORDER, true);

    // The value is checked with EnumUtility before valueOf, which would otherwise throw
    // IllegalArgumentException on unknown text. Upper-casing makes the match case-insensitive.
    // This EmptyAction return skips setupOrder.
    if (!EnumUtility.checkEnumValue(Border.class, borderParam.toUpperCase())) {
      return new EmptyAction();
    }

    Border border = Border.valueOf(borderParam.toUpperCase());

    // Retrieve parameter component, if is not available throw an exception.
    String componentType = tag.getParameter(INSERT_ACTION_COMPONENT, true);

    IAction action = new InsertAction(border, componentType);
    setupOrder(action, tag);
    return action;
  }

  private static IAction parseDuplicateAction(Tag tag) {
    // Retrieve parameter border, if is not available throw an exception.
    String borderParam = tag.getParameter(ACTION_BORDER, true);

    if (!EnumUtility.checkEnumValue(Border.class, borderParam.toUpperCase())) {
      return new EmptyAction();
    }

    Border border = Border.valueOf(borderParam.toUpperCase());

    IAction action = new DuplicateAction(border);
    setupOrder(action, tag);
    return action;
  }

  private static IAction parseCompleterAction(Tag tag) {
    // Retrieve parameter completerId, if is not available throw an exception.
    String completerId = tag.getParameter(COMPLETER_ACTION_ID, true);

    IAction action = new CompleterAction(completerId);
    setupOrder(action, tag);
    return action;
  }

  /**
   * There are two forms. A non-empty value parameter builds a fixed-value action and returns at
   * once. Otherwise boundary is required and acceptillegal is optional, and only this second form
   * reaches the valuestatus check below.
   */
  private static IAction parseSetVariableAction(Tag tag) {
    // Retrieve parameter varID, if not available throw an exception.
    String varId = tag.getParameter(SET_VARIABLE_ACTION_VARID, true);
    String value = tag.getParameter(SET_VARIABLE_ACTION_VALUE, false);

    IAction action;

    if (value != null && !value.isEmpty()) {
      action = new SetVariableAction(varId, value);
      setupOrder(action, tag);
      return action;
    } else {
      // Retrieve parameter boundary, if not available throw an exception.
      String boundaryParam = tag.getParameter(SET_VARIABLE_BOUNDARY, true);
      String acceptIllegalParam = tag.getParameter(SET_VARIABLE_ACCEPT_ILLEGAL, false);

      if (!EnumUtility
          .checkEnumValue(SetVariableAction.DomainBoundary.class, boundaryParam.toUpperCase())) {
        return new EmptyAction();
      }

      SetVariableAction.DomainBoundary boundary =
          SetVariableAction.DomainBoundary.valueOf(boundaryParam.toUpperCase());
      // An absent or empty acceptillegal gives false. Boolean.valueOf returns true only for "true"
      // in any case, so "yes" also gives false.
      Boolean acceptIllegal =
          (acceptIllegalParam == null || acceptIllegalParam.isEmpty()) ? false
              : Boolean.valueOf(acceptIllegalParam);

      action = new SetVariableAction(varId, boundary, acceptIllegal);

    }

    String valueStatus = tag.getParameter(SET_VARIABLE_ACCEPT_VALUESTATUS, false);
    // Only "init" in any letter case marks the value as init. The cast holds because this point is
    // reached only through the boundary branch, which builds a SetVariableAction.
    if (valueStatus != null && "init".equalsIgnoreCase(valueStatus)) {
      ((SetVariableAction) action).setValueAsInit(true);
    }

    setupOrder(action, tag);
    return action;
  }

  /**
   * An absent or empty order parameter leaves the action's order untouched. Integer.parseInt
   * throws NumberFormatException on text such as "2a", and that exception is not caught here.
   */
  private static void setupOrder(IAction action, Tag tag) {
    String orderParam = tag.getParameter(ACTION_ORDER, false);
    if (!(orderParam == null || orderParam.isEmpty())) {
      Integer order = Integer.parseInt(orderParam);
      action.setOrder(order);
    }
  }
}
