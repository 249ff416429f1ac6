package com.array.runtime.engines.dynamic;

import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.IVariable;
import com.array.runtime.models.link.LinkModel;
import com.array.runtimefactory.RuntimeFactory;
import com.array.shared.CONST;
import com.array.shared.DynArray;

/*
 * a datastructure to keep a list of submodel instances based on one source and return it as one model
 */

public class SubModelContainer {
  RuntimeFactory m_Rf;
  IModel m_BaseModel;
  IModel m_LinkedModel;
  String m_sSubmodelName;
  String m_sSourceName;
  DynArray m_Instances = new DynArray(25);    // a list of SubModelInstance
  String[] m_Resources;                       // list of resource property names
  DynArray[] m_ResourceVars;                  // list of resource variables per resource

  /***
   * construct a new submodel container based on the basic submodel runtime factory
   * @param sName the name of the submodel
   * @param rf the runtime factory used to load the source models
   * @param resources the resource property names
   */

  public SubModelContainer(String sName, RuntimeFactory rf, String[] resources) {
    m_Rf  = rf;
    m_sSubmodelName=sName;
    m_Resources = resources;
  }

  public String getName() {
    return m_sSubmodelName;
  }

  public int getInstanceCount() {
    return m_Instances.length();
  }

  public String getSourceName() {
    return m_sSourceName;
  }

  /***
   * set new basemodel for this submodel; all existing instances are destroyed
   * @param sSourceName the name of the basemodel, or an empty string for none
   */

  public void setBaseModel(String sSourceName) {
    m_sSourceName = sSourceName;
    // An empty name means no base model. Every instance is destroyed and no resource variables are
    // collected.
    if(!sSourceName.equals(""))
      m_BaseModel = m_Rf.getModelFactory(sSourceName).getModel();
    else
      m_BaseModel=null;

    destroy(m_Instances.length());

    // fill variable-by-resource list.
    m_ResourceVars = null;

    if(m_BaseModel!=null && m_Resources !=null && m_Resources.length>0) {
      IProperties properties = m_BaseModel.getProperties();
      if(properties!=null) {
        m_ResourceVars = new DynArray[m_Resources.length];
        for(int r=0; r<m_Resources.length;r++)
          m_ResourceVars[r] = new DynArray(25);

        for(int v=0; v<m_BaseModel.getVariableCount(); v++) {
          IVariable var  = m_BaseModel.getVariable(v);
          // date and enum variables do not contribute to resources
          if(var.getType()==IVariable.VTYPE_DATE || var.getType()==IVariable.VTYPE_ENUM) continue;
          for(int r=0; r<m_Resources.length;r++) {
            String p = properties.getVarProperty(v, m_Resources[r]);
            // The weight is parsed as a double here, as in getResourceContribution. A
            // fractional weight such as "0.5" counts as non-zero.
            if(p!=null && Double.valueOf(p)!=0) {
              m_ResourceVars[r].add(var);
            }
          }
        }
      }
    }
  }

  /***
   * create new submodel instances, by cloning the baseModel <tt>iNumInsts</tt> times.
   * @param iNumInsts the number of new instances to create
   */

  public void create(int iNumInsts) {
    m_LinkedModel=null;
    for(;iNumInsts>0; iNumInsts--)  {
      // The new instance gets the next number, so it continues from the current count. For
      // example, 2 existing instances means the next is number 2, named "#3".
      m_Instances.add(new SubModelInstance(m_BaseModel, m_sSubmodelName, m_Instances.length()));
    }
  }

  /***
   * destroy the last submodel instances
   * @param i the number of instances to destroy
   */

  public void destroy(int i) {
    // The cached linked model is cleared because the instance list changes.
    m_LinkedModel=null;
    // The last i instances are removed. Their numbers are reused by a later create.
    m_Instances.setLength(m_Instances.length()-i, true);
  }

  /***
   * get the unified model of the submodel instances.
   * @return the linked model of all instances, or null if there are none
   */

  public IModel getModel()  {
    if(m_LinkedModel == null) {
      IModel last = null;

      for(int i=0; i< m_Instances.length();i++)  {
        IModel next = (IModel)m_Instances.get(i);
        if(last == null) {
          last = next;
        } else {
          last = new LinkModel(last, next);
        }
      }
      m_LinkedModel = last;
    }

    return m_LinkedModel;

  }

  /***
   * get the Unified resource consumption contribution from all instances of this type of submodel
   * @param iResNo - the index of the required resource
   * @return the contribution, or null if this submodel does not contribute to the resource
   */

  public ResourceContribution getResourceContribution(int iResNo) {
    CONST.println("    Contribution from "+m_Instances.length() + " instances of "+m_sSubmodelName);
    if(m_ResourceVars !=null && m_ResourceVars[iResNo].length()!=0) {

        // accumulate names and coeffs

        String[] vars = new String[m_ResourceVars[iResNo].length() * getInstanceCount()];
        double[] coeffs = new double[vars.length];

        IProperties props = m_BaseModel.getProperties();
        String resprop = m_Resources[iResNo];
        int j=0;

        for(int i=0; i<m_Instances.length(); i++) {
          // The instance name is quoted so that the "#" in it parses as part of a single name
          // part.
          String name = "'"+((SubModelInstance)m_Instances.get(i)).m_Name+"'.";
          for(int v=0; v<m_ResourceVars[iResNo].length(); v++) {
            IVariable var = (IVariable)m_ResourceVars[iResNo].get(v);
            vars[j] = name + var.getName();
            coeffs[j] = Double.valueOf(props.getVarProperty(var.getIndex(), resprop));
            CONST.println("      "+coeffs[j]+"*"+var.getName());
            j++;
          }
        }

        return new ResourceContribution(getModel(), vars, coeffs);
    }

    return null;
  }

}
