package com.array.runtime.engines.base;

import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.ISelection;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.CONST;
import com.array.shared.DynArray;
import com.array.shared.DynIntArray;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * This is the base engine class. It keeps the stack of user selections for a model, propagates them
 * through the model's constraints, calculates selectable values per priority and supports rolling back
 * user selections when they lead to a contradiction.
 */
public class BaseEngine implements IEngine
{
   private static final int   VC_DEFAULT = 0; // Normal (no value constraint)
   private static final int   VC_DEDUCED = 2; // Implied by constraints on other variables
   
   private IModel m_Model;
   
   private DynArray m_InitUserSelections;
   private DynArray m_OldUserSelections;   // Previous Selections up to but not including current selection
   private DynArray m_UserSelections;      // Selections up to and including current selection

   private DynArray m_DelayedUserSelections = new DynArray(10);   // For delayed user selections
   
   private int     m_LastIncompleteConVar;
   private IValue      m_LastIncompleteConVal;
   
   private int     m_iLastSelection;
   private int     m_iLastSelInsert;
   private ISelection  m_LastSelPrev;      // Used to remember override selections
   
   private int     m_iPriority;
   private boolean    m_bTrackingSelectable = true;

   private boolean m_bRollbackEnabled;
   
   private IProperties m_Props;
   
   private static boolean m_bFirstInstance = true;
   
   private int[]           m_aDetailFlags;
      
   private ConstraintEngine                  m_SV;
   private ConstraintEngine                  m_SSVeng;
   private HashMap<Integer, IState[]> m_SSVCache;
   private HashMap<Integer, IState[]> m_UnchangedSSV;
   private IState[]                      m_UnchangedSV;
   private byte[]                        m_VCdefault;
   private IState[]                      m_TSV;
   private IConstraintEvaluator[]            m_Evaluators;
   private int[][]                           m_aRelMap;

   boolean m_bResetAndReapply; // Set when the user selections must be re-applied from scratch on the next state()
                                    
   ISelection m_InvalidSelection; // Selection held back during rollback

      
   /**
    * Creates an engine for the given model.
    */
   public BaseEngine(IModel shared)
   {
      if(m_bFirstInstance) // Output version etc only the first time (per class loader)
      {
         System.out.println(
                  "Array Java Runtime V" + BaseEngine.getVersion() + "\n" +
                  "(C) Copyright 1996-2010 Example Vendor (http://www.vendor.example).\n" +
                  "U.S. Patent No 6,633,863. European Patent No 1062603");
         m_bFirstInstance = false;
      }
   
      boolean bEnableRollback = true;
      
      m_Model = shared;
      
      m_InitUserSelections    = new DynArray(5);
      m_OldUserSelections     = new DynArray(5);
      m_UserSelections        = new DynArray(5);
      
      m_VCdefault = new byte[m_Model.getVariableCount()];
      m_TSV = buildTSV();

      int relcnt = shared.getConstraintCount();
      m_Evaluators = new IConstraintEvaluator[relcnt];
      m_aRelMap = buildVarRelXRef();
      for(int iRelNo = 0; iRelNo < relcnt; iRelNo++)
         m_Evaluators[iRelNo] = m_Model.getConstraint(iRelNo).getEvaluator( m_Model, this);

      m_aDetailFlags = new int[m_TSV.length];
      for(int i = 0; i < m_aDetailFlags.length; i++)
         m_aDetailFlags[i] = 2;

      m_SV = new ConstraintEngine(m_Model, m_TSV, m_VCdefault, m_Evaluators, m_aRelMap);
      m_bRollbackEnabled = false;
      // Propagation over the model alone must not fail; the states it deduces become the initial
      // states.
      if(m_SV.state(true))
         throw new RuntimeException("Contradiction in model!");
         
      // Store the states deduced from the model alone as the new initial states
      for(int i = 0; i < m_TSV.length; i++)
         if(!m_TSV[i].equals(m_SV.getState(i)))
         {
            m_TSV[i].copy(m_SV.getState(i));
            m_VCdefault[i] = VC_DEDUCED; 
         }
         else
            m_VCdefault[i] = VC_DEFAULT;
      
      m_SSVCache = new HashMap<Integer, IState[]>();
      
      // A new engine is created so that it starts from the deduced initial states.
      m_SV = new ConstraintEngine(m_Model, m_TSV, m_VCdefault, m_Evaluators, m_aRelMap);
      m_bRollbackEnabled = bEnableRollback;
      
      resetChanges();
   }
   
