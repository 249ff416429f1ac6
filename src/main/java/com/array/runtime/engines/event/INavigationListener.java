package com.array.runtime.engines.event;

/**
 * Called on the dispatcher thread, in the order setFocus calls were made.
 */
public interface INavigationListener
{
  /**
   * Variable was focused
   * @param evt event args
   */
  public void onSetFocus(NavigationEvent evt);

  /**
   * this listener was detached
   */
  public void onDetach();

}
