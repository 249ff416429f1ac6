package com.array.runtime.models.linear;

import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IElement;
import com.array.runtime.IModel;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.models.base.VInterval;
import com.array.shared.Dbl;
import com.array.shared.DynArray;

/**
 * 	This class should only be instantiated by the belonging EqConstraint object.
 **********************************************************************/

public class EqConstraintEvaluator
	implements IConstraintEvaluator
{
/*-------------------
 *      Fields
 *-------------------*/

	private IModel m_Model;

/*-------------------
 *      Methods
 *-------------------*/

	public EqConstraintEvaluator( IModel m )
	{
		m_Model = m;
	}

	/*
	 *	Nothing to be initialized.
	 * 	@see com.array.runtime.IConstraintEvaluator#init()
	 */
	public void init()
	{
		// no preparation needed
	}

	/*
	 *	This method is called when we need to evaluate the constraint.
	 * 	@see com.array.runtime.IConstraintEvaluator#evaluate(com.array.runtime.IConstraintHeader, com.array.runtime.IState[], com.array.runtime.IState[])
	 */
	public boolean evaluate
		( IConstraintHeader map, IState[] svOld, IState[] svNew )
	{
		int v0 = map.getVariableIndex(0);
		int v1 = map.getVariableIndex(1);
		return equalize( m_Model, svOld, svNew, v0, v1 );
	}

	
	/**
	 * Shared static scratch buffer for the mask limits; it only grows, and concurrent calls to
	 * equalize would overwrite each other's limits.
	 */
	private static double[] limits = new double[1];
	
	public static boolean equalize( IModel model, IState[] svOld, IState[] svNew, int v0, int v1 )
	{
		boolean bVar0Intv=false, bVar1Intv=false;
		if( svOld[v0] instanceof VInterval )
		{
			bVar0Intv = true;
		}
		if( svOld[v1] instanceof VInterval )
		{
			bVar1Intv = true;
		}
		
		// Both sides are intervals: after the intersection both hold the same value, and the
		// result reports whether that value became illegal.
		if( bVar0Intv && bVar1Intv  )
		{
			// both intervals! -> join
			svNew[v0].intersection( svNew[v1] );
			svNew[v1].copy( svNew[v0] );
			return svNew[v1].isIllegal();
		}
		else if( bVar0Intv || bVar1Intv  )
		{
			// one interval! -> constrain other
			// associate each variable with its value 
			int iVarOther, iVarIntv;
			if (bVar0Intv)
			{
				iVarIntv = v0; iVarOther = v1;
			}
			else
			{
				iVarIntv = v1; iVarOther = v0;
			}
			IValue domain = model.getVariable(iVarOther).getDomain();
			VInterval mask = (VInterval)svNew[iVarIntv];
			// Stays true unless at least one discrete element falls inside the interval, so true
			// means no overlap at all.
			boolean con = true;
			// This is the live state array, so the bit edits below change svNew in place.
			byte[] sv = svNew[iVarOther].getByteArray();
	
			DynArray newSvIntv = new DynArray( sv.length );
			
			int masklen = mask.length();
			// Each mask element needs two slots, min and max; for example 3 elements need 6
			// doubles.
			if( limits == null || limits.length < masklen*2 )
			{
				limits = new double[masklen*2];
			}
			// in this loop we pre-calculate the limits of the mask's elements
			for( int ie=0; ie<masklen; ie++ )
			{
				IElement sub = mask.getElement( ie );
				double min = sub.getMinValue();
				double min_e = Dbl.getScaledEpsilon(min);
				double max = sub.getMaxValue();
				double max_e = Dbl.getScaledEpsilon(max);
				if( sub.isMinIncluded() )
				{
					// An included minimum moves down by epsilon, so a value within rounding
					// distance of the endpoint still matches.
					min_e = -min_e;
				}
				if( ! sub.isMaxIncluded() )
				{
					// An excluded maximum moves down by epsilon, so a value at the endpoint is
					// rejected.
					max_e = -max_e;
				}
				// included endpoints are widened by epsilon, excluded ones narrowed
				limits[ ie <<1 ] = min+min_e;
				limits[ (ie <<1)+1 ] = max + max_e;
			}
			// in this loop we visit all associated variable's state's elements
			for( int e=0; e < sv.length; e++ )
			{
				// Only active elements are tested; inactive ones stay zero.
				if( sv[ e ] != 0 )
				{
					// Clears bit 0 first; it is set again only when the element lies inside some
					// mask element.
					sv[ e ] &= ~1;
					IElement sub0 = domain.getElement( e );
					// find corresponding element in interval
					double d = sub0.getValue();

					for( int ie=0; ie<masklen; ie++ )
					{
						// test if 'intv' element contains 'sub'
						boolean overlaps = (d >= limits[ ie <<1 ] && d <= limits[ (ie <<1)+1 ] );
						if( overlaps )  // element d is being added
						{
							sv[ e ] |= 1;	// no change in activation
							newSvIntv.add( sub0 );
							con = false;
							// One matching mask element is enough; any further ones would add the
							// same value twice.
							break;
						}
					}
				}
			}
			IElement[] subs = new IElement[ newSvIntv.length() ];
			for( int s=0; s<subs.length; s++ )
			{
				subs[ s ]= (IElement) newSvIntv.get(s);
			}
			
			// The interval side is replaced by the discrete values that survived, each as its own
			// element.
			svNew[iVarIntv] = new VInterval( subs );
			return con;
		}
		else
		{
			// two discrete values -> not supported
			throw new RuntimeException( "EqConstraint on two discrete domains makes no sense!" );
			// instead of complaining at this point, a normal
			// Linear or Relation constraint should be applied
		}		
	}
}