   /**
    * Returns the version of the Java Runtime, taken from the maven pom.properties if available,
    * otherwise from the package information.
    * @return Returns the version string (empty if unknown).
    */
   static public String getVersion()
   {
      String version = null;
      
      // try to get version number from pom.properties if available
      try
      {
         Properties p = new Properties();
         InputStream is = BaseEngine.class.getResourceAsStream("/META-INF/maven/com.array.runtime/com.array.runtime/pom.properties");
         if (is != null)
         {
             p.load(is);
             version = p.getProperty("version", "");
         }
      }
      catch (Exception e)
      {
         // ignore
      }

      // get version from the package
      if (version == null)
      {
         Package aPackage = BaseEngine.class.getPackage();
         if (aPackage != null)
         {
            version = aPackage.getImplementationVersion();
            if (version == null)
            {
               version = aPackage.getSpecificationVersion();
            }               
         }
      }

      if (version == null)
      {
         version = "";
      }
      
      return version;
   }
   
   private int[][] buildVarRelXRef()
   {
      int relcnt = m_Model.getConstraintCount();

      // Precompute constraint/variable lookup map
      int[] cnt = new int[m_Model.getVariableCount()];
      
      // Two passes: first the number of constraints per variable, then filling exactly sized
      // arrays. A variable referenced twice by one constraint gets that constraint twice.
      for(int iRelNo = 0; iRelNo < relcnt; iRelNo++)
      {
         IConstraintHeader h = m_Model.getConstraintHeader(iRelNo);
         for(int v : h.getAllReferencedVariables())
            cnt[v]++;
      }

      int[][] res = new int[m_Model.getVariableCount()][];

      for(int v = 0; v < m_Model.getVariableCount(); v++)
      {
         res[v] = new int[cnt[v]];
         cnt[v] = 0;
      }
      
      for(int iRelNo = 0; iRelNo < relcnt; iRelNo++)
      {
         IConstraintHeader h = m_Model.getConstraintHeader(iRelNo);
         for(int v : h.getAllReferencedVariables())
            res[v][cnt[v]++] = iRelNo;
      }

      return res;

   }
   
   /**
    * Gets the model used by the engine.
    * @return Returns the model class.
    */
   public IModel getModel()
   {
      return m_Model;
   }

   /**
    * Sets the detail flag on a variable.
    * @param iVarNo The variable number.
    * @param iFlag The detail flag.
    */
   public void setDetailFlag(int iVarNo, int iFlag)
   {
      m_aDetailFlags[iVarNo] = iFlag;
   }

   /**
    * Gets the detail flag for a variable.
    * @param iVarNo The variable number.
    * @return The detail flag.
    */
   public int getDetailFlag(int iVarNo)
   {
      return m_aDetailFlags[iVarNo];
   }
   
   /**
    * Releases the model used by the engine.
    */
   public void release()
   {
      m_Model.release();
   }
   
   /**
    * Gets a flag (by ID) indicating whether a variable is selected or not.
    * @param iID The ID (variable number)
    * @return <code>true</code> If the variable is set.
    */
   public boolean isSelected(int iID)
   {
      return m_SV.isSelected(iID);
   }
   
   /**
    * Gets a flag (by ID) indicating whether a variable is bound or not.
    * @param iID The ID (variable number)
    * @return <code>true</code> If the variable is bound.
    */
   public boolean isBound(int iID)
   {
      return m_SV.isBound(iID);
   }
   
   /**
    * Gets a flag (by ID) indicating whether the current state makes it a tautology.
    * @param iID The ID
    * @return <code>true</code> If it is a tautology.
    */
   public boolean isTautology(int iID)
   {
      return m_SV.isTautology(iID);
   }
   
   /**
    * Gets the current value of a variable.
    * @param iVarNo The variable index (see IModel.getVariable().getIndex()).
    */ 
   public IValue getValue(int iVarNo)
   {
      return m_SV.getState(iVarNo).createValue(m_Model.getVariable(iVarNo).getDomain());
   }
   
   /**
    * Returns a value indicating what is selectable (relative to user value selections
    * that have been made so far), using priority 0.
    * @param iVarNo The variable index (see IModel.getVariable().getIndex()).
    * @return The value variable. 
    */
   public IValue getSelectable(int iVarNo)
   {
      return getSelectable(iVarNo, 0);
   }
   
   /**
    * Returns a value indicating what is selectable (relative to user value selections
    * that have been made so far), only taking into account user selections with at least the given priority.
    * @param iVarNo The variable index (see IModel.getVariable().getIndex()).
    * @param priority The priority.
    * @return The value variable. 
    */
   public IValue getSelectable(int iVarNo, int priority)
   {
      IState[] ssv = updateSSV(priority);
      
      return ssv[iVarNo].createValue(m_Model.getVariable(iVarNo).getDomain());
   }

