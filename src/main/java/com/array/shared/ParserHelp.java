package com.array.shared;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class ParserHelp
{
    /**
     * Compared in lower case by isReservedWord, so every entry must stay lower case.
     */
    public final static String RESERVED_WORDS[] = {"abs","and","boolean","ceil","database","databaseconnections","cutsets","dateinterval","div","enum","floor","include","info","input","integer","interim","intersection","interval","link","localvars","max","min","not","or","output","post","pre","real","relations","relationtypes","state","union","variables","variabletypes","without","xor"};

    static final HashSet<String> RESERVED_WORDS_SET = new HashSet<>(Arrays.asList(RESERVED_WORDS));
    
    protected static NumberFormat g_NF = NumberFormat.getNumberInstance(Locale.US);
    
    static
    {
        // Fraction digits and no grouping keep output in plain decimal form with no separators.
        // The shared instance is not thread-safe.
        g_NF.setMaximumFractionDigits(1000);        // avoid scientific notation!
        g_NF.setMinimumFractionDigits(0);        // avoid scientific notation!
        g_NF.setGroupingUsed(false);
    }

    public static boolean isReservedWord(String s)
    {
        return(RESERVED_WORDS_SET.contains(s.toLowerCase()));
    }

    public static int skipWhite(String str,int begin)
    {
        int iCnt = str.length();
        for(;begin<iCnt;begin++)
        {
            char c = str.charAt(begin);
            if(c != ' ' && c != '\t' && c != '\n' && c != '\r')
                break;
        }
        return(begin);
    }

    /** normalize identifier - splits and wraps each part and returns full identifier.
     */
    public static String normalize(String id)
    {
        String[] parts = splitIdentifier(id);
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<parts.length;i++)
        {
            if(i != 0)
                sb.append(".");
            sb.append(wrap(parts[i]));
        }
        return(sb.toString());
    }

    /**
     * Strips surrounding quotes and turns each doubled quote into one, e.g. 'it''s' becomes it's.
     * A string not enclosed in quotes comes back unchanged.
     */
    public static String unwrap(String str)
    {
        if(str.length() > 1 && str.charAt(0) == '\'' && str.charAt(str.length()-1) == '\'')
        {
            int iCnt = str.length();
            String newstr = "";
            str = str.substring(1,iCnt-1);
            iCnt -= 2;
            for(int i=0,j;i<iCnt;i = j+2)
            {
                j = str.indexOf("'",i);
                if(j < 0)
                    j = iCnt-1;
                newstr = newstr + str.substring(i,j+1);
            }
            return(newstr);
        }
        return(str);
    }

    /**
     * Quotes a part when it is empty, a reserved word (case-sensitive here), or has a character
     * outside letters and non-leading digits or underscores. Embedded quotes are doubled, e.g.
     * it's becomes 'it''s'.
     */
    public static String wrap(String str)
    {
        if(str.length() == 0)
            return("''");
        if(RESERVED_WORDS_SET.contains(str))
        {
            return("'" + str + "'");
        }
        String newstr = "";
        boolean bWrap = false;
        int iLast = 0,i;
        int iCnt = str.length();
        for(i=0;i<iCnt;i++)
        {
            char c = str.charAt(i);
            if(c == '\'')
            {
                newstr = newstr +  str.substring(iLast,i+1) + "'";
                iLast = i+1;
                // fall through and evaluate again
            }
            // A leading digit or underscore forces quoting, as does any quote character.
            if((i <= 0 || (c < '0' || c > '9') && c != '_') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))
                bWrap = true;
        }
        if(!bWrap)
            return(str);
        if(iLast == 0)
        {
            return("'" + str + "'");
        }
        if(iLast != i)
            newstr = newstr +  str.substring(iLast,i);
        return("'" + newstr + "'");
    }

    /** 
    * separates string directive into sections, everything seperated by periods. Allows Even periods to
    * be part of identifier, using single quotes.
    * @param strIdentifier - identifier to split
    * @return array of each identifier part
    */
    public static String[] splitIdentifier(String strIdentifier)
    {
        DynArray parts = new DynArray(10);
        int s,e,j;
        
        for(j=0;j<strIdentifier.length();j=e+1)
        {
            s = j;
            if(strIdentifier.charAt(j) == '\'')
            {
                // move to end of quote
                e = s + 1;
                while(e < strIdentifier.length() && (strIdentifier.charAt(e++) != '\'' || e != strIdentifier.length() && strIdentifier.charAt(e) != '.'));
                parts.add(unwrap(strIdentifier.substring(s,e)));        // only unwrap the quotes, to keep embedded quotes
            }
            else
            {
                if((e = strIdentifier.indexOf('.',s)) < 0)
                    e = strIdentifier.length();
                parts.add(strIdentifier.substring(s,e));
            }
        }
        String []res = new String[parts.length()];
        for(int i=0;i<res.length;i++)
            res[i] = (String)parts.get(i);
        return(res);
    }

    /** rejoin string directive parts into one (with periods separating directive parts)
    */
    public static String makeIdentifier(String []aParts)
    {
        StringBuffer b = new StringBuffer();
        for(int i=0;i<aParts.length;i++)
        {
            if(i != 0)
                b.append('.');
            b.append(wrap(aParts[i]));
        }
        return(b.toString());
    }

    public static String format(double v)
    {
        if(Double.isNaN(v))
            return("NaN");
        return(g_NF.format(v));
    }

    public static String format(int v)
    {
        return(g_NF.format(v));
    }

    /** Break strings into substring using commas, spaces and parenthesis as the separator;
    * separators inside single quotes are kept.
    * @param sValue - equals string to parse out values
    * @param bExpandRanges - true indicates that string expressions such as n..m should be returned
    * as all the values between and including n and m.;
    */
    public static DynArray breakString(String sValue,boolean bExpandRanges)
    {
        DynArray v = new DynArray(1);
        boolean bInQuotes;
        int i,p,iCnt = sValue.length();
        for(i=0;i<iCnt;i=p+1)
        {
            bInQuotes = false;;
            for(p=i;p<iCnt;p++)
            {
                char c = sValue.charAt(p);
                if(c == '\'')
                    bInQuotes = !bInQuotes;
                else if(!bInQuotes && (c == ',' || c == ' ' || c == '(' || c == ')'))
                    break;
            }
            String trimmed = ParserHelp.trimsub(sValue,i,p);
            if(bExpandRanges)
            {
                // deal with numeric ranges
                int colon = trimmed.indexOf(':');
                int elipsis = trimmed.indexOf("..");
                // The elipsis must come after a start value. A range like 1..2:0.5 yields 1, 1.5,
                // 2. Each value is start+cnt*step, so step errors do not pile up. A range with a
                // step of zero or less is added as a plain string.
                if(elipsis > 0)
                {
                    try
                    {
                        // an optional step follows a ':'
                        // if the double conversion fails the value is added as a plain string
                        double start = parseDouble(trimmed.substring(0,elipsis));
                        double end = parseDouble(trimmed.substring(elipsis+2,colon < 0 ? trimmed.length() : colon));
                        double step = (colon < 0 ? 1. : parseDouble(trimmed.substring(colon+1,trimmed.length())));
                        if(step <= 0)
                            throw new NumberFormatException();
                        double value;
                        int cnt = 0;
                        for(value = start;value <= end;value=start+cnt*step)
                        {
                            v.add(format(value));
                            cnt++;
                        }
                        // Range values skip the duplicate check.
                        continue;
                    }
                    catch(NumberFormatException ex)
                    {
                    }
                    // add as string if number conversion didn't work
                    if(v.findEqual(trimmed) == -1)
                        v.add(trimmed);
                    
                }
                else
                {
                    // check to see if value already contained in list before adding!
                    if(v.findEqual(trimmed) == -1)
                        v.add(trimmed);
                }
            }
            else if(v.findEqual(trimmed) == -1)
                v.add(trimmed);
        }
        return(v);
    }

    public static double parseDouble(String sDouble)
    {
        return(Double.valueOf(sDouble).doubleValue());
    }

    public static NumberFormat getNumberFormat()
    {
        return(g_NF);
    }


    /** returns the part of str between s and e with surrounding white space and quotes removed
    * and doubled quotes collapsed
    */
    private static String trimsub(String str,int s,int e)
    {
        for(;s<e && iswhite(str.charAt(s));s++);
        if(s >= e)
            return("");
        if(str.charAt(s) == '\'')
            s++;
        for(;iswhite(str.charAt(--e)););
        if(str.charAt(e) != '\'')
            e++;
        if(e <= s)
            return("");
        StringBuffer buf = new StringBuffer(e-s);
        while(s < e)
        {
            if(str.charAt(s) == '\'')
                s++;
            buf.append(str.charAt(s));
            s++;
        }
        return(buf.toString());
    }

    private static boolean iswhite(char c)
    {
        return(c == ' ' || c == '\t' || c == '\n' || c == '\r');
    }

    /** returns a new ArrayList including the components of the original collection
    */
    public static ArrayList<String> addCompounds(Collection vars)
    {
        ArrayList<String> newStrings1 = new ArrayList<>();
        ArrayList<String> newStrings2 = new ArrayList<>();
        // Null elements are skipped.
        for(Iterator iterator=vars.iterator();iterator.hasNext();)
        {
            String varname;
            try
            {
                varname = iterator.next().toString();
            }
            catch(Exception e)
            {
                // the collection may hold unexpected elements
                varname = null;
            }
            if(varname == null)
                continue;
            String []namearr = ParserHelp.splitIdentifier(varname);
            if(namearr.length > 1)
            {
                for(int i=0;i<namearr.length-1;i++)
                {
                    String namearr1[] = new String[i+1];
                    for(int x=0;x<i+1;x++)
                        namearr1[x] = namearr[x];
                    String newname = ParserHelp.makeIdentifier(namearr1) + ".";
                    if(!newStrings1.contains(newname))
                        newStrings1.add(newname);
                }
            }
            newStrings2.add(varname);
        }
        Collections.sort(newStrings1);
        Collections.sort(newStrings2);
        newStrings1.addAll(newStrings2);
        return(newStrings1);
    }
}
