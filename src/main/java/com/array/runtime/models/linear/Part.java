package com.array.runtime.models.linear;

import com.array.runtime.IConstraint;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.models.base.Column;
import com.array.runtime.models.base.GenericConstraintHeader;
import com.array.runtime.models.base.Relation;
import com.array.runtime.models.base.VByte;
import com.array.runtime.models.base.VInteger;
import com.array.runtime.models.base.VInterval;
import com.array.runtime.models.base.VReal;
import com.array.runtime.models.base.Variable;
import com.array.runtime.models.editable.EditableModel;

/**
 * Part of linear combination at either side of an equality or
 * inequality relation in constraint-based reasoning. Each linear
 * combination is decomposed into any number of weighted parts, where
 * each part can be the product of an individual variable with a
 * real coefficient.
 * <P>
 * In a linear combination an individual variable occurrence is replaced
 * by a link variable. Linear combinations then refer to the link
 * variables instead of the individual variables.
 *
 */
public class Part
{
/*-------------------
 *	Fields
 *-------------------*/

	/** F: the coefficient for an individual variable as weighting
	 * factor
	 */
	private double m_Coeff;

	/** F: the link variable in position of a variable */
	private IVariable m_LinkVar;

	/** F: the variable name that this part is to represent;
	 * it is null if the part is a constant
	 */
	private String m_VarName;

	/** F: quick reference to the associated variable itself; take care to retrieve it only if required
	 */
	private IVariable m_Var;

	/** F: whether zero has to be added to the link variable's domain */
	protected boolean m_bForceZero;

	/** F: set once zero has been added to the link variable's domain */
	protected boolean m_bForcedZero;
/*-------------------
 *	Methods
 *-------------------*/
	/**
	 * Constructor for an empty part that can later be set
	 */
	protected Part
		()
	{
	}

	public Part
		(double coeff, IVariable var )
	{
		setVariable( var );
		m_Coeff = coeff;
	}

	protected Part
		(double coeff, IVariable var, boolean bForceZero )
	{
		setVariable( var );
		m_Coeff = coeff;
		m_bForceZero = bForceZero;
	}

	public Part
		(double coeff, String varname )
	{
		m_VarName = varname;
		m_Coeff = coeff;
	}

	public Part
		( double value )
	{
		m_Coeff = value;
	}

	/**
	 * Instance field used to widen the link domain so it contains zero.
	 */
	IValue ZERO = new VReal(1);
	/**
	 * Creates the link variable and adds it to the target model. Adds the ZERO to the
	 * domain and state so that 0 is definitely within them, if m_bForceZero is set
	 * <P>
	 * Only to be called, if part belongs to linear combination
	 * @param target
	 * @param sName
	 * @param domain
	 * @param state
	 * @return the link variable
	 */
	public IVariable
			createLinkVariable
			(EditableModel target, String sName, IValue domain, IState state)
	{
		int  varno = target.getVariableCount();

		// careful: don't let these arrays be part of anything else
		String[] name = {"Link", "ALR", sName};
		String[] expl = {"", "", ""};

		// Zero is appended only if the domain lacks it; a discrete state then gets a matching new
		// slot that is set active.
		if( m_bForceZero && ! domain.intersects( ZERO) )
		{
			domain = domain.append( ZERO );

			if( state instanceof VInterval )
			{
				state = (IState) ((VInterval)state).append( ZERO );
			}
			else
			{
				// discrete
				byte[] a = new byte[ state.length()+1 ];
				for( int x=0; x<a.length-1; x++ )
				{
					a[x] = state.getByteArray()[x];
				}
				a[ a.length-1 ] = 1;
				state = new VByte( a );
			}
			
			m_bForcedZero = true;
		}
		
		String[] domainexpl = new String[domain.length()];
		for (int i=0; i<domainexpl.length; i++)
		{
			domainexpl[i] = "";
		}
		IVariable linkvar = new Variable
				( varno, name, 5, 1,
					expl, domain, domainexpl, state );
		target.addVariable( linkvar );
		m_LinkVar = linkvar; 
		return linkvar;
	}