   /**
    * Gets the properties of the engine, creating default ones for the model if none were set.
    * @return The property variable.
    */
   public IProperties getProperties()
   {
      if(m_Props == null)
         m_Props = new com.array.runtime.models.base.Properties(m_Model);
      return m_Props;
   }

   /**
    * Sets the properties of the engine.
    * @param props The property variable.
    */
   public void setProperties(IProperties props)
   {
      m_Props = props;
   }

   /**
    * Returns the priority used for subsequent user value selections.
    * @return Priority on next call (default is 0).
    */
   public int getDefaultPriority()
   {
      return m_iPriority;
   }

   /**
    * Returns the priority used for a specific user value selection. Variables without a user selection
    * are returned with 0 priority.
    * @param iID The ID (variable number)
    * @return The priority for the user selection.
    */
   public int getPriority(int iID)
   {
      int cnt = m_UserSelections.length();
      for(int i = 0; i < cnt; i++)
      {
         ISelection us = (ISelection)m_UserSelections.get(i);
         if(us.getVariable().getIndex() == iID)
            return us.getPriority();
      }
      return 0;
   }

   /**
    * Sets the default priority for subsequent user value setting calls.
    * @param iPriority Priority (default is 0).
    */
   public void setDefaultPriority(int iPriority)
   {
      m_iPriority = iPriority;
   }
   
   /**
    * Removes all user value selections.
    */
   public void resetVariables()
   {
      clearSSV(Integer.MAX_VALUE);
      m_iPriority = 0;
      m_UserSelections.reset();
      m_OldUserSelections.reset();
      m_InitUserSelections.reset();
      m_SV.resetState();
   }

   /**
    * Removes user value selections on a variable.
    * @param iVarNo The variable index.
    */
   public void resetVariable(int iVarNo)
   {
      removeUserSelection(iVarNo);
   }
   
   /**
    * Sets the user value on a variable with the default priority.
    * @param iVarNo The variable index (see IModel.getVariable().getIndex()).
    * @param VarValue The user selection (value) to make. 
    */
   public void setValue(int iVarNo, IValue VarValue)
   {
      // The value is limited to the initial state of the variable before it is recorded and
      // applied.
      IState sv = m_TSV[iVarNo].createState(VarValue, m_Model.getVariable(iVarNo).getDomain());
      sv.intersection(m_TSV[iVarNo]);
      
      clearSSV(m_iPriority);
      addUserSelection(iVarNo, sv, m_iPriority);
      
      m_SV.setState(iVarNo, sv);
   }
   
   /**
    * Returns the state of a single element within a variable.
    * @param iVarNo The variable index.
    * @param iElem The element index.
    * @return The state of the element.
    */
   public int getElementState(int iVarNo, int iElem)
   {
      return getElementState(iVarNo, iElem, 0);
   }
   
   /**
    * Returns the state of a single element within a variable using a different priority.
    * @param iVarNo The variable index.
    * @param iElem The element index.
    * @param pri The priority to use when calculating selectable.
    * @return The state of the element.
    */
   public int getElementState(int iVarNo, int iElem, int pri)
   {
      IState[] ssv = null;
      
      if((m_aDetailFlags[iVarNo] & 2) != 0)
         ssv = updateSSV(pri);
      
      byte[] aValue = m_SV.getState(iVarNo).getByteArray();
      byte[] aSelectable = null;

      if(ssv != null) aSelectable = ssv[iVarNo].getByteArray();

      // Bit 1 of the element status is replaced by the selectable bit of the element; for example,
      // a stored 3 with an unselectable element gives 1.
      int iElemStatus = aValue[iElem] & ~2;
      if(aSelectable != null && (aSelectable[iElem] & 1) != 0)
         iElemStatus |= 2;
      
      return iElemStatus;
   }
   

   /**
    * Sets the user value on a variable by setting the state of a single element, with the default priority.
    * @param iVarNo The variable index
    * @param iElem The element index
    * @param iStatus The state to set.
    * @param bClearOthers <code>true</code> to clear all other elements.
    */
   public void setElementState(int iVarNo, int iElem, int iStatus, boolean bClearOthers)
   {
      IState ValueArr = m_SV.getState(iVarNo).copyState();

      if(bClearOthers)
         ValueArr.clear();
      
      // Writes the raw status byte directly into the copied state; other elements keep their
      // current state unless bClearOthers is set.
      ValueArr.getByteArray()[iElem] = (byte)iStatus;
      
      clearSSV(m_iPriority);
      addUserSelection(iVarNo, ValueArr, m_iPriority);
      m_SV.setState(iVarNo, ValueArr);
   }
   
