/*
 * Carries one focus change, which EventEngine.setFocus queues and its event thread passes to each
 * navigation listener's onSetFocus.
 */
package com.array.runtime.engines.event;

import com.array.runtime.IEngine;

public class NavigationEvent
{
  private IEngine m_Engine;
  private int m_iVar, m_iElem;

  /**
   * Protected, so only package code such as setFocus builds one.
   */
  protected NavigationEvent(IEngine engine, int iVar, int iElem)
  {
    m_Engine = engine;
    m_iVar = iVar;
    m_iElem = iElem;
  }

  public IEngine getEngine()
  {
    return m_Engine;
  }

  public int getFocusVar()
  {
    return m_iVar;
  }

  public int getFocusElem()
  {
    return m_iElem;
  }
  public String toString()
  {
    return "NavEvent(var:"+ m_iVar+ " elem:"+ m_iElem+ ")";
  }
}
