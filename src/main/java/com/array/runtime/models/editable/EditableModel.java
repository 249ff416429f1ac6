package com.array.runtime.models.editable;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.IState;
import com.array.runtime.IVariable;
import com.array.runtime.models.base.GenericConstraintHeader;
import com.array.runtime.models.base.Properties;
import com.array.shared.DateTime;
import com.array.shared.DynArray;
import com.array.shared.ParserHelp;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The EditableModel is an implementation of <code>IModel</code> that allows
 * viewing and changing of data at runtime.
 */
public class EditableModel implements IModel, Externalizable
{
	// Cache for this model to quickly return a variable
	private DynArray m_Vars = new DynArray(10);
						
	// Cache for this model to quickly return a constraint
	private DynArray m_Rels = new DynArray(10);

	// Cache for this model to quickly return a constraint header
	private DynArray m_RelHeaders = new DynArray(10);
	
	// Properties for custom info
	private IProperties	m_Props;

	static final long	serialVersionUID	= 1;

	// ---------- Builder specific operations --------------------------------

	/**
	 * add an variable to the model.
	 * 
	 * @param var
	 *            the variable to add
	 * @return the index of the newly added variable.
	 */
	public int addVariable(IVariable var)
	{
		// The stored variable is a copy numbered by its position, so the returned index equals the
		// copy's index; the caller's instance is never added.
		var = var.createCopy(m_Vars.length());
		// Initial states start cleared on the stored copy, whatever the caller's variable held.
		var.getInitialState().clear();
		m_Vars.add(var);
		return (m_Vars.length() - 1);
	}

	/**
	 * add a relation to the model.
	 * 
	 * @param c
	 *            the constraint to add
	 * @param h
	 *            the constraint header describing the variables
	 *            maintained by this relation
	 */
	public void addConstraint(IConstraint c, IConstraintHeader h)
	{
		// Constraints and headers are kept in two parallel arrays; index i in one always pairs
		// with index i in the other.
		m_Rels.add(c);
		m_RelHeaders.add(h);
	}
		
	public DateTime getBuildTime()
	{
		// nothing is built at runtime!
		return new DateTime();
	}
		
	/**
	 * get an initial state of a variable by index.
	 *
	 * @param iVarNo  the index of the variable in the model
	 * @return initial state of that variable
	 */
	public IState getInitialState(int iVarNo)
	{
		return ((IVariable)m_Vars.get(iVarNo)).getInitialState();
	}
		
	/**
	 * get custom info.
	 *
	 * @return custom information such as domain descriptions
	 */
	public IProperties getProperties()
	{
		// Properties are created lazily on first access unless setProperties supplied one.
		if (m_Props == null)
			m_Props = new Properties(this);

		return m_Props;
	}
				
	/**
	 * get a constraint by index.
	 *
	 * @param iRelNo  index of the constraint
	 * @return the constraint implementation
	 */
	public IConstraint getConstraint(int iRelNo)
	{
		return (IConstraint)m_Rels.get(iRelNo);
	}
	
	/**
	 * get a constraint header by index.
	 *
	 * @param iRelNo  index of the constraint
	 * @return the constraint header
	 */
	public IConstraintHeader getConstraintHeader(int iRelNo)
	{
		return (IConstraintHeader)m_RelHeaders.get(iRelNo);
	}
	
	/**
	 * get the number of constraints in this model.
	 *
	 * @return number of constraints
	 */
	public int getConstraintCount()
	{
		return m_Rels.length();
	}

	/**
	 * get a variable by index.
	 *
	 * @param iVarNo  index of the variable
	 * @return the variable
	 */
	public IVariable getVariable(int iVarNo)
	{
		return (IVariable)m_Vars.get(iVarNo);
	}

	/**
	 * get the number of variables in this model.
	 *
	 * @return number of variables
	 */
	public int getVariableCount()
	{
		return m_Vars.length();
	}

	/**
	 * get the index of a variable by variable name.
	 *
	 * @param	strIdentifier Identifier name of variable
	 * @return			The index in the global var array
	 */
	public int getVariableIndex(String strIdentifier)
	{
		return getVariableIndex(ParserHelp.splitIdentifier(strIdentifier));
	}
	
	public int getVariableIndex(String[] strIdentifier)
	{
		int	iCnt;
	    
		iCnt = m_Vars.length();
		
		// Names are compared part by part; a match needs the same number of parts and equal parts
		// in order. The first match wins, and -1 means no variable matched.
		next_var: for(int i=0; i<iCnt; i++)
		{
			String[]	aParts = ((IVariable)m_Vars.get(i)).getNameParts();

			if (aParts.length != strIdentifier.length)
				continue next_var;
	
			for(int j=0; j<strIdentifier.length; j++)
				if (!aParts[j].equals(strIdentifier[j]))
					continue next_var;

			return i;
		}
		return -1;
	}
	
	/**
	 * flag to indicate this engine can construct a total assignment in all
	 * situations.
	 *
	 * @return true if the engine is complete in the semantic sense.
	 */
	public boolean isComplete()
	{
		// With no constraints any assignment is total; with constraints completeness is reported
		// as false because it is not known.
		if (m_Rels.length() == 0)
			return true;
		else
			return false;	// unknown		
	}

	/**
	 * call this method after you are done solving. This will cleanup any
	 * mess you created at runtime. If you use multiple engines at the same
	 * time for the same model, you should call this <i>after</i> you five
	 * them all some work to do on the model.
	 */
	public void release()
	{
		// nothing to do here.
	}
		
	/**
	 * specify a properties implementation
	 *
	 * @param	props		properties implementation
	 */
	public void setProperties(IProperties props)
	{
		m_Props = props;
	}
				
	/**
	 * Reads the layout writeExternal produces: a variable count and that many variables, then a
	 * constraint count and that many constraint/header pairs.
	 */
	public void readExternal(ObjectInput is) throws IOException
	{
		try {
			int cnt = is.readInt();
			// A negative count can only come from a damaged stream, so it is rejected before any
			// loop.
			if (cnt < 0)
				throw new IOException("Corrupt file: invalid variable count " + cnt);
			m_Vars = new DynArray(10);
			for (int i = 0; i < cnt; i++)
				m_Vars.add(is.readObject()); 
	
			cnt = is.readInt();
			if (cnt < 0)
				throw new IOException("Corrupt file: invalid constraint count " + cnt);
			// m_RelHeaders is not recreated here, so headers read are appended to whatever it
			// already holds.
			m_Rels = new DynArray(10);
			for (int i = 0; i < cnt; i++)
			{
				m_Rels.add(is.readObject());
				m_RelHeaders.add(is.readObject());
			}
		} catch (ClassNotFoundException ex) {
			// ClassNotFoundException is rethrown as IOException to fit this method's signature.
			throw new IOException("Corrupt file: " + ex);
		}
	}

	public void writeExternal(ObjectOutput os) throws IOException
	{
	    // Variables are written in index order so that reading them back restores the same
	    // indices.
	    os.writeInt(getVariableCount());
	    for(int v=0; v<getVariableCount(); v++)
	    {
	        IVariable var = getVariable(v);
	        os.writeObject(var);
	    }
	
	    os.writeInt(getConstraintCount());
	    for(int c=0; c<getConstraintCount(); c++)
	    {
	        IConstraint		constraint = getConstraint(c);
	        os.writeObject(constraint);
	        IConstraintHeader	h = getConstraintHeader(c);
	        // Headers are stored as GenericConstraintHeader so any header implementation can be
	        // written under one registered class id.
	        os.writeObject(new GenericConstraintHeader(h));
	    }
	}
}