   // Propagates the user selections with at least the given priority (except those on iVar) and copies
   // the result into ssv, either for iVar only or for all variables if iVar is -1
   private void calcSelectable(int iVar, int priority, IState[] ssv)
   {
      // Rollback is disabled while calculating so that updateSSV() and the selection tracking are
      // not re-entered through this engine.
      m_bRollbackEnabled = false;
      m_SSVeng.resetState();
      
      int iCnt = m_UserSelections.length();
      
      for(int i = 0; i < iCnt; i++)
      {
         ISelection us = (ISelection)m_UserSelections.get(i);
         // The stack is ordered by descending priority, so the first lower priority ends the loop.
         if(us.getPriority() < priority) break;
         if(us.getVariable().getIndex() != iVar)
            m_SSVeng.setState(us.getVariable().getIndex(), us.getState());
      }
      
      // A contradiction here leaves the initial states as selectable instead of failing.
      if(m_SSVeng.state(false))
      {
         m_SSVeng.resetState();
         System.err.println("!!! Contradiction When Calculating Selectable !!!!");         
      }
      
      if(iVar != -1)
         ssv[iVar].copy(m_SSVeng.getState(iVar));
      else
      {
         for(int i = 0; i < ssv.length; i++)
            ssv[i].copy(m_SSVeng.getState(i));
      }

      m_bRollbackEnabled = true;
   }
   
   /**
    * Drops every cached selectable whose key is at or below ssvpri; higher cached keys do not
    * depend on selections of lower priority and stay valid.
    */
   private void clearSSV(int ssvpri)
   {
      Iterator<Integer> it = m_SSVCache.keySet().iterator();
      while(it.hasNext())
         if(it.next() <= ssvpri)
            it.remove();
   }
   
   private IState[] updateSSV(int ssvpri)
   {
      // While rollback is disabled (during construction) the initial states are used as
      // selectable.
      if(!m_bRollbackEnabled) return m_TSV;
      
      if(m_SSVeng == null) m_SSVeng = new ConstraintEngine(m_Model, m_TSV, m_VCdefault, m_Evaluators, m_aRelMap);
   
      // Lowest priority of a user selection that is at least ssvpri
      int nextHigher = Integer.MAX_VALUE;
      
      for(int i = 0; i < m_UserSelections.length(); i++)
      {
         int cachedPri = ((ISelection)m_UserSelections.get(i)).getPriority();
         if(cachedPri < nextHigher && cachedPri >= ssvpri)
            nextHigher = cachedPri;
      }
      
      IState[] ssv;
      
      if(nextHigher == Integer.MAX_VALUE)
         ssv = m_TSV;
      else
         ssv = m_SSVCache.get(nextHigher);
      
      if(ssv != null) return ssv;
      
      int pri = nextHigher;
         
      ssv = copy(m_TSV);
      
      calcSelectable(-1, pri, ssv);
      
      int iSelCnt = m_UserSelections.length();
      
      // Selected variables get their selectable calculated without their own selection
      for(int iSelNo = 0; iSelNo < iSelCnt; iSelNo++)
      {
         ISelection sel = (ISelection)m_UserSelections.get(iSelNo);
         int iVarNo = sel.getVariable().getIndex();
         
         // A variable with detail flag bit 2 gets its selectable calculated without its own
         // selection, so the other values it could still take are shown.
         if((m_aDetailFlags[iVarNo] & 2) != 0 && sel.getPriority() >= 0)
            calcSelectable(iVarNo, pri, ssv);
      }
      
      CONST.println("Caching SSV for priority " + pri);      
      m_SSVCache.put(pri, ssv);

      return ssv;
   }

   private IState[] copy(IState[] src)
   {
      IState[] dest = new IState[src.length];
      for(int i = 0; i < src.length; i++)
         dest[i] = src[i].copyState();
      return dest;
   }

   
   /**
    * Propagates the current user selections through the constraints. If the user selections were changed
    * in a way that requires it, the state is reset and all user selections are re-applied first.
    * @return <code>true</code> if there is a contradiction; rollback() can then be used to roll back
    * user selections until there is none.
    */
   public boolean state()
   {
      // Applying the whole stack from a reset state is required when a selection was removed or
      // widened, because propagation can only narrow states.
      if(m_bResetAndReapply)
      {
         m_SV.resetState();
         
         for(int i = 0; i < m_UserSelections.length(); i++)
         {
            ISelection us = (ISelection)m_UserSelections.get(i);
            m_SV.setState(us.getVariable().getIndex(), us.getState());
         }
         
         clearSSV(Integer.MAX_VALUE);
      }
      
      m_bResetAndReapply = false;

      // The flag stays set after a contradiction, so the following state() starts from scratch
      // again.
      if(m_SV.state(false))
         m_bResetAndReapply = true;
      
      return m_bResetAndReapply;
   }

