package com.array.runtime.engines.dynamic;

import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.ParserHelp;

/**
 * Variable wrapper to prefix variable names.
 */
public class PrefixedVariable implements IVariable {

    /**
     * This is the wrapped base-model variable. The index, type, domain and value creation all come
     * from it.
     */
    IVariable m_Var;
    String m_Name;
    String[] m_NameParts;
    IState m_TSV;

    /**
     * Constructs a new PrefixedVariable with the given name as a prefix for the given variable
     */
    public PrefixedVariable(String sPrefix, IVariable host) {
        m_Var = host;
        m_TSV = host.getInitialState();
        // The prefix is passed through ParserHelp.wrap so that the "#" in instance names survives
        // parsing. The name parts keep the prefix unwrapped.
        m_Name = ParserHelp.wrap(sPrefix)+"."+m_Var.getName();
    // The prefix goes into slot 0 and the host's parts shift up by one. For example, ["x","y"]
    // becomes [prefix,"x","y"].
    m_NameParts = new String[m_Var.getNameParts().length +1];
    m_NameParts[0]= sPrefix;
    String[] nameparts = m_Var.getNameParts();
    for(int i=1; i<m_NameParts.length; i++)
      m_NameParts[i] = nameparts[i-1];
    }

    /**
     * Constructs a new PrefixedVariable with the given name as a prefix for the given variable
     * <b>and</b> changes the initial state to the domain value for <tt>iLegalValue+1</tt>
     */
    public PrefixedVariable(String sPrefix, IVariable host, int iLegalValue) {
        this(sPrefix, host);
        IValue domain = m_Var.getDomain();
        // The domain value is the 1-based instance number. For example, index 0 selects value 1,
        // which lets each instance know its own number.
        IValue value = domain.select(domain.indexOf(iLegalValue+1));
        m_TSV = m_Var.getInitialState().createState(value, domain);

    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getIndex()
     */
    public int getIndex() {
        return m_Var.getIndex();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getName()
     */
    public String getName() {
        return m_Name;
    }

  public String[] getNameParts() {
    return m_NameParts;
  }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getType()
     */
    public int getType() {
        return m_Var.getType();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#isInterval()
     */
    public boolean isInterval() {
        return m_Var.isInterval();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getIOType()
     */
    public int getIOType() {
        return m_Var.getIOType();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getExplanationParts()
     */
    public String[] getExplanationParts() {
        return m_Var.getExplanationParts();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getExplanation()
     */
    public String getExplanation() {
        return m_Var.getExplanation();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getDomain()
     */
    public IValue getDomain() {
        return m_Var.getDomain();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getDomainExplanation()
     */
    public String[] getDomainExplanation() {
        return m_Var.getDomainExplanation();
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#getInitialState()
     */
    public IState getInitialState() {
        return m_TSV;
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IVariable#createValue(java.lang.String)
     */
    public IValue createValue(String sValue) {
        return m_Var.createValue(sValue);
    }

  /**
   * This is used only by createCopy, which fills every field itself.
   */
  private PrefixedVariable() {};

  /***
   * return a copy of this variable
   * @return a copy of this variable
   */

  public IVariable createCopy(int iNewIndex) {
    PrefixedVariable v = new PrefixedVariable();
    // Only the host variable is copied with the new index. The name arrays and the initial state
    // are shared with the original.
    v.m_Var = m_Var.createCopy(iNewIndex);
    v.m_Name = m_Name;
    v.m_NameParts = m_NameParts;
    v.m_TSV = m_TSV;
    return v;
  }


}
