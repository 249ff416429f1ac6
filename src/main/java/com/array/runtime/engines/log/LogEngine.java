package com.array.runtime.engines.log;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.engines.base.SelectionParser;
import com.array.runtime.engines.piggyback.PiggybackEngine;
import com.array.shared.DateTime;

import java.io.OutputStream;
import java.io.PrintWriter;

/*
** Decorator engine that supports the logging of methods called, & the 
** associated stream for doing the logging.  Implements IEngine using
** a PiggybackEngine (we're piggy backing on another engine). 
*/

public class LogEngine extends PiggybackEngine {

 /**
  * Levels are ordered: LOG_All and LOG_Engine log reads and writes, LOG_EngineWrite logs only
  * calls that change state or are always logged.
  */
 public static final int LOG_All = 0;
 public static final int LOG_Engine = 1;
 public static final int LOG_EngineWrite = 2;

 private int m_LogLevel;
 /**
  * Only LOG_All wraps the model in a LogModel; any other level keeps the underlying engine's
  * model.
  */
 IModel m_Model;   // With LOG_All the model is logged too; it doesn't impact
                   // the state of the Engine, so is not a piggyback.

 PrintWriter m_Pw; // Our stream handler - allows for printing to a stream

 /**
  * Each print flushes at once so the log is complete up to the last call even if the process stops
  * abruptly.
  */
 private void println()
 {m_Pw.println(); m_Pw.flush();}
 private void println(String s)
 {m_Pw.println(s); m_Pw.flush();}
 private void print(String s)
 {m_Pw.print(s); m_Pw.flush();}

 // Our constructor

 public LogEngine(OutputStream logInput, IEngine e, int logLevel)
  {m_LogLevel= logLevel;
   m_Engine= e; // Store our actual engine
   // The model is chosen once here; changing the level later would not swap the model wrapper.
   if (logLevel==LOG_All)
   { // Create our local model we're going to use to log
     m_Model= new LogModel(e.getModel());} // and log... so log the model too!
   else
    { m_Model= e.getModel(); // For others we simply go straight through
      // to our underlying Model.
    }
   // Create our PrintWriter Stream
   m_Pw= new PrintWriter(logInput);
  }

 /**
  * True for LOG_All and LOG_Engine, since both are below LOG_EngineWrite; reordering the constants
  * changes which calls are logged.
  */
 private boolean isReadLog()
 {return (m_LogLevel<LOG_EngineWrite);}

 // IEngine methods overridden to log each call before passing it on
 // to the piggybacked engine...

 public int[] getChanges()
  {if (isReadLog()) println("getChanges");
   return m_Engine.getChanges();}

 public int getDefaultPriority()
  {if (isReadLog()) println("getDefaultPriority");
   return m_Engine.getDefaultPriority();}

 /**
  * Calls getModel() on this class, so building the message also logs "getModel" and, under
  * LOG_All, model calls of its own before the real call.
  */
 public int getDetailFlag(int iVarNo)
  {if (isReadLog()) println("getDetailFlag "+getModel().getVariable(iVarNo).
    getName());
   return m_Engine.getDetailFlag(iVarNo);}

 public int getElementState(int iVarNo, int iElementIndex, int priority)
  {
   // Logged at every level, like getSelectable, even though it only reads state.
   println("getElementState "+getModel().getVariable(iVarNo).getName()+
    " "+getModel().getVariable(iVarNo).getDomain().getString(iElementIndex)+
    "("+priority+")");
   return m_Engine.getElementState(iVarNo,iElementIndex, priority);}

 /**
  * Returns m_Model, so a LogModel built for LOG_All is handed out by this method.
  */
 public IModel getModel()
  {if (isReadLog()) println("getModel");
   return m_Model;}

 public int getPriority(int iVarNo)
  {if (isReadLog()) println("getPriority "+getModel().getVariable(iVarNo).
    getName());
   return m_Engine.getPriority(iVarNo);}

 public IProperties getProperties()
  {if (isReadLog()) println("getProperties");
   return m_Engine.getProperties();}

 public IValue getSelectable(int iVarNo, int priority)
  {println("getSelectable "+
     getModel().getVariable(iVarNo).getName()+
     "("+priority+")");
   return m_Engine.getSelectable(iVarNo, priority);}

 public ISelection[] getUserSelections()
  {if (isReadLog()) println("getUserSelections");
   return m_Engine.getUserSelections();}

 public IValue getValue(int iVarNo)
  {if (isReadLog()) println("getValue "+
    getModel().getVariable(iVarNo).getName());
   return m_Engine.getValue(iVarNo);}

 public boolean isBound(int iVarNo)
  {if (isReadLog()) println("isBound "+
    getModel().getVariable(iVarNo).getName());
   return m_Engine.isBound(iVarNo);}

 public boolean isSelected(int iVarNo)
  {if (isReadLog()) println("isSelected "+
    getModel().getVariable(iVarNo).getName());
   return m_Engine.isSelected(iVarNo);}