   /**
    * Gets the current set of user selections.
    * @return The user selections.
    */
   public ISelection[] getUserSelections()
   {
      int i = 0;
      int iCnt = m_UserSelections.length();
      ISelection[] stack = new ISelection[iCnt];
      
      for(int sel = 0; sel < iCnt; sel++)
      {
         ISelection us = (ISelection)m_UserSelections.get(sel);
         stack[i++] = us;
      }
      return stack;
   }
 
   /**
    * Applies a set of user selections. See getUserSelections().
    * @param us The user selections.
    */
   public void setUserSelections(ISelection[] us)
   {
      int iPri = getDefaultPriority();
	  
      for(int i = 0; i < us.length; i++)
      {
         try
		 {
            // Selections on variables outside the model are skipped, and a selection that fails is
            // only logged, so the remaining selections are still applied.
            if(us[i].getVariable().getIndex() < m_Model.getVariableCount())
            {  
               setDefaultPriority(us[i].getPriority());
               setValue(us[i].getVariable().getIndex(), us[i].getValue());
            }
         }
         catch(Exception ex)
         {
            if(CONST.DEBUG) CONST.println(ex + " Setting Variable " + us[i].getVariable().getIndex() + " to " + us[i].getValue());
         }
      }
       // The caller's default priority is restored after each selection's own priority was used.
       setDefaultPriority(iPri);
   }   
   
   /**
    * Resets the change tracking: the current values (and selectables, if tracked) are remembered
    * so that getChanges() can report the variables that changed since.
    */
   public void resetChanges()
   {
      if(m_bTrackingSelectable)
      {
         m_UnchangedSSV = new HashMap<Integer, IState[]>();
         IState[] updatedSSV = updateSSV(0);
         m_UnchangedSSV.put(0, copy(updatedSSV));
      }
      
      m_UnchangedSV = copySV(m_SV.getStateVector(), m_UnchangedSV);
   }

   /**
    * Returns the variables whose value (or selectable, if tracked) has changed since the last call
    * to resetChanges().
    * @return The sorted indexes of the changed variables.
    */
   public int[] getChanges()
   {
      DynIntArray r = null;
      
      if(m_bTrackingSelectable)
      {
         IState[] updatedSSV = updateSSV(0);
         r = getDifferences(m_UnchangedSSV.get(0), updatedSSV, r);
      }

      r = getDifferences(m_UnchangedSV, m_SV.getStateVector(), r);
      
      int[] tot = new int[r.length()];
      for(int i = 0; i < tot.length; i++) tot[i] = r.get(i);
      Arrays.sort(tot);
      
      return tot;
   }

   public static DynIntArray getDifferences(IState[] sv0, IState[] sv1, DynIntArray v)
   {
      int iVarCnt = 0;
      if(sv0 != null) iVarCnt = sv0.length;
      
      // A variable that is already in v is not added again, so getChanges() reports each index
      // once even when both its value and its selectable changed.
      if(v == null) v = new DynIntArray(iVarCnt / 2);
      
      for(int i = 0; i < iVarCnt; i++)
         if(v.findExact(i) < 0 && !sv0[i].equals(sv1[i]))
            v.add(i);
      
      return v;
   }
   
   public IState[] copySV(IState[] src, IState[] target)
   {
      // Existing target states are reused and overwritten in place; only missing ones are created.
      if(target == null) target = new IState[src.length];
      
      for(int i = 0; i < src.length; i++)
      {
         if(target[i] == null)
            target[i] = src[i].copyState();
         else
            target[i].copy(src[i]);
      }
      return target;
   }
   
