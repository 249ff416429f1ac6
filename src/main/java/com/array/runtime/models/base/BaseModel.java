/*
 * Reads a model binary from a stream, entirely inside the constructor, into arrays of variables,
 * constraints and constraint headers plus a properties set, and then serves them by index. Each
 * field in the stream starts with an array header that readArrHeader decodes into the shared
 * fields m_iArrType and m_iArrElems. The read helper called next consumes exactly that many
 * elements of that type, so headers and reads must stay paired and in file order. All multi-byte
 * numbers are little-endian, and sections that are not needed are passed over with skipArr.
 */
package com.array.runtime.models.base;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IElement;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.DateTime;
import com.array.shared.ParserHelp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Model loaded from an Array model binary stream.
 * This class does no higher level processing.
 */
public class BaseModel implements IModel {
	/**
	 * Type codes carried in the high four bits of each array header; readAutoInt, readAuto,
	 * readRelCell and skipArr pick the element width from them.
	 */
	private static final byte
	A_CHAR	= 0x00,
	A_BOOL	= 0x01,
	A_SINT	= 0x02,
	A_INTG	= 0x03,
	A_LONG	= 0x04,
	A_DOUB	= 0x05, 
	A_PNTR	= 0x06;
	
	int m_VerMajor, 
	m_VerMinor, 
	m_iNofVarTypes,		// Obsolete - use variable count instead
	m_iNofRelTypes,		// Obsolete - use constraint count instead,
	m_iNofVars, 
	m_iNofRels,
	m_iComplete;

	Relation[] m_Rels;
	IVariable[] m_Vars;
	IConstraintHeader[] m_RelHeads;
	DateTime m_BuildTime;	
	private InputStream m_InputStream;
	/**
	 * Type and element count of the most recently read array header; each readArrHeader call
	 * overwrites them, so they hold only until the next header.
	 */
	private int m_iArrType,
	m_iArrElems;
	private IProperties m_Props;
		
	public BaseModel(InputStream is) throws IOException {
		m_InputStream = is;
		final int MagicWord = read32();

		if (MagicWord != 0x00424441) throw new IOException("Not an Array Model Binary");

		m_VerMajor = read32();
		m_VerMinor = read32();

		// Only major version 5 with minor 3 or 4 is accepted; any other pair stops loading with an
		// IOException.
		if ( (m_VerMajor != 5 || (m_VerMinor != 3 && m_VerMinor != 4)))
			throw new IOException("Incorrect Model Version " + Integer.toHexString(m_VerMajor)+"."+Integer.toHexString(m_VerMinor));

		m_iNofVarTypes	= read32();
		m_iNofRelTypes	= read32();
		m_iNofVars		= read32();
		m_iNofRels		= read32();
		m_iComplete		= read32();

		skipArr(); // STATUS

		// The build time is six 16-bit values passed to DateTime in stored order; a header giving
		// fewer than six is rejected.
		readArrHeader();
		final short[] head = readShortArr();
		if (head.length < 6) throw new IOException("Invalid build time header");
		m_BuildTime = new DateTime(head[0], head[1], head[2], head[3], head[4], head[5]);

		skipArr(); // VJ
		skipArr(); // DJ
		
		m_Vars = readVariables();
		readRelations();

		// One state per variable follows in variable order, and entry i is stored on variable i,
		// so the stored count must not exceed the number of variables.
		readArrHeader();
		final int iCnt = m_iArrElems;
		Variable v;
		for (int i = 0; i < iCnt; i++) {
			readArrHeader();
			v = (Variable)m_Vars[i];
			v.setTSV( readState(m_Vars[i].getType()) );
		}

		// Each property record is a name, a key and a value, and the key is wrapped with
		// ParserHelp.wrap before storing. Calling getProperties here creates the default set on
		// first use, so the loaded values end up in m_Props.
		readArrHeader();
		final int infos = m_iArrElems;
		final IProperties props = getProperties();
		for (int i = 0; i < infos; i++) {
			String sProp, sVal;
			// The name is read and discarded: two headers are read, and only the second one's element
			// count applies to the string that follows.
			readArrHeader(); readArrHeader(); readString(); // Variable name
			
			readArrHeader(); sProp = readString();
			readArrHeader(); sVal = readString();
			if(props != null) props.setProperty(ParserHelp.wrap(sProp), sVal);
		}
		// The stream is read only during construction, so its reference is dropped once loading
		// ends.
		m_InputStream = null;
	}
	
