package com.array.runtime.models.base;

import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.ParserHelp;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base class for a variable in a system state.
 */
public class Variable implements IVariable, Externalizable {

	/**
     * Array holding the variable name
     */
    String[] m_aName;

    /**
     * Array holding the variable explanation
     */
    private String[] m_aExpl;

    /**
     * Domain of the variable.
     */
    private IValue m_Domain;
    
    /**
     * This variable's initial state
     */
    private IState m_TSV;
    
    /**
     * Domain explanations.
     */
    private String[] m_DomainExpl;
    
    /**
     * Variable no
     */
    private int m_iVarNo;
    
    /**
     * Variable type
     */
    private byte m_iType;
    
    /**
     * Variable I/O type
     */
    private byte m_iIO;
    
    /**
     * Class version for serialization.
     */
	static final long serialVersionUID = 1;

    /**
     * For externalization.
     */
    public Variable() {
        // Do nothing
    }
    
	/**
     * Construct instance.
     * @param iVarNo
     * @param aName
     * @param iType
     * @param iIO
     * @param aExpl
     * @param domain
     * @param aDomainExpl
     * @param tsv
     */
    public Variable(int iVarNo, String[] aName, int iType, int iIO, String[] aExpl, IValue domain, String[] aDomainExpl, IState tsv) {
    	this(iVarNo, aName, iType, iIO, aExpl, domain, aDomainExpl);
    	setTSV(tsv);
    }

    /**
     * Constructor.
     * @param iVarNo
     * @param aName
     * @param iType
     * @param iIO
     * @param aExpl
     * @param domain
     * @param aDomainExpl
     */
    Variable(int iVarNo, String[] aName, int iType, int iIO, String[] aExpl, IValue domain, String[] aDomainExpl) {
    	m_iVarNo = iVarNo;
    	m_aName = aName;
    	m_iType = (byte)iType;
    	m_iIO = (byte)iIO;
    	m_aExpl = aExpl;
        m_Domain = domain;
        m_DomainExpl = aDomainExpl;
    }

	/**
     * Return a copy of this variable with a new variable number. The copy is a new variable
     * not included in the current set of variables!
     * @param iNewIdx
     * @return
     */
    public IVariable createCopy(int iNewIdx) {
        Variable v = new Variable(iNewIdx, m_aName, m_iType, m_iIO, m_aExpl, m_Domain, m_DomainExpl);
        v.setTSV(m_TSV.copyState());
        return v;
    }

    /**
     * Set this variable's TSV.
     * @param tsv
     */
    void setTSV(IState tsv) { m_TSV = tsv; }
    
    /**
     * Get the name parts.
     */
	public String[] getNameParts() {
		return m_aName;
	}

	/**
     * Return the domain.
     */    
    public IValue getDomain() { return m_Domain; }

    /**
     * Returns the initial state.
     * @return
     */
    public IState getInitialState() { return m_TSV; }
    
    /**
     * Get explanations for the domain.
     * @return
     */
    public String[] getDomainExplanation() {
        if (m_DomainExpl == null || m_DomainExpl.length != m_Domain.length()) {
            m_DomainExpl = new String[m_Domain.length()];
            for (int i = 0; i < m_DomainExpl.length; i++) {
                m_DomainExpl[i] = m_Domain.getString(i);
            }
        }
        return m_DomainExpl;
    }

    /**
     * Return explanations as individual strings.
     * @return
     */
    public String[] getExplanationParts() { return m_aExpl; }
    
    /**
     * Return I/O type.
     */
    public int getIOType() { return m_iIO; }
    
    /**
     * Return type (0 = Byte, 1 = Integer, 2 = Enum, 3 = Real, 4 = Interval, 5 = Link, 6 = Date)
     * @return
     */
    public int getType() { return m_iType; }

	/**
     * Check if the type is a interval
     */
    public boolean isInterval() {
        return m_Domain instanceof VInterval;
    }
    
    /**
     * Get the index that represents this variable. The role of the index depends
     * on which object the index belongs to.
     */
    public int getIndex() { return m_iVarNo; }

	/**
     * Return a explanation for this variable.
     */
    public String getExplanation() {
        if (m_aExpl.length == 1) {
            return m_aExpl[0];
        }
        StringBuffer buf = new StringBuffer(20);
        for (int i = 0; i < m_aExpl.length; i++) {
            buf.append(m_aExpl[i]);
        }
        return buf.toString();
    }
    
	/**
     * Return a string that is unique for this variable and (byte by byte) the same
     * every time this method is called. The string is suitable as key in associative collections.
     */
	public String getName() {
	    if (m_aName.length == 1) {
	        return ParserHelp.wrap(m_aName[0]);
	    }
	    StringBuffer buf = new StringBuffer(20);
	    for (int i = 0; i < m_aName.length; i++) {
	        if (i > 0) {
	            buf.append(".");
	        }
	        buf.append(ParserHelp.wrap(m_aName[i]));
	    }
	    return buf.toString();
	}

	/**
     * Given a string representation of the value, create instance of the variable's value.
     * @param sValue
     * @return
     */
    public IValue createValue(String sValue) {
        switch (m_iType) {
            case VTYPE_BOOL:     {return new VByte(sValue); }
            case VTYPE_INTG:     {return new VInteger(sValue); }
            case VTYPE_ENUM:     {return new VEnum(sValue); }
            case VTYPE_REAL:     {return new VReal(sValue); }
            case VTYPE_INTV:     {return new VInterval(sValue); }
            case VTYPE_LINK:     { throw new RuntimeException("Can't create value for link variables."); }
            case VTYPE_DATE:     {return new VDate(sValue); }
        }
        return null;
    }
    
    /**
     * Populate instance from stream.
     * @param is
     * @throws IOException
     */
    public void readExternal(ObjectInput is) throws IOException {
    	try {
	    	m_aName = readStrings(is);
	    	m_aExpl = readStrings(is);
	    	m_Domain = (IValue)is.readObject();
	    	m_TSV = (IState)is.readObject();
	    	m_DomainExpl = readStrings(is);
	    	m_iVarNo = is.readInt();
	    	m_iType = is.readByte();
	    	m_iIO = is.readByte();
    	} catch (ClassNotFoundException ex) {
    		throw new IOException("Corrupt file: " + ex);
    	}
    }

    /**
     * Write state to stream.
     * @param os
     * @throws IOException
     */
    public void writeExternal(ObjectOutput os) throws IOException {
    	writeStrings(m_aName, os);
    	writeStrings(m_aExpl, os);
    	os.writeObject(m_Domain);
    	os.writeObject(m_TSV);
    	writeStrings(m_DomainExpl == null ? new String[0] : m_DomainExpl, os);
    	os.writeInt(m_iVarNo);
    	os.writeByte(m_iType);
    	os.writeByte(m_iIO);
    }

	/**
     * Read array of strings.
     * @param is
     * @return
     */
    private String[] readStrings(ObjectInput is) throws IOException {
    	String[] a = new String[is.readInt()];
    	for (int i = 0; i < a.length; i++) {
    		a[i] = is.readUTF();
    	}
    	return a;
    }
    
    /**
     * Write array of strings.
     * @param a
     * @param os
     * @throws IOException
     */
   private void writeStrings(final String[] a, ObjectOutput os) throws IOException {
    	os.writeInt(a.length);
    	for (int i = 0; i < a.length; i++) {
    		if (a[i] == null) {
    			os.writeUTF("");
    		} else {
    			os.writeUTF(a[i]);
    		}
    	}
    }
}
