package com.array.runtime.models.base;

import com.array.runtime.IElement;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.shared.Dbl;
import com.array.shared.DynArray;
import com.array.shared.Tokenizer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** The VInterval class represents interval data model. 
 *
 */
public class VInterval extends Value implements IState
{
	protected IElement[ ] m_Elems;

	static final long serialVersionUID = 1L;
	
	/** Empty interval. */
	public VInterval( ) {}

	/** Copy constructor. Shares the subinterval elements of other. */
	protected VInterval( VInterval other)
	{
		int nElem = other.length();
		m_Elems = new IElement[nElem];
		for (int i=0; i<nElem; i++)
			m_Elems[i] = other.m_Elems[i];
	}
	
	/** Create a value with a specified number of subintervals*/
	protected VInterval(int iCnt) { m_Elems = new IElement[iCnt]; } 

	/** Create a value from the given subintervals and normalize it. */
	public VInterval(IElement [] sub)
	{
		m_Elems = sub;
		normalize();
	}

	/**
	 * Create an Intv element from a string value.
	 * 
	 * @param strIntv string value
	 */
	public VInterval(String strIntv) {
		Tokenizer tok = new Tokenizer(strIntv);

		//new pairs
		DynArray v = new DynArray(1);
		while (!tok.isAtEnd()) {
			//read pairs when the left side opened, one pair if closed.
			int iRightOp = IElement.OP_OPEN;
			// operators: 0 = excluded, 1 = included, 2 = unbounded
			int iLeftOp;
			double fLeftVal = 0.0;
			double fRightVal = 0.0;
			boolean bDone = false;
			//read left part
			switch (tok.nextToken()) {
				case Tokenizer.TOK_RIGHTBRACKET :
					iLeftOp = IElement.OP_OPEN;
					//read left limit
					break;
				case Tokenizer.TOK_LEFTBRACKET :
					iLeftOp = IElement.OP_CLOSED;
					//read left limit
					break;
				// A bare number becomes a closed single-point element, and the bracket and
				// semicolon steps are skipped.
				case Tokenizer.TOK_NUMBER :
					//read unit
					iLeftOp = IElement.OP_CLOSED;
					iRightOp = IElement.OP_CLOSED;
					fLeftVal = tok.getVal();
					fRightVal = fLeftVal;
					bDone = true;

					break;
				// A leading identifier is accepted only if it is "Infinity". It sets an excluded
				// left bound at -Double.MAX_VALUE, and the bracket and semicolon steps are
				// skipped.
				case Tokenizer.TOK_IDENTIFIER :
					//number expected, but infinity, otherwise break
					String id = tok.getId();
					if (!id.equals("Infinity")) {
						throw new NumberFormatException("Intv(): Number expected at " + tok.getIndex() + " in " + strIntv);
					}
					iLeftOp = IElement.OP_OPEN;
					fLeftVal = -Double.MAX_VALUE;
					bDone = true;
					break;
				default :
					throw new NumberFormatException("Intv(): '[', ']' or number expected at " + tok.getIndex() + " in " + strIntv);
			}

			if (!bDone) {
				//read semicolon, only if not unit
				switch (tok.nextToken()) {
					// A semicolon straight after the bracket means there is no left limit, so the
					// left bound becomes unbounded.
					case Tokenizer.TOK_SEMICOLON :
						iLeftOp = IElement.OP_NOBOUND;
						fLeftVal = -Double.MAX_VALUE;
						//read right limit
						break;
					case Tokenizer.TOK_NUMBER :
						fLeftVal = tok.getVal();
						tok.nextToken();
						break;
					case Tokenizer.TOK_IDENTIFIER :
						//number expected, but infinity, otherwise break
						tok.getId();
						iLeftOp = IElement.OP_OPEN;
						fLeftVal = -Double.MAX_VALUE;
						tok.nextToken();
						break;
					default :
						throw new NumberFormatException("Intv(): ';' or number expected at " + tok.getIndex() + " in " + strIntv);
				}

				//read right part
				switch (tok.nextToken()) {
					case Tokenizer.TOK_NUMBER :
						fRightVal = tok.getVal();
						break;
					case Tokenizer.TOK_IDENTIFIER :
						//number expected, but infinity, otherwise break
						tok.getId();
						iRightOp = IElement.OP_NOBOUND;
						fRightVal = Double.MAX_VALUE;
						break;
					// A bracket where the right limit should be means the right side is
					// open-ended. The closing-bracket step is then skipped.
					case Tokenizer.TOK_RIGHTBRACKET :
					case Tokenizer.TOK_LEFTBRACKET :
						iRightOp = IElement.OP_NOBOUND;
						fRightVal = Double.MAX_VALUE;
						bDone = true;
						break;
					default :
						throw new NumberFormatException("Intv(): '[', ']' or number expected at " + tok.getIndex() + " in " + strIntv);
				}

				//read right part end
				if (!bDone) {
					// For the closing bracket, ']' (TOK_RIGHTBRACKET) means the bound is included and '['
					// (TOK_LEFTBRACKET) means it is excluded. The opening bracket uses the reverse
					// mapping.
					switch (tok.nextToken()) {
						case Tokenizer.TOK_RIGHTBRACKET :
							iRightOp = IElement.OP_CLOSED;
							break;
						case Tokenizer.TOK_LEFTBRACKET :
							iRightOp = IElement.OP_OPEN;
							break;
						default :
							throw new NumberFormatException("Intv(): '[' or ']' expected at " + tok.getIndex() + " in " + strIntv);
					}
				}
			}

			// This also rejects inputs such as "[5;3]". A single number can never fail this check,
			// because both of its bounds are equal.
			if (fLeftVal > fRightVal) {
				throw new NumberFormatException("Intv(): Upper bound (" + fRightVal + ") less than lower bound (" + fLeftVal + ")" + ", at " + tok.getIndex() + " in " + strIntv);
			}

			IElement si = createElement(iLeftOp, fLeftVal, iRightOp, fRightVal);
			v.add(si);

			//read next
			switch (tok.nextToken()) {
				case Tokenizer.TOK_COMMA :
				case Tokenizer.TOK_EOF :
					break;
				// An ellipsis adds closed single points at fLeftVal + k*step for k = 1, 2, ...
				// while the value stays <= end. For example, "1...3" with the default step of 1
				// adds 2 and 3. Each value is computed from fLeftVal rather than summed step by
				// step, so rounding errors do not accumulate. A step of zero or less is rejected.
				case Tokenizer.TOK_ELIPSIS : {
					if (tok.nextToken() != Tokenizer.TOK_NUMBER) {
						throw new NumberFormatException("Intv(): Number expected after elipsis at" + tok.getIndex() + " in " + strIntv);
					}
					double step = 1.0;
					double end = tok.getVal();
					//read step
					if (tok.nextToken() == Tokenizer.TOK_COLON) {
						if (tok.nextToken() != Tokenizer.TOK_NUMBER) {
							throw new NumberFormatException("Intv(): Number expected at" + tok.getIndex() + " in " + strIntv);
						}
						step = tok.getVal();
						if (step <= 0.0) {
							throw new NumberFormatException("Intv(): Positive step expected at" + tok.getIndex() + " in " + strIntv);
						}
						tok.nextToken();
					}
					//add elements
					double i = 1.0;
					double value = fLeftVal + step;
					while (value <= end) {
						si = createElement(1, value,/*left*/
						1, value /*right*/
						);
						v.add(si);
						i++;
						value = fLeftVal + i * step;
					}
					break;
				}
				default :
					throw new NumberFormatException("Intv(): ',' expected at " + tok.getIndex() + " in " + strIntv);
			}
		}

		int len = v.length();
		IElement[] a = new IElement[len];
		for (int i = 0; i < len; ++i) {
			a[i] = (IElement) v.get(i);
		}

		m_Elems = a;
		normalize();
	}