	public DateTime getBuildTime() { return m_BuildTime; }
	
	/**
	 * Default properties. Replacements should incorporate getProperties()
	 */
	public IProperties getProperties() {
		if(m_Props == null) m_Props = new Properties(this);
		return m_Props;
	}
	/**
	 * Properties set. This defaults to getProperties() if not set.
	 * Replacements should incorporate getProperties()
	 * @param properties
	 */
	public void setProperties(IProperties properties) {
		// Keys of the current set that the new set lacks are copied into it, so earlier values
		// survive and values already in the new set take precedence; with no current set, nothing
		// is merged.
		if(m_Props != null) {
			for(int k = 0; k < m_Props.getKeyCount(); k++) {
				String key = m_Props.getKey(k);
				if (properties.getProperty(key) == null) properties.setProperty(key, m_Props.getProperty(key));
			}
		}
		m_Props = properties;
	}
	
	public IConstraint getConstraint(int iRelNo) { return m_Rels[iRelNo]; }
	public IConstraintHeader getConstraintHeader(int iRelNo) { return m_RelHeads[iRelNo]; }

	public int getConstraintCount() { return m_Rels.length; }

	public IVariable getVariable(int iVarNo) { return m_Vars[iVarNo]; }
	public int getVariableCount() { return m_Vars.length; }

	public int getVariableIndex(String strIdentifier) {
		return getVariableIndex(ParserHelp.splitIdentifier(strIdentifier));
}
	/**
	 * Linear search that returns the first variable whose name has the same number of parts, all
	 * equal in order; the inner loop reports a match once j passes the last part, and -1 means no
	 * match.
	 */
	public int getVariableIndex(String[] strIdentifier) {
		final int iCnt = m_Vars.length;
		for (int i=0; i<iCnt; i++) {
			String[] aParts = m_Vars[i].getNameParts();
			if (aParts.length != strIdentifier.length) continue;
			for (int j=0; ; j++) {
				if (j>=strIdentifier.length) return i;
				if (aParts[j].equals(strIdentifier[j]) == false) break;
			}
		}
		return -1;
	}

	public boolean isComplete() { return m_iComplete!=0; }
	
	public void release() {}

	private IVariable[] readVariables() throws IOException {
		// The array index of each record becomes the variable number. The explanation is a string
		// array when its header has the pointer type and a single string otherwise.
		readArrHeader();
		final IVariable vars[] = new IVariable[m_iArrElems];
		for (int i=0; i<vars.length; i++) {

			readArrHeader(); readArrHeader(); 
			String[] aName = readStringArr();

			readArrHeader(); final int iType = readAutoInt();
			readArrHeader(); final int iIO = readAutoInt();
			readArrHeader(); String[] aExpl;
			if(m_iArrType == A_PNTR) {
				aExpl = readStringArr();
			} else {
				aExpl = new String[1];
				aExpl[0] = readString();
			}

			readArrHeader(); final IValue domain = readValue(iType);
			readArrHeader(); final String[] aDeclExpl = readStringArr();

			vars[i] = new Variable(i, aName, iType, iIO, aExpl, domain, aDeclExpl);
		}
		return vars;
	}

	private void readRelations() throws IOException {
		readArrHeader();
		final Relation[] rels = new Relation[m_iArrElems];
		final IConstraintHeader[] heads = new IConstraintHeader[m_iArrElems];
		for (int i=0; i<rels.length; i++) {
			// Each relation record holds its type, text, explanation, a skipped comment, a list of
			// columns and a parameter list.
			readArrHeader(); readArrHeader(); final int iType = readAutoInt();
			readArrHeader(); final String sText = readString();
			readArrHeader(); final String sExpl = readString();

			skipArr(); // Comment = VJ ^S
			readArrHeader();
			final int cols = m_iArrElems;
			final Column[] acols = new Column[cols];
			for(int c = 0; c < cols; c++) {
				// A pointer-typed column header gives one value per row, stored as a compressed
				// column; any other type gives one cell that holds all rows.
				readArrHeader();
				final int rows = m_iArrElems;
				Column col;
				if(m_iArrType == A_PNTR) { // XXX: Is it internal format?
					final IValue[] avals = new IValue[rows]; // XXX: Use byte-code format?
					for(int r = 0; r < rows; r++) {
						readArrHeader();
						avals[r] = readRelCell();
					}
					col = new Column(avals);
				} else col = new Column(readRelCell());
				acols[c] = col;
			}
			// The parameter list is read as a cell, converted element by element with getInt, and
			// becomes the relation's GenericConstraintHeader.
			readArrHeader();
			IValue ps = readRelCell();
			final int[] ai = new int[ps.length()]; // Parameter list
			for(int p = 0; p < ai.length; p++) {
				ai[p] = ps.getInt(p);
			}
			rels[i] = new Relation(iType,sText,sExpl,acols);
			heads[i] = new GenericConstraintHeader(ai);
		}
		m_Rels = rels;
		m_RelHeads = heads;
	}

