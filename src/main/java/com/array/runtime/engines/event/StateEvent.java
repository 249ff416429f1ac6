/*
 * Tells state listeners that one variable changed: EventEngine queues EVT_SET after setting or
 * resetting a single variable, and EVT_DEDUCED for variables changed by propagation, rollback or a
 * full reset.
 */
package com.array.runtime.engines.event;

import com.array.runtime.IEngine;
import com.array.runtime.IVariable;

public class StateEvent
{
  /*
   * Type of event
   */
  public static final short EVT_SELECTABLE = 0;
  public static final short EVT_SET = 1;
  public static final short EVT_DEDUCED = 2;
  private IEngine m_Engine;
  private short m_iEvtType;
  private IVariable m_Var;

  /**
   * EventEngine passes itself as the engine, so listeners can read the new state through it.
   */
  public StateEvent(IEngine engine, IVariable var, short iType)
  {
    m_Engine = engine;
    m_iEvtType = iType;
    m_Var = var;
  }

  public IEngine getEngine()
  {
    return m_Engine;
  }

  public short getType()
  {
    return m_iEvtType;
  }

  public IVariable getVariable()
  {
    return m_Var;
  }

  public String toString()
  {
    return "StateEvent(evt:"+ m_iEvtType+" var:"+ m_Var+")";
  }
}
