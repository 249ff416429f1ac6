/*
 * Node base class whose set_bind input is reported to a bind listener and whose isBound output the
 * listener sets. Each set_bind write records or clears a bind timestamp before the listener is
 * told. Scene-graph validation hands the node to the validator state, which collects bindables.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.behaviours.BindableListener;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;

public abstract class BindableNode extends Node implements Bindable {
  public final SFBool set_bind = new SFBool(1);
  public final SFBool isBound = new SFBool(2);
  private BindableListener m_listener = null;
  private double m_lastBindTime = 0.0;
  private boolean m_firstEncounterered = false;
  
  public BindableNode(Context initContext) {
    super(initContext);
  }
  
  @Override
  protected void whenFieldChanged(Field sender) {
    // Without a listener, a set_bind change records no timestamp and is only propagated as a
    // normal change.
    if(sender == set_bind && m_listener != null) {
      if(set_bind.value()) {
        // The listener compares this timestamp with the timestamp of a collection pass to spot
        // nodes bound during that step.
        m_lastBindTime = getCurrentTimestamp();
        m_listener.whenBound(this);
      } else {
        // A zero timestamp marks the node as not recently bound.
        m_lastBindTime = 0.0;
        m_listener.whenUnbound(this);
      }
    }
    enqueueCompleteChanges();
  }
  
  @Override
  protected void whenSceneGraphChanged(GraphValidatorState state) {
    state.collectBindable(this);
  }
  
  @Override
  public final void setBindableListener(BindableListener listener) {
    m_listener = listener;
  }
    
  @Override
  public final boolean isBound() {
    return isBound.value();
  }
  
  @Override
  public void setBound(boolean value) {
    isBound.setValue(value);
  }
  
  @Override
  public final boolean isFirstEncounteredCandidate() {
    return m_firstEncounterered;
  }
  
  @Override
  public final void setFirstEncounteredCandidate(boolean value) {
    m_firstEncounterered = value;
  }
  
  @Override
  public final double getLastTimestamp() {
    return m_lastBindTime;
  }
}