	/**
	 * Subclasses override this factory so that parsing, normalize and the set operations build
	 * their own element type.
	 */
	protected IElement createElement(int loop, double loval, int hiop, double hival) {
		return new ElemInterval( loop, loval, hiop, hival);
	}

	public void set(IValue src, int srcindex, int index) { 
		m_Elems[index] = src.getElement(srcindex);
	} 

	public IElement getElement(int index) { return m_Elems[index]; }

	/**
	 * Insertion sort over the first iCnt elements, using compareTo. Elements at or beyond iCnt are
	 * left untouched.
	 */
	private void sort(int iCnt) {
		IElement[] src = m_Elems;
		IElement tmp;
		for (int i = 0; i < iCnt - 1; i++) {
			if (src[i].compareTo(src[i + 1]) > 0) {
				// swap
				tmp = src[i];
				src[i] = src[i + 1];
				src[i + 1] = tmp;
				for (int j = i - 1; j >= 0 && src[j].compareTo(src[j + 1]) > 0; --j) {
					// swap
					tmp = src[j];
					src[j] = src[j + 1];
					src[j + 1] = tmp;
				}				
			}
		}
	}

	/**
	 * Sorts the elements, then merges or drops neighbours until no pair can be reduced further.
	 * Each removal shrinks n, re-sorts, and retests the same index i. The array is then trimmed to
	 * n elements.
	 */
	public void normalize() {
		if(length() <= 1)
			return;
		
		// sort elements, so that the lower-bound of each element is less or equal
		// than the lower-bound of all following elements.
		sort (length());
		int cc1,cc2;
		int n = length();
		IElement[] src = m_Elems;
		for (int i=0; i < n-1;) {
			cc1 = src[i].compareLower(src[i + 1]);
			cc2 = src[i].compareUpper(src[i + 1]);
			int RemoveNo = -1;
			switch(cc1) {
			// When the lower bounds are equal, the element whose upper bound compares lower is
			// removed.
			case 0: // lower intervals starts equal
				if (cc2 == -1)
					RemoveNo = i;
				else 
					RemoveNo = i + 1;
				break;
			case -1: // i comes before i+1
				if (cc2 == -1) {
					// Connected neighbours are replaced by one element that runs from the lower
					// start to the higher end. Neighbours that are not connected are both kept.
					if (src[i].connected(src[i+1])) {
						m_Elems[i] = createElement( src[i].getMinOperator(),src[i].getMinValue(),
								src[i+1].getMaxOperator(), src[i+1].getMaxValue());
						RemoveNo = i+1;
					}
				}
				else
					RemoveNo = i+1;
				break;
			case 1: // i+1 comes before i;
				if (cc2 == 1) {
					if (src[i].connected(src[i+1])) {
						m_Elems[i]= createElement( src[i+1].getMinOperator(),src[i+1].getMinValue(),
								src[i].getMaxOperator(), src[i].getMaxValue());
						// The index removed here is the constant 1, not i or i+1.
						RemoveNo = 1;
					}
				}
				else
					RemoveNo = 1;
				break;
			}
			if(RemoveNo >= 0) {
				n--;
				for(int j=RemoveNo; j< n; j++)
					src[j] = src[j+1];
				sort(n);
			}
			else 
				i++;
		}
		// store elements
		IElement[] anew = new IElement[n];
		for(int i=0; i < n; i++)
			anew[i] = src[i];
		m_Elems = anew;
	}


