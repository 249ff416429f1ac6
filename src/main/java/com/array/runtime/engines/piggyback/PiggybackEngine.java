/*
 * Abstract base for decorator engines: every IEngine call is forwarded unchanged to the engine
 * held in m_Engine, which owns all the state and produces all results. A subclass assigns m_Engine
 * and overrides only the calls it wants to change, getting plain forwarding for the rest.
 */
package com.array.runtime.engines.piggyback;

import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;

public abstract class PiggybackEngine implements IEngine {

 /**
  * No constructor here sets it, so a subclass must assign it before any call. Every method
  * dereferences it.
  */
 protected IEngine m_Engine;

 // IEngine Implementation

 public IModel getModel()
  {return m_Engine.getModel();}

 public boolean isSelected(int iVarNo)
  {return m_Engine.isSelected(iVarNo);}

 public boolean isBound(int iVarNo)
  {return m_Engine.isBound(iVarNo);}

 public boolean isTautology(int iVarNo)
  {return m_Engine.isTautology(iVarNo);}

 public IValue getValue(int iVarNo)
  {
   return m_Engine.getValue(iVarNo);
  }

 /**
  * Final and fixed at priority 0, so it always dispatches to the overridable getSelectable(int,
  * int). A subclass override of that form therefore covers this overload too.
  */
 public final IValue getSelectable(int iVarNo)
  {return getSelectable(iVarNo, 0);}
 public IValue getSelectable(int iVarNo, int pri)
  {
   return m_Engine.getSelectable(iVarNo, pri);
  }

 /**
  * Final, and dispatches through this to the three-argument form with priority 0. A subclass
  * override such as LogEngine's runs for both overloads.
  */
 public final int getElementState(int iVarNo, int iElementIndex)
  {return this.getElementState(iVarNo, iElementIndex, 0);}
 public int getElementState(int iVarNo, int iElementIndex, int pri)
  {
   return m_Engine.getElementState(iVarNo, iElementIndex, pri);
  }

 public IProperties getProperties()
  {return m_Engine.getProperties();}

 public int getDefaultPriority()
  {return m_Engine.getDefaultPriority();}

 public int getPriority(int iVarNo)
  {return m_Engine.getPriority(iVarNo);}

 public int getDetailFlag(int iVarNo)
  {return m_Engine.getDetailFlag(iVarNo);}

 public ISelection[] getUserSelections()
  {return m_Engine.getUserSelections();}

 /**
  * Only releases the wrapped engine. A subclass holding its own resources overrides it, as
  * LogEngine does to close its stream.
  */
 public void release()
  {m_Engine.release();}

 public void setProperties(IProperties props)
  {m_Engine.setProperties(props);}

 public void setDefaultPriority(int iPriority)
  {m_Engine.setDefaultPriority(iPriority);}

 public void setValue(int iVar, IValue values)
  {m_Engine.setValue(iVar,values);}

 public void setDetailFlag(int iVarNo,	int iFlag)
  {m_Engine.setDetailFlag(iVarNo, iFlag);}

 public void resetVariables()
  {m_Engine.resetVariables();}

 public void resetVariable(int iVarNo)
  {m_Engine.resetVariable(iVarNo);}

 public void setUserSelections(ISelection[] selections)
  {m_Engine.setUserSelections(selections);}

 public void setElementState(int iVarNo, int iElem, int iStatus,
   boolean bClearOthers)
  {m_Engine.setElementState(iVarNo, iElem, iStatus, bClearOthers);}
 public void rollbackCancel()
  {m_Engine.rollbackCancel();}
 public ISelection rollback(boolean bAutoComplete)
  {return m_Engine.rollback(bAutoComplete);}
 public void rollbackLater(ISelection sel)
  {m_Engine.rollbackLater(sel);}
 public boolean state()
  {return m_Engine.state();}
 public void resetChanges()
 {m_Engine.resetChanges();}
 public int[] getChanges()
 {return m_Engine.getChanges();}

 /**
  * Gives callers the wrapped engine itself, so calls made on the result bypass this decorator.
  */
 public IEngine getPiggy()
  {return m_Engine;}

}
