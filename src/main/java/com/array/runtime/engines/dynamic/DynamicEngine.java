package com.array.runtime.engines.dynamic;

import com.array.runtime.IConstraint;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.ISelection;
import com.array.runtime.IVariable;
import com.array.runtime.engines.base.BaseEngine;
import com.array.runtime.engines.piggyback.PiggybackEngine;
import com.array.runtime.models.base.Properties;
import com.array.runtime.models.base.VInteger;
import com.array.runtime.models.link.LinkModel;
import com.array.runtimefactory.RuntimeFactory;
import com.array.shared.CONST;
import com.array.shared.DynArray;

/**
 * Wraps the base engine held in m_Engine and throws it away for a fresh BaseEngine each time the
 * set of submodel instances changes. The user selections, changes, priority and properties are
 * carried over to the new engine.
 */
public class DynamicEngine extends PiggybackEngine  {

  private String m_sRootName;                   // Name of the top model
  private IModel m_MasterModel;                 // base model of this engine: the model without any submodels
  private IModel m_Model;                       // m_MasterModel combined with all active submodels
  private DynArray m_SubModels = new DynArray(25);    // a list of submodel containers
  private VInteger m_Changes;                   // a cumulative log of changes of all the engines that we used
  private String[] m_Resources;                 // a list of model properties that are used to describe resources


  /***
   * creates a new dynamic engine on top of a given model.
   * For every submodel <b>ID</b>, the model given by <tt>sRootName</tt> should contain the variables
   * <tt>sRootName.SYSTEM.SUB.<b>ID</b>.Source</tt>, naming the model to instantiate, and
   * <tt>sRootName.SYSTEM.SUB.<b>ID</b>.Instances</tt>, giving the number of instances.
   * <p> The resources are read from <tt>resources.txt</tt>, one model property name per line.
   * When a variable in a basemodel of a submodel has a non zero value for a resource property,
   * it is treated as a contribution of that submodel to the relevant resource.
   * multiple variables can contribute to the total if their weight for that resource is not zero.
   * Note that enum and date variables can not contribute to resources.
   * @param rf a RuntimeFactory that can load all available models.
   * @param sRootName the name of the master model of this resourced submodels engine.
   */
  public DynamicEngine(RuntimeFactory rf, String sRootName)  {
    m_sRootName = sRootName;
    // The master model is wrapped with instance number -1, so makeInstanceName keeps its name
    // unprefixed.
    m_MasterModel = new SubModelInstance(rf.getModelFactory(sRootName).getModel(), sRootName, -1);
    m_Model=m_MasterModel;
    // Splits on CRLF or LF, so files with either line ending give the same names. An empty
    // trailing line still adds an empty resource name.
    m_Resources = rf.getFileAsText("resources.txt").split("(\r\n)|(\n)");

    for(int i=0; i< m_MasterModel.getVariableCount(); i++) {
      IVariable var = m_MasterModel.getVariable(i);
      String[] name = var.getNameParts();

      // Only variables named root.SYSTEM.SUB.ID.Source are matched, one container per ID. The
      // Instances variable is looked up later by the same ID.
      if(name.length>4 && name[0].equals(sRootName) && name[1].equals("SYSTEM") && name[2].equals("SUB") && name[4].equals("Source")) {
        m_SubModels.add(new SubModelContainer(name[3], rf, m_Resources));
      }
    }
    // m_Engine is still null here, so this always builds the first engine.
    updateInstances();
  }


  /***
   * cancel rollback
   */

  public void rollbackCancel() {
    m_Engine.rollbackCancel();
    // Cancelling a rollback brings back a state that was consistent earlier. A contradiction found
    // while rebuilding the instances is therefore treated as impossible.
    if(updateInstances()) throw new RuntimeException("Unexpected contradiction when cancelling rollback!");
  }

  /***
   * rollback to last rollback level
   */

  public ISelection rollback(boolean bAutoComplete) {
    ISelection res = m_Engine.rollback(bAutoComplete);
    if(res == null) {
      // The engine is rebuilt, and if that rebuild contradicts, it rolls back once more. The
      // recursive result is dropped, and the first result is returned.
      if(updateInstances())
        rollback(bAutoComplete);
    }
    return res;
  }

