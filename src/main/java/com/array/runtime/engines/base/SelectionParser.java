package com.array.runtime.engines.base;

import com.array.runtime.IModel;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.DynArray;
import com.array.shared.ParserHelp;

public class SelectionParser extends ParserHelp
{
    private int			m_iIdx = 0;
    private DynArray	m_Log = new DynArray(1);

    public ISelection[] parseMultiple (IModel engine, String str)
    {
        m_Log.clear();

        if (str == null)
        {
            m_Log.add("WARNING: Input is null!");
            return new ISelection[0];
        }

        int iCnt = str.length(), i;

        DynArray vSels = new DynArray(10);

        m_iIdx = 0;

        while (m_iIdx < iCnt)
        {
            ISelection sel; m_iIdx = skipWhite(str, m_iIdx);

            // Skip /* */ and // comments
            while (m_iIdx < iCnt - 1 && str.charAt(m_iIdx) == '/')
            {
                i = m_iIdx + 1;
                switch (str.charAt(i))
                {
                case '*':
                    i += 2; while (i < iCnt && (str.charAt(i - 1) != '*' || str.charAt(i) != '/')) i++; break;
                case '/':
                    i++; while (i < iCnt && (str.charAt(i) != '\n' && str.charAt(i) != '\r')) i++; break;
                // A '/' that starts no comment is dropped together with the character after it.
                default:
                    break;
                }

                m_iIdx = skipWhite(str, i + 1);
            }

            if (m_iIdx < iCnt)
            {
                sel = parseSingle(engine, str, m_iIdx);
                // A null result means an unknown variable; its text is already consumed, so the
                // loop moves on.
                if (sel != null)
                    vSels.add(sel);
            }
        }

        ISelection[] aSels = new ISelection[vSels.length()];

        for (i = 0; i < aSels.length; i++)
            aSels[i] = (ISelection)vSels.get(i);

        return aSels;
    }

    public ISelection parseSingle (IModel model, String str, int iStart)
    {
        m_iIdx = iStart;

        int y;
        int iCnt = str.length();

        y = m_iIdx;
        // Text up to the first '=' or '(' is the name, taken verbatim including spaces; quoted
        // parts are skipped, so they may hold either character.
        while (y < iCnt && str.charAt(y) != '=' && str.charAt(y) != '(')
        {
            if (y < iCnt && str.charAt(y) == '\'')
                while (y < iCnt - 1)
                    if (str.charAt(++y) == '\'')
                        break;
            y++;
        }

        String	strVar = str.substring(m_iIdx, y);      // variable name
        m_iIdx = y;

        y = str.indexOf("=", y);

        IVariable var = null;
        int iVar = model.getVariableIndex(strVar);

        if (iVar < 0)
            m_Log.add("WARNING: VarID not found for " + strVar + "... Skipping!");

        int iPri = 0;
        int p = str.indexOf('(', m_iIdx);

        // A '(' counts as a priority only when it is at least three characters before '=', room
        // for '(n)'; for 'a(5)=x', p is 1 and '=' is at 4, giving priority 5. A '(' after '='
        // belongs to the value.
        if (p != -1 && p < y - 2)
        {
            m_iIdx = p + 1;

            p = str.indexOf(')', m_iIdx);

            if (p == -1 || p > y - 1)
                throw new RuntimeException(") expected at char " + m_iIdx);

            // Non-numeric text between the parentheses raises NumberFormatException.
            iPri = Integer.parseInt(str.substring(m_iIdx, p));
            m_iIdx = p + 1;
        }

        if (y != -1 && y < iCnt - 1)
        {
            m_iIdx = y + 1;

            if (iVar >= 0)
                var = model.getVariable(iVar);

            // Parsed even when var is null, so the cursor still moves past this entry's ';'.
            IValue val = parseValue(var, str, m_iIdx);

            // unknown variable: skip the selection
            if (val == null) return null;

            // perform selection on var.
            return new Selection(var, iPri, val);
        }
        else
            throw new RuntimeException("= expected at char " + m_iIdx);
    }

    private IValue parseValue(IVariable var, String str, int iStart)
    {
        m_iIdx = iStart;

        boolean bInQuotes = false;
        boolean bInBrackets = false;
        char c;

        int p = iStart;
        int cnt = str.length();

        while (p < cnt)
        {
            c = str.charAt(p);

            // Each '[' or ']' flips the same bracket flag, and each quote flips the quote flag; a
            // ';' inside either is kept in the value.
            if (c == '\'')
                bInQuotes = !bInQuotes;
            else
                if (c == '[' || c == ']')
                    bInBrackets = !bInBrackets;
                else
                    if (!bInQuotes && !bInBrackets && c == ';')
                        break;

            p++;
        }

        // Moves past the ';', or beyond the end when none was found, so the value then runs to the
        // end of the text.
        m_iIdx = p + 1;

        if (var == null)
            return null;

        return var.createValue(str.substring(iStart, p));
    }

    public static String encodeMultiple (ISelection[] aSelections, IModel model)
    {
        StringBuffer temp = new StringBuffer();

        for (int iss = 0; iss < aSelections.length; iss++)
        {
            encodeToBuffer(aSelections[iss], model, temp);
            temp.append("\r\n");
        }

        return temp.toString();
    }

    public static String encodeSingle (ISelection selection, IModel model)
    {
        StringBuffer 	temp = new StringBuffer();

        return encodeToBuffer(selection, model, temp).toString();
    }

    private static StringBuffer encodeToBuffer (ISelection selection, IModel model, StringBuffer temp)
    {
        temp.append(model.getVariable(selection.getVariable().getIndex()).getName());

        // Priority 0 is omitted, matching the parser's default.
        if (selection.getPriority() != 0)
            temp.append("(").append(selection.getPriority()).append(")");

        temp.append("=");

        IValue val = selection.getValue();
        int typ = model.getVariable(selection.getVariable().getIndex()).getType();

        // Elements are joined by commas, each passed through wrap by variable type.
        for (int i = 0; i < val.length(); i++)
        {
            if (i != 0)
                temp.append(',');

            temp.append(wrap(val.getString(i), typ));
        }

        temp.append(";");

        return temp;
    }

    public static String wrap(String str, int iVarType)
    {
        // Only enum strings go through ParserHelp.wrap; other types are written as they are.
        if (iVarType == IVariable.VTYPE_ENUM)
            return wrap(str);
        else
            return str;
    }
}
