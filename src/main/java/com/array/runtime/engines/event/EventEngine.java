package com.array.runtime.engines.event;

import com.array.runtime.IEngine;
import com.array.runtime.IProperties;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.engines.piggyback.PiggybackEngine;
import com.array.shared.DynArray;
import com.array.shared.DynIntArray;

/**
 * Engine wrapper that fires state, system, navigation and contradiction events to listeners on a separate thread.
 */

public class EventEngine extends PiggybackEngine
{
	/**
	 * Guards every call into the wrapped engine so queries never interleave with a mutation or a
	 * propagation running on another caller's thread.
	 */
	private Object m_ImpSync = new Object();

	/**
	 * Engine lifecycle states. Value 2 is unused. setState and waitFor rely on these exact values
	 * and their ordering rules.
	 */
	public static final int STATE_START = 0;
	public static final int STATE_INITIALIZED = 1;
	public static final int STATE_IDLE = 3;
	public static final int STATE_BUSY = 4;
	public static final int STATE_CONTRADICTION = 5;
	public static final int STATE_QUIT = 6;
	public static final int STATE_FATAL = 7;
	public static final int STATE_CONTRADICTIONRESOLVED = 8;

	/**
	 * Only written by release(). The dispatcher checks it once per loop pass, so already queued
	 * events may still be delivered first.
	 */
	private boolean m_bQuitThreads;
	private DynIntArray m_Changes;

	/**
	 * Create the implementation from an existing one.
	 *
	 * @param imp
	 *          implementation to wrap
	 */
	public EventEngine(IEngine imp)
	{
		m_Engine = imp;
		// The queue starts its dispatcher thread here, so events can be dispatched before the
		// constructor returns.
		m_EventQueue = new EventQueue();
		// The queue's thread may already have set IDLE. Setting it here still moves the state off
		// START, so waitFor(STATE_INITIALIZED) returns.
		setState(EventEngine.STATE_IDLE);
	}

	/**
	 * Add a Value Set Listener
	 *
	 * @param lis
	 *          listener
	 */
	public void addStateListener(IStateListener lis)
	{
		m_vStateListeners.add(lis);
	}

	/**
	 * Remove a Value Set Listener
	 *
	 * @param lis
	 *          listener
	 */
	public void removeStateListener(IStateListener lis)
	{
		m_vStateListeners.remove(lis);
		// onDetach is called on the caller's thread, even when the listener was never registered.
		lis.onDetach();
	}

	/**
	 * Add a SystemEvent Listener
	 *
	 * @param lis
	 *          listener
	 */
	public void addSystemListener(ISystemListener lis)
	{
		m_vSysListeners.add(lis);
	}

	/**
	 * Remove a SystemEvent Listener
	 *
	 * @param lis
	 *          listener
	 */
	public void removeSystemListener(ISystemListener lis)
	{
		m_vSysListeners.remove(lis);
		lis.onDetach();
	}

	/**
	 * Add a contradiction listener
	 *
	 * @param lis
	 *          listener
	 */
	public void addContradictionListener(IContradictionListener lis)
	{
		m_vContradictionListeners.add(lis);
	}

	/**
	 * Remove a contradiction listener
	 *
	 * @param lis
	 *          listener
	 */
	public void removeContradictionListener(IContradictionListener lis)
	{
		m_vContradictionListeners.remove(lis);
		lis.onDetach();
	}

	/**
	 * Add a variable change (navigation) Listener
	 *
	 * @param lis
	 *          listener
	 */
	public void addNavigationListener(INavigationListener lis)
	{
		m_vNavListeners.add(lis);
	}

	/**
	 * Remove a variable change (navigation) Listener
	 *
	 * @param lis
	 *          listener
	 */
	public void removeNavigationListener(INavigationListener lis)
	{
		m_vNavListeners.remove(lis);
	}