	/**
	 * Both operands are read as sorted and non-overlapping, as normalize leaves them. The result
	 * has at most n1 + n2 elements.
	 */
	public IValue intersection(IValue src2) {
		if (equals(src2))
			return this;

		VInterval src1 = this;
		int n1 = src1.length();
		int n2 = src2.length();
		if (n1 == 0 || n2 == 0)
			return createSame(0);

		//new subintervals
		IElement[] aRes = new IElement[n1 + n2];
		int iCnt = 0;
		//first interval in the first array which isn't completely smaller than the second
		int i1 = 0;
		IElement lo = src1.getElement(i1);
		IElement hi = src2.getElement(0);
		double lb = hi.getMinValue();
		// Skips the elements of this that end before the other value starts.
		while (Dbl.lt(lo.getMaxValue(), lb)) {
			if (++i1 == n1)
				break; //check if there is any intersection
			lo = src1.getElement(i1);
		}

		hi = src2.getElement(n2 - 1);
		double ub = hi.getMaxValue();
		int i2Last = 0; //intersection with biggest index yet

		for (; i1 < n1; i1++) {
			lo = src1.getElement(i1);
			if (Dbl.gt(lo.getMinValue(), ub))
				break; //too big            
			for (int i2 = i2Last; i2 < n2; i2++) {
				hi = src2.getElement(i2);
				if (lo.overlaps(hi)) {
					//non empty intersection
					//left bound of intersected    
					double lo1 = lo.getMinValue();
					double lo2 = hi.getMinValue();
					int loOp;
					// The larger lower bound wins. If the bounds are equal, an excluded bound on
					// this side makes the result excluded.
					if (Dbl.gt(lo2, lo1))
					{
						lo1 = lo2;
						loOp = hi.getMinOperator();
					}
					else if (Dbl.eq(lo1, lo2))
					{
						if (lo.getMinOperator() == IElement.OP_OPEN) //excluded on one side - so intersection is excluded
							loOp = IElement.OP_OPEN;
						else
							loOp = hi.getMinOperator();
					}
					else
						loOp = lo.getMinOperator();

					//right bound of intersected    
					double hi1 = lo.getMaxValue();
					double hi2 = hi.getMaxValue();
					int hiOp;
					if (Dbl.lt(hi2, hi1))
					{
						hi1 = hi2;
						hiOp = hi.getMaxOperator();
					}
					else if (Dbl.eq(hi1, hi2))
					{
						if (lo.getMaxOperator() == IElement.OP_OPEN) //excluded on one side - so intersection is excluded
							hiOp = IElement.OP_OPEN;
						else
							hiOp = hi.getMaxOperator();
					}
					else
						hiOp = lo.getMaxOperator();

					//add element
					aRes[iCnt++] = createElement( loOp, lo1, hiOp, hi1);
					// The next element of this restarts at the last matched partner. A partner can
					// overlap several elements of this.
					i2Last = i2; //for next
				}
				else if (Dbl.gt(hi.getMinValue(), lo.getMaxValue())) {
					//all further intervals lie above
					break;
				}
				//else continue
			}
			//end of for i2
		}
		//end of for i1

		//copy to new vector

		if (aRes.length == iCnt) {
			VInterval res  = (VInterval) createSame( 0);
			res.m_Elems = aRes;
			return res;
		}
		else {
			VInterval inew = (VInterval) createSame( iCnt);
			IElement[] asrc1 = inew.m_Elems;
			for (int i=0; i < iCnt; i++)
				asrc1[i] = aRes[i];
			return inew;
		}
	}

