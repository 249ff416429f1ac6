package com.array.runtime.engines.event;

import com.array.runtime.IEngine;

public class SystemEvent
{
  /**
   * Engine state changed
   */
  public static final int TYPE_STATECHANGED = 1;

  /**
   * State prop started.
   */
  public static final int TYPE_STATEPROPSTART = 4;

  /**
   * State prop complete. Carries the propagation time.
   */
  public static final int TYPE_STATEPROPCOMPLETE = 5;

  /**
   * Rollback canceled. State complete is not fired.
   */
  public static final int TYPE_STATEPROPCANCELED = 6;

  /**
   * Rollback succeded. State complete is not fired.
   */
  public static final int TYPE_STATEPROPROLLEDBACK = 7;

  /**
   * Locking of engine has malfunctioned and a fail safe was caught.
   */
  public static final int TYPE_LOCKED = 8;

  /**
   * Implementation state reset
   */
  public static final int TYPE_RESET = 9;

  /**
   * Implementation is about to be released
   */
  public static final int TYPE_RELEASE = 10;

  private IEngine m_Engine;
  private int m_iType;
  private long m_iTime;

  public SystemEvent(IEngine engine, int iType)
  {
    // Time is 0 for every type except STATEPROPCOMPLETE.
    this(engine, iType, 0);
  }

  public SystemEvent(IEngine engine, int iType, long time)
  {
    m_Engine = engine;
    m_iType = iType;
    m_iTime = time;
  }

  public IEngine getEngine()
  {
    return m_Engine;
  }

  public int getType()
  {
    return m_iType;
  }

  public String toString()
  {
    return "SystemEvent(type:" + m_iType + ")";
  }

  /**
   * Propagation time in milliseconds. It is meaningful only for TYPE_STATEPROPCOMPLETE.
   */
  public long getStateTime()
  {
    return m_iTime;
  }
}
