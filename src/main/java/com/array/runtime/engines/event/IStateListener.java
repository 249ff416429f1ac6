package com.array.runtime.engines.event;

/**
 * Called on the dispatcher thread for each variable event.
 */
public interface IStateListener
{
  /**
   * Variable state changed
   * @param evt event args
   */
  void onSetState(StateEvent evt);

  /**
   * this listener was detached
   */
  public void onDetach();

}