 public boolean isTautology(int iVarNo)
  {if (isReadLog()) println("isTautology "+
    getModel().getVariable(iVarNo).getName());
   return m_Engine.isTautology(iVarNo);}

 /**
  * The stream is closed before the engine is released; any later logging call writes to a closed
  * PrintWriter and its output is lost.
  */
 public void release()
  {println("release");
   m_Pw.close(); // And close out our stream!
   m_Engine.release();
   }

 public void resetChanges()
  {println("resetChanges");
   m_Engine.resetChanges();}

 public void resetVariable(int iVarNo)
  {println("resetVariable "+
     getModel().getVariable(iVarNo).getName());
   m_Engine.resetVariable(iVarNo);}

 public void resetVariables()
  {println("resetVariables");
   m_Engine.resetVariables();}

 public ISelection rollback(boolean bAutoComplete)
  {println("rollback "+bAutoComplete);
   return m_Engine.rollback(bAutoComplete);}

 public void rollbackCancel()
  {println("rollbackCancel");
   m_Engine.rollbackCancel();}

 public void setDefaultPriority(int iPriority)
  {println("setDefaultPriority "+iPriority);
   m_Engine.setDefaultPriority(iPriority);}
 public void setDetailFlag(int iVarNo, int iFlag)
  {println("setDetailFlag "+
     getModel().getVariable(iVarNo).getName()+" "+iFlag);
   m_Engine.setDetailFlag(iVarNo, iFlag);}

 public void setElementState(int iVarNo, int iElem, int iStatus,
   boolean bClearOthers)
  {println("setElementState "+
     getModel().getVariable(iVarNo).getName()+" "+iElem+" "+iStatus+
     " "+bClearOthers);
   m_Engine.setElementState(iVarNo, iElem, iStatus, bClearOthers);}

 /**
  * Logs the object's string form, so the output depends on how IProperties prints itself.
  */
 public void setProperties(IProperties props)
  {println("setProperties "+props);
   m_Engine.setProperties(props);}

 /**
  * Arrays print as a type and identity, not their contents.
  */
 public void setUserSelections(ISelection[] selections)
  {println("setUserSelections "+selections);
   m_Engine.setUserSelections(selections);}

 public void setValue(int iVar, IValue values)
  {println("setValue "+
     getModel().getVariable(iVar).getName()+" "+values);
   m_Engine.setValue(iVar, values);}

 public boolean state()
  {println("state");
   return m_Engine.state();}  // That's the end of our metaEngine's interface

 //--------------------------------------------------------------------

 // LogModel; logs the calls made on the wrapped model.

 private class LogModel implements IModel
  {private IModel m_Model;
   public LogModel(IModel m)
    {m_Model= m;}

   public void release()
    {println("IModel_release");
     m_Model.release();}  // And release the actual model!

   public boolean isComplete()
    {println("IModel_isComplete");
     return m_Model.isComplete();}

   public int getVariableCount()
    {println("IModel_getVariableCount");
     return m_Model.getVariableCount();}

   public int getConstraintCount()
    {println("IModel_getConstraintCount");
     return m_Model.getConstraintCount();}

   /**
    * Writes the identifiers joined by dots, each passed through SelectionParser.wrap, e.g. a and b
    * give wrap(a).wrap(b); an empty array logs just the name.
    */
   public int getVariableIndex(String strIdentifiers[])
    {print("IModel_getVariableIndex ");
     for(int i=0;i<strIdentifiers.length;i++)
      {if (i!=0) print(".");
       print(SelectionParser.wrap(strIdentifiers[i]));
      }
     println();
     return m_Model.getVariableIndex(strIdentifiers);
     }

   public int getVariableIndex(String strIdentifier)
    {println("IModel_getVariableIndex "+strIdentifier);
     return m_Model.getVariableIndex(strIdentifier);
     }

   /**
    * The wrapped model is asked for the variable twice, once for the log text and once for the
    * result.
    */
   public IVariable getVariable(int iVarNo)
    {println("IModel_getVariable "+
       m_Model.getVariable(iVarNo).getName());
     return m_Model.getVariable(iVarNo);}

   public IProperties getProperties()
    {println("IModel_getProperties");
     return m_Model.getProperties();}

   public void setProperties(IProperties properties)
    {println("IModel_setProperties");
     m_Model.setProperties(properties);}

   public DateTime getBuildTime()
    {println("IModel_getBuildTime");
     return m_Model.getBuildTime();}

   public IConstraint getConstraint(int iRelNo)
    {println("IModel_getConstraint "+iRelNo);
     return m_Model.getConstraint(iRelNo);}

   public IConstraintHeader getConstraintHeader(int iRelNo)
    {println("IModel_getConstraintHeader "+iRelNo);
     return m_Model.getConstraintHeader(iRelNo);}

  }

}