	/**
	 * Connects the link variable with the variable: an EqConstraint for intervals,
	 * an identity Relation for discrete variables.
	 */
	public void  createEqConstraint( EditableModel target )
	{
		IVariable linkvar = getLinkVariable();
		// retrieve link variable by getVariable(index)
		IVariable var = getVariable( target );
		// The link variable sits at index 0 and the original at index 1; both are handed to the
		// constraint.
		int[] header = new int[2];
		header[0] = linkvar.getIndex();
		header[1] = var.getIndex();
		IConstraint ec = null;
		if (var.isInterval() )
		{
			if ( ! linkvar.isInterval() )
			{
				throw new RuntimeException
					("Equality constraint requires identical types, " +
						"var is "+var+", linkvar is "+linkvar);
			}
			ec = new EqConstraint();
		}
		else
		{
			if ( linkvar.isInterval() )
			{
				throw new RuntimeException
					("Equality constraint requires identical types, " +
						"var is "+var+", linkvar is "+linkvar);
			}
			Column[] cols = new Column[2];
			IValue domain = var.getDomain();
			// Two identical index columns give the identity relation, which pairs each value only
			// with itself.
			cols[0] = new Column (new VInteger (domain.getIndices(domain)));
			cols[1] = new Column (new VInteger (domain.getIndices(domain)));
			ec = new Relation ( 0, null, null, cols);
		}
		GenericConstraintHeader ch = new GenericConstraintHeader (header);
		target.addConstraint( ec, ch );
	}

	public IVariable  getLinkVariable()
	{
		return m_LinkVar;
	}

	public IVariable  getVariable( EditableModel  model )
	{
		if( m_Var == null )
		{
			// Resolved by name on first use and then cached, so later calls ignore the model
			// argument.
			m_Var = model.getVariable( model.getVariableIndex(m_VarName) );
		}
		return m_Var;
	}

	public boolean  isConstant()
	{
		return (m_VarName == null );
	}

	/**
	 * For a constant part the coefficient field holds the constant's value.
	 */
	public double  getValue()
	{
		return m_Coeff;
	}

	public double  getCoefficient()
	{
		return m_Coeff;
	}

	public String  getQualifiedId()
	{
		return m_VarName;
	}

	/**
	 * multiply with coefficient without influencing the original part.
	 * Use static IVariables. The link variable is reused, too.
	 * @param coeff
	 * @return a new part with the multiplied coefficient
	 */
	public  Part multiply( double  coeff )
	{
		// Calls create() so subclasses can return their own type; fields are copied so the
		// original stays unchanged.
		Part p  = create();
		p.m_Coeff = m_Coeff*coeff;
		p.m_Var = m_Var;
		p.m_VarName  =  m_VarName;
		p.m_LinkVar = m_LinkVar;
		p.m_bForceZero = m_bForceZero;
		p.m_bForcedZero = m_bForcedZero; 
		return p;
	}
	/**
	 * creates a new empty part.<br/>
	 * Override this method, if you inherited and produce
	 * a different instance.
	 */
	public Part create()
	{
		return new Part();
	}
	/**
	 * Can be used by derived classes to create the static
	 * IVariable reference.<br/>
	 * Override, if necessary.
	 */
	public void setVariable( IVariable var)
	{
		// static case
		m_Var = var;
		// var must be non-null; the name is taken from it, which keeps the part non-constant.
		m_VarName = var.getName();
	}
	/**
	 * Can be used by derived classes.<br/>
	 * Override, if necessary.
	 */
	public void setLinkVariable(IVariable linkvar)
	{
		m_LinkVar = linkvar;
	}
	/**
	 * Override this method with an empty method,
	 * if your Part object is based on run-time
	 * variables.
	 */
	public void createVariable(int iVarNo)
	{
		// The base class always throws here; a subclass based on run-time variables has to
		// override it.
		throw new RuntimeException
		("Parts based on run-time variables cannot change ID!");
	}
}