   private void addUserSelection(int iVar, IState aVarValue, int iPri)
   {
      // While rollback is disabled (during construction and calcSelectable) no selections are
      // recorded.
      if(!m_bRollbackEnabled) return;
      
      if(!aVarValue.equals(m_SV.getState(iVar)))
      {
         clearSSV(iPri);
         // A value that only narrows the current state can be propagated on top of it; a wider or
         // different one needs a reset and re-application of all user selections in the next
         // state().
         if(!aVarValue.subsetOf(m_SV.getState(iVar)))
            m_bResetAndReapply = true;
      }
      else
      {
         // The product is negative when the new priority and the existing one have opposite signs,
         // for example 3 * -1 = -3, so the cached selectables must be dropped even though the
         // value is unchanged.
         if(iPri * getPriority(iVar) < 0)
            clearSSV(iPri);
      }
      
      m_LastSelPrev = null;
      int iCnt = m_UserSelections.length();
      
      int iInsertionPoint = 0;
      
      // The selection stack is kept ordered by descending priority. Any previous selection on the
      // variable is removed, and its position and value are remembered for makeCancelStack().
      for(int i = 0; i < iCnt; i++)
      {
         ISelection us = (ISelection)m_UserSelections.get(i);
         
         if(us.getVariable().getIndex() == iVar)
         {
            m_iLastSelInsert = i;
            m_LastSelPrev = us;

            m_UserSelections.remove(i);
            i--;
            iCnt--;
         }
            
         // Because the removed element is skipped via i--, this test still uses the removed
         // selection, so the insertion point can also lie just after it.
         if(us.getPriority() >= iPri)
            iInsertionPoint = i + 1; // Place after selections with equal or higher priority
      }
      
      // Remembers where the newest selection went; rollbackNext() and makeCancelStack() start from
      // this index.
      m_iLastSelection = iInsertionPoint;
      m_UserSelections.insert(new Selection(m_Model.getVariable(iVar), iPri, aVarValue), iInsertionPoint);
   }
   
   private void removeUserSelection(int iVarNo)
   {
      if(!m_bRollbackEnabled) return;

      int pri = -1;
      
      for(int i = 0; i < m_UserSelections.length(); i++)
      {
         ISelection us = (ISelection)m_UserSelections.get(i);
         if(us.getVariable().getIndex() == iVarNo)
         {
            pri = us.getPriority();
            m_UserSelections.remove(i);
            break;
         }
      }
      
      if(pri >= 0)
         clearSSV(pri);
      
      m_bResetAndReapply = true;
   }

   
   /**
    * Cancels a rollback in progress and restores the user selections from before it.
    */
   public void rollbackCancel()
   {
      if(!m_bRollbackEnabled)
         throw new RuntimeException("Rollback is disabled!");
      
      // If rollback has not started yet, the cancel stack is built from the current selections, so
      // cancelling restores the state before the last selection.
      if(m_InitUserSelections.length() == 0)
         makeCancelStack();

      if(m_InitUserSelections.length() > 0)
      {
         m_SV.resetState();
         m_UserSelections.reset();
         for(int i = 0; i < m_InitUserSelections.length(); i++)
         {
            ISelection us = (ISelection)m_InitUserSelections.get(i);
            addUserSelection(us.getVariable().getIndex(), us.getState(), us.getPriority());
            m_SV.setState(us.getVariable().getIndex(), us.getState());
         }
         m_InitUserSelections.reset(); 
         m_OldUserSelections.reset(); 

         // The restored selections were consistent before the last selection, so a contradiction
         // here is treated as an error.
         if(state())
            throw new RuntimeException("Unexpected contradiction during rollback!");
      }
   }
   
   /**
    * Rolls back step by step, re-applying each selection returned by rollback(false), until no more
    * selections are returned.
    */
   private void finishRollback()
   {
      int iPrevVar = -1;
      ISelection sel;
      // Each returned selection is the next one that needs a decision; re-applying it with its
      // value and priority continues the rollback until rollback(false) returns null.
      while((sel = rollback(false)) != null)
      {
         // Getting the same variable twice in a row means re-applying it did not resolve the
         // contradiction, so the whole rollback is cancelled to avoid an endless loop.
         if(iPrevVar == sel.getVariable().getIndex())
         {
            // Re-selection on the same variable failed again
            rollbackCancel();
            throw new RuntimeException("Rollback cancelled due to incomplete model.");
         }
         iPrevVar = sel.getVariable().getIndex();
         int iPri = getDefaultPriority();
         setDefaultPriority(sel.getPriority());
         setValue(sel.getVariable().getIndex(), sel.getValue());
         setDefaultPriority(iPri);
      }
   }
   