  /***
   * evaluate the engine state, rebuilding the submodel instances when needed
   */

  public boolean state() {
    // A contradiction in the current engine is reported before any instance rebuild is tried.
    if(m_Engine.state())
      return true;

    // If the rebuilt engine also contradicts, that is reported too.
    if(updateInstances())
      return true;

    return false;
  }

  /***
   * clear all recorded changes
   */

  public void resetChanges() {
    // Once this is null, getChanges hands back the current engine's changes directly until an
    // engine swap appends to the log again.
    m_Changes = null;
    m_Engine.resetChanges();
  }

  /***
   * return the changes recorded over all engines used so far,
   * limited to the variables of the current model.
   */

  public int[] getChanges() {
    // No engine swap has happened since the last reset, so the current engine holds every change.
    if(m_Changes==null)
      return m_Engine.getChanges();

    // This moves the current engine's changes into the log and resets the engine, so they are not
    // counted twice later.
    appendChanges(m_Engine);
    int[] changes = new int[m_Changes.length()];
    int max = getModel().getVariableCount();
    int i;
    int n=0;
    for(i=0; i<changes.length; i++) {
      int id = m_Changes.getInt(i);
      // Ids taken from earlier, larger models can be out of range after instances were destroyed.
      // Those ids are dropped, and duplicates are kept.
      if(id<max) changes[n++]=id;
    }
    // The array is trimmed to the ids that were kept. For example, 5 logged ids with 2 out of
    // range give an array of length 3.
    if(n<changes.length) {
      int[] newch = new int[n];
      System.arraycopy(changes, 0, newch, 0, newch.length);
      changes = newch;
    }
    return changes;
  }

  private void appendChanges(IEngine engine) {
    int[] changes = engine.getChanges();
    engine.resetChanges();
    if(changes==null) return;
    if(m_Changes==null) m_Changes = new VInteger(changes);
    else m_Changes = (VInteger)m_Changes.append(new VInteger(changes));
  }

  // get the names of all submodel instances

  public String[] getSubmodelInstances() {
    // Starts at 1 to leave room for the root name at index 0.
    int cnt=1;
    for(int i=0; i<m_SubModels.length(); i++)
      cnt += ((SubModelContainer)m_SubModels.get(i)).getInstanceCount();

    String[] res = new String[cnt];
    res[0] = m_sRootName;

    int x=1;
    for(int i=0; i<m_SubModels.length(); i++) {
      SubModelContainer sc = (SubModelContainer)m_SubModels.get(i);
      for(int j=0; j<sc.getInstanceCount(); j++)
        res[x++]=sc.getName()+"#"+(j+1);
    }
    return res;
  }

  // rebuild the engine after submodel changes

