package com.array.runtime.engines.event;

/**
 * onError receives exceptions thrown by any listener during dispatch.
 */
public interface ISystemListener
{
  /**
   * Engine system state changed
   * @param evt event args
   */
  void onSystemChange(SystemEvent evt);

  /**
   * Something bad happened inside handler+ engine continues or will fail
   * @param ex exception that caused it
   */
  void onError(Exception ex);

  /**
   * this listener was detached
   */
  public void onDetach();
}
