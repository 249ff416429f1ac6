/*
 * Represents a set of date intervals on top of VInterval, with each bound stored as the number
 * DateTime.getJD gives for a date. The string constructor tokenizes a comma-separated list in
 * which a bare date covers its whole span and a bracketed pair ';'-separated gives explicit
 * bounds. Open and closed ends are chosen by bracket direction. Partial dates are widened through
 * getLowerLimit, which floors the missing fields, and getUpperLimit, which rounds up to the next
 * step. append and combine merge element lists and call normalize, and getStrAll prints an
 * interval back in the parser's bracket notation.
 */
package com.array.runtime.models.base;

import com.array.runtime.IElement;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.shared.DateTime;
import com.array.shared.DynArray;
import com.array.shared.Tokenizer;

public class VDate extends VInterval {
  static final long serialVersionUID = 1L;
  
  /**
   * Constructor for VDate.
   */
  public VDate() {
    super();
  }
  
  /**
   * Constructor for VDate.
   */
  private VDate(VInterval other) {
    super(other);
  }
  
  /**
   * Constructor for VDate.
   */
  public VDate(IElement[] subs) {
    super(subs);
  }
  
  /**
   * Constructor for VDate.
   */
  private VDate(int elems) {
    super(elems);
  }
  
  /**
   * Parses a list of date intervals; each interval has its bounds
   * separated by ';' and is bracketed, or is a single date.
   */
  public VDate(String strDate) {
    // A leading quote drops both the first and the last character.
    strDate = strDate.trim();
    if (strDate.length() > 0 && strDate.charAt(0) == '"')
      strDate = strDate.substring(1, strDate.length() - 1);
    Tokenizer tok = new Tokenizer(strDate);
    DynArray subs = new DynArray(1);
    int[] left, right;
    while (!tok.isAtEnd()) {
      int iLeftOp = IElement.OP_OPEN, iRightOp = IElement.OP_OPEN;
      double fLeftVal = 0.0, fRightVal = 0.0;
      boolean bDone = false;
      // -1 marks a field as not given, which getLowerLimit and getUpperLimit fill with defaults.
      left = new int[] { -1, -1, -1, -1, -1, -1 };
      right = new int[] { -1, -1, -1, -1, -1, -1 };
      // The first token picks the form: ']' gives an open left end, '[' a closed one, and anything
      // else starts a bare date. A bare date becomes [lower limit, upper limit[, covering its
      // whole span.
      switch (tok.nextToken()) {
        case Tokenizer.TOK_RIGHTBRACKET:
          iLeftOp = IElement.OP_OPEN;
          break;
        case Tokenizer.TOK_LEFTBRACKET:
          iLeftOp = IElement.OP_CLOSED;
          break;
        default:
          iLeftOp = IElement.OP_CLOSED;
          iRightOp = IElement.OP_OPEN;
          left = DateTime.parse(tok, left);
          fLeftVal = getLowerLimit(left);
          fRightVal = getUpperLimit(left);
          bDone = true;
          break;
      }
      if (!bDone) {
        // A ';' here means no left date, so the left value stays 0.0.
        switch (tok.nextToken()) {
          case Tokenizer.TOK_SEMICOLON:
            fLeftVal = 0.0;
            break;
          default:
            left = DateTime.parse(tok, left);
            if (iLeftOp == IElement.OP_CLOSED)
              fLeftVal = getLowerLimit(left);
            else {
              // After ']' the interval starts at the upper limit of the date and is closed, so it
              // begins right after the date's whole span.
              fLeftVal = getUpperLimit(left);
              iLeftOp = IElement.OP_CLOSED;
            }
            break;
        }
        if (fLeftVal == 0.0)
          iLeftOp = IElement.OP_NOBOUND; // -inf always gets included.. not a useful
        // limit...
        if (tok.currentToken() != Tokenizer.TOK_SEMICOLON)
          throw new NumberFormatException("';' expected at " + tok.getIndex());
        // A bracket directly after ';' means no right date. The right end becomes unbounded with a
        // fixed value, and the token after the bracket is consumed.
        switch (tok.nextToken()) {
          case Tokenizer.TOK_RIGHTBRACKET:
            iRightOp = IElement.OP_NOBOUND;
            fRightVal = 5.3734845E06;
            bDone = true;
            tok.nextToken();
            break;
          case Tokenizer.TOK_LEFTBRACKET:
            iRightOp = IElement.OP_NOBOUND;
            fRightVal = 5.3734845E06;
            bDone = true;
            tok.nextToken();
            break;
          default:
            right = DateTime.parse(tok, right);
            break;
        }
        if (!bDone) {
          // The closing bracket picks the right bound. ']' uses the upper limit with an open end,
          // so the whole date is included. '[' uses the lower limit, also open, so the date is
          // excluded.
          switch (tok.currentToken()) {
            case Tokenizer.TOK_RIGHTBRACKET:
              fRightVal = getUpperLimit(right);
              iRightOp = IElement.OP_OPEN;
              break;
            case Tokenizer.TOK_LEFTBRACKET:
              fRightVal = getLowerLimit(right);
              iRightOp = IElement.OP_OPEN;
              break;
            default:
              throw new NumberFormatException("'[' or ']' expected at " + tok.getIndex());
          }
          // Advances past the bracket so the separator check below sees the token that follows the
          // interval.
          tok.nextToken();
        }
      }
      if (fLeftVal > fRightVal)
        throw new NumberFormatException("Upper bound (" + fRightVal + ") less than lower bound (" + fLeftVal + "), at " + tok.getIndex());
      IElement sub = createElement(iLeftOp, fLeftVal, iRightOp, fRightVal);
      subs.add(sub);
      switch (tok.currentToken()) {
        case Tokenizer.TOK_COMMA:
        // A comma or the end lets the loop continue; anything else after an interval is an error.
        case Tokenizer.TOK_EOF:
          continue;
        default:
          throw new NumberFormatException("',' expected at " + tok.getIndex() + " in " + strDate);
      }
    }
    // The parsed elements are stored and then passed to normalize.
    int len = subs.length();
    IElement[] elems = new IElement[len];
    for (int i = 0; i < len; i++)
      elems[i] = (IElement)subs.get(i);
    m_Elems = elems;
    normalize();
  }
  
