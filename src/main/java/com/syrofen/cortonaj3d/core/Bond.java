/*
 * Weakly held link from a source field to a target field, chainable through next, that posts at
 * most one event per context timestamp.
 */
package com.syrofen.cortonaj3d.core;

import java.lang.ref.WeakReference;

final class Bond extends WeakReference<Field> { 
    
  private double m_timestamp = -1.0;  
  
  Bond next;

  Bond(Field initTarget, Bond initNext) {
    super(initTarget);
    next = initNext;
  }
  
  Field getTarget() {
    return get();
  }
  
  double getTimestamp() {
    return m_timestamp;
  }
  
  boolean equals(Bond b) {
    return get() == b.get();
  }
  
  boolean signal(Field source) {
    Field target = get();
    // Returns false when the target field was collected or has no container; true only means the
    // target is still live, even if no event was posted.
    if(target == null)
      return false;
    
    Node targetNode = target.getContainer();
    if(targetNode == null)
      return false;

    Context context = targetNode.getContext();
    // A repeated signal within the same context timestamp is swallowed.
    if(m_timestamp < context.getTimestamp()) {
      m_timestamp = context.getTimestamp();
      targetNode.postEvent(target, source);
    }

    return true;
  }
}