  private boolean updateInstances() {

    // Slot 3 is a placeholder that gets the submodel ID on each pass of the loop.
    String[] sNameSrc = new String[] {m_sRootName, "SYSTEM", "SUB", "", "Source"};
    String[] sNameCnt = new String[] {m_sRootName, "SYSTEM", "SUB", "", "Instances"};

    boolean bIsChanged = false;

    // detect changes in instance lists
    if(m_Engine!=null) {
      for(int i=0; i<m_SubModels.length(); i++) {
        SubModelContainer sm = (SubModelContainer)m_SubModels.get(i);

        sNameSrc[3] = sm.getName();
        sNameCnt[3] = sm.getName();
        int iSrcVar = m_MasterModel.getVariableIndex(sNameSrc);
        int iCntVar = m_MasterModel.getVariableIndex(sNameCnt);
        String sOldSrc = sm.getSourceName();
        int iOldCnt = sm.getInstanceCount();
        String sNewSrc = "";
        int iNewCnt = 0;

        // The lower bound is read even while the count is unbound, so that growth can show up
        // before the count is fixed.
        int iCnt = (int)m_Engine.getValue(iCntVar).getLowerBound();
        if(m_Engine.isBound(iSrcVar) && iCnt>0) {
          sNewSrc = m_Engine.getValue(iSrcVar).getString(0);

          // An unbound count can only raise the number of instances. Instances are destroyed only
          // once the count is bound to a smaller value.
          if(m_Engine.isBound(iCntVar) || iCnt>iOldCnt)
            iNewCnt=iCnt;
          else
            iNewCnt=iOldCnt;
        }

        // A changed or newly set source throws away every instance, including the case where the
        // source is cleared to "". Setting iOldCnt to 0 then makes the next step recreate all
        // iNewCnt instances.
        if((sOldSrc==null) || !sOldSrc.equals(sNewSrc)) {
          sm.setBaseModel(sNewSrc);
          iOldCnt=0;
          bIsChanged=true;
        }
        if(iOldCnt < iNewCnt) {
          sm.create(iNewCnt - iOldCnt);
          bIsChanged=true;
        } else if(iOldCnt > iNewCnt) {
          sm.destroy(iOldCnt - iNewCnt);
          bIsChanged=true;
        }
      }
    } else {
      bIsChanged=true;
    }

    if(bIsChanged) {

        // the instance set changed, so the model needs to be rebuilt

        ResourceModelBuilder rmb = new ResourceModelBuilder(m_Resources);
        IModel last = null;

        for(int i=0; i<m_SubModels.length(); i++) {
          SubModelContainer sm = (SubModelContainer)m_SubModels.get(i);
          IModel submodel = sm.getModel();

          if(submodel!=null) {
            // The instance models are chained into nested LinkModels in container order. Variable
            // indices therefore depend on this order.
            if(last==null) last = submodel;
            else last = new LinkModel(last, submodel);
            for(int r=0; r<m_Resources.length; r++) {
              ResourceContribution rc = sm.getResourceContribution(r);
              if(rc != null)
                  rmb.appendResource(r, rc);
            }
          }
        }

        // The master model always comes first, so its variable indices stay the same across
        // rebuilds.
        if(last==null) m_Model = m_MasterModel;
        else m_Model = new LinkModel(m_MasterModel, last);

        IModel rm = rmb.getModel();
        // The resource model is linked last, after the master model and all instances.
        if(rm != null)
          m_Model = new LinkModel(m_Model, rm);

        CONST.println(showModel(m_Model));

        // create new engine
        IEngine oldengine = m_Engine;
        m_Engine = new BaseEngine(m_Model);

        // restore old state
        if(oldengine!=null) {
              // The old engine's changes are logged before it is dropped. Otherwise getChanges
              // would lose them.
              m_Engine.setUserSelections(oldengine.getUserSelections());
              appendChanges(oldengine);
              m_Engine.setDefaultPriority(oldengine.getDefaultPriority());
              // The old properties are rebound to the new model before they are handed to the new
              // engine.
              m_Engine.setProperties(((Properties)oldengine.getProperties()).setModel(m_Model));
        }

        // This runs the rebuilt engine once, so any contradiction in the new model is reported to
        // the caller.
        if(state()) return true;
    }
    return false;
  }

  // debugging aid

  private String showModel(IModel m) {
    StringBuffer txt = new StringBuffer();
    for(int i=0; i<m.getVariableCount(); i++) {
      IVariable var =m.getVariable(i);
      txt.append("  Var " + i + ": ");
      txt.append(var.getName());
      txt.append(" / ");
      // variable type codes
      switch(var.getType()) {
          // Interval variables and unknown type codes print no type.
          case IVariable.VTYPE_BOOL:
              txt.append("boolean");
              txt.append(" / ");
              break;
          case IVariable.VTYPE_INTG:
              txt.append("integer");
              txt.append(" / ");
              break;
          case IVariable.VTYPE_ENUM:
              txt.append("enum");
              txt.append(" / ");
              break;
          case IVariable.VTYPE_REAL:
              txt.append("real");
              txt.append(" / ");
              break;
          case IVariable.VTYPE_LINK:
              txt.append("link");
              txt.append(" / ");
              break;
          case IVariable.VTYPE_DATE:
              txt.append("date");
              txt.append(" / ");
              break;
      }
      txt.append(var.getDomain());
      txt.append("\n");
    }

    for(int i=0; i<m.getConstraintCount(); i++) {
      IConstraint c = m.getConstraint(i);
      txt.append("  Constraint " + i + ": " + c.toString() + "\n");
    }
    return txt.toString();
  }

}
