/*
 * Carries one resource contribution: variable names with their weights, and the model in which
 * those names are looked up.
 */
package com.array.runtime.engines.dynamic;

import com.array.runtime.IModel;

public class ResourceContribution {

  private IModel m_Model;
  private String[] m_Vars;
  /**
   * m_Coeffs[i] is the weight of m_Vars[i].
   */
  private double[] m_Coeffs;

  public ResourceContribution(IModel model, String[] vars, double[] coeffs) {
    m_Model = model;
    m_Vars = vars;
    m_Coeffs = coeffs;
  }

  public double[] getCoeffs() {
    return m_Coeffs;
  }

  public String[] getVars() {
    return m_Vars;
  }

  public IModel getModel() {
    return m_Model;
  }



}