	/**
	 * Returns the current engine state
	 *
	 * @return the current state
	 */
	public int getAsyncState()
	{
		synchronized (m_oStateSync)
		{
			return m_iState;
		}
	}

	/**
	 * Release resources
	 */
	public void release()
	{
		// The flag is set before the release event is queued. The dispatcher then drains the batch
		// holding the event and exits, and it releases the wrapped engine itself.
		m_bQuitThreads = true;
		m_EventQueue.add(new SystemEvent(m_Engine, SystemEvent.TYPE_RELEASE));
		// QUIT is final. setState refuses to leave QUIT for IDLE, BUSY or CONTRADICTION, and
		// waitFor returns at once afterwards.
		setState(STATE_QUIT);
	}

	/**
	 * Passes to the implementation. Synchronized to unbusy
	 *
	 * @param iVar
	 *          variable id
	 * @return value
	 */
	public IValue getValue(int iVar)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.getValue(iVar);
		}
	}

	/**
	 * Passes to the implementation. Synchronized to unbusy
	 *
	 * @param iVar
	 *          variable id
	 * @param pri
	 *          priority level
	 * @return value
	 */
	public IValue getSelectable(int iVar, int pri)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.getSelectable(iVar, pri);
		}
	}

	/**
	 * Passes to the implementation. Synchronized to unbusy
	 *
	 * @param iVarNo
	 *          variable id
	 * @param iElementIndex
	 *          array element index
	 * @param pri
	 *          priority level
	 * @return element state
	 */
	public int getElementState(int iVarNo, int iElementIndex, int pri)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.getElementState(iVarNo, iElementIndex, pri);
		}
	}

	/**
	 * Proxy to implementation
	 *
	 * @param iVar
	 *          variable id
	 * @return true if the variable is set
	 */
	public boolean isSelected(int iVar)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.isSelected(iVar);
		}
	}

	/**
	 * Proxy to implementation
	 *
	 * @param iVar
	 *          variable id
	 * @return true if the variable is bound
	 */
	public boolean isBound(int iVar)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.isBound(iVar);
		}
	}

	/**
	 * Proxy to implementation
	 *
	 * @param iVar
	 *          variable id
	 * @return true if the variable is a tautology
	 */
	public boolean isTautology(int iVar)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.isTautology(iVar);
		}
	}

	/**
	 * Returns the default priority last set on this engine
	 *
	 * @return default priority level
	 */
	public int getDefaultPriority()
	{
		// m_iPriority is cached here, so the value comes from this wrapper and not from the
		// wrapped engine.
		synchronized (m_ImpSync)
		{
			return m_iPriority.intValue();
		}
	}

	/**
	 * Proxy to implementation
	 *
	 * @param iVarID
	 *          variable id
	 * @return priority level
	 */
	public int getPriority(int iVarID)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.getPriority(iVarID);
		}
	}

	/**
	 * Passes to the implementation.Generally only set at the begining, no sync needed
	 *
	 * @return properties
	 */
	public IProperties getProperties()
	{
		return m_Engine.getProperties();
	}

	/**
	 * Here for convinience. Has to be set at the beggining and doesn't work after initialization
	 *
	 * @param props
	 *          properties
	 */
	public void setProperties(IProperties props)
	{
		m_Engine.setProperties(props);
	}

	/**
	 * Overridden implementation
	 *
	 * @param iPri
	 *          default priority
	 */
	public void setDefaultPriority(int iPri)
	{
		synchronized (m_ImpSync)
		{
			m_iPriority = new Integer(iPri);
			m_Engine.setDefaultPriority(iPri);
		}
	}

	/**
	 * Passes to the implementation and posts a state event
	 *
	 * @param iVar
	 *          variable id
	 * @param values
	 *          value
	 */
	public void setValue(int iVar, IValue values)
	{
		synchronized (m_ImpSync)
		{
			this.m_Engine.setValue(iVar, values);
			// The event is queued while m_ImpSync is still held. Events from concurrent setters
			// therefore reach listeners in the same order the engine applied the changes.
			m_EventQueue.add(new StateEvent(this, getVariable(iVar), StateEvent.EVT_SET));
		}
	}

	/**
	 * Passes to the implementation.
	 *
	 * @param iVarNo
	 *          index of the var to set level on
	 * @param iFlag
	 *          flag to set. -1 for entire variable
	 */
	public void setDetailFlag(int iVarNo, int iFlag)
	{
		synchronized (m_ImpSync)
		{
			m_Engine.setDetailFlag(iVarNo, iFlag);
		}
	}

	/**
	 * Passes to the implementation.
	 *
	 * @param iVarNo
	 *          index of the var to set level on
	 * @return current detail level for the variable
	 */
	public int getDetailFlag(int iVarNo)
	{
		synchronized (m_ImpSync)
		{
			return m_Engine.getDetailFlag(iVarNo);
		}
	}

	/**
	 * Passes to the implementation. Overrides.
	 *
	 * @param iVarNo
	 *          id
	 * @param iElem
	 *          element range from 0 to size-1 or -1 for na
	 * @param iStatus
	 *          new status
	 * @param bClearOthers
	 *          false to add. Has no affect if elem == -1
	 */
	public void setElementState(int iVarNo, int iElem, int iStatus, boolean bClearOthers)
	{
		synchronized (m_ImpSync)
		{
			m_Engine.setElementState(iVarNo, iElem, iStatus, bClearOthers);
			m_EventQueue.add(new StateEvent(this, getVariable(iVarNo), StateEvent.EVT_SET));
		}
	}

	/**
	 * Resets all variables. Overrides adding SystemEvent.TYPE_RESET
	 */
	public void resetVariables()
	{
		synchronized (m_ImpSync)
		{
			m_Engine.resetVariables();
			m_EventQueue.add(new SystemEvent(this, SystemEvent.TYPE_RESET));

			// Deduced changes from the reset are queued after the RESET event, so listeners see
			// the reset first.
			queueChangedVars();
			// RESOLVED is accepted from any state, including CONTRADICTION, so a reset clears a
			// pending contradiction.
			setState(STATE_CONTRADICTIONRESOLVED);

		}
	}

	/**
	 * Resets a variables.Overrides adding StateEvent.EVT_SET
	 *
	 * @param iVar
	 *          variable id
	 */
	public void resetVariable(int iVar)
	{
		synchronized (m_ImpSync)
		{
			m_Engine.resetVariable(iVar);
			m_EventQueue.add(new StateEvent(this, getVariable(iVar), StateEvent.EVT_SET));
		}
	}

	/**
	 * Proxy to implementation. Posts events
	 *
	 * @return contradiction
	 */
	public boolean state()
	{
		synchronized (m_ImpSync)
		{

			m_EventQueue.add(new SystemEvent(this, SystemEvent.TYPE_STATEPROPSTART));
			long t = System.currentTimeMillis();
			boolean bContradict = this.m_Engine.state();

			// Elapsed propagation time in milliseconds, for example 1200 to 1245 gives 45. It is
			// only reported on success, through TYPE_STATEPROPCOMPLETE.
			t = System.currentTimeMillis() - t;

			if (bContradict)
			{
				// No changed-variable events and no completion event are sent on contradiction.
				// Listeners receive only the NEWCONTRADICTION event.
				setState(STATE_CONTRADICTION);
				m_EventQueue.add(new ContradictionEvent(EVTTYPE_NEWCONTRADICTION));
			}
			else
			{
				// Queue state events for the changed variables
				queueChangedVars();
				m_EventQueue.add(new SystemEvent(this, SystemEvent.TYPE_STATEPROPCOMPLETE, t));
			}

			return bContradict;
		}
	}

	/**
	 * Clears the recorded changes.
	 */
	public void resetChanges()
	{
		synchronized (m_ImpSync)
		{
			// Dropping the array makes getChanges report only changes recorded after this call.
			m_Changes = new DynIntArray(1);
		}
	}

	/**
	 * Returns changes since last call to reset. Also queues state events for new changes
	 *
	 * @return ids of the changed variables
	 */
	public int[] getChanges()
	{
		synchronized (m_ImpSync)
		{
			if (m_Changes == null)
				m_Changes = new DynIntArray(100);

			// The wrapped engine's pending changes are pulled in first, so the result also covers
			// changes that have not yet been flushed into m_Changes.
			queueChangedVars();

			int[] oldch = new int[m_Changes.length()];
			int j = 0;
			int max = getModel().getVariableCount();

			for (int i = 0; i < m_Changes.length(); i++)
			{
				int id = m_Changes.get(i);
				// Ids at or beyond the model's variable count are skipped. The returned array
				// keeps its full length, so any trailing slots stay 0.
				if (id < max)
					oldch[j++] = id;
			}

			return oldch;
		}
	}

	/**
	 * Return all variables set by the user. Overrides
	 *
	 * @return array of variable/value IDs
	 */
	public ISelection[] getUserSelections()
	{
		synchronized (m_ImpSync)
		{
			return this.m_Engine.getUserSelections();
		}
	}

	/**
	 * Passes to the implementation.
	 *
	 * @param aVarValuePairs
	 *          array of variable/value IDs
	 */
	public void setUserSelections(ISelection[] aVarValuePairs)
	{
		synchronized (m_ImpSync)
		{
			this.m_Engine.setUserSelections(aVarValuePairs);
		}
	}

	/**
	 * Rollback. Passes to the implementation and posts contradiction events
	 *
	 * @param bForce
	 *          passed to the implementation
	 * @return last selection rolled back, or null if the contradiction is resolved
	 */
	public ISelection rollback(boolean bForce)
	{
		synchronized (m_ImpSync)
		{
			m_EventQueue.add(new SystemEvent(this, SystemEvent.TYPE_STATEPROPSTART));
			ISelection arr = this.m_Engine.rollback(bForce);
			// A null result means the contradiction is resolved. A non-null result is a selection
			// that listeners must change, accept, defer or cancel.
			if (arr == null)
			{
				m_EventQueue.add(new ContradictionEvent(EVTTYPE_RESOLVED));

				// Queue state events for the changed variables
				queueChangedVars();
				setState(STATE_CONTRADICTIONRESOLVED);
				m_EventQueue.add(new SystemEvent(this, SystemEvent.TYPE_STATEPROPROLLEDBACK));
			}
			else
				m_EventQueue.add(new ContradictionEvent(EVTTYPE_CHANGENEEDED, arr));

			return arr;
		}
	}

	/**
	 * Reset the tree cancel all pushes
	 */
	public void rollbackCancel()
	{
		synchronized (m_ImpSync)
		{
			m_EventQueue.add(new SystemEvent(this, SystemEvent.TYPE_STATEPROPSTART));
			this.m_Engine.rollbackCancel();
			// Queue state events for all variables
			queueAllVars();

			m_EventQueue.add(new ContradictionEvent(EVTTYPE_RESOLVED));
			setState(STATE_CONTRADICTIONRESOLVED);
			m_EventQueue.add(new SystemEvent(this, SystemEvent.TYPE_STATEPROPCANCELED));
		}
	}

	/**
	 * Push the selection to the back of the queue. Passes to the implementation.
	 *
	 * @param sel
	 *          selection to postpone
	 */
	public void rollbackLater(ISelection sel)
	{
		synchronized (m_ImpSync)
		{
			this.m_Engine.rollbackLater(sel);
		}
	}

	/**
	 * Passed to contradiction listeners. Its methods call back into the engine, and every method
	 * except cancel and rollback dereferences m_Sel. m_Sel is null for NEWCONTRADICTION and
	 * RESOLVED events.
	 */
	public class ContradictionEvent
	{
		private int m_iType;
		private ISelection m_Sel;

		public ContradictionEvent(int iType)
		{
			this(iType, null);
		}

		public ContradictionEvent(int iType, ISelection sel)
		{
			this.m_iType = iType;
			this.m_Sel = sel;
		}

		public void cancel()
		{
			EventEngine.this.rollbackCancel();
		}

		public void accept(IValue value)
		{
			EventEngine.this.setValue(m_Sel.getVariable().getIndex(), value);
		}

		public void rollback(boolean bFinish)
		{
			EventEngine.this.rollback(bFinish);
		}

		public void later()
		{
			EventEngine.this.rollbackLater(m_Sel);
		}

		public IValue getSelectable()
		{
			return m_Sel.getValue();
		}

		public IVariable getVariable()
		{
			return EventEngine.this.getModel().getVariable(m_Sel.getVariable().getIndex());
		}

		public IEngine getEngine()
		{
			return EventEngine.this;
		}

		protected int getType()
		{
			return m_iType;
		}

		public int getPriority()
		{
			return m_Sel.getPriority();
		}

		public String toString()
		{
			return "ContradictionEvent(sel:" + m_Sel + ")";
		}
	}

	/**
	 * Set the variable focus. Fires NavigationEvent
	 *
	 * @param iVar
	 *          focused variable
	 * @param iElem
	 *          focused element
	 */
	public void setFocus(int iVar, int iElem)
	{
		// Focus fields are written without a lock and are not volatile, so another thread may see
		// stale values.
		m_iFocusVar = iVar;
		m_iFocusElem = iElem;
		m_EventQueue.add(new NavigationEvent(this, iVar, iElem));
	}

	/**
	 * Returns the focused variable
	 *
	 * @return focused variable, -1 if none
	 */
	public int getFocusVar()
	{
		return m_iFocusVar;
	}

	/**
	 * Returns the focused element
	 *
	 * @return focused element, -1 if none
	 */
	public int getFocusElem()
	{
		return m_iFocusElem;
	}

	/**
	 * Async wait. Blocks until the given state is reached or the engine quits.
	 *
	 * @param iState
	 *          state to wait for
	 * @return true if the state reached
	 */
	public boolean waitFor(int iState) throws InterruptedException
	{
		// Re-checks after every notifyAll from setState. A state that lasts only briefly between
		// checks can be missed.
		while (true)
		{
			synchronized (m_oStateSync)
			{
				if (m_iState == STATE_QUIT || m_iState == STATE_FATAL)
				{
					// Once the engine has quit or failed, waiting for QUIT succeeds from either
					// state. Any other wanted state succeeds only if it equals the current one.
					if (iState == STATE_QUIT)
						return true;

					return m_iState == iState;
				}

				switch (iState)
				{
					case STATE_START:
						return true;
					case STATE_IDLE:
					{
						if (m_iState == STATE_IDLE)
							return true;
					}
						break;

					case STATE_BUSY:
					{
						// CONTRADICTION and CONTRADICTIONRESOLVED both count as busy.
						if (m_iState == STATE_BUSY || m_iState == STATE_CONTRADICTION || m_iState == STATE_CONTRADICTIONRESOLVED)
							return true;
					}
						break;

					case STATE_CONTRADICTION:
					{
						if (m_iState == STATE_CONTRADICTION)
							return true;
					}
						break;

					case STATE_INITIALIZED:
						if (m_iState != STATE_START)
							return true;
						break;

					case STATE_CONTRADICTIONRESOLVED:
						// Succeeds in every state except CONTRADICTION, including IDLE.
						if (m_iState != STATE_CONTRADICTION)
							return true;
						break;
				}

				// Releases m_oStateSync while waiting. An interrupt propagates as
				// InterruptedException.
				m_oStateSync.wait();
			}
		}
	}

	private DynArray m_vContradictionListeners = new DynArray(1);
	private DynArray m_vStateListeners = new DynArray(1);
	private DynArray m_vNavListeners = new DynArray(1);
	private DynArray m_vSysListeners = new DynArray(1);
	private EventQueue m_EventQueue;
	private int m_iFocusVar = -1;
	private int m_iFocusElem = -1;
	private int m_iState = STATE_START;
	private Integer m_iPriority = new Integer(0);
	private Object m_oStateSync = new Object();

	protected static final int EVTTYPE_CHANGENEEDED = 0;
	protected static final int EVTTYPE_NEWCONTRADICTION = 1;
	protected static final int EVTTYPE_RESOLVED = 2;

	/**
	 * Enforces the allowed transitions. START is never re-entered, INITIALIZED is accepted only
	 * from START, and BUSY only from IDLE. IDLE cannot replace a contradiction, and neither IDLE
	 * nor CONTRADICTION can replace QUIT or FATAL. Any other state is accepted.
	 */
	private void setState(int iState)
	{
		synchronized (m_oStateSync)
		{
			switch (iState)
			{
				case STATE_START:
					return;
				case STATE_INITIALIZED:
					if (m_iState != STATE_START)
						return;
					break;
				case STATE_BUSY:
					if (m_iState != STATE_IDLE)
						return;
					break;
				case STATE_CONTRADICTION:
					if (m_iState == STATE_QUIT || m_iState == STATE_FATAL)
						return;
					break;
				case STATE_IDLE:
					// Keeps the dispatcher's idle state from hiding a contradiction that has not
					// been resolved.
					if (m_iState == STATE_QUIT || m_iState == STATE_FATAL || m_iState == STATE_CONTRADICTION)
						return;
					break;
			}

			this.m_iState = iState;
			m_oStateSync.notifyAll();
		}
	}

	private void queueChangedVars()
	{
		int[] ids = this.m_Engine.getChanges();

		// The wrapped engine's changes are cleared right after reading, so each id is reported
		// only once by this wrapper.
		this.m_Engine.resetChanges();

		if (ids != null)
		{
			if (m_Changes == null)
				m_Changes = new DynIntArray(1);

			for (int i = 0; i < ids.length; i++)
			{
				m_Changes.add(ids[i]);
				m_EventQueue.add(new StateEvent(this, getVariable(ids[i]), StateEvent.EVT_DEDUCED));
			}
		}
	}

	private IVariable getVariable(int idx)
	{
		return getModel().getVariable(idx);
	}

	private void queueAllVars()
	{
		int cnt = this.m_Engine.getModel().getVariableCount();

		for (int i = 0; i < cnt; i++)
		{
			m_EventQueue.add(new StateEvent(this, getVariable(i), StateEvent.EVT_DEDUCED));
		}
	}

	protected void sendSystemEvent(SystemEvent evt)
	{
		for (int i = 0; i < m_vSysListeners.length(); i++)
		{
			((ISystemListener) m_vSysListeners.get(i)).onSystemChange(evt);
		}
	}

	protected void sendSystemEvent(Exception evt)
	{
		for (int i = 0; i < m_vSysListeners.length(); i++)
		{
			((ISystemListener) m_vSysListeners.get(i)).onError(evt);
		}
	}

	/**
	 * A single dispatcher thread delivers events in the order they were added. Listener callbacks
	 * run on that thread, never on the caller's thread.
	 */
	private class EventQueue implements Runnable
	{
		private Thread m_Thread;
		private Object m_QueueSync = new Object();
		private DynArray m_vQueue = new DynArray(1);

		public EventQueue()
		{
			m_Thread = new Thread(this);
			m_Thread.start();
		}

		public void add(Object obj)
		{
			synchronized (m_QueueSync)
			{
				// Adding an event moves IDLE to BUSY, so waitFor(STATE_IDLE) blocks until the
				// batch has been delivered.
				EventEngine.this.setState(STATE_BUSY);
				m_vQueue.add(obj);
				// A single notify is enough because the dispatcher is the only thread waiting on
				// m_QueueSync.
				m_QueueSync.notify();
			}
		}

		public void run()
		{
			DynArray vQueue2 = new DynArray(1);

			while (!m_bQuitThreads)
			{
				// Sync queue and set idle if needed BEFORE processing. Otherwise may get idle after contradiction event.
				synchronized (m_QueueSync)
				{
					if (m_vQueue.isEmpty())
					{
						// IDLE is set while the queue lock is held and before waiting, so no event
						// can slip in between. The comment above gives the ordering reason.
						EventEngine.this.setState(STATE_IDLE);
						try
						{
							// Spurious or interrupted wakeups are tolerated. An empty swap just
							// loops back.
							m_QueueSync.wait();
						}
						catch (InterruptedException ex)
						{
						}
					}

					// Swap the queues
					DynArray t = vQueue2;
					vQueue2 = m_vQueue;
					m_vQueue = t;
					// The swapped-out buffer is cleared so it can be reused. Producers can fill it
					// while the other buffer is being delivered without holding the lock.
					m_vQueue.reset();
				}

				try
				{
					// Process event queue
					int cnt = vQueue2.length();

					for (int e = 0; e < cnt; e++)
					{
						Object evt = vQueue2.get(e);

						if (evt instanceof StateEvent)
						{
							for (int i = 0; i < m_vStateListeners.length(); i++)
							{
								((IStateListener) m_vStateListeners.get(i)).onSetState((StateEvent) evt);
							}
						}
						else if (evt instanceof SystemEvent)
						{
							sendSystemEvent((SystemEvent) evt);
						}
						else if (evt instanceof NavigationEvent)
						{
							for (int i = 0; i < m_vNavListeners.length(); i++)
							{
								((INavigationListener) m_vNavListeners.get(i)).onSetFocus((NavigationEvent) evt);
							}
						}
						else if (evt instanceof ContradictionEvent)
						{
							for (int i = 0; i < m_vContradictionListeners.length(); i++)
							{
								IContradictionListener lis = (IContradictionListener) m_vContradictionListeners.get(i);
								switch (((ContradictionEvent) evt).getType())
								{
									case EVTTYPE_CHANGENEEDED:
										lis.onChangeNeeded((ContradictionEvent) evt);
										break;

									case EVTTYPE_NEWCONTRADICTION:
										lis.onContradiction((ContradictionEvent) evt);
										break;

									case EVTTYPE_RESOLVED:
										lis.onContradictionResolved((ContradictionEvent) evt);
										break;
								}
							}
						}
						else
						{
							// Anything that is not a known event type is cast to Exception. A
							// non-Exception object throws ClassCastException, and the catch below
							// reports that error.
							sendSystemEvent((Exception) evt);
						}
					}
				}
				catch (Exception ex)
				{
					// One failing listener aborts the rest of the batch. Later events in the
					// swapped buffer are dropped and only the error is reported.
					sendSystemEvent(ex);
				}
			}

			for (int i = 0; i < m_vStateListeners.length(); i++)
			{
				((IStateListener) m_vStateListeners.get(i)).onDetach();
			}

			for (int i = 0; i < m_vContradictionListeners.length(); i++)
			{
				((IContradictionListener) m_vContradictionListeners.get(i)).onDetach();
			}

			for (int i = 0; i < m_vNavListeners.length(); i++)
			{
				((INavigationListener) m_vNavListeners.get(i)).onDetach();
			}

			for (int i = 0; i < m_vSysListeners.length(); i++)
			{
				((ISystemListener) m_vSysListeners.get(i)).onDetach();
			}

			// The wrapped engine is released on the dispatcher thread, after all listeners have
			// been detached.
			EventEngine.this.m_Engine.release();
		}
	}
}
