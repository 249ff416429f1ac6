package com.array.runtime.engines.dynamic;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.IVariable;
import com.array.shared.DateTime;
import com.array.shared.ParserHelp;

/**
 * Class representing a instance of one submodel.
 * Basically, it just wraps all variables of the basemodel.
 * Apart from globals, each variable is wrapped by a PrefixedVariable so we never clash, and we can allways access ALL variables
 */

public class SubModelInstance implements IModel  {
  PrefixedProperties m_Properties;
  IModel m_Model;
  String m_Name;
  int m_Idx;
  IVariable[] m_Vars;

  public SubModelInstance(IModel base, String sInstanceName, int iInstanceNumber) {
    m_Model = base;
    m_Name = makeInstanceName(sInstanceName, iInstanceNumber);
    m_Idx = iInstanceNumber;
    m_Vars = new IVariable[m_Model.getVariableCount()];
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#release()
   */
  public void release() {
    m_Model.release();
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#isComplete()
   */
  public boolean isComplete() {
    return m_Model.isComplete();
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getVariableCount()
   */
  public int getVariableCount() {
    return m_Model.getVariableCount();
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getConstraintCount()
   */
  public int getConstraintCount() {
    return m_Model.getConstraintCount();
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getBuildTime()
   */
  public DateTime getBuildTime() {
    return m_Model.getBuildTime();
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getConstraint(int)
   */
  public IConstraint getConstraint(int iRelNo) {
    return m_Model.getConstraint(iRelNo);
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getConstraintHeader(int)
   */
  public IConstraintHeader getConstraintHeader(int iRelNo)  {
    return m_Model.getConstraintHeader(iRelNo);
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getVariable(int)
   */
  public IVariable getVariable(int iVarNo) {
    if(m_Vars[iVarNo]==null) {
      IVariable var = m_Model.getVariable(iVarNo);
      String[] name = var.getNameParts();

      // global: keep it; instance variable: patch its initial value
      if(name.length>2 && name[0].equals("SYSTEM")) {
        if(name[1].equals("GLOBALS")) {
          m_Vars[iVarNo] = var;
        } else if(name[1].equals("SUB") && name[2].equals("Instance")) {
          // The master model has m_Idx -1, so its Instance variable would select the domain value
          // 0.
          m_Vars[iVarNo] = new PrefixedVariable(m_Name, var, m_Idx);
        }
      }
      // instance-related variable: change its name
      if(m_Vars[iVarNo]==null) {
        m_Vars[iVarNo] = new PrefixedVariable(m_Name, var);
      }
    }
    return m_Vars[iVarNo];
  }



  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getVariableIndex(java.lang.String[])
   */
  public int getVariableIndex(String[] strIdentifier) {
    // strip the instance prefix; globals are looked up without prefix

    if(!strIdentifier[0].equals(m_Name)) {
      // Globals keep their unprefixed names, so they resolve even without this instance's prefix.
      if(strIdentifier.length>2 && strIdentifier[0].equals("SYSTEM") && strIdentifier[1].equals("GLOBALS")) {
        return m_Model.getVariableIndex(strIdentifier);
      }
      return -1;
    }

    // The prefix is stripped and the rest is looked up in the base model, which gives back the
    // base index.
    String[] id= new String[strIdentifier.length-1];
    for(int i=0; i<id.length; i++) id[i]=strIdentifier[i+1];
    return m_Model.getVariableIndex(id);
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getVariableIndex(java.lang.String)
   */
  public int getVariableIndex(String strIdentifier) {
    return getVariableIndex(ParserHelp.splitIdentifier(strIdentifier));
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#setProperties(com.array.runtime.IProperties)
   */
  public void setProperties(IProperties properties) {
    IProperties dest = getProperties();
    int cnt = properties.getKeyCount();
    for(int i=0; i<cnt; i++) {
      String prop = properties.getKey(i);
      dest.setProperty(prop, properties.getProperty(prop));
    }
  }

  /* (non-Javadoc)
   * @see com.array.runtime.IModel#getProperties()
   */
  public IProperties getProperties() {
    if(m_Properties==null) {
      m_Properties = new PrefixedProperties(this, m_Model.getProperties());
    }
    return m_Properties;
  }

  /**
   * creates a name for a particular model to bundle it with a large set of alike models.
   * @param iInstance  the 0-relative instance number, or -1 for the master model
   * @return a name for the instance
   */

  public static String makeInstanceName(String sInstanceName, int iInstance) {
    if(iInstance<0)
       return sInstanceName;
    else
       return sInstanceName + "#" + (iInstance+1);
  }

}