	private int read8() throws IOException {
		final int b = m_InputStream.read();
		if (b<0) throw new IOException("Unexpected End Of File");
		return b;
	}

	private int read16() throws IOException {
		int word = 0;
		word = word | read8();
		word = word | (read8()<< 8);
		return word;
	}

	/**
	 * Bytes are combined low byte first; the fourth byte shifted by 24 sets the sign bit, so the
	 * bytes FF FF FF FF yield -1.
	 */
	private int read32() throws IOException {
		int word = 0;
		word = word | read8();
		word = word | (read8()<< 8);
		word = word | (read8()<<16);
		word = word | (read8()<<24);
		return word;
	}

	private double readDouble() throws IOException {
		long word = 0;
		word |= read8();
		word |= ((long)read8())<< 8 ;
		word |= ((long)read8())<<16;
		word |= ((long)read8())<<24;
		word |= ((long)read8())<<32;
		word |= ((long)read8())<<40;
		word |= ((long)read8())<<48;
		word |= ((long)read8())<<56;
		return Double.longBitsToDouble(word);
	}
	
	/**
	 * The width follows the last header's type, and the casts sign-extend 16- and 8-bit values, so
	 * FF FF read under A_INTG gives -1 rather than 65535; A_DOUB and A_PNTR throw.
	 */
	private int readAutoInt() throws IOException {
		switch (m_iArrType) {
		case A_LONG: return read32();
		case A_INTG: return (short) read16();
		case A_CHAR:
		case A_BOOL:
		case A_SINT: return (byte) read8();
		}
		throw new IOException("Unexpected ARR type for readInt(): "+m_iArrType);
	}
	
	private double readAuto() throws IOException {
		switch (m_iArrType) {
		case A_DOUB: return readDouble();
		case A_LONG: return read32();
		case A_INTG: return (short) read16();
		case A_CHAR:
		case A_BOOL:
		case A_SINT: return (byte) read8();
		}
		throw new IOException("Unexpected ARR type "+m_iArrType);
	}

	/**
	 * Reads m_iArrElems bytes, so the header just before it must give the string's length.
	 */
	private String readString() throws IOException {
		final byte[] buf = readByteArr();
		return Value.newString(buf);
	}

	private byte[] readByteArr() throws IOException {
		final byte[] buf = new byte[m_iArrElems];
		for (int i=0; i<buf.length; i++) buf[i] = (byte) read8();
		return buf;
	}
	
	private short[] readShortArr() throws IOException {
		final short[] buf = new short[m_iArrElems];
		for (int i=0; i<buf.length; i++) buf[i] = (short) read16();
		return buf;
	}
	
	private int[] readIntArr() throws IOException {
		final int[] buf = new int[m_iArrElems];
		for (int i=0; i<buf.length; i++) buf[i] = read32();
		return buf;
	}
	
	private double[] readDoubleArr() throws IOException {
		final double[] buf = new double[m_iArrElems];
		for (int i=0; i<buf.length; i++) buf[i] = readDouble();
		return buf;
	}
	
	private String[] readStringArr() throws IOException {
		final String[] buf = new String[m_iArrElems];
		for (int i=0; i<buf.length; i++) {
			readArrHeader();
			buf[i] = readString();
		}
		return buf;
	}

