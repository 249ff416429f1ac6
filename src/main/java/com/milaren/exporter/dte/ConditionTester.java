/*
 * Evaluates nested condition groups against a component. Each group combines its variable
 * conditions, component-attribute conditions and child groups with And, Or or Xor, and may invert
 * the result. Variable conditions look up a state control by name on the component's state vector
 * and compare its value with one or more compare values. Those values are parsed once and cached
 * on the condition data. Component conditions compare the component's type of actor, role or role
 * path with a string. testConditionGroup is the entry point and recurses through child groups;
 * within a group, variables are tested first, then component conditions, then child groups.
 */
package com.milaren.exporter.dte;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateCollator;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.exporter.dte.DataTransformerData.ConditionComponentData;
import com.milaren.exporter.dte.DataTransformerData.ConditionGroupData;
import com.milaren.exporter.dte.DataTransformerData.ConditionVarData;
import com.milaren.reader.ParserUtil;
import com.milaren.util.debug.DebugController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConditionTester
{
  private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ConditionTester");
  
  // this enum has to match the operatorTypes array
  public static final int OP_AND = 0;
  private static final int OP_OR = 1;
  private static final int OP_XOR = 2;

  /**
   * Operators shared by variable and component conditions. parse matches the enum name ignoring
   * case, so "equal" gives EQUAL, while any other text, including null, is logged and gives
   * UNKNOWN.
   */
  enum ConditionType { EQUAL, NOTEQUAL, LESSTHAN, GREATERTHAN, LEGAL, NOTLEGAL, UNKNOWN;
  
    public static final ConditionType parse(String name)
    {
      for (ConditionType v : ConditionType.values())
      {
        if (v.toString().equalsIgnoreCase(name))
        {
          return v;
        }
      }
      logger.error("ConditionType.parse - unknown conditiontype '{}'", name);
      return UNKNOWN;
    }
  };
  
  // this enum has to match the OP_ enum
  private static final String[] operatorTypes =  { "And", "Or", "Xor" };
  
  private static final String COMPONENT_ATTRIBUTE_ROLE = "role";
  private static final String COMPONENT_ATTRIBUTE_ROLEPATH = "rolepath";
  private static final String COMPONENT_ATTRIBUTE_TOA = "toa";

  /**
   * @return index of operator, or -1 if no such operator is found
   */
  
  public static final int operatorType(String type)
  {
    // Matching ignores case, so "xor" yields 2, the same value as OP_XOR, and unmatched text
    // yields -1.
    for(int i=0; i<operatorTypes.length; i++)
    {
      if(type.equalsIgnoreCase(operatorTypes[i]))
        return i;
    }
    logger.error("operatorData type {} not found", type);
    return -1;
  }
  
  /**
   * Reverse of the lookup above: 2 gives "Xor", while any index outside 0 to 2 logs an error and
   * yields null.
   */
  public static final String operatorType(int type)
  {
    if(type<0 || type>=operatorTypes.length)
    {
      logger.error("type out of bounds");
      return null;
    }
    return operatorTypes[type];
  }
  
  /**
   * The group result is XORed with the inversion flag, so an inverted And group whose members all
   * pass returns false. An unknown operator returns false without applying inversion.
   */
  public static boolean testConditionGroup(BaseComponent comp, ConditionGroupData cndGrp)
  {
    logger.trace(DebugController.MARK, "Testing condition group {}", cndGrp.getID());
    switch(cndGrp.getOperatorType())
    {
      case OP_AND:        return cndGrp.isInverted() ^ testConditionGroupAND(comp, cndGrp);
      case OP_OR:         return cndGrp.isInverted() ^ testConditionGroupOR(comp, cndGrp);
      case OP_XOR:        return cndGrp.isInverted() ^ testConditionGroupXOR(comp, cndGrp);
      
      default:
      logger.error("unknown operator: {}", cndGrp.getOperatorType());
      return false;
    }
  }
  
  /**
   * All members must pass, and evaluation stops at the first failure. A variable absent from the
   * component counts as a failure and is logged, because findControlOn is called with required
   * set. An empty group returns true.
   */
  private static boolean testConditionGroupAND(BaseComponent comp, ConditionGroupData cndGrp)
  {
    for (ConditionVarData conditionVar : cndGrp.getConditionVars())
    {
      StateControl ctr = findControlOn(comp.getStateVector(), conditionVar, true);
      if (ctr == null) return false; // exit. Note: error is already logged!
      
      boolean result = testConditionVar(ctr, conditionVar);
      if (!result)
      {
        logger.trace(DebugController.MARK, "Return value is {}", result);
        return false;
      }
    }
    
    for(ConditionComponentData cond : cndGrp.getConditionComponents())
    {
      boolean flag = testConditionComponent(comp, cond);
      logger.trace(DebugController.MARK, "Return value is {}", flag);
      if(!flag)
      {
        logger.trace(DebugController.MARK, "Operator AND returns false");
        return false;
      }
    }
    
    for(ConditionGroupData grp : cndGrp.getConditionGroups()) 
    {
      if(!testConditionGroup(comp, grp))
      {
        logger.trace(DebugController.MARK, "Condition group {} returns false", grp.getID());
        return false;
      }
    }
    
    logger.trace(DebugController.MARK, "Return value is true");
    return true;
  }
  
  /**
   * Returns null when the variable is not available through the non-public lookup. Only when
   * required is set is this logged, so Or and Xor groups can skip absent variables silently.
   */
  private static StateControl findControlOn(StateVector stateVector, ConditionVarData conditionVar, boolean required)
  {
    if (!stateVector.isAvailableNonPublic(conditionVar.getVariable()))
    {
      if (required)
      {
        logger.error("For condition {} the variable {} does not exist on component {}",
            DataTransformerData.resolveHolderPath(conditionVar),
            conditionVar.getVariable(),
            stateVector.getHolder().getID());
      }
      return null;
    }
    else
    {
      return stateVector.getControlNonPublic(conditionVar.getVariable());
    }
  }
  
  /**
   * Returns true as soon as one member passes. Absent variables are skipped rather than failing,
   * and an empty group returns false.
   */
  private static boolean testConditionGroupOR(BaseComponent comp, ConditionGroupData cndGrp)
  {
    for(ConditionVarData conditionVar : cndGrp.getConditionVars())
    {
      StateControl ctr = findControlOn(comp.getStateVector(), conditionVar, false);
      if (ctr == null) continue;
      
      boolean result = testConditionVar(ctr, conditionVar);
      if(result)
      {
        logger.trace(DebugController.MARK, "Operator OR returns true");
        return true;
      }
    }
    
    for(ConditionComponentData cond : cndGrp.getConditionComponents())
    {
      if(testConditionComponent(comp, cond))
      {
        logger.trace(DebugController.MARK, "Return value is true");
        return true;
      }
    }
    
    for(ConditionGroupData grp : cndGrp.getConditionGroups())
    {
      if(testConditionGroup(comp, grp))
      {
        logger.trace(DebugController.MARK, "Condition group {} returns true", grp.getID());
        return true;
      }
    }
    
    logger.trace(DebugController.MARK, "Return value is false");
    return false;
  }
  
  
  /**
   * Counts passing members across all three kinds and returns true only for an odd count: three
   * passing members give true, two or none give false. There is no early exit, so every member is
   * evaluated, and absent variables are skipped.
   */
  private static boolean testConditionGroupXOR(BaseComponent comp, ConditionGroupData cndGrp)
  {
    int trueValues = 0;
    
    for(ConditionVarData conditionVar : cndGrp.getConditionVars())
    {
      StateControl ctr = findControlOn(comp.getStateVector(), conditionVar, false);
      if (ctr == null) continue;

      boolean result = testConditionVar(ctr, conditionVar);
      if(result)
      {
        trueValues++;
      }
    }
    
    for(ConditionComponentData cond : cndGrp.getConditionComponents())
    {
      if(testConditionComponent(comp, cond))
      {
        trueValues++;
      }
    }
    
    for(ConditionGroupData grp : cndGrp.getConditionGroups())
    {
      if(testConditionGroup(comp, grp))
      {
        trueValues++;
      }
    }
    
    logger.trace(DebugController.MARK, "Return value is " + (trueValues != 0 && trueValues%2 != 0));
    return (trueValues != 0 && trueValues%2 != 0);
  }
  
  /**
   * Takes a string that can be a list or a single value, and returns a list of 
   * state value objects.
   */
  private static Iterable<StateValue> initCompareValueList(String valueString, int valuetype)
  {
    if (valueString == null)
    {
      logger.error("compareValue is null");
      return null;
    }
    
    Iterable<String> strings;
    // A string that ParserUtil recognises as a list is split into several compare values;
    // otherwise the whole string is a single compare value.
    if (ParserUtil.isList(valueString))
    {
      strings = ParserUtil.parseStrings(valueString);
    } else {
      strings = ImmutableList.of(valueString);
    }
    
    List<StateValue> values = Lists.newArrayList();
    for (String val : strings)
    {
      StateValue tmpVal = null;
      if(1 == valuetype)
      {
        // values of type 1 are created as type 2
        tmpVal = StateValueFactory.create(val, 2);
      }
      else
      {
        tmpVal = StateValueFactory.create(val, valuetype);
      }
      // A null from the factory for any entry discards the whole list, so the condition fails.
      // Exceptions from the factory are not caught here and reach lazyInitVarCompareValues.
      if (tmpVal == null)
      {
        logger.error("Unexpected null value for value {} in {}", val, valueString);
        return null; // exit
      }
      
      values.add(tmpVal);
    }
    return values;
  } // end of init method  
  
  
  
  
  /**
   * Tests the variable against the value item, if possible cached previously. 
   * @param ctr a state control
   * @param conditionVar data defining the test 
   */
  private static boolean testConditionVar(StateControl ctr, ConditionVarData conditionVar)
  {
    StateValue varvalue = ctr.getValue();
    
    // The compare values are typed after the variable's current value. Once cached on the
    // condition, they are reused with that first type on later calls, even if the variable's type
    // has since changed.
    Iterable<StateValue> values = lazyInitVarCompareValues(conditionVar, StateValueUtils.getValueType(varvalue));
    if (values == null)
    {
      return false;
    }
    
    ConditionType conditionType = conditionVar.getConditionType();
    // LEGAL passes if any compare value is among the control's legal values, NOTLEGAL only if none
    // is; the variable's current value is not consulted for either.
    if(conditionType == ConditionType.LEGAL)
    {
      for (StateValue cmpvalue : values)
      {
        if (ctr.getLegalValues().contains(cmpvalue)) return true;
      }
      return false;
    }
    if(conditionType == ConditionType.NOTLEGAL)
    {
      for (StateValue cmpvalue : values)
      {
        if (ctr.getLegalValues().contains(cmpvalue)) return false;
      }
      return true;
    }
    
    // compare against each value
    for (StateValue cmpvalue : values)
    {
      int cmpresult = 0;
      logger.trace(DebugController.MARK, "comparing {} against standard type: {}", varvalue, cmpvalue.getID());
      cmpresult = StateCollator.compare(varvalue, cmpvalue);
      logger.trace(DebugController.MARK, "result: {}", cmpresult);
    
      // EQUAL passes if the value equals any compare value, and NOTEQUAL if it equals none.
      // GREATERTHAN and LESSTHAN pass only if the value is strictly above or below every compare
      // value. For example, with two compare values giving results +1 then -1, GREATERTHAN exits
      // false on the second, and EQUAL falls through to the final switch.
      switch(conditionType)
      {
        case EQUAL:
          if (cmpresult==0) return true; // exit;
          break;
          
        case NOTEQUAL:
          if (cmpresult==0) return false; // exit;
          break;

        case GREATERTHAN:
          if (cmpresult<=0) return false; // exit;
          break;
          
        case LESSTHAN:
        if (cmpresult>=0) return false; // exit;
        break;          
      } // end switch
    } // end for
    
    // Reached only when no compare value decided the outcome, so each operator's result here is
    // the opposite of its early exit. If the compare list is empty, the loop is skipped and these
    // results apply directly; UNKNOWN lands in default.
    switch(conditionType)
    {
      case EQUAL:          return false;
      case NOTEQUAL:       return true;
      case GREATERTHAN:    return true;
      case LESSTHAN:       return true;
      default:
        logger.error("Hmm, should not get here. Unknown error");
        return false;
    }
  } // end of method testcondition
  
  
  /**
   * Initializes the (multiple) compare values if necessary.
   * @return the compare values, or null if init failed
   */
  private static Iterable<StateValue> lazyInitVarCompareValues(ConditionVarData conditionVar, int valuetype)
  {
    // The cache lives on the condition data, so it is shared by every component tested against the
    // same condition.
    Iterable<StateValue> values = conditionVar.getCompareValuesFromCache();
    if (values != null)
    {
      // already cached
      return values;
    }

    // not cached yet, build the cached values
    try
    {
      values = initCompareValueList(conditionVar.getCompareValueString(), valuetype);
    }
    catch (NumberFormatException e)
    {
      // Neither this failure nor a null list is cached, so the build is retried, and the error
      // logged again, on each later test.
      logger.error("Mismatched compare values {}. Could not interpret all '{}' as numbers to compare with variable {}.", conditionVar.getCompareValueString(), conditionVar);
      return null;
    }

    if (values == null)
    {
      return null;
    }

    // Only a complete list of converted values reaches the cache.
    conditionVar.cacheCompareValues(values);    
    return values;
  }
  
  
  /**
   * toa is tested with isTypeOfActor, role by exact string match and rolepath by suffix match. The
   * condition type then maps that equality, and only EQUAL and NOTEQUAL can yield true.
   */
  private static boolean testConditionComponent(BaseComponent holder, ConditionComponentData cnd)
  {
    String attribute = cnd.getAttribute();
    if(attribute == null)
    {
      logger.error("Attribute not set");
      return false;
    }
    
    // parse attribute type
    boolean isToaCondition = COMPONENT_ATTRIBUTE_TOA.equals(attribute);
    boolean isRoleCondition = COMPONENT_ATTRIBUTE_ROLE.equals(attribute);
    boolean isRolepathCondition = COMPONENT_ATTRIBUTE_ROLEPATH.equals(attribute);
    // Attribute names are compared case-sensitively here, unlike operator and condition-type
    // parsing.
    if (!(isToaCondition || isRoleCondition || isRolepathCondition))
    {
      logger.error("Unrecognized type of componentcondition : {}", attribute);
      return false;
    }
    
    // test value
    boolean isequal = false;
    String compareValue = cnd.getCompareValue();
    logger.trace(DebugController.MARK, "Testing attribute {} with comparevalue {}", attribute, compareValue);

    
    if (isToaCondition)
    {
      logger.trace(DebugController.MARK, "Component toa: {}", holder.getFullTypeOfActor());
      isequal = holder.isTypeOfActor(compareValue);
    }
        
    if (isRoleCondition || isRolepathCondition) 
    {
      // role and rolepath read from ComponentState, so holders that are not components fail the
      // condition before the cast is reached.
      if (!holder.isComponent())
      {
        logger.error("Only proper components support 'role' and 'roletype' conditions. Attempted applied on '{}' which is not a component", holder);
        return false;
      }
      ComponentState comp = (ComponentState) holder;
      
      if (isRoleCondition)
      {
        String compVal = comp.getRole();
        logger.trace(DebugController.MARK, "Component role: {}", compVal);
        isequal = compVal.equals(compareValue);
      }
      
      if (isRolepathCondition)
      {
        String compVal = comp.getRolePath();
        logger.trace(DebugController.MARK, "Component rolepath: {}", compVal);

        // Dots are rewritten to colons before matching: for role path a:b:c, the compare value b.c
        // becomes b:c and matches as a suffix.
        if (compareValue.contains("."))
        {
          // DEPRECATED
          logger.error("Deprecated rolepath format detected. Please use ':' as separator instead of '.'");
          compareValue = compareValue.replace('.', ':');
        }
        // The suffix is matched on characters, not segments, so the compare value c also matches a
        // role path ending in bc.
        isequal = compVal.endsWith(compareValue);
      }
    }
        
    // test operator
    ConditionType conditionType = cnd.getConditionType();
    // LEGAL, NOTLEGAL and UNKNOWN fall to the default branch and fail the condition.
    switch(conditionType)
    {
      case EQUAL:       return isequal;
      case NOTEQUAL:    return !isequal;
      
      case LESSTHAN:  
      case GREATERTHAN:      
        logger.error("Operator {} is not implemented for {}", conditionType, attribute);
        return false;
        
      default:
        logger.error("Unknown attribute: {}", attribute);
        return false;
    }
  }
}