	/** Checks whether the intersection with other is empty,
	 *  without building the intersection. */
	private boolean intersectionEmpty(IValue other) {
		VInterval src1 = this;
		IValue src2 = other;
		int n1 = src1.length();
		int n2 = src2.length();
		if (n1 == 0 || n2 == 0)
			return true;

		IElement[] asrc1 = src1.m_Elems;
		//first interval in the first array which isn't completely smaller than the second
		int i1 = 0;

		IElement lo = asrc1[i1];
		IElement hi = src2.getElement(0);
		double lb = hi.getMinValue();
		while (Dbl.lt(lo.getMaxValue(), lb)) {
			if (++i1 == n1)
				break; //check if there is any intersection
			lo = asrc1[i1];
		}
		hi = src2.getElement(n2-1);
		double ub = hi.getMaxValue();

		for ( ; i1 < n1; i1++) {
			lo = asrc1[i1];
			if (Dbl.gt(lo.getMinValue(), ub))
				break; //too big            
			for (int i2 = 0; i2 < n2; i2++) {
				hi = src2.getElement( i2);
				if (lo.overlaps( hi))
					return false;
				else if (Dbl.gt(hi.getMinValue(), lo.getMaxValue()))
					break;
			}
		}
		return true;
	}

	/**
	 * Builds the complement as the gaps between sorted elements, plus the unbounded ends if they
	 * are finite. An included bound becomes excluded and the reverse (1-op). For example, [1;2]
	 * gives ]-inf;1[ and ]2;+inf[.
	 */
	private IValue invert() {
		int sn = length();
		// The complement of the empty value is the whole line. The complement of the whole line is
		// empty.
		if (sn == 0) {
			VInterval Res = (VInterval) createSame( 1);
			Res.m_Elems[0] = createElement( 2, Double.NEGATIVE_INFINITY,
					2, Double.POSITIVE_INFINITY);
			return Res;
		}

		IElement[] my = m_Elems;
		if (sn == 1 && !my[0].isMinFinite() && !my[0].isMaxFinite())
			return createSame( 0);

		int iNewCnt = sn-1;
		if (my[0].isMinFinite()) 
			iNewCnt++;
		if (my[sn-1].isMaxFinite())
			iNewCnt++;
		VInterval Res = (VInterval) createSame( iNewCnt);
		int j = 0;
		for (int i = 0; j < iNewCnt; i++) {
			if (i == 0 && my[i].isMinFinite())
				Res.m_Elems[j++] = createElement( 2, Double.NEGATIVE_INFINITY, 
						1-my[i].getMinOperator(), my[i].getMinValue());
			if (i == sn-1) {
				if (my[i].isMaxFinite())
					Res.m_Elems[j++] = createElement( 1-my[i].getMaxOperator(), my[i].getMaxValue(),
							2, Double.POSITIVE_INFINITY);
			}
			else{
				Res.m_Elems[j++] = createElement( 1-my[i].getMaxOperator(), my[i].getMaxValue(),
						1-my[i+1].getMinOperator(), my[i+1].getMinValue());
			}
		}

		Res.normalize();
		return Res;
	}

