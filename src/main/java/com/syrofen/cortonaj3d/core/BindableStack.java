/*
 * Tracks which of the collected bindable nodes of one type is bound, keeping a bind stack whose
 * last element is the bound one. A scene pass calls beginCollect, then collect for each bindable
 * found, then endCollect with the pass timestamp, which reconciles the stack with the freshly
 * collected set; initialize seeds the stack after collection. Bind and unbind requests from the
 * nodes arrive through whenBound and whenUnbound, because collect registers this stack as each
 * node's listener. Each change of the bound node sets a flag that wasChanged reports once and then
 * clears.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.api.BindableNodesCollection;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.behaviours.BindableListener;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;

public final class BindableStack implements BindableListener,
                                            BindableNodesCollection {
  /**
   * Every bindable found in the latest collection pass, in collection order, with no duplicates.
   */
  private final ArrayT<Bindable> m_all = new ArrayT<Bindable>();
  /**
   * The bind stack: back() is the bound node, and earlier entries are the nodes it displaced.
   */
  private final ArrayT<Bindable> m_stack = new ArrayT<Bindable>();
  private final int m_type;
  private boolean m_changed = false;
  private Bindable m_bound = null;

  BindableStack(int type) {
    m_type = type;
  }
  
  /**
   * Read-and-reset, so a pending change is reported once and a second call with no new change
   * returns false.
   */
  public final boolean wasChanged() {
    if(!m_changed)
      return false;

    m_changed = false;
    return true;
  }
  
  public final Bindable getBound() {
    return m_bound;
  }
  
  public final Node getBoundNode() {
    return (Node)m_bound;
  }
  
  /**
   * Pushes the collected nodes in reverse order so the first collected ends on top; collected [A,
   * B, C] gives stack [C, B, A], and A is bound unless some node is already bound.
   */
  void initialize() {
    m_stack.reserve(m_all.size());
    for(int i = m_all.size(); --i >= 0;)
      m_stack.add(m_all.getAt(i));

    if(m_stack.isEmpty()) {
      m_bound = null;
      return;
    }

    if(m_bound == null) {
      m_bound = m_stack.back();
      m_bound.setBound(true);
      m_changed = true;
    }
  }
  
  void clear() {
    m_all.clear();
    m_stack.clear();
    m_bound = null;
    m_changed = false;
  }
  
  public void beginCollect() {
    // Only m_all is flushed; m_stack survives so endCollect can keep earlier bound nodes that are
    // found again.
    m_all.flush();
  }
  
  public void collect(Bindable bindable) {
    // A node found twice in one pass is stored and registered once.
    if(!m_all.contains(bindable)) {
      m_all.add(bindable);
      bindable.setBindableListener(this);
    }
  }
  
  public void endCollect(double timestamp) {
    // When nodes were collected, stack entries no longer found are dropped first; if none survive,
    // the first node flagged as a first-encountered candidate, or else the first collected node,
    // is pushed and bound directly.
    if(!m_all.isEmpty()) {
      for(int i = m_stack.size(); --i >= 0;)
        if(!m_all.contains(m_stack.getAt(i)))
          m_stack.removeAt(i);

      if(m_stack.isEmpty()) {
        Bindable bindable = null;
        for(int i = 0; i < m_all.size(); i++) {
          if(m_all.getAt(i).isFirstEncounteredCandidate()) {
            bindable = m_all.getAt(i);
            break;
          }
        }
        if(bindable == null)
          bindable = m_all.getAt(0);
        m_stack.add(bindable);
        m_changed = true;
        m_bound = bindable;
        bindable.setBound(true);
        return;
      }
    }

    // This can only be true when nothing was collected but the stack still holds entries, since
    // otherwise stale entries were already removed above.
    boolean willUnbind = !m_stack.isEmpty() && !m_all.contains(m_stack.back());
    Bindable newBindable = null;
    
    // A node not on the stack whose last timestamp equals this pass's timestamp received a bind
    // during this pass; only the first such node in collection order is pushed.
    for(int i = 0; i < m_all.size(); i++) {
      Bindable bindable = m_all.getAt(i);
      if(bindable.getLastTimestamp() == timestamp && !m_stack.contains(bindable)) {
        newBindable = bindable;
        willUnbind = true;        
        break;
      }
    }
    if(!willUnbind)
      willUnbind = m_stack.isEmpty();

    // The outgoing top is told it is unbound before the stack is rebuilt, while it is still
    // reachable as back().
    if(willUnbind) {
      if(!m_stack.isEmpty())
        m_stack.back().setBound(false);
      else
        m_bound = null;
    }
    
    // Rebuilds the stack in its old order keeping only collected nodes, then puts the newly bound
    // node on top.
    Bindable[] oldStack = m_stack.toArray(Bindable.class);
    m_stack.flush();
    for(int i = 0; i < oldStack.length; i++)
      if(m_all.contains(oldStack[i]))
        m_stack.add(oldStack[i]);
    if(newBindable != null)
      m_stack.add(newBindable);
    
    if(willUnbind) {
      if(!m_stack.isEmpty()) {
        m_bound = m_stack.back();
        m_bound.setBound(true);
      }
      m_changed = true;
    }
  }
  
  @Override
  public boolean whenBound(Bindable bindable) {
    // Nodes not collected in the latest pass are ignored, and binding the node already on top
    // returns false with no change.
    if(!m_all.contains(bindable))
      return false;
    
    if(!m_stack.isEmpty()) {
      if(m_stack.back() == bindable)
        return false;
      // Removing first moves a node that is deeper in the stack to the top rather than adding it
      // twice.
      m_stack.remove(bindable);
    }
    
    if(!m_stack.isEmpty())
      m_stack.back().setBound(false);
    m_stack.add(bindable);
    m_bound = bindable;
    m_bound.setBound(true);
    m_changed = true;
    
    return true;
  }
  
  @Override
  public boolean whenUnbound(Bindable bindable) {
    if(m_stack.isEmpty())
      return false;

    // Only unbinding the top changes the bound node; a deeper entry is still removed but the call
    // returns false. With stack [A, B], unbinding A leaves [B] and B stays bound.
    boolean willUnbind = m_stack.back() == bindable;
    
    if(m_stack.remove(bindable) && willUnbind) {
      bindable.setBound(false);
      
      if(!m_stack.isEmpty()) {
        m_bound = m_stack.back();
        m_bound.setBound(true);
      } else
        m_bound = null;
      m_changed = true;
      
      return true;
    }
    
    return false;
  }
  
  // BindableNodesCollection implementation
  @Override
  public int getType() {
    return m_type;
  }
  
  @Override
  public com.syrofen.cortonaj3d.core.api.Node getActive() {
    return (com.syrofen.cortonaj3d.core.api.Node)m_bound;
  }
  
  @Override
  public boolean setActive(com.syrofen.cortonaj3d.core.api.Node node) {
    if(!(node instanceof BindableNode))
      return false;
    
    BindableNode bindable = (BindableNode)node;
    if(!m_all.contains(bindable))
      return false;
    
    // Sends a true bind event to the node rather than changing the stack here; the result is true
    // only if the node is the bound one once that event has been set.
    if(m_bound != bindable)
      bindable.set_bind.setValue(true);
    return m_bound == bindable;
  }
  
  @Override
  public int getCount() {
    return m_all.size();
  }

  @Override
  public com.syrofen.cortonaj3d.core.api.Node[] toArray() {
    int count = m_all.size();
    // Returns null rather than an empty array when nothing was collected.
    if(count == 0)
      return null;
    
    com.syrofen.cortonaj3d.core.api.Node[] nodes =
      new com.syrofen.cortonaj3d.core.api.Node[count];
    for(int i = 0; i < count; i++)
      nodes[i] = (com.syrofen.cortonaj3d.core.api.Node)m_all.getAt(i);
    
    return nodes;
  }

  @Override
  public com.syrofen.cortonaj3d.core.api.Node getItem(int index) {
    if(index < 0 || index >= m_all.size())
      throw new IndexOutOfBoundsException();
    
    return (com.syrofen.cortonaj3d.core.api.Node)m_all.getAt(index);
  }

  @Override
  public com.syrofen.cortonaj3d.core.api.Node getItem(String name) {
    for(int i = 0; i < m_all.size(); i++) {
      com.syrofen.cortonaj3d.core.api.Node node = (com.syrofen.cortonaj3d.core.api.Node)m_all.getAt(i);
      if(name.equals(node.getName()))
        return node;
    }
    
    return null;
  }

  @Override
  public void setItem(int index, com.syrofen.cortonaj3d.core.api.Node value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addItem(com.syrofen.cortonaj3d.core.api.Node value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void addItems(com.syrofen.cortonaj3d.core.api.Node[] value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean removeItem(com.syrofen.cortonaj3d.core.api.Node value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean containsItem(com.syrofen.cortonaj3d.core.api.Node value) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void insertItem(int index, com.syrofen.cortonaj3d.core.api.Node value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeItem(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int indexOf(com.syrofen.cortonaj3d.core.api.Node item) {
    if(!(item instanceof BindableNode))
      return -1;
    
    return m_all.indexOf((BindableNode)item);
  }

  public void getContent(MFNode field) {
    // Resizes the field to the collected count and copies the nodes in collection order.
    field.resize(m_all.size());
    
    for(int i = 0; i < m_all.size(); i++)
      field.setAt(i, (Node)m_all.getAt(i));
  }
}