   /**
    * Rolls back user value selections after a contradiction. Selections with an empty value are put
    * aside with rollbackLater().
    * @param bAutoComplete Whether to complete the whole rollback automatically.
    * @return The next selection (if any) for rolling back, or <code>null</code> when done or auto completing.
    */
   public ISelection rollback(boolean bAutoComplete)
   {
      ISelection sel;
      
      if(!m_bRollbackEnabled)
         throw new RuntimeException("Rollback is disabled!");
      
      if(bAutoComplete)
      {
         finishRollback();
         return null;
      }
      else
      {         
         int fvar = -1;
 
         sel = null;
         // Selections whose remaining value is empty cannot be re-applied. They are set aside, and
         // the loop stops when the first such variable comes back around.
         while((sel = rollbackNext()) != null)
         {
            if(sel.getValue().length() > 0)
               break;
            
            if(sel.getVariable().getIndex() == fvar)
               break;

            if(fvar == -1)
               fvar = sel.getVariable().getIndex();

            rollbackLater(sel); // Take selection out of processing
         }
      
         return sel;
      }
   }
   
   public void rollbackLater(ISelection sel)
   {
      if(!m_bRollbackEnabled)
         throw new RuntimeException("Rollback is disabled!");
         
      int p = sel.getPriority(), j = 0;
      
      // Move all current user selections to the front of the old selections, with the invalid
      // selection placed before the first one of equal or lower priority
      
      while(m_UserSelections.length() > 0)
      {
         ISelection cursel = (ISelection)m_UserSelections.remove(0);
         
         if(m_InvalidSelection != null && cursel.getPriority() <= p)
         {
            m_OldUserSelections.insert(m_InvalidSelection, j++);
            m_InvalidSelection = null;
         }
         
         m_OldUserSelections.insert(cursel, j++);
      }
      
      if(m_InvalidSelection != null)
      {
         m_OldUserSelections.insert(m_InvalidSelection, j++);
         m_InvalidSelection = null;
      }

      m_SV.resetState();
   }
   
   private ISelection rollbackNext()
   {
      if(m_UserSelections.length() > 0)
      {
         if(m_iLastSelection >= m_UserSelections.length())
            m_iLastSelection = m_UserSelections.length() - 1;
         
         ISelection lastsel = (ISelection)m_UserSelections.get(m_iLastSelection);
         
         m_LastIncompleteConVar = -1; // Reset the incomplete vals

         // Only the first call of a rollback sequence rebuilds the stacks; an empty cancel stack
         // marks that no rollback is in progress yet.
         if(m_InitUserSelections.length() == 0)
         {
            makeCancelStack();
            
            m_SV.resetState();
            
            m_DelayedUserSelections.reset();
            
            m_OldUserSelections.reset();
            
            // Keep only the selections with a higher priority than the last one,
            // the rest goes to the old selections starting with the last one
            
            ISelection us = (ISelection)m_UserSelections.remove(m_iLastSelection);
            int iLastPri = us.getPriority();
            
            for(int u = 0; u < m_UserSelections.length(); u++)
            {
               ISelection ous = (ISelection)m_UserSelections.get(u);

               // Selections with a strictly higher priority than the last selection stay applied;
               // all others move to the old selections in stack order.
               if(ous.getPriority() > iLastPri)
               {
                  m_SV.setState(ous.getVariable().getIndex(), ous.getState());
               }
               else
               {
                  if(us != null)
                  {
                     m_OldUserSelections.add(us);
                     us = null;
                  }
                     
                  m_OldUserSelections.add(ous);

                  // Remove from new stack
                  m_UserSelections.remove(u);
                  u--;
               }
            }
            
            if(us != null) m_OldUserSelections.add(us);
         }
         
         // A contradiction even with only the higher priority selections applied is handled by
         // trying other values for the last selection.
         if(state()) // Contradiction
         {
            ISelection sel = handleIncompleteRollback(lastsel);
            if(sel != null)
            {
               m_InvalidSelection = lastsel;
               
               return sel;
            }
         }
      }
      
      // Re-apply the old selections one priority level at a time
      
      int iCurrentPri = -1;
      boolean bTriedAll = false;
      
      while(m_OldUserSelections.length() > 0)
      {
         ISelection us = (ISelection)m_OldUserSelections.remove(0);
         iCurrentPri = us.getPriority();
         
         // Processes one priority level at a time: the old selections are ordered by descending
         // priority, so a change in priority ends the level.
         while(us != null && iCurrentPri == us.getPriority())
         {
            // A selection that no longer intersects the current state cannot be applied yet; it is
            // delayed so that the other selections of the same level get their chance first.
            if(!us.getState().intersects(m_SV.getState(us.getVariable().getIndex())))
            {
               if(!bTriedAll)
                  m_DelayedUserSelections.add(us);
               else
               {
                  if(us.getPriority() >= 0)
                  {
                     m_InvalidSelection = us;
                     return new Selection(us.getVariable(), us.getPriority(), getValue(us.getVariable().getIndex()));
                  }
               }
            }
            else
            {
               addUserSelection(us.getVariable().getIndex(), us.getState(), us.getPriority());
               m_SV.setState(us.getVariable().getIndex(), us.getState());
               
               if(state())
               {
                  ISelection sel = handleIncompleteRollback(us);
                  if(sel != null)
                  {
                     m_InvalidSelection = us;                     
                     return sel;
                  }
               }
            }
            
            
            // When the list runs out, us becomes null, which ends this level and skips the
            // put-back below.
            if(m_OldUserSelections.length() > 0)
               us = (ISelection)m_OldUserSelections.remove(0);
            else
               us = null;
         }
         
         // Put back the first selection of the next priority level
         if(us != null)
            m_OldUserSelections.insert(us, 0);
         
         // From here on, a non-intersecting selection is no longer delayed; it is returned as the
         // next selection to roll back (if its priority is non-negative) or skipped.
         bTriedAll = true;
         
         // Delayed selections are reinserted from the last one backwards so they keep their
         // original order at the front of the old selections and are retried before the next
         // priority level.
         while(m_DelayedUserSelections.length() > 0)
         {
            // Put delayed selections back on the front
            m_OldUserSelections.insert(m_DelayedUserSelections.remove(m_DelayedUserSelections.length() - 1), 0);
         }
      }
      
      // An empty cancel stack marks the rollback as complete, so the next rollback starts a new
      // sequence.
      m_InitUserSelections.reset();
      
      return null;
   }