	/**
	 * Computed as this intersected with the complement of intv. A value that is not a VInterval is
	 * first rebuilt from its element bounds.
	 */
	public IValue without(IValue intv) {

		// keep the parts of this that are not in intv

		IValue iv;
		if (intv instanceof VInterval) {
			iv = ((VInterval) intv).invert();
		} else {
			int index = 0;
			IElement[] subs = new IElement[intv.length()];
			IElement e;
			for (int i = 0; i < intv.length(); i++) {
				e = intv.getElement(i);
				subs[index++] = new ElemInterval( e.getMinOperator(),e.getMinValue(),e.getMaxOperator(),e.getMaxValue());
			}

			iv  = (new VInterval( subs)).invert();
		}

		return intersection( iv);
	}
	
	public IValue append(IValue other)
	{
		// Appending an equal value returns this as it is. Otherwise the union is normalized.
		if (equals( other))
			return this;

		VInterval v = (VInterval) createSame( m_Elems.length + other.length());
		IElement[] newsubs = v.m_Elems;
		int j=0;
		for (int i=0; i < m_Elems.length; i++)
			newsubs[j++] = m_Elems[i];
		for (int i=0; i < other.length(); i++)
			newsubs[j++] = other.getElement(i);

		v.normalize();
		return v;
	}

	protected void appendElem(StringBuffer b, int elem)
	{
		b.append( m_Elems[elem].toString());
	}

	public String getString(int elem) { return m_Elems[elem].toString(); }

	public int length( ) { return m_Elems.length; }

	public boolean equals(IValue in)
	{
		if (in.length() != length())
			return false;
		for (int i=0; i < m_Elems.length; i++)
			if (!m_Elems[i].equals(in.getElement(i)))
				return false;

		return true;
	}

	public void clear()
	{
		m_Elems = new IElement[0];
	}

