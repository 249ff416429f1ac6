package com.array.runtime.engines.event;

/**
 * Callbacks arrive on the event dispatcher thread. The event's m_Sel is set only for
 * onChangeNeeded.
 */
public interface IContradictionListener
{
  /**
   * A new contradiction found by the engine. Auto-pull occured
   * @param evt event args
   */
  public void onContradiction(EventEngine.ContradictionEvent evt);

  /**
   * A contradiction requires sbstitution of some value. Default value set.
   * @param evt event args
   */
  public void onChangeNeeded(EventEngine.ContradictionEvent evt);

  /**
   * User canceled contradiction (or pressed all options). Engine reset.
   * @param evt event args
   */
  public void onContradictionResolved(EventEngine.ContradictionEvent evt);

  /**
   * The listener was detached
   */
  public void onDetach();
}