   private ISelection handleIncompleteRollback(ISelection us)
   {
      IVariable var = m_Model.getVariable(us.getVariable().getIndex());
      IValue lastvalue = us.getState().createValue(var.getDomain());
      
      // The candidate values are reset only when the variable changes, so repeated calls on the
      // same variable keep removing the values already tried.
      if(m_LastIncompleteConVar != var.getIndex())
      {
         m_LastIncompleteConVar = var.getIndex();
        
         // Start from the initial state of the variable
         m_LastIncompleteConVal = var.getInitialState().createValue(var.getDomain());
      }

      // Try the remaining values of the variable one at a time
      do
      {
         removeUserSelection(var.getIndex());
         m_SV.resetState();
         
         // Each pass removes the last value tried, so the loop ends once no value is left or a
         // value works without contradiction.
         m_LastIncompleteConVal = m_LastIncompleteConVal.without(lastvalue);
      
         // Only selections with a negative priority are retried automatically with the next
         // remaining value; any other selection, or an exhausted value, is handed back to the
         // caller as a Selection with the remaining values.
         if(m_LastIncompleteConVal.length() > 0 && us.getPriority() < 0)
         {
            lastvalue = m_LastIncompleteConVal.select(0);
            
            int iPri = getDefaultPriority();
            setDefaultPriority(us.getPriority());
            setValue(us.getVariable().getIndex(), lastvalue);
            setDefaultPriority(iPri);
         }
         else
         {
            return new Selection(us.getVariable(), us.getPriority(), m_LastIncompleteConVal);
         }
      }
      while(state());
      
      // Null means some value of the variable was applied without contradiction.
      return null;
   }
   
   // Saves the user selections as they were before the last selection, for rollbackCancel()
   private void makeCancelStack()
   {
      int iCnt = m_UserSelections.length();
      
      int i = 0;
   
      while(i < iCnt)
         m_InitUserSelections.add(m_UserSelections.get(i++));
      
      // The cancel stack is the current stack with the last selection taken out and the selection
      // it replaced, if any, put back at its old position.
      if(m_iLastSelection < m_InitUserSelections.length())
         m_InitUserSelections.remove(m_iLastSelection);
      
      if(m_LastSelPrev != null)
         m_InitUserSelections.insert(m_LastSelPrev, m_iLastSelInsert);
   }

   
   // Builds the initial state vector from the variables' initial states
   private IState[] buildTSV()
   {
      IState[] dest = new IState[m_Model.getVariableCount()];
      for(int i = 0; i < dest.length; i++)
      {
         IVariable var = m_Model.getVariable(i);
         
         IState tsv = var.getInitialState();
         
         // An illegal initial state is replaced by the full domain of the variable.
         if(tsv.isIllegal())
            tsv = tsv.createState(m_Model.getVariable(i).getDomain(), m_Model.getVariable(i).getDomain());
         else
            tsv = tsv.copyState();
         
         dest[i] = tsv;
      }
      return dest;
   }
}