	public boolean isBound()
	{ 
		// Bound means exactly one closed element whose two finite bounds are the same point.
		if (length() == 1)
		{
			IElement elem = m_Elems[0];
			if (elem.getMinValue() == elem.getMaxValue())
				if (elem.isMinFinite())
					if (elem.isMaxFinite())
						if (elem.isMinIncluded())
							if (elem.isMaxIncluded())
								return true;
		}
		return false;
	}

	public boolean isIllegal() { return m_Elems.length == 0; }

	protected IValue createSame( int iCnt) { return new VInterval( iCnt); }

	protected IValue createSame( IElement[] elems) { return new VInterval( elems); }

	// ###################################### IState interface


	public IValue createValue( IValue domain) { 
		return new VInterval(this);
	}

	public IState copyState() {
		return new VInterval(this);
	} 

	public void copy( IState state) {
		IElement[] elems = m_Elems;    
		// The array is reused when its length already matches. The elements are shared, not
		// cloned. The state must be a VInterval.
		if( elems == null || elems.length != state.length())
			elems = new IElement[ state.length()];
		int len = elems.length;
		for( int i = 0; i < len; ++i)
			elems[i] = ((VInterval)state).m_Elems[i];
		m_Elems = elems;
	}

	public byte[] getByteArray() { return null; }

	public IState createState(IValue value, IValue domain) {
		return (IState)value.intersection( domain);
	}

	public boolean intersects( IState cellValue) {
		return !intersectionEmpty((VInterval)cellValue);
	}

	/**
	 * The result of intersection is discarded here, so copy is compared with this unchanged.
	 */
	public boolean subsetOf( IState superstate) {
		VInterval copy = new VInterval( this);
		copy.intersection( superstate);
		return copy.equals( this);
	} 

	public boolean intersects( IValue cellValue) {
		return !intersectionEmpty(cellValue);
	}

	public void intersection( IState svFilter) {
		VInterval i = (VInterval)intersection( (IValue) svFilter);
		m_Elems = i.m_Elems;
	}

	public void combine( IState value) {
		VInterval i = (VInterval) append( (IValue) value);
		m_Elems = i.m_Elems;
	}
	
	/**
	 * Returns POSITIVE_INFINITY when the value is empty. getUpperBound returns NEGATIVE_INFINITY.
	 */
	public double getLowerBound()
	{
		double lo = Double.POSITIVE_INFINITY;
		for (int i=0; i < m_Elems.length; i++)
		{
			double v = m_Elems[i].getMinValue();
			if (v < lo)
				lo = v;
		}
		return lo;
	}

	public double getUpperBound() 
	{
		double hi = Double.NEGATIVE_INFINITY;
		for (int i=0; i < m_Elems.length; i++)
		{
			double v = m_Elems[i].getMaxValue();
			if (v > hi)
				hi = v;
		}
		return hi;
	}
	
	public int indexOf( String val) { return -1; }

	public int indexOf( double val) { return -1; }

	public int indexOf( int val) { return -1; }

	/**
	 * Only single-point elements have a double value. A range throws.
	 */
	public double getDouble(int index) {
		if( !m_Elems[index].isRange()) 
			return m_Elems[index].getValue();
		else
			throw new RuntimeException( "Subinterval is a range");
	}

	public int[] getIndices( IValue domain) {
		throw new RuntimeException( "Not a discrete type!");
	}

	public int getInt( int index) { return (int)m_Elems[index].getMinValue(); }

	// ###################################### Externalizable interface

	public void readExternal( ObjectInput is) throws IOException {
		try {
			// Any read or cast failure is reported as an IOException.
			m_Elems = new IElement[is.readInt()];
			for (int i = 0; i < m_Elems.length; i++)
				m_Elems[i] = (IElement) is.readObject();   
		}

		catch (Exception ex) {
			throw new IOException("Corrupt file: "+ex);
		}   
	}

	public void writeExternal( ObjectOutput os) throws IOException {
		os.writeInt( m_Elems.length);
		for (int i=0; i < m_Elems.length; i++)
			os.writeObject( m_Elems[i]);    
	}
}
