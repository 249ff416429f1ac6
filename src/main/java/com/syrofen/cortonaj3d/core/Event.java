/*
 * Queued field change holding the target's topmost field, an opaque snapshot of the value and a
 * timestamp. init refills a reused instance; recycle drops both references and links it to the
 * next event.
 */
package com.syrofen.cortonaj3d.core;

public final class Event {
  
  private Field m_target;
  private Object m_value;
  private double m_timestamp;
  
  protected Event m_next;
  
  public Event(Field target, Field value, double timestamp) {
    m_target = target.topmost();
    m_value = value.getOpaqueValue();
    m_timestamp = timestamp;
  }
  
  public Field getTarget() {
    return m_target;
  }
  
  public Object getValue() {
    return m_value;
  }

  public double getTimestamp() {
    return m_timestamp;
  }
  
  void init(Field target, Field value, double timestamp) {
    m_target = target.topmost();
    m_value = value.getOpaqueValue();
    m_timestamp = timestamp;
  }

  void recycle(Event next) {
    m_target = null;
    m_value = null;
    m_next = next;
  }
}