	/**
	 * Each element uses three headers: a limit header, one whose type sets the width of both
	 * operator ints, and one whose type sets the width of both bound numbers; VTYPE_DATE builds
	 * ElemDate and any other type ElemInterval.
	 */
	private IElement[] readSubs(int iVarType) throws IOException {
		final IElement[] subs = new IElement[m_iArrElems];

		for (int s=0; s<subs.length; s++) {
			readArrHeader();												// limit
			readArrHeader();
			final int loOp = readAutoInt();	// left Op
			final int hiOp = readAutoInt();							// right Op

			readArrHeader();												// values
			final double loVal = readAuto();	// left value
			final double hiVal = readAuto();	// right value			

			if (iVarType==IVariable.VTYPE_DATE) subs[s] = new ElemDate(loOp, loVal, hiOp, hiVal);
			else subs[s] = new ElemInterval(loOp, loVal, hiOp, hiVal);
		}
		return subs;
	}

	/**
	 * Date and interval types are read as lists of elements, and every other type as raw bytes.
	 */
	private IState readState(int iVarType) throws IOException {
		switch (iVarType) {
		case IVariable.VTYPE_DATE: return new VDate(readSubs(iVarType));
		case IVariable.VTYPE_INTV: return new VInterval(readSubs(iVarType));
		default: return new VByte(readByteArr());
		}
	}
	
	private IValue readRelCell() throws IOException {
		switch(m_iArrType) {
		case A_SINT: return new VByte(readByteArr());
		case A_DOUB: return new VReal(readDoubleArr());
		case A_INTG: return new VShort(readShortArr());
		case A_LONG: return new VInteger(readIntArr());
		case A_PNTR: return new VInterval(readSubs(IVariable.VTYPE_INTV));
		}
		throw new IOException("Unexpected ARR type "+m_iArrType);
	}
	
	private IValue readValue(int iVarType) throws IOException {
		switch (iVarType) {
		case IVariable.VTYPE_BOOL: return new VByte(readByteArr());
		case IVariable.VTYPE_INTG: 
		case IVariable.VTYPE_REAL:
			switch(m_iArrType) {
			case A_DOUB: return new VReal(readDoubleArr());
			case A_SINT: return new VByte(readByteArr());
			case A_INTG: return new VShort(readShortArr());
			case A_LONG: return new VInteger(readIntArr());
			}
			throw new IOException("Unexpected ARR type "+m_iArrType);
		case IVariable.VTYPE_ENUM: return new VEnum(readStringArr());
		case IVariable.VTYPE_INTV: return new VInterval(readSubs(iVarType));
		// The link target is read as a number of any width and truncated to int.
		case IVariable.VTYPE_LINK: return new VLink((int) readAuto());
		case IVariable.VTYPE_DATE: return new VDate(readSubs(iVarType));
		}

		throw new IOException("Unexpected VAR type "+iVarType);
	}

	/**
	 * The low four bits are the rank: zero means a single element with no stored count, and
	 * otherwise a 32-bit count follows. For example, 0x31 then a count of 4 gives type 3 with four
	 * elements, and 0x30 alone gives type 3 with one element.
	 */
	private void readArrHeader() throws IOException {
		final int tmpint = read8();
		m_iArrType = (tmpint & 0xF0) >> 4;
		final int Rank = (tmpint & 0x0F);

		if (Rank == 0) m_iArrElems = 1;
		else m_iArrElems = read32();
		if (m_iArrElems < 0) throw new IOException("Invalid ARR element count "+m_iArrElems);
	}
	
	private void skipArr() throws IOException {
		readArrHeader();
		
		// The byte count is kept in a long so that shifting a count as large as Integer.MAX_VALUE
		// left by three cannot overflow; ten doubles, for example, give 80 bytes.
		long skip = m_iArrElems;
		
		switch (m_iArrType) {
		case A_DOUB: skip <<= 3; break;
		case A_LONG: skip <<= 2; break;
		case A_INTG: skip <<= 1; break;
		case A_CHAR:
		case A_BOOL:
		case A_SINT: break;
		// Pointer arrays hold nested arrays, each with its own header, so each one is skipped
		// recursively.
		case A_PNTR:
			// TODO: Construct an ArrayList of the ARR header cells and then apply on first element
			for(int i = 0; i < m_iArrElems; i++) skipArr();
			return;
		}
		while(skip > 0) {
			long skipped = m_InputStream.skip(skip);
			// skip() may return 0; consume a byte to make progress or detect end of file
			if (skipped <= 0) {
				read8();
				skipped = 1;
			}
			skip -= skipped;
		}
	}
}
