/*
 * Gathers, for each resource, the variables and weights that submodel instances contribute into
 * one editable model, then turns each resource with contributions into a linear relation.
 * Contributions are added through repeated appendResource calls, and getModel is called afterwards
 * to build the relations over the copied variables.
 */
package com.array.runtime.engines.dynamic;

import com.array.runtime.IModel;
import com.array.runtime.models.editable.EditableModel;
import com.array.runtime.models.linear.LinearRelationFactory;
import com.array.runtime.models.linear.Part;
import com.array.shared.CONST;
import com.array.shared.DynIntArray;

/*
 * Summarize resource contributions from submodel instances
 */

public class ResourceModelBuilder {

  String[] m_ResourceNames;            // names of the resources
  DynIntArray[] m_ResourceVars;        // variables contributing to resources
  /**
   * Row r holds weights in the same order as the variable indices in m_ResourceVars[r], so both
   * must grow together.
   */
  double[][] m_ResourceCoeffs;         // their coefficients
  EditableModel m_Model;               // resulting model


  public ResourceModelBuilder(String[] resourcenames) {
    CONST.println("Building resource model for resources:");
    m_Model = new EditableModel();
    m_ResourceNames = resourcenames;
    m_ResourceCoeffs = new double[m_ResourceNames.length][];
    m_ResourceVars = new DynIntArray[m_ResourceNames.length];
    for(int i=0; i<m_ResourceVars.length;i++) {
      m_ResourceVars[i] = new DynIntArray(25);
      CONST.println("  "+i+":"+ m_ResourceNames[i]);
    }
  }

  public IModel getModel() {
    for(int r=0; r<m_ResourceNames.length; r++) {
      LinearRelationFactory eq = new LinearRelationFactory();
      // OP_GE is set on every resource relation. A resource with no contributions gets no
      // relation at all.
      eq.setOperator(LinearRelationFactory.OP_GE);
      if(m_ResourceVars[r].length()>0) {
        for(int i=0; i<m_ResourceVars[r].length(); i++)
          eq.add(0, new Part(m_ResourceCoeffs[r][i], m_Model.getVariable(m_ResourceVars[r].get(i))));
        // The relation is compiled against m_Model, the model that getModel returns.
        eq.compile(m_Model);
      }
    }

    return m_Model;
  }

  public void appendResource(int resno, ResourceContribution rc) {
    // coefficients are kept parallel to the accumulated variables
    double[] oldcoeffs = m_ResourceCoeffs[resno];
    double[] newcoeffs = rc.getCoeffs();
    if(oldcoeffs==null || newcoeffs==null) {
      m_ResourceCoeffs[resno] = newcoeffs;
    } else {
      // Weights are appended after the earlier ones, so 2 existing weights plus 3 new ones give 5
      // in arrival order.
      double[] all = new double[oldcoeffs.length + newcoeffs.length];
      System.arraycopy(oldcoeffs, 0, all, 0, oldcoeffs.length);
      System.arraycopy(newcoeffs, 0, all, oldcoeffs.length, newcoeffs.length);
      m_ResourceCoeffs[resno] = all;
    }
    String[] resvars = rc.getVars();
    IModel model = rc.getModel();
    CONST.println("  Contribution from "+ m_Model + " to resource: "+resno);
    for(int i=0; i<resvars.length;i++) {
      CONST.println("    "+resvars[i]);
      // The contribution's names are qualified by instance, so each one resolves to that
      // instance's own variable.
      int v = model.getVariableIndex(resvars[i]);
      // The index returned by addVariable is stored, so getModel refers to the copy held in
      // m_Model.
      m_ResourceVars[resno].add(m_Model.addVariable(model.getVariable(v)));
    }
  }

}