  /**
   * @see VInterval#createSame(int)
   */
  protected IValue createSame(int iCnt) {
    return new VDate(iCnt);
  }
  
  /**
   * @see VInterval#createSame(IElement[])
   */
  protected IValue createSame(IElement[] elems) {
    return new VDate(elems);
  }
  
  /**
   * @see VInterval#createElement(int, double, int, double)
   */
  protected IElement createElement(int loop, double loval, int hiop, double hival) {
    return new ElemDate(loop, loval, hiop, hival);
  }
  
  /**
   * @see IState#createValue(IValue)
   */
  public IValue createValue(IValue domain) {
    // The domain is not used; the result is a copy of this value.
    return new VDate(this);
  }
  
  /**
   * @see IState#copyState()
   */
  public IState copyState() {
    return new VDate(this);
  }
  
  /**
   * Adopts the element array of the merged, normalized result, so this object takes on the union.
   */
  public void combine(IState value) {
    VDate i = (VDate)append((IValue)value);
    m_Elems = (i).m_Elems;
  }
  
  /**
   * @see Value#append(IValue)
   */
  public IValue append(IValue other) {
    if (equals(other))
      return this;
    // Sized for both lists. This value's elements are shared by reference, while other's are
    // rebuilt as ElemDate and must be ElemInterval instances. normalize then runs on the combined
    // list.
    VDate v = (VDate)createSame(m_Elems.length + other.length());
    IElement[] newsubs = v.m_Elems;
    int j = 0;
    for (int i = 0; i < m_Elems.length; i++)
      newsubs[j++] = m_Elems[i];
    for (int i = 0; i < other.length(); i++) {
      ElemInterval e = (ElemInterval)other.getElement(i);
      newsubs[j++] = new ElemDate(e.getMinOperator(), e.getMinValue(), e.getMaxOperator(), e.getMaxValue());
    }
    v.normalize();
    return v;
  }
  
  /**
   * The first field is always copied, and other fields are copied only when not negative, so unset
   * ones keep the defaults. Example: {2020,3,-1,-1,-1,-1} becomes {2020,3,1,0,0,0}. dt_digits must
   * not be longer than six.
   */
  private double getLowerLimit(int[] dt_digits) {
    // All values are floored...
    int[] dig = { 0, 1, 1, 0, 0, 0 }; // Initialize day to 1
    for (int i = 0; i < dt_digits.length; i++) {
      if (i < 1 || dt_digits[i] >= 0)
        dig[i] = dt_digits[i];
    }
    return new DateTime(dig).getJD();
  }
  
  /**
   * Fills the fields like getLowerLimit, then adds 1 to the field just before the first unset one.
   * Example: {2020,3,-1,-1,-1,-1} gives {2020,3,1,0,0,0} plus a step of 1 in the second field.
   * Because the first field is always taken as set, step[i - 1] never reaches index -1.
   */
  private double getUpperLimit(int[] dt_digits) {
    // All values are ceilinged...
    // So we have to calculate the first not filled field.
    int[] dig = { 0, 1, 1, 0, 0, 0 }; // Initialize day to 1
    int[] step = { 0, 0, 0, 0, 0, 0 };
    boolean bgogo = true;
    for (int i = 0; i < dt_digits.length; i++) {
      if (i < 1 || dt_digits[i] >= 0) {
        dig[i] = dt_digits[i];
      }
      else {
        if (bgogo) {
          bgogo = false;
          step[i - 1] = 1;
        }
      }
    }
    // When every field was given, one unit of the last field is added.
    if (bgogo)
      step[5] = 1; // Add 1 second...
    DateTime dt = new DateTime(dig);
    dt.add(step[0], step[1], step[2], step[3], step[4], step[5]);
    return dt.getJD();
  }
  
  /**
   * Uses the parser's notation: an open min prints "]" and a closed one "[", and an open max
   * prints "[" and a closed one "]". An infinite side prints nothing. If anything fails, the
   * exception text is appended and returned.
   */
  public String getStrAll(int elem) {
    StringBuffer b = new StringBuffer(20);
    try {
      IElement e = m_Elems[elem];
      b.append(e.getMinOperator() == IElement.OP_OPEN ? "]" : "[");
      if (e.isMinFinite()) {
        DateTime dtleft = new DateTime(e.getMinValue());
        int[] left = dtleft.get(null);
        DateTime.printDate(b, left);
      }
      b.append(";");
      if (e.isMaxFinite()) {
        DateTime dtright = new DateTime(e.getMaxValue());
        int[] right = dtright.get(null);
        DateTime.printDate(b, right);
      }
      b.append(e.getMaxOperator() == IElement.OP_OPEN ? "[" : "]");
      return b.toString();
    } catch (Exception e) {
      b.append(e.toString());
      return b.toString();
    }
  }
}
